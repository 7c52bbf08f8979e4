/*
 * Shows the tournament's finished matches on one page of a view pager. onCreate loads the list
 * from a cached JSON row in the local database through Cupboard, so the list can be shown before
 * any network call. onCreateView binds that same list to the adapter. When the pager reports the
 * page visible, a background task fetches past matches, rewrites the cached row, and replaces the
 * list contents on the UI thread. Leaving the page or pausing cancels an unfinished task.
 */
package com.cytavio.whowins.fragments.matchfragments;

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
import com.cytavio.whowins.activities.MatchDetails;
import com.cytavio.whowins.adapters.MatchListingAdapter;
import com.cytavio.whowins.datamodels.FinishedMatchesModel;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;

import nl.qbusict.cupboard.CupboardFactory;

public class FinishedMatchesFragment extends Fragment implements ViewPagerFragment {
    private RelativeLayout rlLoadingPanel;
    private FetchPastMatches fetchPastMatchesTask;

    private ListView lvMatchList;
    /**
     * The adapter holds this same list, so its contents are replaced in place with clear and add,
     * never by assigning a new list.
     */
    public ArrayList<MatchDetailsDto> pastMatches = new ArrayList<>();
    public MatchListingAdapter pastMatchListingAdapter;

    private LinearLayout llEmptyRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get() returns the first row or null; the table is kept as a one-row cache of the JSON
        // list.
        FinishedMatchesModel finishedMatches = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(FinishedMatchesModel.class).get();
        if(finishedMatches != null){
            String finishedMatchesData = finishedMatches.data;

            pastMatches.clear();
            // A TypeToken is needed so Gson rebuilds a typed ArrayList rather than a raw list.
            ArrayList<MatchDetailsDto> tempPastMatches = new Gson().fromJson(finishedMatchesData,  new TypeToken<ArrayList<MatchDetailsDto>>(){}.getType());

            for (MatchDetailsDto matchDetails : tempPastMatches) {

                pastMatches.add(matchDetails);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finished_matches, container, false);

        rlLoadingPanel = (RelativeLayout)view.findViewById(R.id.rlLoadingPanel);
        lvMatchList = (ListView)view.findViewById(R.id.lvMatchList);
        pastMatchListingAdapter = new MatchListingAdapter(pastMatches, getActivity(), "finished");
        lvMatchList.setAdapter(pastMatchListingAdapter);

        llEmptyRecord = (LinearLayout)view.findViewById(R.id.llEmptyRecord);

        return view;
    }

    private class FetchPastMatches extends AsyncTask<String, String, String> {
        /**
         * Written on the background thread and read in onPostExecute; null leaves the list as it
         * was.
         */
        MatchDetailsDto[] fetchedMatches;

        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient jsonHttpClient = new JSONHttpClient();

            fetchedMatches = jsonHttpClient.GetPastMatchesForTourney();

            if(fetchedMatches != null){
                String finishedMatchesData = new Gson().toJson(fetchedMatches);

                FinishedMatchesModel finishedMatchesObj = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(FinishedMatchesModel.class).get();

                // Reusing the existing row's _id makes put update that row instead of adding a
                // second one.
                if (finishedMatchesObj == null) {

                    finishedMatchesObj = new FinishedMatchesModel();
                }
                else {
                    finishedMatchesObj._id = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(FinishedMatchesModel.class).get()._id;
                }

                finishedMatchesObj.data = finishedMatchesData;

                CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(finishedMatchesObj);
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
            if(fetchedMatches != null){
                pastMatches.clear();

                for (MatchDetailsDto matchDetails : fetchedMatches) {
                    pastMatches.add(matchDetails);
                }
            }

            // With connectivity, an empty result hides the list and shows the empty-record panel.
            // Without it, the flag is reset to true and the list is refreshed with whatever it
            // already holds.
            if(GlobalApplication.hasInternet){

                if(pastMatches.size() > 0){
                    lvMatchList.setVisibility(View.VISIBLE);
                    pastMatchListingAdapter.notifyDataSetChanged();
                }
                else{
                    lvMatchList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                rlLoadingPanel.setVisibility(View.GONE);
            }
            else{
                GlobalApplication.hasInternet = true;

                pastMatchListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void fragmentIsVisible() {
        // A new task is made on every visit because an AsyncTask instance can be executed only
        // once.
        fetchPastMatchesTask = new FetchPastMatches();
        fetchPastMatchesTask.execute();
    }

    @Override
    public void fragmentIsGone() {
        if(fetchPastMatchesTask != null && fetchPastMatchesTask.getStatus() != AsyncTask.Status.FINISHED)
            fetchPastMatchesTask.cancel(true);
    }

    @Override
    public void onPause() {
        // Only a pause during an unfinished fetch cancels it and sets onActivityPaused on the
        // host, which must be a MatchDetails activity.
        if(fetchPastMatchesTask != null && fetchPastMatchesTask.getStatus() != AsyncTask.Status.FINISHED){
            fetchPastMatchesTask.cancel(true);
            ((MatchDetails)getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    public interface OnFinishedMatchesFragmentInteractionListener {
    }

}
