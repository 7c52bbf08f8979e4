/*
 * Shows one quiz question with up to four answer options and a points stake, lets a signed-in user
 * who has joined the tournament pick an option, stake points and submit, and, once the quiz is
 * finished, shows the stored result instead. onCreateView wires the submit button and starts
 * FetchQuizAnswerOptions, whose result fills quizAnswers, builds the option rows and starts a
 * once-a-second countdown on the shared handler. SubmitQuizAnswer and JoinTournament post to the
 * server from the background and then either leave for another screen or fetch the quiz again.
 * State is shared through quizAnswers, answerNo and isAnswered, GlobalApplication's userInfo and
 * hasInternet flag, and the hosting QuizAnswer activity's isQuizFinished flag. onPause cancels
 * whatever task is running and stops the countdown, and onResume restarts the countdown.
 */
package com.cytavio.whowins.fragments.quizfragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.AllOpenQuizes;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.activities.QuizAnswer;
import com.cytavio.whowins.activities.QuizDetails;
import com.cytavio.whowins.dto.responsedto.QuizAnswerDto;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The host activity must be a QuizAnswer, because several methods cast getActivity() to it to read
 * isQuizFinished, onActivityPaused and mInterstitialAd.
 */
public class DoubleNothingQuizQuestion extends Fragment {
    /**
     * These keys are shared by newInstance, which writes the arguments bundle, and onCreate, which
     * reads it, so both must use the same key for each value.
     */
    private static final String ARG_PARAM1 = "quizId";
    private static final String ARG_PARAM2 = "quizTypeId";
    private static final String ARG_PARAM3 = "quizEndTime";
    private static final String ARG_PARAM4 = "allOpenQuiz";

    private long quizId;
    private int quizTypeId;
    /**
     * End of the quiz in epoch milliseconds, compared directly with new Date().getTime() in
     * quizTimer.
     */
    private long quizEndTime;
    /**
     * Holds 0 until the user taps an option, then that option's number from 1 to 4; it is sent as
     * AnswerNumber on submit.
     */
    private int answerNo = 0;
    private boolean isAnswered = false;
    private boolean allOpenQuiz;

    /**
     * Matches the login result in onActivityResult to the request made by the login prompt.
     */
    private static final int REQUEST_CODE=1;

    /**
     * Written by FetchQuizAnswerOptions in the background and then read on the UI thread by
     * onPostExecute, createAnswers, addAnswerOption and the submit checks. It starts as an empty
     * DTO so the submit checks have an object to read before any fetch completes.
     */
    private QuizAnswerDto quizAnswers = new QuizAnswerDto();
    /**
     * Created with the no-argument constructor, so posted countdown ticks run on the looper of the
     * thread that built the fragment.
     */
    private Handler handler = new Handler();

    //UI
    private TextView tvQuestion;
    private TextView tvPoints;
    private TextView tvTimer;
    private TextView tvAvailablePoints;
    private TextView tvPredictedPoints;
    private LinearLayout llAnswerContainer;
    /**
     * Maps option number to its row, in insertion order. The click handler walks it to turn every
     * row but the tapped one back to white.
     */
    private LinkedHashMap<Integer, RelativeLayout> lhpAnswerOptions = new LinkedHashMap<>();
    private QuizTimerRunnable quizTimeRunnable = new QuizTimerRunnable();
    private Button btnSubmit;
    private EditText etPredictedPoints;
    private ImageView ivShare;

    /**
     * Each task reference is kept so onPause can check its status and cancel it if it has not
     * finished.
     */
    private FetchQuizAnswerOptions fetchQuizAnswerOptionsTask;
    private SubmitQuizAnswer submitQuizAnswerTask;
    private JoinTournament joinTournamentTask;

    public DoubleNothingQuizQuestion() {}

