/*
 * Lists running football tournaments and opens the home screen for the one the user taps. The host
 * calls fragmentIsVisible, which starts a new FetchSportsTourneyDetails task, and fragmentIsGone
 * and onPause cancel that task if it is still running. The task fetches an array off the UI
 * thread. Its onPostExecute then copies the array into tournamentList, the list given to the
 * adapter, and switches the list, empty and loading views. A tap writes the tournament's id and
 * name into the stored UserInfoModel row, copies that row into GlobalApplication.userInfo and
 * starts Home with values from the tapped item.
 */
package com.cytavio.whowins.fragments.tournamentfragments;

import android.content.Intent;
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

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.adapters.SportsWiseTournamentListingAdapter;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.TournamentDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RunningTournamentsFootballFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RunningTournamentsFootballFragment extends Fragment implements ViewPagerFragment {

    ///////////////////////////////////////////////////
    //Controls
    private RelativeLayout rlLoadingPanel;
    /**
     * Built in onCreateView over tournamentList; after the task changes that list in place, it
     * calls notifyDataSetChanged on this adapter.
     */
    public SportsWiseTournamentListingAdapter tourneyListingAdapter;
    private ListView lvTournamentList;
    private LinearLayout llEmptyRecord;

    ////////////////////////////////////////////////////
    //Variables and Objects
    private ArrayList<TournamentDetailsDto> tournamentList = new ArrayList<TournamentDetailsDto>();
    /**
     * Holds the most recently started fetch so fragmentIsGone and onPause can cancel it; stays
     * null until the fragment is first made visible.
     */
    private FetchSportsTourneyDetails fetchSportsTourneyDetailsTask;

    public RunningTournamentsFootballFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment RunningTournamentsFootballFragment.
     */
    public static RunningTournamentsFootballFragment newInstance(String param1, String param2) {
        // Both parameters are ignored, so every instance starts with an empty list and no
        // arguments.
        return new RunningTournamentsFootballFragment();
    }

    @Override
    public void fragmentIsVisible() {
        // A new task is needed on each call because an AsyncTask instance can be executed only
        // once. A second call before the first task finishes replaces the reference without
        // cancelling the earlier task.
        fetchSportsTourneyDetailsTask = new FetchSportsTourneyDetails();
        fetchSportsTourneyDetailsTask.execute();
    }
    @Override
    public void fragmentIsGone() {
        // cancel(true) may interrupt the background thread, and a cancelled task runs onCancelled
        // instead of onPostExecute, so the list and views stay as they were.
        if(fetchSportsTourneyDetailsTask != null && fetchSportsTourneyDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchSportsTourneyDetailsTask.cancel(true);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_running_tournaments, container, false);

        rlLoadingPanel = (RelativeLayout)rootView.findViewById(R.id.rlLoadingPanel);

        lvTournamentList = (ListView)rootView.findViewById(R.id.lvTourneyList);
        tourneyListingAdapter = new SportsWiseTournamentListingAdapter(tournamentList,getActivity(), TournamentDetailsDto.SportsCategory.Football);
        lvTournamentList.setAdapter(tourneyListingAdapter);
        llEmptyRecord = (LinearLayout)rootView.findViewById(R.id.llEmptyRecord);

        lvTournamentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // get() returns the first stored UserInfoModel row, or null when the table is
                // empty.
                UserInfoModel userInfoObj = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();

                if (userInfoObj != null) {
                    // Setting the existing _id makes the later put replace that row instead of
                    // inserting a second one.
                    userInfoObj._id = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get()._id;
                    // id is the value the adapter reports for this row, narrowed from long to int.
                    userInfoObj.tournamentId = (int)id;
                    userInfoObj.tournamentName = tournamentList.get(position).TournamentName;

                } else {
                    // With no row stored yet, the user held in memory is stored with the tapped
                    // tournament.
                    userInfoObj = GlobalApplication.userInfo;
                    userInfoObj.tournamentId = (int)id;
                    userInfoObj.tournamentName = tournamentList.get(position).TournamentName;
                }

                // Cupboard's put inserts when _id is null and otherwise updates the row with that
                // _id.
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(userInfoObj);

                // Reading the row back gives GlobalApplication.userInfo the stored copy, including
                // the _id assigned on a first insert.
                UserInfoModel userInfo = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
                if (userInfo != null) {
                    GlobalApplication.userInfo = userInfo;
                }

                TournamentDetailsDto dto = tournamentList.get(position);
                Intent intent = new Intent(getActivity(),Home.class);

                // Home receives these four values from the tapped DTO.
                intent.putExtra("ShowLiveScore", dto.ShowLiveScore);
                intent.putExtra("GiftUrl",dto.GiftURL);
                intent.putExtra("IsPointSystem",dto.IsPointSystem);
                intent.putExtra("SportId",dto.SportId);

                getActivity().startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        if(fetchSportsTourneyDetailsTask != null && fetchSportsTourneyDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchSportsTourneyDetailsTask.cancel(true);
        }
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    private class FetchSportsTourneyDetails extends AsyncTask<String,String,String> {
        /**
         * Written on the background thread and read in onPostExecute; stays null when the client
         * returns nothing.
         */
        TournamentDetailsDto tournamentDetailsArray[];
        @Override
        protected String doInBackground(String... strings) {
            JSONHttpClient client = new JSONHttpClient();
            tournamentDetailsArray = client.GetSportsWiseTournament(2);

            // The result string is unused; data reaches onPostExecute through
            // tournamentDetailsArray.
            return null;

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loading panel is shown before
            // the request starts.
            super.onPreExecute(); rlLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null fetch leaves the previous contents of tournamentList in place rather than
            // clearing them.
            if(tournamentDetailsArray != null) {
                tournamentList.clear();
                for(TournamentDetailsDto tournamentDetails: tournamentDetailsArray) {
                    tournamentList.add(tournamentDetails);
                }
            }
            // When hasInternet is false, the flag is reset to true so the next fetch takes this
            // branch. That path only refreshes the adapter and hides the loader, without switching
            // to the empty view even when the list is empty.
            if(GlobalApplication.hasInternet) {
                if (tournamentList.size() > 0) {
                    lvTournamentList.setVisibility(View.VISIBLE);
                    tourneyListingAdapter.notifyDataSetChanged();
                } else {
                    lvTournamentList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }
                rlLoadingPanel.setVisibility(View.GONE);
            } else
            {
                GlobalApplication.hasInternet = true;
                tourneyListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
        }
    }
}
