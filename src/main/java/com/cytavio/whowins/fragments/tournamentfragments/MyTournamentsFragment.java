/*
 * Lists the tournaments the user has joined. It keeps a local cache so that something can be shown
 * before, or without, a network answer. onCreate parses the cached JSON row from the database into
 * tournamentList. Each FetchMyTournaments run downloads a fresh list, overwrites the cached row in
 * the background, then refills the list on the main thread and picks which views to show. Tasks
 * are started from onCreateView and fragmentIsVisible, and cancelled from onPause and
 * fragmentIsGone. Tapping a tournament stores it as the current one on the user row and opens Home
 * with details from that tournament.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.AllOpenQuizes;
import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.adapters.SportsWiseTournamentListingAdapter;
import com.cytavio.whowins.datamodels.SportsWiseTournament;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.TournamentDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class MyTournamentsFragment extends Fragment implements ViewPagerFragment  {
    /**
     * Holds only the most recently started task, which is the one that onPause and fragmentIsGone
     * cancel.
     */
    private FetchMyTournaments fetchMyTournamentsTask;
    /**
     * Shared with the adapter by reference. onCreate fills it from the cache and onPostExecute
     * refills it from the server, each time in place.
     */
    private ArrayList<TournamentDetailsDto> tournamentList = new ArrayList<>();
    private SportsWiseTournamentListingAdapter tourneyListingAdapter;
    private ListView lvTournamentList;
    private RelativeLayout rlLoadingPanel;
    private LinearLayout llEmptyRecord;
    private Button btnOpenQuizes;

    /**
     * Both parameters are ignored, and no arguments are set.
     */
    public static MyTournamentsFragment newInstance(String param1, String param2) {
        return new MyTournamentsFragment();
    }
    public MyTournamentsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first SportsWiseTournament row is read. Its data field holds the JSON array
        // that doInBackground writes, which is parsed back into TournamentDetailsDto objects.
        SportsWiseTournament tournamentObj = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(SportsWiseTournament.class).get();
        if (tournamentObj != null) {
            String tournamentListData = tournamentObj.data;
            this.tournamentList.clear();
            Gson gson = new Gson();
            ArrayList<TournamentDetailsDto> tempTournamentList = gson.fromJson(tournamentListData, new TypeToken<ArrayList<TournamentDetailsDto>>() {}.getType());
            for (TournamentDetailsDto tourneyDetails : tempTournamentList) {
                this.tournamentList.add(tourneyDetails);
            }
        }
    }

    @Override
    public void fragmentIsVisible() {
        // Each call builds a fresh task, because an AsyncTask instance can be executed only once.
        fetchMyTournamentsTask = new FetchMyTournaments();
        fetchMyTournamentsTask.execute();
    }
    @Override
    public void fragmentIsGone() {
        // After cancel, onCancelled runs instead of onPostExecute, so the views and tournamentList
        // are not updated, and the loader is dismissed.
        if (this.fetchMyTournamentsTask != null && this.fetchMyTournamentsTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.fetchMyTournamentsTask.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_tournaments, container, false);
        rlLoadingPanel = (RelativeLayout)view.findViewById(R.id.rlLoadingPanel);
        lvTournamentList = (ListView)view.findViewById(R.id.lvTourneyList);
        // The MyTourney category is passed so the adapter can render these rows differently from
        // the per-sport lists.
        this.tourneyListingAdapter = new SportsWiseTournamentListingAdapter(this.tournamentList, getActivity(), TournamentDetailsDto.SportsCategory.MyTourney);
        lvTournamentList.setAdapter(this.tourneyListingAdapter);
        llEmptyRecord = (LinearLayout) view.findViewById(R.id.llEmptyRecord);
        btnOpenQuizes = (Button)view.findViewById(R.id.btnOpenQuiz);
        btnOpenQuizes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intOpenQuizes = new Intent(getActivity(), AllOpenQuizes.class);
                MyTournamentsFragment.this.startActivity(intOpenQuizes);
                // Finishing the host activity after starting AllOpenQuizes removes it from the
                // back stack.
                MyTournamentsFragment.this.getActivity().finish();
            }
        });
        this.lvTournamentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped tournament becomes the current one on the stored user row, or on the
                // in-memory user if no row exists yet.
                UserInfoModel userInfoObj = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
                if (userInfoObj != null) {
                    userInfoObj._id = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get()._id;
                    // id is the row id the list gets from the adapter, narrowed to int. The name
                    // comes from tournamentList at the same position.
                    userInfoObj.tournamentId = (int)id;
                    userInfoObj.tournamentName = tournamentList.get(position).TournamentName;
                } else {
                    // With no row stored yet, the user held in memory is stored with the tapped
                    // tournament.
                    userInfoObj = GlobalApplication.userInfo;
                    userInfoObj.tournamentId = (int)id;
                    userInfoObj.tournamentName = tournamentList.get(position).TournamentName;
                }
                // Cupboard's put updates the row whose _id is set, or inserts a new one if _id is
                // null. Reading the row back gives GlobalApplication.userInfo the stored copy,
                // including its _id.
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(userInfoObj);
                UserInfoModel userInfo = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
                if (userInfo != null) {
                    GlobalApplication.userInfo = userInfo;
                }

                // Home receives the live-score, gift URL, point-system and sport id settings of
                // the tapped tournament as extras.
                TournamentDetailsDto dto = tournamentList.get(position);
                Intent intHome = new Intent(getActivity(), Home.class);
                intHome.putExtra("ShowLiveScore", dto.ShowLiveScore);
                intHome.putExtra("GiftUrl", dto.GiftURL);
                intHome.putExtra("IsPointSystem", dto.IsPointSystem);
                intHome.putExtra("SportId", dto.SportId);
                getActivity().startActivity(intHome);
            }
        });

        // execute calls onPreExecute right here, so the loader is shown with the activity that is
        // already attached at this point.
        this.fetchMyTournamentsTask = new FetchMyTournaments();
        this.fetchMyTournamentsTask.execute();
        return view;
    }
    @Override
    public void onPause() {
        // Leaving the screen cancels an unfinished fetch. onCancelled then dismisses the loader,
        // and the list stays as it is.
        if (this.fetchMyTournamentsTask != null && this.fetchMyTournamentsTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.fetchMyTournamentsTask.cancel(true);
        }
        super.onPause();
    }

    private class FetchMyTournaments extends AsyncTask<String, String, String> {
        /**
         * Written on the worker thread and read in onPostExecute. It stays null when
         * GetMyTournaments returns null, and in that case nothing is cached.
         */
        TournamentDetailsDto[] tournamentArray;

        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient client = new JSONHttpClient();
            tournamentArray = client.GetMyTournaments();
            if (tournamentArray != null) {
                Gson gson = new Gson();
                String tournamentListData = gson.toJson(tournamentArray);
                // The cache holds a single row. The first stored row is reused if there is one, so
                // the put below overwrites it rather than adding a second row. When the table is
                // empty, a new row is inserted.
                SportsWiseTournament tournamentObj = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(SportsWiseTournament.class).get();
                if (tournamentObj == null) {
                    tournamentObj = new SportsWiseTournament();
                } else {
                    // With _id taken from the stored row, put updates that row in place.
                    tournamentObj._id = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(SportsWiseTournament.class).get()._id;
                }
                tournamentObj.data = tournamentListData;
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(tournamentObj);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Loading...");
        }

        @Override
        protected void onCancelled() {
            GlobalApplication.dismissLoader();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result keeps whatever the list holds already, such as the cached tournaments
            // loaded in onCreate.
            if (tournamentArray != null) {
                tournamentList.clear();
                for (TournamentDetailsDto tourneyDetails : tournamentArray) {
                    tournamentList.add(tourneyDetails);
                }
            }
            if (GlobalApplication.hasInternet) {
                // The open-quizzes button is shown only when the in-memory user has a positive
                // userId.
                if (GlobalApplication.userInfo.userId > 0) {
                    btnOpenQuizes.setVisibility(View.VISIBLE);
                } else {
                    btnOpenQuizes.setVisibility(View.GONE);
                }
                if (tournamentList.size() > 0) {
                    lvTournamentList.setVisibility(View.VISIBLE);
                    tourneyListingAdapter.notifyDataSetChanged();
                } else {
                    lvTournamentList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                    // The host must be a Tournament activity for this cast to work. The first
                    // empty result moves the pager to page 1 and clears initiateActivity, so later
                    // empty results leave the page alone.
                    if (((Tournament)getActivity()).initiateActivity) {
                        ((Tournament)getActivity()).initiateActivity = false;
                        ((Tournament)getActivity()).mPager.setCurrentItem(1);
                    }
                }
                rlLoadingPanel.setVisibility(View.GONE);
            } else {
                // Offline, the flag is reset to true and the adapter is refreshed, so any cached
                // list stays on screen; the empty-record panel is not shown.
                GlobalApplication.hasInternet = true;
                tourneyListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
            // Reached in both branches, so the loader opened in onPreExecute is always closed once
            // the task completes.
            GlobalApplication.dismissLoader();
        }
    }
}
