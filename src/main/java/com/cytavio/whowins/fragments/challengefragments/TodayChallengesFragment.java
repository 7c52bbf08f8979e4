/*
 * Shows today's challenges on a ViewPager page without any local cache. A fetch starts from
 * onCreateView and again on every fragmentIsVisible call, each time as a fresh
 * FetchTodayChallenges task. The task's background step only downloads an array, and onPostExecute
 * refills the todayChallenges list that the adapter holds. GlobalApplication shows a loader while
 * the task runs. When the shared hasInternet flag is false, a connectivity dialog appears instead
 * of updated rows. Tasks are cancelled when the page is hidden or the fragment pauses.
 */
package com.cytavio.whowins.fragments.challengefragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.ChallengeDetails;
import com.cytavio.whowins.adapters.ChallengeListingAdapter;
import com.cytavio.whowins.dto.responsedto.ChallengeDetailsDto;
import com.cytavio.whowins.dto.responsedto.ChallengeType;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;

public class TodayChallengesFragment extends Fragment implements ViewPagerFragment{
    private OnTodayChallengesFragmentInteractionListener mListener;
    private ListView lvChallengeList;

    private FetchTodayChallenges fetchTodayChallengesTask;

    /**
     * The adapter wraps this same list object, so results are copied into it rather than assigned
     * to the field.
     */
    public ArrayList<ChallengeDetailsDto> todayChallenges=new ArrayList<ChallengeDetailsDto>();
    public ChallengeListingAdapter todayChallengeListingAdapter;

    private LinearLayout llEmptyRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_today_challenges, container, false);

        // Starting the task before the views are looked up works because onPostExecute is posted
        // to the UI thread and cannot run until onCreateView returns. onPreExecute runs at once,
        // inside execute().
        fetchTodayChallengesTask=new FetchTodayChallenges();
        fetchTodayChallengesTask.execute();

        lvChallengeList=(ListView) view.findViewById(R.id.lvChallengeList);
        todayChallengeListingAdapter=new ChallengeListingAdapter(todayChallenges, ChallengeType.TodayChallenge,getActivity());
        lvChallengeList.setAdapter(todayChallengeListingAdapter);
        llEmptyRecord= (LinearLayout) view.findViewById(R.id.llEmptyRecord);

        return view;
    }

    @Override
    public void fragmentIsVisible() {
        // This replaces the field without cancelling a task that onCreateView started, so both
        // tasks can deliver results, and the later one wins.
        fetchTodayChallengesTask=new FetchTodayChallenges();
        fetchTodayChallengesTask.execute();
    }

    @Override
    public void fragmentIsGone() {
        if(fetchTodayChallengesTask!=null && fetchTodayChallengesTask.getStatus()!= AsyncTask.Status.FINISHED)
        {
            fetchTodayChallengesTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        if(fetchTodayChallengesTask!=null && fetchTodayChallengesTask.getStatus()!= AsyncTask.Status.FINISHED)
        {
            fetchTodayChallengesTask.cancel(true);
            // The loader shown in onPreExecute must be dismissed on every path: here, in
            // onCancelled, and in both branches of onPostExecute.
            GlobalApplication.dismissLoader();
            ((ChallengeDetails)getActivity()).onActivityPaused=true;
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnTodayChallengesFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnTodayChallengesFragmentInteractionListener {
    }

    private class FetchTodayChallenges extends AsyncTask<String, String, String>{
        // Kept for onPostExecute, which refills the adapter's list on the UI thread.
        ChallengeDetailsDto[] fetchedChallenges;

        @Override
        protected String doInBackground(String... params) {

            // A failed call leaves fetchedChallenges null, and onPostExecute then keeps the
            // previous list contents.
            fetchedChallenges= new JSONHttpClient().GetTodayChallenges();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is tied to the current activity, which is attached whenever execute is
            // called from onCreateView or fragmentIsVisible.
            GlobalApplication.showLoader(getActivity(),"Fetching Today's Challenges...");
        }

        @Override
        protected void onCancelled() {
            GlobalApplication.dismissLoader();
        }

        @Override
        protected void onPostExecute(String s) {

            if(GlobalApplication.hasInternet) {
                // Example: a response of two challenges replaces the whole list with those two,
                // while null keeps the old rows.
                if(fetchedChallenges!=null)
                {
                    todayChallenges.clear();
                    for (ChallengeDetailsDto challengeDetails : fetchedChallenges) {
                        todayChallenges.add(challengeDetails);
                    }
                }
                // An empty array clears the list, which hides the list view and shows the
                // empty-record layout.
                if (todayChallenges.size() > 0) {
                    lvChallengeList.setVisibility(View.VISIBLE);
                    todayChallengeListingAdapter.notifyDataSetChanged();
                } else {
                    lvChallengeList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                GlobalApplication.dismissLoader();
            }
            else {
                // The flag is set back to true so the next fetch is not treated as offline before
                // its own request runs.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_no_internet_alert);
                dialog.setTitle("Connectivity Alert");
                // The dialog cannot be dismissed with the back key, so closing it is left to the
                // no-internet layout and showInternetAlert.
                dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), dialog);
            }
        }
    }

}
