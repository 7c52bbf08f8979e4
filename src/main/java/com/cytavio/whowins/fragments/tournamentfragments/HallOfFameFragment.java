/*
 * Shows the hall of fame for one tournament: a list of winners fetched from the server, under the
 * tournament's name. A factory method packs the tournament id, the name and optionally the user id
 * and a cup image into the fragment's arguments, and onCreate unpacks them into fields.
 * onCreateView builds the list around the shared users list and starts FetchTournamentHallOfFame.
 * That task fills users on completion and then shows the list, shows the empty-record panel, or
 * shows a no-internet dialog, depending on the global hasInternet flag.
 */
package com.cytavio.whowins.fragments.tournamentfragments;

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
import com.cytavio.whowins.adapters.HallOfFameListingAdapter;
import com.cytavio.whowins.dto.responsedto.HOFDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

public class HallOfFameFragment extends Fragment {
    public static final String ARG_PARAM1 = "TOURNAMENT_ID";
    public static final String ARG_PARAM2 = "TOURNAMENT_NAME";
    public static final String ARG_PARAM3 = "USER_ID";
    private static final String ARG_PARAM4 = "CUP_IMAGE";

    private int mTournamentId;
    private String mTournamentName;
    private long mUserId;
    private int mCupImage;

    private ListView lvHallOfFameDetail;
    private TextView tvTournamentName;
    /**
     * The adapter holds this same list, so onPostExecute refills it in place and calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    private ArrayList<HOFDto> users = new ArrayList<>();
    private HallOfFameListingAdapter hallOfFameListingAdapter;
    private LinearLayout llEmptyRecord;


    /**
     * This overload leaves USER_ID and CUP_IMAGE out, so onCreate reads both back as 0, the Bundle
     * default for a missing key.
     */
    public static HallOfFameFragment newInstance(int tournamentId, String tournamentName) {
        HallOfFameFragment fragment = new HallOfFameFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, tournamentId);
        args.putString(ARG_PARAM2, tournamentName);
        fragment.setArguments(args);
        return fragment;
    }
    public static HallOfFameFragment newInstance(int tournamentId, String tournamentName, long userId, int cupImage) {
        HallOfFameFragment fragment = new HallOfFameFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, tournamentId);
        args.putString(ARG_PARAM2, tournamentName);
        args.putLong(ARG_PARAM3, userId);
        args.putInt(ARG_PARAM4, cupImage);
        fragment.setArguments(args);
        return fragment;
    }

    public HallOfFameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments at all, every field keeps its Java default: 0 for the numbers and null
        // for the name.
        if (getArguments() != null) {
            mTournamentId = getArguments().getInt(ARG_PARAM1);
            mTournamentName = getArguments().getString(ARG_PARAM2);
            mUserId = getArguments().getLong(ARG_PARAM3);
            mCupImage = getArguments().getInt(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hall_of_fame, container, false);

        // Starting the task before the views are looked up still works. execute runs onPreExecute
        // here on the main thread, and that step needs only the activity. onPostExecute is posted
        // to the main thread, so it cannot run until this method has returned and the views are
        // assigned.
        new FetchTournamentHallOfFame().execute();

        tvTournamentName = (TextView)view.findViewById(R.id.tvTournamentName);
        tvTournamentName.setText(mTournamentName);

        lvHallOfFameDetail = (ListView)view.findViewById(R.id.lvHallOfFameDetail);

        hallOfFameListingAdapter = new HallOfFameListingAdapter(getActivity(), users, mUserId);
        lvHallOfFameDetail.setAdapter(hallOfFameListingAdapter);
        llEmptyRecord = (LinearLayout) view.findViewById(R.id.llEmptyRecord);

        return view;
    }

    private class FetchTournamentHallOfFame extends AsyncTask<String, String, String> {
        /**
         * Written on the worker thread and read in onPostExecute. It stays null when GetHallOfFame
         * returns null.
         */
        HOFDto[] winners;
        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient client = new JSONHttpClient();
            winners = client.GetHallOfFame(mTournamentId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Fetching Winners...");
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result leaves users as it was, which is empty on the first fetch, so the
            // empty-record branch below is taken.
            if (winners != null) {
                users.clear();
                for (HOFDto user : winners) {
                    users.add(user);
                }
            }
            // hasInternet is a process-wide flag. The empty-list check only runs when it is true,
            // and the offline branch shows a dialog without touching the list.
            if (GlobalApplication.hasInternet) {
                if (users.size() > 0) {
                    lvHallOfFameDetail.setVisibility(View.VISIBLE);
                    hallOfFameListingAdapter.notifyDataSetChanged();
                } else {
                    lvHallOfFameDetail.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }
                GlobalApplication.dismissLoader();
            } else {
                // The flag is set back to true before the alert, so the next task that reads it
                // sees true unless it is cleared again.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                // A detached fragment has no activity to host the dialog, so the alert is skipped
                // after the loader is dismissed.
                if (getActivity() == null) return;
                final Dialog dlg = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                dlg.setContentView(R.layout.dialog_no_internet_alert);
                dlg.setTitle("Connectivity Alert");
                dlg.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), dlg);
            }
        }
    }
}
