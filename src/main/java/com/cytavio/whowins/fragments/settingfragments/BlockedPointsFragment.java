/*
 * Shows blocked points as one list that mixes match entries and quiz entries. onCreateView binds
 * an adapter to userBlockedPoints and starts FetchUserBlockedPointsDetail. That task downloads
 * BlockedPointsDto records off the UI thread, then in onPostExecute flattens them into the same
 * list and tells the adapter to redraw. The adapter holds the list object made in the constructor,
 * so the list is cleared and refilled in place, never replaced. Tapping a row opens the match
 * prediction screen or the quiz answer screen, depending on the adapter's view type for that row.
 */
package com.cytavio.whowins.fragments.settingfragments;

import android.app.Dialog;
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

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.MatchPredictionActivity;
import com.cytavio.whowins.activities.QuizAnswer;
import com.cytavio.whowins.adapters.BlockedPointsListingAdapter;
import com.cytavio.whowins.dto.responsedto.BlockedPointsDto;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

public class BlockedPointsFragment extends Fragment {

    private ListView lvUserBlocked;
    private BlockedPointsListingAdapter blockedPointsListingAdapter;
    /**
     * Holds the BlockedInMatches values and QuizDetailsDto items in one ordered list; the click
     * handler casts items back to MatchDetailsDto or QuizDetailsDto according to the adapter's
     * view type.
     */
    private ArrayList<Object> userBlockedPoints;
    private LinearLayout llEmptyRecord;

    public BlockedPointsFragment() {
        // Created once here so that the adapter built in onCreateView and the background task both
        // work on the same list instance.
        userBlockedPoints = new ArrayList<>();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_blocked_points, container, false);
        lvUserBlocked = (ListView) rootView.findViewById(R.id.lvUserBlocked);
        blockedPointsListingAdapter = new BlockedPointsListingAdapter(getActivity(),
                userBlockedPoints);

        lvUserBlocked.setAdapter(blockedPointsListingAdapter);
        lvUserBlocked.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // View type 0 is a match, 1 is a quiz
                if (blockedPointsListingAdapter.getItemViewType(position) == 0) {
                    // This cast holds only while the adapter reports view type 0 exactly for
                    // MatchDetailsDto items.
                    MatchDetailsDto matchDto = (MatchDetailsDto) blockedPointsListingAdapter.getItem(position);
                    Intent Match = new Intent(getActivity(), MatchPredictionActivity.class);
                    // The extra keys here must match the names MatchPredictionActivity reads.
                    Match.putExtra("matchId", matchDto.MatchId);
                    Match.putExtra("IsOnGoing", matchDto.IsPredictionOpen);
                    startActivity(Match);
                } else if (blockedPointsListingAdapter.getItemViewType(position) == 1) {
                    QuizDetailsDto quizDto = (QuizDetailsDto) blockedPointsListingAdapter.getItem(position);
                    Intent QuizOnGoing = new Intent(getActivity(), QuizAnswer.class);
                    QuizOnGoing.putExtra("QuizId", quizDto.QuizId);
                    QuizOnGoing.putExtra("QuizTypeId", quizDto.QuizTypeId);
                    // Quizzes opened from this list are always marked as finished, whatever state
                    // the quiz itself is in.
                    QuizOnGoing.putExtra("IsQuizFinished", true);
                    startActivity(QuizOnGoing);
                }
            }
        });
        llEmptyRecord = (LinearLayout) rootView.findViewById(R.id.llEmptyRecord);
        // Started only after both views are found, because onPostExecute uses lvUserBlocked and
        // llEmptyRecord.
        new FetchUserBlockedPointsDetail().execute();
        return rootView;
    }


    private class FetchUserBlockedPointsDetail extends AsyncTask<String, String, String> {
        // Kept for onPostExecute, which refills the adapter's list on the UI thread.
        BlockedPointsDto[] blockedPointsDtos;

        @Override
        protected String doInBackground(String... params) {
            // Runs on the background thread; the result goes into the field, and the String return
            // value is unused.
            blockedPointsDtos = new JSONHttpClient().GetBlockedPointsDetail();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is shown on the UI thread before the request, and both onPostExecute
            // branches dismiss it.
            GlobalApplication.showLoader(getActivity(), "Fetching Information...");

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (GlobalApplication.hasInternet) {
                // Clearing first stops a second onCreateView on the same fragment instance from
                // adding duplicate rows to the field-held list.
                userBlockedPoints.clear();
                // Row order per record is its match entry, if present, then its quizzes. For
                // example, two records that each have a match and two quizzes give six rows: M1,
                // Q1a, Q1b, M2, Q2a, Q2b.
                for (BlockedPointsDto blockedPointsDto : blockedPointsDtos) {
                    if (blockedPointsDto.BlockedInMatches != null)
                        userBlockedPoints.add(blockedPointsDto.BlockedInMatches);
                    for (QuizDetailsDto quizDetailsDto : blockedPointsDto.BlockedInQuizes) {
                        userBlockedPoints.add(quizDetailsDto);
                    }
                }
                // An empty result hides the list and shows the empty-record placeholder instead.
                if (userBlockedPoints.size() > 0) {
                    lvUserBlocked.setVisibility(ListView.VISIBLE);
                    blockedPointsListingAdapter.notifyDataSetChanged();
                } else {
                    lvUserBlocked.setVisibility(ListView.GONE);
                    llEmptyRecord.setVisibility(LinearLayout.VISIBLE);
                }
                GlobalApplication.dismissLoader();
            } else {
                // The flag is set back to true before the alert, so the next request starts from a
                // cleared flag.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                Dialog custom = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                custom.setContentView(R.layout.dialog_no_internet_alert);
                custom.setTitle("Connectivity Alert");
                // The non-cancelable dialog is handed to showInternetAlert, which decides how it
                // is shown.
                custom.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), custom);
            }

        }
    }

}
