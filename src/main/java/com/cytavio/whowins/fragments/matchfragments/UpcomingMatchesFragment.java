/*
 * Shows a list of upcoming matches: it is filled first from a cached JSON row in the local
 * database when the fragment is created, then refreshed each time the pager reports the page as
 * visible. onCreate decodes the cached row into upcomingMatches, and onCreateView hands that list
 * to the adapter, so the same list object must be refilled in place rather than replaced.
 * fragmentIsVisible starts a FetchUpcomingMatches task. Its background step fetches the matches
 * and writes them back to the cached row. Its main-thread step refills the list, puts a MatchId -1
 * entry first and switches between the list, empty and loading views. fragmentIsGone and onPause
 * cancel a task that has not finished.
 */
package com.cytavio.whowins.fragments.matchfragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.MatchDetails;
import com.cytavio.whowins.adapters.MatchListingAdapter;
import com.cytavio.whowins.datamodels.UpcomingMatchesModel;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class UpcomingMatchesFragment extends Fragment implements ViewPagerFragment {

    public UpcomingMatchesFragment(){}

    private ListView lvMatchList;
    private LinearLayout llEmptyRecord;
    private RelativeLayout rlLoadingPanel;
    public MatchListingAdapter upcomingMatchListingAdapter;
    /**
     * Backing list of the adapter; it is cleared and refilled in place so that
     * notifyDataSetChanged shows the new rows.
     */
    public ArrayList<MatchDetailsDto> upcomingMatches;
    private FetchUpcomingMatches fetchUpcomingMatchesTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upcomingMatches = new ArrayList<MatchDetailsDto>();

        // Reads the first UpcomingMatchesModel row; when there is none, the list stays empty until
        // a fetch completes.
        UpcomingMatchesModel _upcomingMatches = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UpcomingMatchesModel.class).get();
        if (_upcomingMatches != null){
            String _upcomingMatchesData = _upcomingMatches.data;
            upcomingMatches.clear();
            // The row's data holds a JSON array of MatchDetailsDto, the same form that
            // doInBackground writes, so the TypeToken must keep that element type.
            ArrayList<MatchDetailsDto> _tempUpcomingMatches = new Gson().fromJson(_upcomingMatchesData, new TypeToken<ArrayList<MatchDetailsDto>>(){}.getType());
            for (MatchDetailsDto _matchDetails : _tempUpcomingMatches) {
                upcomingMatches.add(_matchDetails);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View _view = inflater.inflate(R.layout.fragment_upcoming_matches, container, false);
        rlLoadingPanel = (RelativeLayout) _view.findViewById(R.id.rlLoadingPanel);
        lvMatchList = (ListView) _view.findViewById(R.id.lvMatchList);
        // The adapter gets the list built in onCreate, so cached matches appear before any fetch
        // runs.
        upcomingMatchListingAdapter = new MatchListingAdapter(upcomingMatches, getActivity(), "upcoming");
        lvMatchList.setAdapter(upcomingMatchListingAdapter);
        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);

        lvMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MatchDetailsDto _match = (MatchDetailsDto) upcomingMatchListingAdapter.getItem(position);
                // Only the MatchId -1 entry, which onPostExecute puts at position 0, reacts to a
                // tap, by opening an external page through ACTION_VIEW; taps on other rows do
                // nothing here.
                if (_match.MatchId == -1) {
                    Intent _browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/Legend-ary-depid-432701-page-1.html"));
                    startActivity(_browserIntent);
                }
            }
        });
        return _view;
    }

    @Override
    public void fragmentIsVisible(){
        // A new task is created each time because an AsyncTask instance can be executed only once;
        // the field keeps the latest one so it can be cancelled.
        fetchUpcomingMatchesTask = new FetchUpcomingMatches();
        fetchUpcomingMatchesTask.execute();
    }

    @Override
    public void fragmentIsGone(){
        // Only a pending or running task is cancelled; cancel(true) may interrupt the background
        // thread, and a cancelled task skips onPostExecute.
        if (fetchUpcomingMatchesTask != null && fetchUpcomingMatchesTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchUpcomingMatchesTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        // Same cancel as fragmentIsGone, and the hosting activity is also flagged as paused; the
        // cast requires this fragment to live inside MatchDetails.
        if (fetchUpcomingMatchesTask != null && fetchUpcomingMatchesTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchUpcomingMatchesTask.cancel(true);
            ((MatchDetails)getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    private class FetchUpcomingMatches extends AsyncTask<String, String, String>{
        /**
         * Fetched array, read later by onPostExecute on the main thread; it stays null when the
         * client returns nothing.
         */
        MatchDetailsDto[] _upcomingMatches;
        @Override
        protected String doInBackground(String... params) {
            _upcomingMatches = new JSONHttpClient().GetUpcomingMatchesForTourney();

            if (_upcomingMatches != null){
                // The fetched matches alone are serialized, so the cache never holds the -1 row
                // that onPostExecute inserts.
                String _upcomingMatchesData = new Gson().toJson(_upcomingMatches);
                UpcomingMatchesModel _upcomingMatchesObj = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UpcomingMatchesModel.class).get();
                if (_upcomingMatchesObj == null) {
                    _upcomingMatchesObj = new UpcomingMatchesModel();
                } else {
                    // Giving the model the existing row's _id makes put replace that row, while a
                    // new model without an _id is inserted as a new row.
                    _upcomingMatchesObj._id = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UpcomingMatchesModel.class).get()._id;
                }

                _upcomingMatchesObj.data = _upcomingMatchesData;
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(_upcomingMatchesObj);
            }
            return null;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The loading panel appears on the main thread before the fetch starts, and both
            // branches of onPostExecute hide it again.
            rlLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s){
            // When the fetch returned null, the list keeps its cached contents.
            if (_upcomingMatches != null){
                // The list shared with the adapter is refilled here, on the main thread.
                upcomingMatches.clear();
                for (MatchDetailsDto _matchDetails : _upcomingMatches) {
                    upcomingMatches.add(_matchDetails);
                }

                // Add advertisement entry at the top of the list
                MatchDetailsDto _adDto = new MatchDetailsDto();
                _adDto.MatchId = -1;
                // Inserted at index 0 after the fetched rows are added, so 5 fetched matches give
                // 6 rows with the -1 entry first, which onItemClick depends on.
                upcomingMatches.add(0, _adDto);
            }
            // When the shared flag is false, the empty view is left alone: the flag is reset to
            // true and the adapter is refreshed with whatever the list holds.
            if (GlobalApplication.hasInternet) {
                // After a successful fetch the list holds at least the -1 entry, so the empty view
                // appears only when the fetch returned null and no cached row existed.
                if (upcomingMatches.size() > 0) {
                    lvMatchList.setVisibility(View.VISIBLE);
                    upcomingMatchListingAdapter.notifyDataSetChanged();
                } else {
                    lvMatchList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }
                rlLoadingPanel.setVisibility(View.GONE);
            } else {
                GlobalApplication.hasInternet = true;
                upcomingMatchListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
        }
    }
}
