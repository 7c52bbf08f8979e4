/*
 * Shows one match's details and the user's stake on it, loaded from the network for the match id
 * passed through newInstance. onCreate reads that id from the arguments; onCreateView binds every
 * view and then starts FetchMatchDetails, which opens a loader, fetches on a worker thread into
 * the shared matchDetails field, and fills the views on the main thread. onPause cancels an
 * unfinished fetch, marks the host activity as paused and closes the loader, because a cancelled
 * task never reaches onPostExecute. Team icons are found by reflection on drawable names built
 * from the team ids.
 */
package com.cytavio.whowins.fragments.matchfragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.MatchPredictionActivity;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

public class OnStakeMatchPredictionFragment extends Fragment {
    private static final String ARG_PARAM1 = "MatchId";
    /**
     * Starts as an empty DTO, and doInBackground replaces it with the fetch result, which may be
     * null; onPostExecute checks for null before reading it.
     */
    MatchDetailsDto matchDetails = new MatchDetailsDto();
    private FetchMatchDetails fetchMatchDetailsTask;
    /**
     * Stays 0 if the fragment was created without arguments.
     */
    private long matchId;
    private ImageView tvTeamOneIcon;
    private ImageView tvTeamTwoIcon;
    private TextView tvTeamOneHead;
    private TextView tvTeamTwoHead;
    private TextView tvAvailablePoints;
    private TextView tvMatchStartDate;
    private TextView tvTeamOnePredictions;
    private TextView tvTeamTwoPredictions;
    private TextView tvTeamOnePoints;
    private TextView tvTeamTwoPoints;
    private TextView tvTeamOneData;
    private TextView tvTeamTwoData;
    private TextView tvTeamThreePredictions;
    private TextView tvTeamThreePoints;
    private TextView tvPointsWon;
    private TextView tvTeamOneName;
    private TextView tvTeamTwoName;
    private EditText etPointsForPrediction;
    private Button btnCancel;
    private Button btnPredict;
    private Button btnDraw;
    private LinearLayout llDraw;

    public OnStakeMatchPredictionFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments bundle rather than a field, because the framework keeps
     * arguments when it re-creates the fragment; onCreate reads it back under the same key.
     */
    public static OnStakeMatchPredictionFragment newInstance(long matchId) {
        OnStakeMatchPredictionFragment fragment = new OnStakeMatchPredictionFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            matchId = getArguments().getLong(ARG_PARAM1);
        }
    }

    @Override
    public void onPause() {
        // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so the
        // loader opened in onPreExecute has to be dismissed here or it would stay on screen.
        if (fetchMatchDetailsTask != null && fetchMatchDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchMatchDetailsTask.cancel(true);
            ((MatchPredictionActivity) getActivity()).onActivityPaused = true;
            GlobalApplication.dismissLoader();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ongoing_match_prediction, container, false);
        tvAvailablePoints = (TextView) rootView.findViewById(R.id.tvAvailablePoints);

        tvTeamOneIcon = (ImageView) rootView.findViewById(R.id.tvTeamOneIcon);
        tvTeamTwoIcon = (ImageView) rootView.findViewById(R.id.tvTeamTwoIcon);
        tvTeamOneHead = (TextView) rootView.findViewById(R.id.tvTeamOneHead);
        tvTeamTwoHead = (TextView) rootView.findViewById(R.id.tvTeamTwoHead);

        tvMatchStartDate = (TextView) rootView.findViewById(R.id.tvMatchStartDate);
        tvPointsWon = (TextView) rootView.findViewById(R.id.tvPointsWon);
        tvTeamOneName = (TextView) rootView.findViewById(R.id.tvTeamOneName);
        tvTeamTwoName = (TextView) rootView.findViewById(R.id.tvTeamTwoName);
        tvTeamOnePredictions = (TextView) rootView.findViewById(R.id.tvTeamOnePredictions);
        tvTeamTwoPredictions = (TextView) rootView.findViewById(R.id.tvTeamTwoPredictions);
        tvTeamOnePoints = (TextView) rootView.findViewById(R.id.tvTeamOnePoints);
        tvTeamTwoPoints = (TextView) rootView.findViewById(R.id.tvTeamTwoPoints);

        tvTeamOneData = (TextView) rootView.findViewById(R.id.tvTeamOneData);
        tvTeamTwoData = (TextView) rootView.findViewById(R.id.tvTeamTwoData);
        tvTeamThreePredictions = (TextView) rootView.findViewById(R.id.tvTeamThreePredictions);
        tvTeamThreePoints = (TextView) rootView.findViewById(R.id.tvTeamThreePoints);
        llDraw = (LinearLayout) rootView.findViewById(R.id.llDraw);

        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnPredict = (Button) rootView.findViewById(R.id.btnPredict);
        btnDraw = (Button) rootView.findViewById(R.id.btnDraw);
        etPointsForPrediction = (EditText) rootView.findViewById(R.id.etPredictedPoints);

        // Started only after every view is bound, because onPostExecute writes into them; a new
        // task runs each time the view is re-created.
        fetchMatchDetailsTask = new FetchMatchDetails();
        fetchMatchDetailsTask.execute();

        return rootView;
    }

    /**
     * Looks up a static field of R.drawable by its name and returns its int resource id, e.g. a
     * Team1Id of 7 gives the name "team7". Any failure, such as no drawable with that name, prints
     * the stack trace and returns -1.
     */
    public static int getResId(String resName) {
        try {
            Class res = R.drawable.class;
            Field field = res.getField(resName);
            return field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private class FetchMatchDetails extends AsyncTask<String, String, String> {

        public FetchMatchDetails() {
        }

        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient hc = new JSONHttpClient();
            // The result is passed through the matchDetails field rather than the return value, so
            // doInBackground returns null and onPostExecute ignores its argument.
            matchDetails = hc.FetchMatchDetails(matchId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            GlobalApplication.showLoader(getActivity(), "Loading Match Details...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (GlobalApplication.hasInternet) {
                // A user prediction shows the stake summary; otherwise, including when the fetch
                // gave null, the input controls are hidden and only "Match in progress..." is
                // shown.
                if (matchDetails != null && matchDetails.UserPrediction != null) {
                    btnPredict.setVisibility(View.GONE);
                    etPointsForPrediction.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    // The amount returned is the stake plus what it can win: a stake of 50 with
                    // UserCanWin of 30 reads "you can get back 80 points".
                    String pointsToWin = "With your current stake of " + String.valueOf(matchDetails.UserPrediction.UserPredictedPoint) +
                            ", you can get back " + String.valueOf(matchDetails.UserPrediction.UserCanWin + matchDetails.UserPrediction.UserPredictedPoint) + " points";
                    tvPointsWon.setText(pointsToWin);
                    tvPointsWon.setVisibility(View.VISIBLE);
                    // Team 1 shows only the first team's head marker, team 2 only the second, and
                    // any other value shows both.
                    if (matchDetails.UserPrediction.UserPredictedTeam == 1) {
                        tvTeamOneHead.setVisibility(View.VISIBLE);
                        tvTeamTwoHead.setVisibility(View.INVISIBLE);
                    } else if (matchDetails.UserPrediction.UserPredictedTeam == 2) {
                        tvTeamOneHead.setVisibility(View.INVISIBLE);
                        tvTeamTwoHead.setVisibility(View.VISIBLE);
                    } else {
                        tvTeamOneHead.setVisibility(View.VISIBLE);
                        tvTeamTwoHead.setVisibility(View.VISIBLE);
                    }

                    tvAvailablePoints.setText("Available Points " + String.valueOf(matchDetails.AvailablePoints));
                } else {
                    btnPredict.setVisibility(View.GONE);
                    etPointsForPrediction.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    tvPointsWon.setVisibility(View.GONE);
                    tvTeamOneHead.setVisibility(View.INVISIBLE);
                    tvTeamTwoHead.setVisibility(View.INVISIBLE);
                    tvAvailablePoints.setText("Match in progress...");
                }
                if (matchDetails != null) {
                    // Only match type 1 shows the draw row and button; every other type hides
                    // them.
                    if (matchDetails.MatchTypeId == 1) {
                        llDraw.setVisibility(View.VISIBLE);
                        btnDraw.setVisibility(View.VISIBLE);
                    } else {
                        llDraw.setVisibility(View.GONE);
                        btnDraw.setVisibility(View.GONE);
                    }
                    tvTeamOneIcon.setImageResource(getResId("team" + String.valueOf(matchDetails.Team1Id)));
                    tvTeamTwoIcon.setImageResource(getResId("team" + String.valueOf(matchDetails.Team2Id)));
                    tvTeamOnePredictions.setText(String.valueOf(matchDetails.MatchPrediction.Team1Count));
                    tvTeamTwoPredictions.setText(String.valueOf(matchDetails.MatchPrediction.Team2Count));
                    tvTeamThreePredictions.setText(String.valueOf(matchDetails.MatchPrediction.Team3Count));

                    tvTeamOnePoints.setText(String.valueOf(matchDetails.MatchPrediction.Team1Points));
                    tvTeamTwoPoints.setText(String.valueOf(matchDetails.MatchPrediction.Team2Points));
                    tvTeamThreePoints.setText(String.valueOf(matchDetails.MatchPrediction.Team3Points));

                    tvTeamOneData.setText(matchDetails.Team1ShortName);
                    tvTeamTwoData.setText(matchDetails.Team2ShortName);
                    tvTeamOneName.setText(matchDetails.Team1ShortName);
                    tvTeamTwoName.setText(matchDetails.Team2ShortName);
                    // Formats the start time with a 12-hour clock and AM/PM marker, in the
                    // device's default locale and time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
                    tvMatchStartDate.setText(sdf.format(matchDetails.MatchStartDate));
                }
            } else {
                // The flag is set back to true before the alert, so a later fetch starts out
                // assuming a connection again.
                GlobalApplication.hasInternet = true;
                Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_no_internet_alert);
                dialog.setTitle("Connectivity Alert");
                dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), dialog);
            }
            // Runs after either branch, so the loader opened in onPreExecute is closed whether or
            // not there was a connection.
            GlobalApplication.dismissLoader();
        }
    }
}
