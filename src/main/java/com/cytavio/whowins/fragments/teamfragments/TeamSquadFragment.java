/*
 * Shows the squad of one team. newInstance stores the team id in the fragment arguments, and
 * onCreate reads it back into teamId. onCreateView binds a TeamSquadListingAdapter to lstTeamSquad
 * and starts FetchSquad, which fetches that team's players off the main thread. On the main thread
 * it refills the list and shows either the players or the empty-record layout, or it shows a
 * connectivity dialog when GlobalApplication.hasInternet is false.
 */
package com.cytavio.whowins.fragments.teamfragments;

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
import com.cytavio.whowins.adapters.TeamSquadListingAdapter;
import com.cytavio.whowins.dto.responsedto.TeamSquadDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

public class TeamSquadFragment extends Fragment {
    /**
     * Bundle key shared by newInstance, which writes the id, and onCreate, which reads it.
     */
    private static final String ARG_PARAM1 = "teamId";

    /**
     * Keeps Java's default of 0 when the fragment was created without arguments, and that 0 is
     * then sent to GetTeamSquad.
     */
    private long teamId;
    private ListView lvTeamSquad;
    private LinearLayout llEmptyRecord;
    private ArrayList<TeamSquadDto> lstTeamSquad = new ArrayList<TeamSquadDto>();

    private TeamSquadListingAdapter teamSquadListingAdapter;

    /**
     * The id goes into the arguments bundle rather than straight into the field. The framework
     * keeps arguments when it recreates a fragment, and onCreate restores teamId from them.
     */
    public static TeamSquadFragment newInstance(long teamId) {
        TeamSquadFragment fragment = new TeamSquadFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, teamId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the no-argument constructor instead
        // of newInstance.
        if (getArguments() != null) {
            teamId = getArguments().getLong(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater _layoutInflater, ViewGroup _viewGroup, Bundle savedInstanceState) {
        View _view = _layoutInflater.inflate(R.layout.fragment_team_squad, _viewGroup, false);

        lvTeamSquad = (ListView) _view.findViewById(R.id.lvTeamSquad);
        teamSquadListingAdapter = new TeamSquadListingAdapter(getActivity(), lstTeamSquad);
        lvTeamSquad.setAdapter(teamSquadListingAdapter);

        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);

        // teamId is already set at this point, because onCreate runs before onCreateView starts
        // the task.
        new FetchSquad().execute();

        return _view;
    }

    private class FetchSquad extends AsyncTask<String, String, String> {
        TeamSquadDto[] _teamSquad;

        @Override
        protected String doInBackground(String... _params) {
            JSONHttpClient _jsonHttpClient = new JSONHttpClient();

            // Reads the fragment's teamId from the worker thread, and the result is kept for
            // onPostExecute.
            _teamSquad = _jsonHttpClient.GetTeamSquad(teamId);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Please Wait...");
        }

        @Override
        protected void onPostExecute(String s) {
            // The static flag is read after the fetch to choose between filling the squad and
            // showing the alert.
            if (GlobalApplication.hasInternet) {
                lstTeamSquad.clear();

                for (TeamSquadDto _teamPlayer : _teamSquad) {
                    lstTeamSquad.add(_teamPlayer);
                }

                // An empty squad hides the list and shows the empty-record layout in its place.
                if (lstTeamSquad.size() > 0) {
                    lvTeamSquad.setVisibility(View.VISIBLE);
                    teamSquadListingAdapter.notifyDataSetChanged();
                } else {
                    lvTeamSquad.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                GlobalApplication.dismissLoader();
            } else {
                // user didn't have connection, dismiss the loader and show dialog
                GlobalApplication.hasInternet = true;
                // The flag is reset to true just above, so the next fetch starts from the
                // connected state. The loader is closed before the detach check, so it goes away
                // even if getActivity() is null.
                GlobalApplication.dismissLoader();
                if (getActivity() == null) return;

                // A non-cancelable dialog with the no-internet layout is handed to
                // showInternetAlert for display.
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);

                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }
}
