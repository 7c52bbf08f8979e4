/*
 * Shows a list of challenge winners on a ViewPager page and keeps the last successful server
 * response as JSON in a single row of a local Cupboard-managed database. onCreate loads that
 * cached list into challengeWinners before any view exists, and onCreateView binds the same list
 * object to the adapter. Each fragmentIsVisible call starts a FetchChallengeWinners task, which
 * downloads on a worker thread, rewrites the cached row and then refills the shared list on the UI
 * thread. The task is cancelled when the page is hidden or the fragment pauses.
 */
package com.cytavio.whowins.fragments.challengefragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.ChallengeDetails;
import com.cytavio.whowins.adapters.ChallengeListingAdapter;
import com.cytavio.whowins.datamodels.ChallengeWinnersModel;
import com.cytavio.whowins.dto.responsedto.ChallengeDetailsDto;
import com.cytavio.whowins.dto.responsedto.ChallengeType;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class ChallengeWinnersFragment extends Fragment implements ViewPagerFragment{
    private OnChallengeWinnersFragmentInteractionListener mListener;
    private FetchChallengeWinners fetchChallengeWinnersTask;
    private ListView lvChallengeList;
    /**
     * The adapter holds this exact list object, so refreshes clear and refill it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    public ArrayList<ChallengeDetailsDto> challengeWinners=new ArrayList<ChallengeDetailsDto>();
    public ChallengeListingAdapter winnerChallengeListingAdapter;

    private LinearLayout llEmptyRecord;

    private RelativeLayout rlLoadingPanel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the cached winners until fresh data arrives
        ChallengeWinnersModel challengeWinnersModel=cupboard().withDatabase(GlobalApplication.whoWinsDB).query(ChallengeWinnersModel.class).get();
        // Cupboard's get() returns the first stored row, or null when the table is empty, as on
        // first launch; then the list stays empty until a fetch succeeds.
        if(challengeWinnersModel!=null) {
            // The TypeToken keeps the generic element type so Gson builds ChallengeDetailsDto
            // objects from the cached JSON array.
            ArrayList<ChallengeDetailsDto> tempWinners= new Gson().fromJson(challengeWinnersModel.data, new TypeToken<ArrayList<ChallengeDetailsDto>>(){}.getType());
            for (ChallengeDetailsDto challengeDetails:tempWinners)
            {
                challengeWinners.add(challengeDetails);
            }
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_challenge_winners, container, false);
        rlLoadingPanel= (RelativeLayout) view.findViewById(R.id.rlLoadingPanel);


        lvChallengeList=(ListView) view.findViewById(R.id.lvChallengeList);
        // Because onCreate may already have filled challengeWinners from the cache, cached winners
        // appear before the network call finishes.
        winnerChallengeListingAdapter=new ChallengeListingAdapter(challengeWinners, ChallengeType.ChallengeWinner,getActivity());
        lvChallengeList.setAdapter(winnerChallengeListingAdapter);
        llEmptyRecord= (LinearLayout) view.findViewById(R.id.llEmptyRecord);


        return view;
    }


    @Override
    public void fragmentIsVisible() {
        // A fresh task is needed on every call because an AsyncTask can execute only once; any
        // earlier task is not cancelled here.
        fetchChallengeWinnersTask =new FetchChallengeWinners();
        fetchChallengeWinnersTask.execute();
    }

    @Override
    public void fragmentIsGone() {
        // Only a pending or running task is cancelled; cancel(true) may interrupt the worker
        // thread, and a cancelled task gets no onPostExecute, so the list is not touched.
        if(fetchChallengeWinnersTask!=null && fetchChallengeWinnersTask.getStatus()!= AsyncTask.Status.FINISHED)
        {
            fetchChallengeWinnersTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        if(fetchChallengeWinnersTask!=null && fetchChallengeWinnersTask.getStatus()!= AsyncTask.Status.FINISHED)
        {
            fetchChallengeWinnersTask.cancel(true);
            // The cast assumes the host activity is ChallengeDetails and flags it as paused.
            GlobalApplication.dismissLoader();
            ((ChallengeDetails)getActivity()).onActivityPaused=true;
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with the host's name when the activity does not implement the listener
            // interface.
            mListener = (OnChallengeWinnersFragmentInteractionListener) activity;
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

    public interface OnChallengeWinnersFragmentInteractionListener {
    }

    /**
     * The download and database write run on a worker thread; onPreExecute and onPostExecute run
     * on the UI thread around them.
     */
    private class FetchChallengeWinners extends AsyncTask<String, String, String>{
        // Kept for onPostExecute, which refills the adapter's list on the UI thread.
        ChallengeDetailsDto[] fetchedWinners;

        @Override
        protected String doInBackground(String... params) {

            fetchedWinners= new JSONHttpClient().GetChallengeWinners();

            // A null result leaves the cache unchanged, so the next onCreate still shows the
            // previous winners.
            if(fetchedWinners!=null)
            {
                String json = new Gson().toJson(fetchedWinners);

                ChallengeWinnersModel winnersModel=cupboard().withDatabase(GlobalApplication.whoWinsDB).query(ChallengeWinnersModel.class).get();
                // The cache holds one row: put inserts when _id is null and updates the row with
                // that _id otherwise, so reusing the stored _id overwrites instead of adding a
                // row.
                if(winnersModel==null)
                {
                    winnersModel= new ChallengeWinnersModel();
                }
                else{
                    winnersModel._id=cupboard().withDatabase(GlobalApplication.whoWinsDB).query(ChallengeWinnersModel.class).get()._id;
                }
                winnersModel.data=json;
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(winnersModel);

            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {

            // When the shared hasInternet flag is false, the list keeps its current contents, such
            // as the cached winners, and the flag is set back to true before the next fetch.
            if(GlobalApplication.hasInternet) {
                if(fetchedWinners!=null)
                {
                    challengeWinners.clear();
                    for (ChallengeDetailsDto challengeDetails : fetchedWinners) {
                        challengeWinners.add(challengeDetails);
                    }
                }
                // If the server returns an empty array, which is not null, the list is cleared and
                // the empty message is shown. If the fetch returns null while three cached winners
                // are present, those three stay visible.
                if (challengeWinners.size() > 0) {
                    lvChallengeList.setVisibility(View.VISIBLE);
                    winnerChallengeListingAdapter.notifyDataSetChanged();
                } else {
                    lvChallengeList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                rlLoadingPanel.setVisibility(View.GONE);
            }
            else{
                GlobalApplication.hasInternet = true;
                winnerChallengeListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);

            }


        }
    }
}