    /**
     * The values go into the arguments bundle rather than straight into fields because a
     * fragment's arguments are kept when the system recreates it, while its fields are not.
     */
    public static DoubleNothingQuizQuestion newInstance(long quizId, int quizTypeId, long quizEndTime, boolean allOpenQuiz) {
        DoubleNothingQuizQuestion fragment = new DoubleNothingQuizQuestion();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, quizId);
        args.putInt(ARG_PARAM2, quizTypeId);
        args.putLong(ARG_PARAM3, quizEndTime);
        args.putBoolean(ARG_PARAM4, allOpenQuiz);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the fields keep their Java defaults, so quizId is 0 and the countdown
        // is measured from epoch 0.
        if (getArguments() != null) {
            quizId = getArguments().getLong(ARG_PARAM1);
            quizTypeId = getArguments().getInt(ARG_PARAM2);
            quizEndTime = getArguments().getLong(ARG_PARAM3);
            allOpenQuiz = getArguments().getBoolean(ARG_PARAM4);
        }
    }

    @Override
    public void onPause() {
        // The countdown stops first. Each background task is checked on its own, because more
        // than one may be running. A running task is cancelled, its loader dismissed and the
        // activity marked as paused.
        quizTimeRunnable.stopRunnable();
        // Setting the flag alone would stop only future reposts. Removing the queued callback as
        // well means no tick that is already pending runs while paused, and onResume can still
        // restart the countdown because the flag stays set.
        handler.removeCallbacks(quizTimeRunnable);
        if (fetchQuizAnswerOptionsTask != null && fetchQuizAnswerOptionsTask.getStatus() != AsyncTask.Status.FINISHED){
            fetchQuizAnswerOptionsTask.cancel(true);
            GlobalApplication.dismissLoader();
            ((QuizAnswer) getActivity()).onActivityPaused = true;
        }
        if (joinTournamentTask != null && joinTournamentTask.getStatus() != AsyncTask.Status.FINISHED){
            joinTournamentTask.cancel(true);
            GlobalApplication.dismissLoader();
            ((QuizAnswer) getActivity()).onActivityPaused = true;
        }
        if (submitQuizAnswerTask != null && submitQuizAnswerTask.getStatus() != AsyncTask.Status.FINISHED){
            submitQuizAnswerTask.cancel(true);
            GlobalApplication.dismissLoader();
            ((QuizAnswer) getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown that onPause stopped ticks again when an open quiz comes back.
        if (quizTimeRunnable.stopRunnable && !((QuizAnswer) getActivity()).isQuizFinished) {
            quizTimeRunnable.stopRunnable = false;
            handler.post(quizTimeRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_double_nothing_quiz_question, container, false);
        llAnswerContainer = (LinearLayout) mainView.findViewById(R.id.llAnswerContainer);
        tvQuestion = (TextView) mainView.findViewById(R.id.tvQuestion);
        tvPoints = (TextView) mainView.findViewById(R.id.tvPoints);
        tvTimer = (TextView) mainView.findViewById(R.id.tvTimer);
        tvAvailablePoints = (TextView) mainView.findViewById(R.id.tvAvailablePoints);
        tvPredictedPoints = (TextView) mainView.findViewById(R.id.tvPredictedPoints);
        etPredictedPoints = (EditText) mainView.findViewById(R.id.etPointsBet);
        btnSubmit = (Button) mainView.findViewById(R.id.btnSubmit);

        // A quiz opened from the all-open list marks the user as joined in the global user info,
        // so the join prompt below is skipped for it.
        if(allOpenQuiz){
            GlobalApplication.userInfo.isUserJoined = true;
        }
        // A finished quiz gets no click listener, and its input views are hidden in the else
        // branch. An open quiz checks these rules in order: signed in (userId not 0), joined, an
        // option chosen, a non-blank stake, then stake within the limits.
        if(!((QuizAnswer) getActivity()).isQuizFinished) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GlobalApplication.userInfo.userId!=0L) {
                        // A signed-in user who has not joined gets the join-tournament prompt
                        // instead of submitting an answer.
                        if (GlobalApplication.userInfo.isUserJoined) {
                            if (isAnswered) {
                                if (!etPredictedPoints.getText().toString().trim().equals("")) {
                                    // The stake is checked against AvailablePoints first and
                                    // MaxPredictionPoints second. For example, with 200 available
                                    // and a maximum of 100, entering 250 shows the first toast and
                                    // entering 150 shows the second, and only 100 or less reaches
                                    // the submit task.
                                    if (Integer.parseInt(etPredictedPoints.getText().toString()) > quizAnswers.AvailablePoints) {
                                        Toast.makeText(getActivity(), "You can not put on stake more points than your available points", Toast.LENGTH_LONG).show();
                                    }
                                    else if (Integer.parseInt(etPredictedPoints.getText().toString()) > quizAnswers.MaxPredictionPoints) {
                                        Toast.makeText(getActivity(), "You can not put on stake more points than maximum allowed points", Toast.LENGTH_LONG).show();
                                    } else {
                                        // A new task object is made for each submit because an
                                        // AsyncTask instance can be executed only once; keeping it
                                        // in the field lets onPause cancel it.
                                        submitQuizAnswerTask = new SubmitQuizAnswer();
                                        submitQuizAnswerTask.execute();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Please put some points on stake", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please select an answer", Toast.LENGTH_LONG).show();
                            }
                        }else {
                            // The dialog is not cancelable, so it closes only through Yes, which
                            // starts JoinTournament, or No, which just dismisses it.
                            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                            dialog.setContentView(R.layout.dialog_yes_or_no_2);
                            dialog.setTitle("Join Tournament");
                            dialog.setCancelable(false);

                            TextView dialogText = (TextView) dialog.findViewById(R.id.tvConnectivityAlert);
                            dialogText.setText("You need to be a member of this tournament. Do you wish to join ?");

                            dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    joinTournamentTask = new JoinTournament();
                                    joinTournamentTask.execute();
                                }
                            });
                            dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }else {
                        // A user whose id is 0 is treated as not signed in and is offered the
                        // login screen for the current tournament.
                        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                        dialog.setContentView(R.layout.dialog_yes_or_no_2);
                        dialog.setTitle(R.string.login_required);
                        dialog.setCancelable(false);

                        TextView dialogText = (TextView) dialog.findViewById(R.id.tvConnectivityAlert);
                        dialogText.setText(getActivity().getString(R.string.login_popup_quiz_part_one) + GlobalApplication.userInfo.tournamentName + getActivity().getString(R.string.login_popup_quiz_part_two));

                        dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent loginIntent = new Intent(getActivity(), Login.class);
                                // The extras tell Login that it was started for a result and which
                                // tournament is involved. The answer comes back through
                                // onActivityResult with REQUEST_CODE.
                                loginIntent.putExtra("activity_for_result",true);
                                loginIntent.putExtra("TournamentId",GlobalApplication.userInfo.tournamentId);
                                startActivityForResult(loginIntent, REQUEST_CODE);
                            }
                        });
                        dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
        else{
            // A finished quiz shows the stake-or-result text in place of the stake field, the
            // submit button and the countdown.
            btnSubmit.setVisibility(View.GONE);
            etPredictedPoints.setVisibility(View.GONE);
            tvPredictedPoints.setVisibility(View.VISIBLE);
            tvTimer.setVisibility(View.GONE);
        }
        // The fetch runs on every view creation, including recreation after a configuration
        // change, so the question and options are always rebuilt from fresh server data.
        fetchQuizAnswerOptionsTask = new FetchQuizAnswerOptions();
        fetchQuizAnswerOptionsTask.execute();
        return mainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // RESULT_OK is the static Activity constant reached through the instance. A
                // successful login replaces this screen with QuizDetails, and any other result
                // leaves the user here.
                if (resultCode == getActivity().RESULT_OK) {
                    Intent intent = new Intent(getActivity(), QuizDetails.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
        }
    }

    private void quizTimer() {
        // The remaining milliseconds are split into days plus hours, minutes and seconds within
        // the day. For example, 3,725,000 ms gives 0 days, 1 hour, 2 minutes and 5 seconds, shown
        // as 01:02:05, and 90,061,000 ms gives 1 day, shown as "1 day left".
        long quizTimeLeft = quizEndTime - new Date().getTime();
        long diffSeconds = quizTimeLeft / 1000 % 60;
        long diffMinutes = quizTimeLeft / (60 * 1000) % 60;
        long diffHours = quizTimeLeft / (60 * 60 * 1000) % 24;
        long diffDays = quizTimeLeft / (24 * 60 * 60 * 1000);

        // Once the end time has passed, integer division gives zero or negative parts, so all four
        // tests hold. The countdown then stops and the host activity is finished; while even one
        // second remains, ticking continues.
        if (diffDays <= 0 && diffHours <= 0 && diffMinutes <= 0 && diffSeconds <= 0) {
            quizTimeRunnable.stopRunnable();
            handler.removeCallbacks(quizTimeRunnable);
            if(getActivity() != null){
                getActivity().finish();
            }

        }

        if (diffDays > 0) {
            if (diffDays > 1) {
                tvTimer.setText(String.valueOf(diffDays) + " days left");
            } else {
                tvTimer.setText(String.valueOf(diffDays) + " day left");
            }
        } else {
            // Each part below 10 gets a leading zero, so 5 seconds is shown as 05 and the text
            // keeps its HH:MM:SS width.
            String strDiffSeconds = (diffSeconds >= 10) ? String.valueOf(diffSeconds) : "0" + String.valueOf(diffSeconds);
            String strDiffMinutes = (diffMinutes >= 10) ? String.valueOf(diffMinutes) : "0" + String.valueOf(diffMinutes);
            String strDiffHours = (diffHours >= 10) ? String.valueOf(diffHours) : "0" + String.valueOf(diffHours);
            tvTimer.setText(strDiffHours + ":" + strDiffMinutes + ":" + strDiffSeconds);
        }
    }

    private void createAnswers() {
        // The screen width in pixels sizes the answer text column in addAnswerOption.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Text size is chosen by density band. For example, a density of 1.5 gives 14sp and 2.5
        // gives 16sp, and 14sp also selects the small 2-pixel margins in addAnswerOption.
        float density = getResources().getDisplayMetrics().density;
        int textSizeSp = 0;
        if (density < 1.0) {
            textSizeSp = 12;
        } else if (1.0 <= density && density < 2.0) {
            textSizeSp = 14;
        } else if (2.0 <= density && density < 3.0) {
            textSizeSp = 16;
        } else if (density >= 3.0) {
            textSizeSp = 20;
        }

        // Existing rows are removed so that a refetch, such as the one after joining, does not add
        // a second set of options.
        llAnswerContainer.removeAllViews();

        // Options are added in order and the chain stops at the first blank answer. So if Answer3
        // is empty, only options 1 and 2 appear, even when Answer4 has text.
        if (!quizAnswers.Answer1.equals("")) {
            addAnswerOption(1, width, textSizeSp);
            if (!quizAnswers.Answer2.equals("")) {
                addAnswerOption(2, width, textSizeSp);
                if (!quizAnswers.Answer3.equals("")) {
                    addAnswerOption(3, width, textSizeSp);
                    if (!quizAnswers.Answer4.equals("")) {
                        addAnswerOption(4, width, textSizeSp);
                    }
                }
            }
        }
    }

    /**
     * Builds one white row holding the answer text on the left and its percentage on the right,
     * and registers the row in lhpAnswerOptions under its option number. An open quiz makes the
     * row selectable, while a finished quiz marks the user's choice and the correct answer.
     */
    private void addAnswerOption(final int optionNumber, int width, int textSizeSp) {
        TextView tvAnswerOption = new TextView(getActivity());
        tvAnswerOption.setTextColor(Color.BLACK);
        tvAnswerOption.setTextSize(textSizeSp);

        TextView tvAnswerPercentage = new TextView(getActivity());
        tvAnswerPercentage.setTextColor(Color.BLUE);
        tvAnswerPercentage.setTextSize(textSizeSp);
        tvAnswerPercentage.setGravity(Gravity.CENTER);

        if (optionNumber == 1) {
            tvAnswerOption.setText(quizAnswers.Answer1);
            tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer1Percent) + "%");
        } else if (optionNumber == 2) {
            tvAnswerOption.setText(quizAnswers.Answer2);
            tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer2Percent) + "%");
        } else if (optionNumber == 3) {
            tvAnswerOption.setText(quizAnswers.Answer3);
            tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer3Percent) + "%");
        } else if (optionNumber == 4) {
            tvAnswerOption.setText(quizAnswers.Answer4);
            tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer4Percent) + "%");
        }

        RelativeLayout rlAnswerOption = new RelativeLayout(getActivity());

        LinearLayout.LayoutParams lpAnswerOption = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins given to setMargins are in pixels, so the 14sp band gets 2-pixel margins and the
        // other sizes get 10 or 20.
        if (textSizeSp == 14 || textSizeSp == 10) {
            lpAnswerOption.setMargins(2, 2, 2, 2);
        } else {
            lpAnswerOption.setMargins(10, 10, 10, 10);
        }
        rlAnswerOption.setBackgroundColor(Color.parseColor("#ffffff"));
        rlAnswerOption.setLayoutParams(lpAnswerOption);
        rlAnswerOption.requestLayout();
        llAnswerContainer.addView(rlAnswerOption);

        // The answer text takes three quarters of the screen width; for example, on a 1080-pixel
        // screen it is 810 pixels wide, leaving the right side for the percentage.
        RelativeLayout.LayoutParams lpAnswerOptionText = new RelativeLayout.LayoutParams(
                (int) (width * 0.75),
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lpAnswerOptionText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (textSizeSp == 14 || textSizeSp == 10) {
            lpAnswerOptionText.setMargins(2, 2, 2, 2);
        } else {
            lpAnswerOptionText.setMargins(20, 10, 10, 10);
        }
        tvAnswerOption.setLayoutParams(lpAnswerOptionText);
        rlAnswerOption.addView(tvAnswerOption);

        // Putting an existing number again replaces the old row, so after a rebuild the map points
        // at the newly created rows for those numbers.
        lhpAnswerOptions.put(optionNumber, rlAnswerOption);

        if (!((QuizAnswer) getActivity()).isQuizFinished) {
            rlAnswerOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The option number is read from the row's tag, which is set near the end of
                    // this method. That is early enough because a tap can only happen after the
                    // method returns.
                    int selectedKey = (int) v.getTag();

                    // Only the tapped row turns green and is recorded in answerNo. Every other row
                    // is reset to white, so at most one option looks selected, and tapping another
                    // option moves the choice.
                    for (Map.Entry<Integer, RelativeLayout> pair : lhpAnswerOptions.entrySet()) {
                        if (selectedKey == pair.getKey()) {
                            pair.getValue().setBackgroundColor(Color.GREEN);
                            answerNo = selectedKey;
                            isAnswered = true;
                        } else {
                            pair.getValue().setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    }
                }
            });
        }else{
            // In a finished quiz the option the user picked gets an asterisk after its text.
            if(quizAnswers.UserAnswer == optionNumber){
                if (optionNumber == 1) {
                    tvAnswerOption.setText(quizAnswers.Answer1 + "*");
                } else if (optionNumber == 2) {
                    tvAnswerOption.setText(quizAnswers.Answer2 + "*");
                } else if (optionNumber == 3) {
                    tvAnswerOption.setText(quizAnswers.Answer3 + "*");
                } else if (optionNumber == 4) {
                    tvAnswerOption.setText(quizAnswers.Answer4 + "*");
                }
            }
            // The correct option is shown in green only when a correct answer is set (above 0) and
            // StatusId is 2, the same status that onPostExecute uses to show won or lost.
            if(quizAnswers.CorrectAnswer > 0 && quizAnswers.StatusId == 2) {
                if (quizAnswers.CorrectAnswer == optionNumber) {
                    rlAnswerOption.setBackgroundColor(Color.parseColor("#27ae60"));
                }
            }
        }

        RelativeLayout.LayoutParams lpAnswerPercentageText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        lpAnswerPercentageText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (textSizeSp == 14 || textSizeSp == 10) {
            lpAnswerPercentageText.setMargins(2, 2, 2, 2);
        } else {
            lpAnswerPercentageText.setMargins(20, 10, 10, 10);
        }
        tvAnswerPercentage.setLayoutParams(lpAnswerPercentageText);

        // Setting the tag is what the click handler relies on to know which option number was
        // tapped.
        rlAnswerOption.setTag(optionNumber);
        rlAnswerOption.addView(tvAnswerPercentage);
    }

    private class FetchQuizAnswerOptions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                QuizDetailsDto quizInput = new QuizDetailsDto();
                quizInput.QuizId = quizId;
                quizInput.QuizTypeId = quizTypeId;
                quizInput.UserId = GlobalApplication.userInfo.userId;

                // If the request throws, the exception is swallowed and quizAnswers keeps its
                // previous value, so onPostExecute then works with the old or empty DTO.
                quizAnswers = new JSONHttpClient().GetQuizDetails(quizInput);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader shown here is dismissed in onPostExecute on both branches, or by onPause
            // if the task is cancelled.
            GlobalApplication.showLoader(getActivity(), "Please wait...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Success is judged only by the shared hasInternet flag. A null quizAnswers skips all
            // view updates but still dismisses the loader.
            if (GlobalApplication.hasInternet) {
                if (quizAnswers != null) {
                    tvQuestion.setText("Q : " + quizAnswers.Question);
                    tvPoints.setText("MAX : " + quizAnswers.MaxPredictionPoints);
                    // For an open quiz, the stake input, submit button and available-points line
                    // are shown here, after the data has arrived.
                    if (!((QuizAnswer) getActivity()).isQuizFinished) {
                        etPredictedPoints.setVisibility(View.VISIBLE);
                        btnSubmit.setVisibility(View.VISIBLE);
                        tvPredictedPoints.setVisibility(View.GONE);
                        tvAvailablePoints.setVisibility(View.VISIBLE);
                        tvAvailablePoints.setText("Available Points : " + String.valueOf(quizAnswers.AvailablePoints));
                    } else {
                        // StatusId 1 shows only the stake the user placed. StatusId 2 shows the
                        // outcome and hides the input views.
                        if(quizAnswers.StatusId == 1) {
                            tvPredictedPoints.setText("You put on stake " + String.valueOf(quizAnswers.PredictedPoint) + " points.");
                        }else if(quizAnswers.StatusId == 2){
                            if(quizAnswers.UserAnswer == quizAnswers.CorrectAnswer) {
                                // A correct answer reports double the stake and a wrong one
                                // reports the stake as lost. For example, a stake of 50 gives "You
                                // won 100 points." or "You lost 50 points."
                                tvPredictedPoints.setText("You won " + String.valueOf(quizAnswers.PredictedPoint*2) + " points.");
                            }else{
                                tvPredictedPoints.setText("You lost " + String.valueOf(quizAnswers.PredictedPoint) + " points.");
                            }
                            etPredictedPoints.setVisibility(View.GONE);
                            btnSubmit.setVisibility(View.GONE);
                            tvPredictedPoints.setVisibility(View.VISIBLE);
                            tvAvailablePoints.setVisibility(View.GONE);
                        }
                    }
                    // Option rows are built only after quizAnswers has been filled, because their
                    // text, percentages and marks all come from it.
                    createAnswers();
                    // The countdown starts only after a successful fetch, and only while the
                    // activity is still attached and the quiz is open.
                    if(getActivity() != null) {
                        if (!((QuizAnswer) getActivity()).isQuizFinished) {
                            handler.post(quizTimeRunnable);
                        }
                    }
                }
                GlobalApplication.dismissLoader();
            } else {
                // The flag is set back to true before the alert, so the next request starts with
                // it clear.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_no_internet_alert);
                dialog.setTitle("Connectivity Alert");
                dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), dialog);
            }
        }
    }

    private class SubmitQuizAnswer extends AsyncTask<String, String, String> {
        /**
         * Copied from the stake field in onPreExecute, on the UI thread, so that doInBackground
         * does not touch the view.
         */
        private String predictedPoints;

        @Override
        protected String doInBackground(String... params) {
            QuizDetailsDto quiz = new QuizDetailsDto();
            quiz.QuizId = quizId;
            quiz.QuizTypeId = quizTypeId;
            quiz.UserId = GlobalApplication.userInfo.userId;
            quiz.AnswerNumber = answerNo;
            // The trimmed text is turned into the integer stake. The click handler has already
            // checked that the field is not blank and that the stake is within both limits.
            quiz.PredictedPoint = Integer.valueOf(predictedPoints);
            new JSONHttpClient().SubmitQuizAnswer(quiz);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            predictedPoints = etPredictedPoints.getText().toString().trim();
            GlobalApplication.showLoader(getActivity(), "Submitting answer...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The submit call's own result is not used; whether to move on depends only on the
            // hasInternet flag.
            if (GlobalApplication.hasInternet) {
                GlobalApplication.dismissLoader();

                // r is uniform over 1 to 5, so the 2-or-3 branch that tries an interstitial ad is
                // taken with a probability of 2 in 5.
                Random rand = new Random();
                int r = rand.nextInt(5) + 1;

                if (r == 2 || r == 3) {
                    InterstitialAd mInterstitialAd = ((QuizAnswer) getActivity()).mInterstitialAd;
                    // When a loaded ad is shown, this method navigates nowhere. In every other
                    // case it opens AllOpenQuizes or QuizDetails, depending on where the quiz was
                    // opened from, and finishes the host activity.
                    if (mInterstitialAd != null) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            if (allOpenQuiz) {
                                Intent intent = new Intent(getActivity(), AllOpenQuizes.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                Intent intent = new Intent(getActivity(), QuizDetails.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    } else {
                        if (allOpenQuiz) {
                            Intent intent = new Intent(getActivity(), AllOpenQuizes.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            Intent intent = new Intent(getActivity(), QuizDetails.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } else {
                    if (allOpenQuiz) {
                        Intent intent = new Intent(getActivity(), AllOpenQuizes.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(getActivity(), QuizDetails.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            } else {
                // The toast and the connectivity alert keep the user on this screen, so the
                // selection and stake stay and can be submitted again.
                Toast.makeText(getActivity(), "Your answer was not submitted", Toast.LENGTH_LONG).show();
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_no_internet_alert);
                dialog.setTitle("Connectivity Alert");
                dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), dialog);
            }

        }
    }

    private class JoinTournament extends AsyncTask<String, String, String> {
        /**
         * Starts at -1, so a task whose request never assigns a value is treated as a failed join.
         */
        int points = -1;

        @Override
        protected String doInBackground(String... params) {
            // Success is decided in onPostExecute from this value alone: anything above 1 counts
            // as a successful join. For example, 1 or -1 shows the retry toast and 100 refetches
            // the quiz.
            points = new JSONHttpClient().JoinTourney();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Joining Tournament...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (GlobalApplication.hasInternet) {
                GlobalApplication.dismissLoader();
                // On success the user is marked as joined and the quiz is fetched again with the
                // now-joined user, which rebuilds the question and options.
                if (points > 1) {
                    GlobalApplication.userInfo.isUserJoined = true;
                    fetchQuizAnswerOptionsTask = new FetchQuizAnswerOptions();
                    fetchQuizAnswerOptionsTask.execute();
                } else {
                    Toast.makeText(getActivity(), "There was some problem plz try again later", Toast.LENGTH_LONG).show();
                }
            } else {
                // As in the other tasks, the shared flag is reset before the alert, and the user
                // is left unjoined, so the join prompt appears again on the next submit.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_no_internet_alert);
                dialog.setTitle("Connectivity Alert");
                dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), dialog);
            }

        }
    }

    /**
     * Ticks once a second on the fragment's handler, redrawing the countdown each time. It keeps
     * rescheduling itself until stopRunnable() is called. The flag is checked before each repost,
     * so after it is set no further tick is queued, until onResume clears it.
     */
    private class QuizTimerRunnable implements Runnable {
        private boolean stopRunnable = false;

        @Override
        public void run() {
            // Once the flag is set, a tick that still runs neither redraws nor reposts, which ends
            // the chain.
            if (!stopRunnable) {
                quizTimer();
                // The tick reposts the field instance rather than this, so handler.removeCallbacks
                // on that same field in onPause and quizTimer removes the pending tick.
                handler.postDelayed(quizTimeRunnable, 1000);
            }
        }

        private void stopRunnable() {
            stopRunnable = true;
        }
    }
}
