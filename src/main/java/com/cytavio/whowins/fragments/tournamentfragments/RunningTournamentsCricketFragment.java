/*
 * Lists the running cricket tournaments that the server returns, with no local cache.
 * FetchSportsTourneyDetails is started only from fragmentIsVisible, and onPause or fragmentIsGone
 * cancel it if it has not finished. The task fills tournamentList on completion and then shows
 * either the list or the empty-record panel. Tapping a row stores that tournament on the user row
 * and opens Home with the tournament's details.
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

public class RunningTournamentsCricketFragment extends Fragment implements ViewPagerFragment {

    /**
     * Only the latest task is kept, which is the one cancelled on pause or when the page is
     * hidden.
     */
    private FetchSportsTourneyDetails fetchSportsTourneyDetailsTask;
    /**
     * The adapter holds this list by reference, so onPostExecute updates it in place before
     * notifyDataSetChanged.
     */
    private ArrayList<TournamentDetailsDto> tournamentList = new ArrayList<>();
    public SportsWiseTournamentListingAdapter tourneyListingAdapter;
    private ListView lvTournamentList;
    private RelativeLayout rlLoadingPanel;
    private LinearLayout llEmptyRecord;

    /**
     * Both parameters are ignored, and no arguments are set.
     */
    public static RunningTournamentsCricketFragment newInstance(String param1, String param2) {
        return new RunningTournamentsCricketFragment();
    }

    public RunningTournamentsCricketFragment() {
        // Required empty public constructor
    }

    @Override
    public void fragmentIsVisible() {
        // This is the only place a task starts. It must come after onCreateView, because
        // onPreExecute runs inside execute on this thread and uses rlLoadingPanel.
        fetchSportsTourneyDetailsTask = new FetchSportsTourneyDetails();
        fetchSportsTourneyDetailsTask.execute();
    }

    @Override
    public void fragmentIsGone() {
        // A cancelled task skips onPostExecute, and this class has no onCancelled, so the list and
        // panels keep their current state.
        if (this.fetchSportsTourneyDetailsTask != null && this.fetchSportsTourneyDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.fetchSportsTourneyDetailsTask.cancel(true);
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
        View view = inflater.inflate(R.layout.fragment_running_tournaments, container, false);
        rlLoadingPanel = (RelativeLayout) view.findViewById(R.id.rlLoadingPanel);
        lvTournamentList = (ListView) view.findViewById(R.id.lvTourneyList);
        // The Cricket category is passed so the adapter renders the rows for this sport.
        this.tourneyListingAdapter = new SportsWiseTournamentListingAdapter(this.tournamentList, getActivity(),
                                            TournamentDetailsDto.SportsCategory.Cricket);
        lvTournamentList.setAdapter(this.tourneyListingAdapter);
        llEmptyRecord = (LinearLayout) view.findViewById(R.id.llEmptyRecord);

        lvTournamentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored user row, or the in-memory user if none exists, gets the tapped row's
                // id narrowed to int and that tournament's name. It is then written back, and the
                // stored copy replaces GlobalApplication.userInfo.
                UserInfoModel userInfoObj = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
                if (userInfoObj != null) {
                    userInfoObj._id = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get()._id;
                    userInfoObj.tournamentId = (int)id;
                    userInfoObj.tournamentName = tournamentList.get(position).TournamentName;
                } else {
                    // With no row stored yet, the user held in memory is stored with the tapped
                    // tournament.
                    userInfoObj = GlobalApplication.userInfo;
                    userInfoObj.tournamentId = (int)id;
                    userInfoObj.tournamentName = tournamentList.get(position).TournamentName;
                }
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(userInfoObj);
                UserInfoModel userInfo = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
                if (userInfo != null) {
                    GlobalApplication.userInfo = userInfo;
                }
                // The same four tournament settings are passed to Home as extras, read from the
                // list at the tapped position.
                TournamentDetailsDto dto = tournamentList.get(position);
                Intent intHome = new Intent(getActivity(), Home.class);
                intHome.putExtra("ShowLiveScore", dto.ShowLiveScore);
                intHome.putExtra("GiftUrl", dto.GiftURL);
                intHome.putExtra("IsPointSystem", dto.IsPointSystem);
                intHome.putExtra("SportId", dto.SportId);
                getActivity().startActivity(intHome);
            }
        });
        return view;
    }
    @Override
    public void onPause() {
        // Pausing cancels an unfinished fetch, so no view updates arrive while the fragment is
        // paused.
        if (this.fetchSportsTourneyDetailsTask != null && this.fetchSportsTourneyDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.fetchSportsTourneyDetailsTask.cancel(true);
        }
        super.onPause();
    }

    private class FetchSportsTourneyDetails extends AsyncTask<String, String, String> {
        /**
         * Written on the worker thread and read in onPostExecute. It stays null when the request
         * returns null.
         */
        TournamentDetailsDto[] tournamentArray;

        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient client = new JSONHttpClient();
            // The result is not stored anywhere, so offline the list shows only what earlier
            // fetches put there.
            tournamentArray = client.GetSportsWiseTournament(1);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The in-layout loading panel is used here instead of the global loader dialog.
            rlLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result keeps the previous contents of the list.
            if (tournamentArray != null) {
                tournamentList.clear();
                for (TournamentDetailsDto tourneyDetails : tournamentArray) {
                    tournamentList.add(tourneyDetails);
                }
            }
            // Online, an empty result hides the list and shows the empty-record panel. The loading
            // panel is hidden in either case.
            if (GlobalApplication.hasInternet) {
                if (tournamentList.size() > 0) {
                    lvTournamentList.setVisibility(View.VISIBLE);
                    tourneyListingAdapter.notifyDataSetChanged();
                } else {
                    lvTournamentList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }
                rlLoadingPanel.setVisibility(View.GONE);
            } else {
                // Offline, the global flag is reset to true and the current list is redrawn,
                // without showing the empty-record panel.
                GlobalApplication.hasInternet = true;
                tourneyListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
        }
    }
}
