/*
 * Shows past tournaments and reports the tapped one to the host activity. onCreate fills the
 * tournaments list from a Gson JSON cache kept in the HOFModel row, so cached entries appear
 * before any network reply. Each onCreateView builds the adapter over that list and starts
 * FetchPastTournaments. The task fetches the list and rewrites the cache in the background, then
 * onPostExecute replaces the list's contents and switches the list, empty and loading views. A tap
 * passes the item's TournamentId and ShortName to the attached
 * OnTournamentsFragmentInteractionListener.
 */
package com.cytavio.whowins.fragments.tournamentfragments;

import android.app.Activity;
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
import com.cytavio.whowins.adapters.TournamentListingAdapter;
import com.cytavio.whowins.datamodels.HOFModel;
import com.cytavio.whowins.dto.responsedto.TournamentDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * A simple {@link Fragment} subclass.
 */
public class TournamentsFragment extends Fragment {

    ////////////////////////////////////////////////////////////////
    //Controls
    private ListView lvTournamentList;
    private TournamentListingAdapter tournamentListingAdapter;
    private RelativeLayout rlLoadingPanel;
    private LinearLayout llEmptyRecord;

    /////////////////////////////////////////////////////////////
    //Variables and Objects
    private ArrayList<TournamentDetailsDto> tournaments = new ArrayList<TournamentDetailsDto>();
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached to a host.
     */
    private OnTournamentsFragmentInteractionListener mListener;

    public TournamentsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //////////////////////////
        //Load the cached tournaments from the database
        HOFModel hallOfFame = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(HOFModel.class).get();
        // A null row means nothing was cached yet, and the list stays empty until the fetch
        // completes.
        if(hallOfFame != null) {
            String tournamentsData = hallOfFame.data;
            tournaments.clear();
            // A TypeToken is needed because the generic element type is erased at runtime and Gson
            // would otherwise not know to build TournamentDetailsDto objects.
            ArrayList<TournamentDetailsDto> tempTournaments = new Gson().fromJson(tournamentsData
                    , new TypeToken<ArrayList<TournamentDetailsDto>>(){}.getType());

            for(TournamentDetailsDto tournamentDetail: tempTournaments) {
                tournaments.add(tournamentDetail);
            }

        }
        /////////////////////////
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tournaments, container, false);

        rlLoadingPanel = (RelativeLayout)rootView.findViewById(R.id.rlLoadingPanel);

        lvTournamentList = (ListView)rootView.findViewById(R.id.lvTournamentList);
        tournamentListingAdapter = new TournamentListingAdapter(getActivity(), tournaments);
        lvTournamentList.setAdapter(tournamentListingAdapter);

        llEmptyRecord = (LinearLayout)rootView.findViewById(R.id.llEmptyRecord);

        // Started after the adapter and views exist, because both onPreExecute and onPostExecute
        // use them. The fetch runs again each time the view is recreated.
        new FetchPastTournaments().execute();

        lvTournamentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TournamentDetailsDto tournamentDetail = (TournamentDetailsDto) tournamentListingAdapter.getItem(position);
                // The item comes from the adapter at the tapped position, and only its id and
                // short name reach the host.
                mListener.getHallOfFame(tournamentDetail.TournamentId, tournamentDetail.ShortName);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time rather than
            // on the first tap.
            mListener = (OnTournamentsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached activity from being held by this fragment.
        mListener = null;
    }

    @SuppressWarnings({"deprecation","unused"})
    private class FetchPastTournaments extends AsyncTask<String,String,String> {
        // Filled on the background thread and read in onPostExecute; stays null when the client
        // returns nothing.
        TournamentDetailsDto tournamentDetails[];

        @Override
        protected String doInBackground(String... strings) {

            JSONHttpClient client = new JSONHttpClient();
            tournamentDetails = client.GetPastTournaments();
            if(tournamentDetails != null) {

                // The whole fetched list is serialized, so the cache always mirrors the latest
                // successful fetch and is never merged.
                String tournamentData = new Gson().toJson(tournamentDetails);

                // Cache the fetched tournaments in the database
                HOFModel tournament = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(HOFModel.class).get();

                // The first successful fetch creates the cache row. Later fetches reuse the first
                // row's _id so that put overwrites that row.
                if(tournament == null) {
                    tournament = new HOFModel();
                } else
                {
                    tournament._id = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(HOFModel.class).get()._id;
                }
                tournament.data = tournamentData;

                // Inserts when _id is null, otherwise replaces the stored row; this runs on the
                // background thread.
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(tournament);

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
            // Runs on the UI thread. A null fetch keeps whatever the cache loaded in onCreate.
            if(tournamentDetails != null) {

                tournaments.clear();

                for(TournamentDetailsDto tournamentDetail: tournamentDetails) {
                    tournaments.add(tournamentDetail);
                }
            }
            if(GlobalApplication.hasInternet) {
                if (tournaments.size() > 0) {
                    lvTournamentList.setVisibility(View.VISIBLE);
                    tournamentListingAdapter.notifyDataSetChanged();
                } else {
                    lvTournamentList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                rlLoadingPanel.setVisibility(View.GONE);
            } else
            {
                // Resets the offline flag so the next fetch takes the normal branch. Here the
                // cached list is refreshed and shown without switching to the empty view.
                GlobalApplication.hasInternet = true;
                tournamentListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The host activity must implement this interface, as onAttach enforces. getHallOfFame
     * receives the tapped tournament's id and short name.
     */
    public interface OnTournamentsFragmentInteractionListener {

        public void getHallOfFame(int tournamentId,String shortName);
    }
}
