/*
 * Shows finished match results in a list. onCreateView inflates the layout, binds a
 * MatchListingAdapter to lstMatchResults and starts a FetchMatchResults task. That task shows a
 * loader and fetches results off the main thread. Back on the main thread it either refills the
 * list and switches between the list and the empty-record layout, or shows a no-connection dialog
 * when the shared GlobalApplication.hasInternet flag is false.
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
import com.cytavio.whowins.adapters.MatchListingAdapter;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

public class MatchResultFragment extends Fragment {
    private MatchListingAdapter matchListingAdapter;
    /**
     * Created once in the constructor and afterwards only cleared and refilled, never reassigned,
     * so the reference handed to the adapter stays the one the task updates.
     */
    private ArrayList<MatchDetailsDto> lstMatchResults;
    private ListView lvMatchResults;
    private LinearLayout llEmptyRecord;

    public MatchResultFragment() {
        lstMatchResults = new ArrayList<MatchDetailsDto>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater _layoutInflater, ViewGroup _viewGroup, Bundle savedInstanceState) {
        View _view = _layoutInflater.inflate(R.layout.fragment_match_result, _viewGroup, false);

        lvMatchResults = (ListView) _view.findViewById(R.id.lvMatchResults);
        // The adapter must exist before the task starts, because onPostExecute calls
        // notifyDataSetChanged on it.
        matchListingAdapter = new MatchListingAdapter(lstMatchResults, getActivity(), "finished");
        lvMatchResults.setAdapter(matchListingAdapter);

        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);

        // Started on each onCreateView call, so recreating the view fetches the results again.
        new FetchMatchResults().execute();

        return _view;
    }

    private class FetchMatchResults extends AsyncTask<String, String, String> {
        /**
         * Filled by doInBackground on the worker thread and read by onPostExecute on the main
         * thread, which AsyncTask runs only after the background step returns.
         */
        MatchDetailsDto[] _matchResults;

        @Override
        protected String doInBackground(String... _params) {
            JSONHttpClient _jsonHttpClient = new JSONHttpClient();

            _matchResults = _jsonHttpClient.GetMatchResults();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Please Wait...");
        }

        @Override
        protected void onPostExecute(String s) {
            // The static flag is checked only after the fetch, and it decides between showing data
            // and showing the connectivity alert.
            if (GlobalApplication.hasInternet) {
                lstMatchResults.clear();

                for (MatchDetailsDto _matchDetail : _matchResults) {
                    lstMatchResults.add(_matchDetail);
                }

                // An empty result hides the list and shows the empty-record layout in its place.
                if (lstMatchResults.size() > 0) {
                    lvMatchResults.setVisibility(View.VISIBLE);
                    matchListingAdapter.notifyDataSetChanged();
                } else {
                    lvMatchResults.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                GlobalApplication.dismissLoader();
            } else {
                // user didn't have connection, dismiss the loader and show dialog
                GlobalApplication.hasInternet = true;
                // The flag was set back to true just above, so the next fetch starts from the
                // connected state. The loader is closed before the detach check, so it is
                // dismissed even when the fragment has lost its activity.
                GlobalApplication.dismissLoader();
                if (getActivity() == null) return;

                // A non-cancelable dialog with the no-internet layout is passed to
                // showInternetAlert, which is left to display it.
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);

                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }
}
