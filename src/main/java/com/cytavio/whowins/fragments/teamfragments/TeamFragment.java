/*
 * Lists the teams and passes a tapped row's id to the host HomeDetails activity. onCreateView
 * binds a TeamListingAdapter to lstTeams, registers the click handler and starts FetchTeams. That
 * task shows a loader and fetches team details off the main thread. Back on the main thread it
 * refills the shared list and shows either the list or the empty-record layout, or it shows a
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.HomeDetails;
import com.cytavio.whowins.adapters.TeamListingAdapter;
import com.cytavio.whowins.dto.responsedto.TeamDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

public class TeamFragment extends Fragment {
    private TeamListingAdapter teamListingAdapter;
    /**
     * Initialised at declaration and afterwards only cleared and refilled, so the adapter and the
     * task always share this one instance.
     */
    private ArrayList<TeamDetailsDto> lstTeams = new ArrayList<>();
    private ListView lvTeam;
    private LinearLayout llEmptyRecord;

    public TeamFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater _layoutInflater, ViewGroup _viewGroup, Bundle savedInstanceState) {
        View _view = _layoutInflater.inflate(R.layout.fragment_team, _viewGroup, false);

        lvTeam = (ListView) _view.findViewById(R.id.lvTeam);
        // Built before the task starts, because onPostExecute notifies this adapter after
        // refilling lstTeams.
        teamListingAdapter = new TeamListingAdapter(getActivity(), lstTeams);

        lvTeam.setAdapter(teamListingAdapter);

        // The id passed on is the row id reported by the adapter, not the list position. The host
        // must be a HomeDetails, or the cast fails when a row is tapped.
        lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // view team details
                ((HomeDetails) getActivity()).teamClicked(id);
            }
        });

        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);

        // Started last, after the list, adapter and empty layout are all wired up, because
        // onPostExecute uses each of them.
        new FetchTeams().execute();

        return _view;
    }

    private class FetchTeams extends AsyncTask<String, String, String> {
        /**
         * Set by doInBackground on the worker thread and read by onPostExecute on the main thread
         * after the background step returns.
         */
        TeamDetailsDto[] _teamDetails;

        @Override
        protected String doInBackground(String... _params) {
            JSONHttpClient _jsonHttpClient = new JSONHttpClient();

            _teamDetails = _jsonHttpClient.GetTeamDetails();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Please Wait...");
        }

        @Override
        protected void onPostExecute(String s) {
            // The static flag is read after the fetch to choose between filling the list and
            // showing the alert.
            if (GlobalApplication.hasInternet) {
                lstTeams.clear();

                for (TeamDetailsDto _team : _teamDetails) {
                    lstTeams.add(_team);
                }

                // With zero teams, the list is hidden and the empty-record layout is shown
                // instead.
                if (lstTeams.size() > 0) {
                    lvTeam.setVisibility(View.VISIBLE);
                    teamListingAdapter.notifyDataSetChanged();
                } else {
                    lvTeam.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                GlobalApplication.dismissLoader();
            } else {
                // user didn't have connection, dismiss the loader and show dialog
                GlobalApplication.hasInternet = true;
                // The flag is set back to true just above, so the next fetch starts from the
                // connected state. The loader is dismissed before the detach check, so it closes
                // even when the fragment has no activity.
                GlobalApplication.dismissLoader();
                if (getActivity() == null) return;

                // The no-internet layout goes into a non-cancelable dialog that showInternetAlert
                // is left to display.
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);

                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }
}
