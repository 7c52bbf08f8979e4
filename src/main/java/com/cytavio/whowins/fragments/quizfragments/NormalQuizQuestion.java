/*
 * Shows one quiz question, lets the user pick an answer and submit it, and keeps a live countdown
 * to the quiz end time. On view creation a background task fetches the question and up to four
 * answers into quizAnswers, then builds one tappable row per answer and starts the timer. A row
 * tap records answerNo and isAnswered, which the submit path reads, after first checking login and
 * tournament membership. onPause cancels any unfinished task and stops the timer, and onResume
 * restarts the timer. The host must be QuizAnswer, because several methods cast getActivity() to
 * it to read isQuizFinished, onActivityPaused and mInterstitialAd.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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

public class NormalQuizQuestion extends Fragment {

    private long quizId;
    private int quizTypeId;
    /**
     * Treated as epoch milliseconds, since quizTimer subtracts new Date().getTime() from it.
     */
    private long quizEndTime;
    /**
     * Chooses where a successful submit leads: AllOpenQuizes when true, QuizDetails otherwise.
     */
    private boolean allOpenQuiz;

    private Button btnSubmit;
    private ImageView ivShare;
    private LinearLayout llAnswerContainer;
    private TextView tvQuestion;
    private TextView tvPoints;

    /**
     * Option number (1 to 4) of the selected row, sent as AnswerNumber; stays 0 until a row is
     * tapped, and isAnswered keeps submit from running before then.
     */
    private int answerNo = 0;
    private boolean isAnswered = false;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that builds the
     * fragment; the timer runnable reschedules itself on it.
     */
    private Handler handler;
    private QuizTimerRunnable quizTimeRunnable;

    /**
     * Starts as an empty DTO and is replaced by the fetch task's result; onPostExecute builds no
     * rows when the result is null.
     */
    private QuizAnswerDto quizAnswers = new QuizAnswerDto();
    /**
     * Maps option number to its row; insertion order is 1 to 4, and the row click listener walks
     * it to recolour every row.
     */
    private LinkedHashMap<Integer, RelativeLayout> lhpAnswerOptions = new LinkedHashMap<>();

    /**
     * Task references are kept only so onPause can cancel whichever is still running.
     */
    private FetchQuizAnswerOptions fetchQuizAnswerOptionsTask;
    private JoinTournament joinTournamentTask;
    private SubmitQuizAnswer submitQuizAnswerTask;

    private TextView tvTimer;

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same constants.
     */
    private static final String ARG_PARAM1 = "quizId";
    private static final String ARG_PARAM2 = "quizTypeId";
    private static final String ARG_PARAM3 = "quizEndTime";
    private static final String ARG_PARAM4 = "allOpenQuiz";

    /**
     * One handler and one runnable per instance; the runnable starts with stopRunnable false, so
     * the first post ticks at once.
     */
    public NormalQuizQuestion() {
        handler = new Handler();
        quizTimeRunnable = new QuizTimerRunnable();
    }

    /**
     * Values travel in the arguments Bundle so onCreate can read them back when the framework
     * re-creates the fragment.
     */
    public static NormalQuizQuestion newInstance(long quizId, int quizTypeId, long quizEndTime, boolean allOpenQuiz) {
        NormalQuizQuestion fragment = new NormalQuizQuestion();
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
        // Without arguments the fields stay 0 or false; quizEndTime 0 makes the first timer tick
        // see a negative remainder and finish the host activity.
        if (getArguments() != null) {
            quizId = getArguments().getLong(ARG_PARAM1);
            quizTypeId = getArguments().getInt(ARG_PARAM2);
            quizEndTime = getArguments().getLong(ARG_PARAM3);
            allOpenQuiz = getArguments().getBoolean(ARG_PARAM4);
        }
    }

    @Override
    public void onPause() {
        // Setting the flag makes any tick already posted do nothing, and removeCallbacks drops the
        // pending one.
        quizTimeRunnable.stopRunnable();
        handler.removeCallbacks(quizTimeRunnable);
        // A cancelled AsyncTask does not reach onPostExecute, so its loader would stay up; each
        // unfinished task is cancelled, the loader dismissed here, and the host flagged as paused.
        if (fetchQuizAnswerOptionsTask != null && fetchQuizAnswerOptionsTask.getStatus() != AsyncTask.Status.FINISHED){
            fetchQuizAnswerOptionsTask.cancel(true);
            GlobalApplication.dismissLoader();
        ((QuizAnswer)getActivity()).onActivityPaused = true;
        }
        if (joinTournamentTask != null &&joinTournamentTask.getStatus() != AsyncTask.Status.FINISHED){
            joinTournamentTask.cancel(true);
            GlobalApplication.dismissLoader();
            ((QuizAnswer)getActivity()).onActivityPaused = true;
        }
        if (submitQuizAnswerTask != null &&submitQuizAnswerTask.getStatus() != AsyncTask.Status.FINISHED){
            submitQuizAnswerTask.cancel(true);
            GlobalApplication.dismissLoader();
            ((QuizAnswer)getActivity()).onActivityPaused = true;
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

        // The views are looked up here because the fetch task's onPostExecute and the timer write
        // into them later.
        View view = inflater.inflate(R.layout.fragment_normal_quiz_question, container, false);

        llAnswerContainer = (LinearLayout) view.findViewById(R.id.llAnswerContainer);
        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        tvPoints = (TextView) view.findViewById(R.id.tvPoints);
        tvTimer = (TextView) view.findViewById(R.id.tvTimer);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

        // A finished quiz is read-only: no submit listener, submit button and timer hidden, and
        // addAnswerOption shows results instead of tap handling.
        if (!((QuizAnswer) getActivity()).isQuizFinished) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (GlobalApplication.userInfo.userId != 0) // 0 means the user is not logged in
                    {
                        // Members submit directly; non-members get a join prompt and must tap
                        // Submit again after joining succeeds.
                        if (GlobalApplication.userInfo.isUserJoined) {
                            // isAnswered is set only by a row tap in addAnswerOption.
                            if (isAnswered) {
                                submitQuizAnswerTask = new SubmitQuizAnswer();
                                // The params array is empty because doInBackground reads quizId,
                                // quizTypeId and answerNo from the fragment's fields.
                                submitQuizAnswerTask.execute(new String[0]);
                            } else {
                                Toast.makeText(getActivity(), "Please select an answer", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                            dialog.setContentView(R.layout.dialog_yes_or_no_2);
                            dialog.setTitle("Join Tournament");
                            // Not cancelable, so only Yes or No closes the dialog.
                            dialog.setCancelable(false);
                            TextView tvConnectivityAlert = (TextView) dialog.findViewById(R.id.tvConnectivityAlert);
                            tvConnectivityAlert.setText("You need to be a member of this tournament. Do you wish to join ?");
                            dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    joinTournamentTask = new JoinTournament();
                                    joinTournamentTask.execute(new String[0]);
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
                    } else {
                        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                        dialog.setContentView(R.layout.dialog_yes_or_no_2);
                        dialog.setTitle("Join Tournament");
                        dialog.setCancelable(false);
                        TextView tvConnectivityAlert = (TextView) dialog.findViewById(R.id.tvConnectivityAlert);
                        // The message is the two string resources with the tournament name between
                        // them.
                        tvConnectivityAlert.setText(getActivity().getString(R.string.login_popup_quiz_part_one) + GlobalApplication.userInfo.tournamentName + getActivity().getString(R.string.login_popup_quiz_part_two));
                        dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Login is started for a result; the extras tell it to return and
                                // which tournament applies, and onActivityResult reacts to
                                // REQUEST_CODE.
                                Intent intent = new Intent(getActivity(), Login.class);
                                intent.putExtra("activity_for_result", true);
                                intent.putExtra("TournamentId", GlobalApplication.userInfo.tournamentId);
                                startActivityForResult(intent, REQUEST_CODE);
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
        } else {
            btnSubmit.setVisibility(View.GONE);
            tvTimer.setVisibility(View.GONE);
        }

        // The fetch runs on every view creation; its onPostExecute builds the rows and starts the
        // timer.
        fetchQuizAnswerOptionsTask = new FetchQuizAnswerOptions();
        fetchQuizAnswerOptionsTask.execute(new String[0]);
        return view;
    }

    /**
     * Ties the Login request in onCreateView to the check in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After a successful login the host is replaced by QuizDetails; any other result code
        // leaves the screen as it is.
        if (requestCode == REQUEST_CODE) {
            if (getActivity().RESULT_OK == resultCode) {
                Intent quizIntent = new Intent(getActivity(), QuizDetails.class);
                startActivity(quizIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Runs once per timer tick. Example: 93,784,000 ms left gives days 1, hours 26 % 24 = 2,
     * minutes 1563 % 60 = 3, seconds 93784 % 60 = 4, shown as "1 day left"; 3,723,000 ms gives 0
     * days and "01:02:03".
     */
    private void quizTimer() {

        long currentDate = new Date().getTime();
        // Integer division means any remainder under 1000 ms already counts as all zeros, so the
        // quiz ends with up to a second still left.
        long quizTimeLeft = quizEndTime - currentDate;

        long diffSeconds = quizTimeLeft / 1000 % 60;
        long diffMinutes = quizTimeLeft / (60 * 1000) % 60;
        long diffHours = quizTimeLeft / (60 * 60 * 1000) % 24;
        // 24*60*60*1000 is 86,400,000, which fits in int before promotion to long.
        long diffDays = quizTimeLeft / (24 * 60 * 60 * 1000);

        // When days, hours, minutes and seconds are all zero or below, the ticking stops and the
        // host activity is closed; the view update below still runs once more.
        if (diffDays <= 0 && diffHours <= 0 && diffMinutes <= 0 && diffSeconds <= 0) {
            quizTimeRunnable.stopRunnable();
            handler.removeCallbacks(quizTimeRunnable);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        // Whole days hide the clock; only the day count shows, plural above one.
        if (diffDays > 0) {
            if (diffDays > 1)
                tvTimer.setText(String.valueOf(diffDays) + " days left");
            else
                tvTimer.setText(String.valueOf(diffDays) + " day left");
        }
        else {
            String strDiffSeconds = null;
            String strDiffMinutes = null;
            String strDiffHours = null;

            // Each part is zero-padded to two digits, for example 7 minutes becomes "07".
            if (diffSeconds >= 10)
                strDiffSeconds = String.valueOf(diffSeconds);
            else
                strDiffSeconds = "0" + String.valueOf(diffSeconds);

            if (diffMinutes >= 10)
                strDiffMinutes = String.valueOf(diffMinutes);
            else
                strDiffMinutes = "0" + String.valueOf(diffMinutes);

            if (diffHours >= 10)
                strDiffHours = String.valueOf(diffHours);
            else
                strDiffHours = "0" + String.valueOf(diffHours);

            tvTimer.setText(strDiffHours + ":" + strDiffMinutes + ":" + strDiffSeconds);
        }
    }

    /**
     * Picks a font size from screen density, then adds rows in order. Example: density 2.625 falls
     * in the 2.0 to 3.0 bucket and gives 16. A row is added only when every earlier answer is
     * non-empty, so an empty Answer3 hides Answer4 too. Each answer string must be non-null
     * because equals is called on it.
     */
    private void createAnswers() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width in pixels; addAnswerOption gives the answer text 75 percent of it.
        int screenWidth = size.x;
        int fontSize = 0;

        float density = getResources().getDisplayMetrics().density;
        // density is the factor of resolution from base
        // 1 for 160dpi, 0.75 for 120dpi,
        // 0.5 for 80dpi,1.5 for 240 dpi, 2 for 320dpi,
        // 3 for 480dpi
        if (density < 1.0f)
            fontSize = 12;
        else if (1.0f <= density && density < 2.0f)
            fontSize = 14;
        else if (2.0f <= density && density < 3.0f)
            fontSize = 16;
        else if (3.0f <= density)
            fontSize = 20;

        if (!quizAnswers.Answer1.equals("")) {
            addAnswerOption(1, screenWidth, fontSize);
            if (!quizAnswers.Answer2.equals("")) {
                addAnswerOption(2, screenWidth, fontSize);
                if (!quizAnswers.Answer3.equals("")) {
                    addAnswerOption(3, screenWidth, fontSize);
                    if (!quizAnswers.Answer4.equals("")) {
                        addAnswerOption(4, screenWidth, fontSize);
                    }
                }
            }
        }
    }

    /**
     * Builds one answer row: a white RelativeLayout with the answer text on the left and its
     * percentage on the right, registered in lhpAnswerOptions and tagged with optionNumber. In an
     * open quiz a tap selects it; in a finished quiz the user's answer gets a star and the correct
     * one turns green.
     */
    private void addAnswerOption(final int optionNumber, int screenWidth, int fontSize) {
        TextView tvAnswerOption = new TextView(getActivity());
        tvAnswerOption.setTextColor(Color.BLACK);
        tvAnswerOption.setTextSize(fontSize);

        TextView tvAnswerPercentage = new TextView(getActivity());
        tvAnswerPercentage.setTextColor(Color.BLUE);
        tvAnswerPercentage.setTextSize(fontSize);
        tvAnswerPercentage.setGravity(Gravity.CENTER);

        // optionNumber chooses which DTO fields fill the texts; a number outside 1 to 4 leaves
        // both empty.
        if (optionNumber == 1) {
            tvAnswerOption.setText(quizAnswers.Answer1);
            tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer1Percent) + "%");
        }
        else if (optionNumber == 2) {
            tvAnswerOption.setText(quizAnswers.Answer2);
            tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer2Percent) + "%");
        }
        else if (optionNumber == 3) {
            tvAnswerOption.setText(quizAnswers.Answer3);
            tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer3Percent) + "%");
        }
        else if (optionNumber == 4) {
            tvAnswerOption.setText(quizAnswers.Answer4);
            tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer4Percent) + "%");
        }

        // add another RelativeView to set the on touch, and set id of it tag so
        // we get to know whose clicked and turen green the correct one
        // Create RelativeLayout
        final RelativeLayout rlAnswerOption = new RelativeLayout(getActivity());

        // Defining the RelativeLayout layout parameters.
        // In this case I want to fill its parent
        LinearLayout.LayoutParams lpAnswerOption = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);

        // The 14 pt bucket (density 1.0 up to 2.0) gets tight 2 px margins; the other buckets get
        // 10 px.
        if (fontSize == 14 || fontSize == 10)
            lpAnswerOption.setMargins(2, 2, 2, 2);
        else
            lpAnswerOption.setMargins(10, 10, 10, 10);

        rlAnswerOption.setBackgroundColor(Color.parseColor("#ffffff"));
        rlAnswerOption.setLayoutParams(lpAnswerOption);

        rlAnswerOption.requestLayout();
        // add the RelativeLayout to the answer container

        llAnswerContainer.addView(rlAnswerOption);

        // Defining the layout parameters of the TextView
        RelativeLayout.LayoutParams lpAnswerOptionText = new RelativeLayout.LayoutParams(
                (int) (screenWidth * 0.75), LayoutParams.WRAP_CONTENT);
        lpAnswerOptionText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        if (fontSize == 14 || fontSize == 10)
            lpAnswerOptionText.setMargins(2, 2, 2, 2);
        else
            lpAnswerOptionText.setMargins(20, 10, 10, 10);

        tvAnswerOption.setLayoutParams(lpAnswerOptionText);

        rlAnswerOption.addView(tvAnswerOption);
        // Registered so a tap on any row can recolour all of them.
        lhpAnswerOptions.put(optionNumber, rlAnswerOption);

        if (!((QuizAnswer) getActivity()).isQuizFinished) {
            // add click clickListener to RelativeLayout
            rlAnswerOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // find the selected RelativeLayout object, turn green and
                    // other to white

                    Integer selectedLayoutId = (Integer) v.getTag();

                    // The tapped row turns green and every other row white; tapping another row
                    // later moves the selection and overwrites answerNo.
                    for (Map.Entry<Integer, RelativeLayout> m : lhpAnswerOptions.entrySet()) {
                        if (selectedLayoutId == m.getKey()) {
                            m.getValue().setBackgroundColor(Color.GREEN);
                            answerNo = selectedLayoutId;
                            isAnswered = true;
                        } else
                            m.getValue().setBackgroundColor(Color.parseColor("#ffffff"));
                    }

                }
            });
        } else {
            // UserAnswer from the server marks the option the user already chose with a trailing
            // star.
            if (quizAnswers.UserAnswer == optionNumber) {
                if (quizAnswers.UserAnswer == optionNumber) {
                    if (optionNumber == 1)
                        tvAnswerOption.setText(quizAnswers.Answer1 + "*");
                    else if (optionNumber == 2)
                        tvAnswerOption.setText(quizAnswers.Answer2 + "*");
                    else if (optionNumber == 3)
                        tvAnswerOption.setText(quizAnswers.Answer3 + "*");
                    else if (optionNumber == 4)
                        tvAnswerOption.setText(quizAnswers.Answer4 + "*");
                }
            }

            // The correct row is highlighted only when CorrectAnswer is positive and StatusId is
            // 2.
            if (quizAnswers.CorrectAnswer > 0) {
                if (quizAnswers.StatusId == 2) {
                    if (quizAnswers.CorrectAnswer == optionNumber) {
                        rlAnswerOption.setBackgroundColor(Color.parseColor("#27ae60"));
                    }
                }
            }
        }

        // Defining the layout parameters of the TextView
        RelativeLayout.LayoutParams lpAnswerPercentageText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Pinned right so it sits beside the 75 percent wide answer text.
        lpAnswerPercentageText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if (fontSize == 14 || fontSize == 10)
            lpAnswerPercentageText.setMargins(2, 2, 2, 2);
        else
            lpAnswerPercentageText.setMargins(20, 10, 10, 10);

        tvAnswerPercentage.setLayoutParams(lpAnswerPercentageText);
        // Read back by the click listener to learn which option was tapped.
        rlAnswerOption.setTag(optionNumber);
        rlAnswerOption.addView(tvAnswerPercentage);
    }

    /**
     * Loads the question for quizId and quizTypeId as seen by the current user; any exception in
     * the call leaves quizAnswers as it was.
     */
    private class FetchQuizAnswerOptions extends AsyncTask<String, String, String> {
        public FetchQuizAnswerOptions() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONHttpClient client = new JSONHttpClient();
                QuizDetailsDto quizInput = new QuizDetailsDto();
                quizInput.QuizId = quizId;
                quizInput.QuizTypeId = quizTypeId;
                quizInput.UserId = GlobalApplication.userInfo.userId;
                quizAnswers = client.GetQuizDetails(quizInput);
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request; dismissed in onPostExecute, or in onPause
            // if the task is cancelled.
            GlobalApplication.showLoader(getActivity(), "Please wait...");
        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);
            // When GlobalApplication.hasInternet is false it is set back to true before the
            // connectivity dialog shows, so the next request starts with the flag true.
            if (GlobalApplication.hasInternet) {
                if (quizAnswers != null) {
                    tvQuestion.setText("Q : " + quizAnswers.Question);
                    tvPoints.setText(quizAnswers.Points + " Points");
                    createAnswers();
                    if (getActivity() != null) {
                        // The timer starts only once data has arrived and the quiz is still open.
                        if (!(((QuizAnswer) getActivity()).isQuizFinished))
                            handler.post(quizTimeRunnable);
                    }
                }

                GlobalApplication.dismissLoader();
            } else {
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
     * Joins the current tournament; points stays -1 unless JoinTourney returns a value.
     */
    private class JoinTournament extends AsyncTask<String, String, String> {
        int points = -1;

        public JoinTournament() {
        }

        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient client = new JSONHttpClient();
            points = client.JoinTourney();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Joining Tournament...");
        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);
            if (GlobalApplication.hasInternet) {
                // Only a value above 1 counts as joined; 1, 0 or the default -1 show the failure
                // toast.
                if (points > 1) {
                    Toast.makeText(getActivity(), "You have joined the " + GlobalApplication.userInfo.tournamentName + " tournament", Toast.LENGTH_LONG)
                            .show();
                    // Only a successful join lets the next Submit tap go straight to submitting.
                    GlobalApplication.userInfo.isUserJoined = true;
                }
                else
                    Toast.makeText(getActivity(), "There was some problem plz try again later", Toast.LENGTH_LONG)
                            .show();
                GlobalApplication.dismissLoader();
            } else {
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
     * Sends answerNo for this quiz and user; the client call's result is not read, and success is
     * judged only by GlobalApplication.hasInternet.
     */
    private class SubmitQuizAnswer extends AsyncTask<String, String, String> {
        public SubmitQuizAnswer() {
        }

        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient client = new JSONHttpClient();
            QuizDetailsDto quiz = new QuizDetailsDto();
            quiz.QuizId = quizId;
            quiz.QuizTypeId = quizTypeId;
            quiz.UserId = GlobalApplication.userInfo.userId;
            quiz.AnswerNumber = answerNo;
            client.SubmitQuizAnswer(quiz);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Submitting answer...");
        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);
            if (GlobalApplication.hasInternet) {
                GlobalApplication.dismissLoader();

                Random rand = new Random();
                // r is 1 to 5, so 2 or 3 gives a 2-in-5 chance of trying the interstitial ad.
                int r = rand.nextInt(5) + 1;
                if (r == 2 || r == 3) {
                    InterstitialAd mInterstitialAd = ((QuizAnswer) getActivity()).mInterstitialAd;
                    if (mInterstitialAd != null) {
                        // When the ad shows, this branch starts no activity and does not finish
                        // the host.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            // With no loaded ad it falls through to the same navigation as the
                            // branches below.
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
                    // The host is finished after starting the next screen, so Back does not return
                    // to the answered question.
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
                // answerNo and the selected row are kept, so the user can tap Submit again after
                // the connectivity dialog.
                Toast.makeText(getActivity(), "Your answer was not submitted", Toast.LENGTH_LONG)
                        .show();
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
     * Reschedules itself every 1000 ms on the fragment's handler until stopped. Only onResume
     * clears the flag, to tick again after a pause.
     */
    private class QuizTimerRunnable implements Runnable {

        /**
         * Checked at the start of each run; set by stopRunnable in onPause and on timer expiry,
         * and cleared only in onResume.
         */
        private boolean stopRunnable = false;

        @Override
        public void run() {
            if (!stopRunnable) {
                quizTimer();
                // Posts the fragment's own runnable field, which is this same instance, so exactly
                // one chain of ticks exists while the flag stays false.
                handler.postDelayed(quizTimeRunnable, 1000);
            }
        }

        private void stopRunnable() {
            stopRunnable = true;
        }
    }
}
