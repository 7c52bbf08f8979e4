/*
 * Shows the points table for the current tournament. onCreateView binds a TeamPointsListingAdapter
 * to lstTeamsPoint and sets the tournament name. It then picks the cricket or football header from
 * the host HomeDetails activity's sportId and starts FetchTeamPoints. That task shows a loader and
 * fetches the rows off the main thread. On the main thread it refills the shared list and shows
 * either the table or the empty-record layout, or it shows a connectivity dialog when
 * GlobalApplication.hasInternet is false.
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
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.HomeDetails;
import com.cytavio.whowins.adapters.TeamPointsListingAdapter;
import com.cytavio.whowins.dto.responsedto.PointsTableDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

public class PointsTableFragment extends Fragment {
    private TeamPointsListingAdapter teamPointsListingAdapter;
    /**
     * Created in the constructor and only cleared and refilled afterwards, so the adapter and the
     * task keep working on the same instance.
     */
    private ArrayList<PointsTableDto> lstTeamsPoint;
    private ListView lvPointsTable;
    private LinearLayout llEmptyRecord, llCricket, llFootball;
    private TextView tvTourneyName;

    public PointsTableFragment() {
        lstTeamsPoint = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater _layoutInflater, ViewGroup _viewGroup, Bundle savedInstanceState) {
        View _view = _layoutInflater.inflate(R.layout.fragment_points_table, _viewGroup, false);

        lvPointsTable = (ListView) _view.findViewById(R.id.lvPointsTable);
        // The host activity must be a HomeDetails. Its sportId is read here for the adapter and
        // again below to choose the header.
        teamPointsListingAdapter = new TeamPointsListingAdapter(getActivity(), lstTeamsPoint, ((HomeDetails)getActivity()).sportId);
        lvPointsTable.setAdapter(teamPointsListingAdapter);

        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);
        llCricket = (LinearLayout) _view.findViewById(R.id.llCricket);
        llFootball = (LinearLayout) _view.findViewById(R.id.llFootball);
        tvTourneyName = (TextView) _view.findViewById(R.id.tvTourneyName);

        // The heading comes from the shared GlobalApplication.userInfo, so that object must be
        // populated before this view is created.
        tvTourneyName.setText(GlobalApplication.userInfo.tournamentName);

        // sport id 1 shows the cricket header, 2 the football header
        if (((HomeDetails) getActivity()).sportId == 1) {
            // Any sportId other than 1 or 2 skips both branches and leaves both headers at their
            // layout-defined visibility.
            llCricket.setVisibility(View.VISIBLE);
            llFootball.setVisibility(View.GONE);
        } else if (((HomeDetails) getActivity()).sportId == 2) {
            llCricket.setVisibility(View.GONE);
            llFootball.setVisibility(View.VISIBLE);
        }

        // Runs after the headers are set up, and runs again each time the view is recreated.
        new FetchTeamPoints().execute();

        return _view;
    }

    private class FetchTeamPoints extends AsyncTask<String, String, String> {
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute on the main
         * thread once the background step has finished.
         */
        PointsTableDto[] _teamPoints;

        @Override
        protected String doInBackground(String... _params) {
            JSONHttpClient _jsonHttpClient = new JSONHttpClient();

            _teamPoints = _jsonHttpClient.GetTeamPoints();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Please Wait...");
        }

        @Override
        protected void onPostExecute(String s) {
            // hasInternet is a static flag that is read after the fetch. It selects between
            // filling the table and showing the alert.
            if (GlobalApplication.hasInternet) {
                lstTeamsPoint.clear();

                for (PointsTableDto _teamPoint : _teamPoints) {
                    lstTeamsPoint.add(_teamPoint);
                }

                // With no rows, the table is hidden and the empty-record layout is shown instead.
                if (lstTeamsPoint.size() > 0) {
                    lvPointsTable.setVisibility(View.VISIBLE);
                    teamPointsListingAdapter.notifyDataSetChanged();
                } else {
                    lvPointsTable.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                GlobalApplication.dismissLoader();
            } else {
                // user didn't have connection, dismiss the loader and show dialog
                GlobalApplication.hasInternet = true;
                // The flag is reset to true just above so the next fetch starts from the connected
                // state. The loader is closed before the detach check, so it goes away even if
                // getActivity() is null.
                GlobalApplication.dismissLoader();
                if (getActivity() == null) return;

                // The dialog is built non-cancelable with the no-internet layout and is handed to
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
