/*
 * Shows one image quiz question, lets the user pick one of up to four answers and submit it, and
 * counts down to the quiz end time. onCreateView starts the timer and runs FetchQuizDetails. Its
 * onPostExecute fills the question text, starts DownloadImage for the picture and builds the
 * answer rows through createAnswers and addAnswerOption. The row click listeners and the submit
 * button share the selection state in answerNo, isAnswered and lhpAnswerOptions. The submit button
 * sends the answer only for a logged-in tournament member who has picked an answer. The host's
 * isQuizFinished flag switches the screen to a read-only results view, and onPause stops the timer
 * and cancels any request still running.
 */
package com.cytavio.whowins.fragments.quizfragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.cytavio.whowins.CustomViews.MyZoomableImageView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.AllOpenQuizes;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.activities.QuizAnswer;
import com.cytavio.whowins.activities.QuizDetails;
import com.cytavio.whowins.dto.responsedto.QuizAnswerDto;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Must be hosted by a QuizAnswer activity, because several methods cast getActivity() to it and
 * read isQuizFinished, mInterstitialAd or onActivityPaused.
 */
public class ImageQuizQuestion extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; renaming one side alone makes onCreate fall
     * back to defaults.
     */
    private static final String ARG_PARAM1 = "quizId";
    private static final String ARG_PARAM2 = "quizTypeId";
    private static final String ARG_PARAM3 = "quizEndTime";
    private static final String ARG_PARAM4 = "allOpenQuiz";
    /**
     * Request code used when the login screen is opened from the submit flow.
     */
    private static final int REQUEST_CODE = 1;
    private long quizId;
    private int quizTypeId;
    /**
     * Quiz end as epoch milliseconds, compared with Date.getTime() on each timer tick.
     */
    private long quizEndTime;
    /**
     * Chooses the screen shown after a successful submit: AllOpenQuizes when true, QuizDetails
     * otherwise.
     */
    private boolean allOpenQuiz;
    private LinearLayout llAnswerContainer;
    private ImageView ivQuestionImage;
    private TextView tvQuestion;
    private TextView tvPoints , tvTimer;
    private Button btnSubmit;
    /**
     * Written by DownloadImage on its background thread and read on the UI thread in its
     * onPostExecute and by the zoom dialog; it stays null until a download succeeds.
     */
    private Bitmap bitmap;
    /**
     * Set only by an answer row click, and the submit button refuses to submit until it is true,
     * so answerNo is always a real option number when sent.
     */
    private boolean isAnswered = false;
    private JoinTournament joinTournamentTask;
    private SubmitQuizAnswer submitQuizAnswerTask;
    /**
     * Starts as an empty DTO and is replaced by FetchQuizDetails, possibly with null; the
     * answer-building methods read the replaced value.
     */
    private QuizAnswerDto quizAnswers = new QuizAnswerDto();
    /**
     * Answer rows keyed by option number in insertion order; the click listener walks it to
     * highlight the chosen row and whiten the others.
     */
    private LinkedHashMap<Integer,RelativeLayout> lhpAnswerOptions = new LinkedHashMap<>();
    private FetchQuizDetails fetchQuizDetailsTask;
    private ImageView ivShare;
    /**
     * Option number of the selected row, sent by SubmitQuizAnswer.
     */
    private int answerNo;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment; the timer ticks there and updates tvTimer.
     */
    private Handler handler = new Handler();
    private QuizTimerRunnable quizTimeRunnable = new QuizTimerRunnable();

    public ImageQuizQuestion() {
        // Required empty public constructor
    }


    /**
     * Puts the inputs in the argument Bundle rather than fields, so they come back when the system
     * recreates the fragment through the empty constructor.
     */
    public static ImageQuizQuestion newInstance(long quizId, int quizTypeId, long quizEndTime, boolean allOpenquiz) {
        ImageQuizQuestion fragment = new ImageQuizQuestion();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, quizId);
        args.putInt(ARG_PARAM2, quizTypeId);
        args.putLong(ARG_PARAM3, quizEndTime);
        args.putBoolean(ARG_PARAM4 ,allOpenquiz);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: ids and end time 0, allOpenQuiz false.
        if (getArguments() != null) {
            quizId = getArguments().getLong(ARG_PARAM1);
            quizTypeId = getArguments().getInt(ARG_PARAM2);
            quizEndTime = getArguments().getLong(ARG_PARAM3);
            allOpenQuiz = getArguments().getBoolean(ARG_PARAM4);
        }
    }

    /**
     * Stops the countdown, then cancels whichever request is still running, closes its loader and
     * marks the host as paused. The host must be a QuizAnswer or the cast throws. Finished tasks
     * are left alone.
     */
    @Override
    public void onPause() {
        quizTimeRunnable.stopRunnable();
        // The flag makes any later run do nothing, and removing callbacks also drops the tick that
        // is already queued.
        handler.removeCallbacks(quizTimeRunnable);
        if (fetchQuizDetailsTask != null) {
            if (fetchQuizDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
                fetchQuizDetailsTask.cancel(true);
                GlobalApplication.dismissLoader();
                ((QuizAnswer) getActivity()).onActivityPaused = true;
            }
        }
        if (joinTournamentTask != null) {
            if (joinTournamentTask.getStatus() != AsyncTask.Status.FINISHED) {
                joinTournamentTask.cancel(true);
                GlobalApplication.dismissLoader();
                ((QuizAnswer) getActivity()).onActivityPaused = true;
            }
        }
        if (submitQuizAnswerTask != null) {
            if (submitQuizAnswerTask.getStatus() != AsyncTask.Status.FINISHED) {
                submitQuizAnswerTask.cancel(true);
                GlobalApplication.dismissLoader();
                ((QuizAnswer) getActivity()).onActivityPaused = true;
            }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are looked up before the timer and the fetch start, because both write to
        // these fields.
        View _view = inflater.inflate(R.layout.fragment_image_quiz_question, container, false);
        llAnswerContainer = (LinearLayout) _view.findViewById(R.id.llAnswerContainer);
        ivQuestionImage = (ImageView)_view.findViewById(R.id.ivQuestionImage);
        tvQuestion = (TextView)_view.findViewById(R.id.tvQuestion);
        tvPoints = (TextView)_view.findViewById(R.id.tvPoints);
        tvTimer = (TextView) _view.findViewById(R.id.tvTimer);
        btnSubmit = (Button) _view.findViewById(R.id.btnSubmit);
        // Tapping the question image opens the current bitmap full screen with zoom up to 4x;
        // before the download finishes the bitmap is null.
        ivQuestionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog _dialog = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                MyZoomableImageView _myView = new MyZoomableImageView(getActivity());
                _myView.setImageBitmap(bitmap);
                _myView.setMaxZoom(4f);
                _dialog.setContentView(_myView);
                _dialog.setCancelable(true);
                _dialog.show();
            }
        });

        // While the quiz is open the timer starts and submit is wired up; once it is finished,
        // submit and the timer are hidden and the fetched details are shown read-only.
        if (!((QuizAnswer)getActivity()).isQuizFinished) {
            handler.post(quizTimeRunnable);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: a userId of 0 leads to the login prompt, a non-member
                    // gets the join prompt, and a missing selection gets a toast; only when all
                    // pass is the answer submitted.
                    if (GlobalApplication.userInfo.userId != 0) {
                        if (GlobalApplication.userInfo.isUserJoined) {
                            if (isAnswered) {
                                submitQuizAnswerTask = new SubmitQuizAnswer();
                                submitQuizAnswerTask.execute();
                            } else {
                                Toast.makeText(getActivity(), "Please select an answer", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                            _dialog.setContentView(R.layout.dialog_yes_or_no_2);
                            _dialog.setTitle("Join Tournament");
                            _dialog.setCancelable(false);
                            TextView _tvConnectivityAlert = (TextView) _dialog.findViewById(R.id.tvConnectivityAlert);
                            _tvConnectivityAlert.setText("You need to be a member of this tournament. Do you wish to join ?");
                            _dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    _dialog.dismiss();
                                    // Joining only sets isUserJoined on success; the user must
                                    // press submit again to send the answer.
                                    joinTournamentTask = new JoinTournament();
                                    joinTournamentTask.execute();
                                }
                            });
                            _dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    _dialog.dismiss();
                                }
                            });
                            _dialog.show();
                        }
                    } else {
                        final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                        _dialog.setContentView(R.layout.dialog_yes_or_no_2);
                        _dialog.setTitle(R.string.login_required);
                        _dialog.setCancelable(false);
                        TextView _tvConnectivityAlert = (TextView) _dialog.findViewById(R.id.tvConnectivityAlert);
                        _tvConnectivityAlert.setText(getActivity().getString(R.string.login_popup_quiz_part_one) + GlobalApplication.userInfo.tournamentName + getActivity().getString(R.string.login_popup_quiz_part_two));
                        _dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                _dialog.dismiss();
                                // Login is started for a result and gets the tournament id, so it
                                // can return to this fragment under REQUEST_CODE.
                                Intent _intent = new Intent(getActivity(), Login.class);
                                _intent.putExtra("activity_for_result", true);
                                _intent.putExtra("TournamentId" , GlobalApplication.userInfo.tournamentId);
                                startActivityForResult(_intent, REQUEST_CODE);
                            }
                        });
                        _dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                _dialog.dismiss();
                            }
                        });
                        _dialog.show();
                    }
                }
            });
        } else {
            btnSubmit.setVisibility(View.INVISIBLE);
            tvTimer.setVisibility(View.INVISIBLE);
        }
        // The fetch runs whether or not the quiz is finished, because it is the only step that
        // fills the question, image and answers.
        fetchQuizDetailsTask = new FetchQuizDetails();
        fetchQuizDetailsTask.execute();
        return _view;
    }

    /**
     * Builds the answer rows on the UI thread after the fetch. Font size follows screen density:
     * below 1 gives 12, 1 up to 2 gives 14, 2 up to 3 gives 16, and 3 and above gives 20, so
     * density 1.5 gives 14.
     */
    private void createAnswers() {
        Display _display = getActivity().getWindowManager().getDefaultDisplay();
        Point _size = new Point();
        _display.getSize(_size);
        int _screenWidth = _size.x;

        float screenDensity = getResources().getDisplayMetrics().density;
        int fontSize = 0;
        if (screenDensity < 1)
            fontSize = 12;
        else if (1 <= screenDensity && screenDensity < 2)
            fontSize = 14;
        else if (2 <= screenDensity && screenDensity < 3)
            fontSize = 16;
        else if (screenDensity >= 3)
            fontSize = 20;

        // Options are added in order and stop at the first empty answer: if Answer3 is empty only
        // rows 1 and 2 appear and Answer4 is never checked. The answer strings must be non-null.
        if (!quizAnswers.Answer1.equals("")) {
            addAnswerOption(1, _screenWidth, fontSize);
            if (!quizAnswers.Answer2.equals("")) {
                addAnswerOption(2, _screenWidth ,fontSize);
                if (!quizAnswers.Answer3.equals("")) {
                    addAnswerOption(3, _screenWidth ,fontSize);
                    if (!quizAnswers.Answer4.equals("")) {
                        addAnswerOption(4, _screenWidth ,fontSize);
                    }
                }
            }
        }
    }

    /**
     * Builds one row with the answer text on the left and its percentage on the right, and tags
     * the row with its option number for the click listener.
     */
    private void addAnswerOption(final int optionNumber, int _screenWidth , int fontSize) {
        TextView _tvAnswerOption = new TextView(getActivity());
        _tvAnswerOption.setTextColor(Color.BLACK);
        _tvAnswerOption.setTextSize(fontSize);

        TextView _tvAnswerPercentage = new TextView(getActivity());
        _tvAnswerPercentage.setTextColor(Color.BLACK);
        _tvAnswerPercentage.setTextSize(fontSize);

        if(optionNumber == 1){
            _tvAnswerOption.setText(quizAnswers.Answer1);
            _tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer1Percent) + "%");
        }else if(optionNumber == 2){
            _tvAnswerOption.setText(quizAnswers.Answer2);
            _tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer2Percent) + "%");
        }else if(optionNumber == 3){
            _tvAnswerOption.setText(quizAnswers.Answer3);
            _tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer3Percent) + "%");
        }else if(optionNumber == 4){
            _tvAnswerOption.setText(quizAnswers.Answer4);
            _tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer4Percent) + "%");
        }

        RelativeLayout _rlAnswerOption = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams _lpAnswerOption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Font size 14 gets tight 2 px margins and other sizes get 10 px; the same test picks the
        // margins for both text views below.
        if(fontSize == 14 || fontSize ==10)
            _lpAnswerOption.setMargins(2, 2, 2, 2);
        else
            _lpAnswerOption.setMargins(10, 10, 10, 10);
        _rlAnswerOption.setBackgroundColor(Color.parseColor("#ffffff"));
        _rlAnswerOption.setLayoutParams(_lpAnswerOption);
        _rlAnswerOption.requestLayout();

        // The row joins the container before its children are added, and it is stored in
        // lhpAnswerOptions so a selection can recolour it.
        llAnswerContainer.addView(_rlAnswerOption);

        // The answer text takes three quarters of the screen width, so a 1080 px screen gives it
        // 810 px and leaves the rest for the percentage.
        RelativeLayout.LayoutParams _lpAnswerOptionText = new RelativeLayout.LayoutParams( (int)(_screenWidth * 0.75),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        _lpAnswerOptionText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if(fontSize ==14 || fontSize ==10)
            _lpAnswerOptionText.setMargins(2, 2, 2, 2);
        else
            _lpAnswerOptionText.setMargins(20, 10, 10, 10);
        _tvAnswerOption.setLayoutParams(_lpAnswerOptionText);
        _rlAnswerOption.addView(_tvAnswerOption);
        lhpAnswerOptions.put(optionNumber, _rlAnswerOption);

        // In open mode each row can be selected. In finished mode the rows get no click listener
        // and show the user's pick and the correct answer instead.
        if (!((QuizAnswer)getActivity()).isQuizFinished) {
            _rlAnswerOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag read here is set at the end of this method, before any click can
                    // arrive.
                    Integer _optionNumber = (Integer) v.getTag();
                    for (Map.Entry<Integer, RelativeLayout> entry : lhpAnswerOptions.entrySet()) {
                        if (_optionNumber == entry.getKey()) {
                            entry.getValue().setBackgroundColor(Color.GREEN);
                            answerNo = _optionNumber;
                            isAnswered = true;
                        } else {
                            entry.getValue().setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    }
                }
            });
        }else{
            // The user's own earlier choice is marked by adding an asterisk to its text.
            if(quizAnswers.UserAnswer == optionNumber){
                if(quizAnswers.UserAnswer == optionNumber){
                    if(optionNumber==1){
                        _tvAnswerOption.setText(quizAnswers.Answer1 + "*");
                    }else if(optionNumber==2){
                        _tvAnswerOption.setText(quizAnswers.Answer2 + "*");
                    }else if(optionNumber==3){
                        _tvAnswerOption.setText(quizAnswers.Answer3 + "*");
                    }else if(optionNumber==4){
                        _tvAnswerOption.setText(quizAnswers.Answer4 + "*");
                    }
                }
            }
            // The correct row turns green only when CorrectAnswer is positive, StatusId is 2 and
            // this row is that answer; otherwise every row stays white.
            if(quizAnswers.CorrectAnswer>0 && quizAnswers.StatusId == 2 && quizAnswers.CorrectAnswer==optionNumber){
                _rlAnswerOption.setBackgroundColor(Color.parseColor("#27ae60"));
            }
        }

        RelativeLayout.LayoutParams _lpAnswerPercentageText = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        _lpAnswerPercentageText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if(fontSize ==14 || fontSize ==10)
            _lpAnswerPercentageText.setMargins(2, 2, 2, 2);
        else
            _lpAnswerPercentageText.setMargins(20, 10, 10, 10);
        _tvAnswerPercentage.setLayoutParams(_lpAnswerPercentageText);
        _rlAnswerOption.setTag(optionNumber);
        _rlAnswerOption.addView(_tvAnswerPercentage);
    }

    /**
     * Loads the image at quizAnswers.ImageURL off the UI thread and shows it, then closes the
     * loader that FetchQuizDetails opened. An IOException leaves bitmap unchanged, so the view may
     * be given null.
     */
    private class DownloadImage extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... params) {
            try {
                InputStream in = GlobalApplication.OpenHttpConnection(quizAnswers.ImageURL);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }catch (IOException ex){
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ivQuestionImage.setImageBitmap(bitmap);
            GlobalApplication.dismissLoader();
        }
    }

    /**
     * Requests the question, answers, image URL, points and results for quizId, quizTypeId and the
     * current user. Any exception is swallowed, and quizAnswers keeps its previous value.
     */
    private class FetchQuizDetails extends AsyncTask<String,String,String>{
        @Override
        protected String doInBackground(String... params) {
            try {
                QuizDetailsDto _quizInput = new QuizDetailsDto();
                _quizInput.QuizId = quizId;
                _quizInput.QuizTypeId = quizTypeId;
                _quizInput.UserId = GlobalApplication.userInfo.userId;
                JSONHttpClient _jsonHttpClient = new JSONHttpClient();
                quizAnswers = _jsonHttpClient.GetQuizDetails(_quizInput);
            }catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader stays up until DownloadImage finishes, or until it is closed below on a
            // null or offline result.
            GlobalApplication.showLoader(getActivity(), "Loading...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (GlobalApplication.hasInternet) {
                // A null result leaves the question and answers unfilled, and closes the loader
                // that DownloadImage would have closed.
                if(quizAnswers!=null) {
                    tvQuestion.setText("Q : " + quizAnswers.Question);
                    tvPoints.setText(quizAnswers.Points + " Points");
                    // The image download starts before the rows are built, and both run from here,
                    // so the rows usually appear before the image.
                    DownloadImage downloadImage = new DownloadImage();
                    downloadImage.execute();
                    createAnswers();
                }else {
                    GlobalApplication.dismissLoader();
                }
            }else {
                // A false hasInternet is taken as a failed connection. It is set back to true
                // before the alert, so the next request does not start out treated as offline.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }

    /**
     * Sends answerNo for this quiz and user, then leaves the screen. The response is not read, and
     * hasInternet alone decides whether the submit counts as sent.
     */
    private class SubmitQuizAnswer extends AsyncTask<String,String,String>{
        public SubmitQuizAnswer(){
        }
        @Override
        protected String doInBackground(String... params) {
            QuizDetailsDto _quiz = new QuizDetailsDto();
            _quiz.QuizId = quizId;
            _quiz.QuizTypeId = quizTypeId;
            _quiz.UserId = GlobalApplication.userInfo.userId;
            _quiz.AnswerNumber = answerNo;
            JSONHttpClient _jsonHttpClient = new JSONHttpClient();
            _jsonHttpClient.SubmitQuizAnswer(_quiz);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Submitting answer...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (GlobalApplication.hasInternet) {
                GlobalApplication.dismissLoader();
                int min = 1;
                int max  = 5;

                // nextInt(5) gives 0 to 4, so random is 1 to 5; the values 2 and 3 lead to an ad
                // attempt, a 2 in 5 chance.
                int random = new Random().nextInt( max ) + min;

                if(random==2 || random==3){
                    final InterstitialAd mInterstitialAd  = ((QuizAnswer)getActivity()).mInterstitialAd;
                    if(mInterstitialAd!=null){
                        // A loaded ad is shown, and this branch then neither navigates nor
                        // finishes. With no ad object or an unloaded ad, the user goes straight to
                        // the next screen.
                        if(mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                        }else{
                            Intent _intent;
                            if(allOpenQuiz){
                                _intent =new Intent(getActivity(), AllOpenQuizes.class);
                            }else{
                                _intent =new Intent(getActivity(), QuizDetails.class);
                            }
                            startActivity(_intent);
                            getActivity().finish();
                        }
                    }else{
                        Intent _intent;
                        if(allOpenQuiz){
                            _intent =new Intent(getActivity(), AllOpenQuizes.class);
                        }else{
                            _intent =new Intent(getActivity(), QuizDetails.class);
                        }
                        startActivity(_intent);
                        getActivity().finish();
                    }
                }else {
                    Intent intent;
                    if (allOpenQuiz) {
                        intent = new Intent(getActivity(), AllOpenQuizes.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        intent = new Intent(getActivity(), QuizDetails.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }else {
                // When offline the user is told the answer was not sent and stays on the question,
                // so submit can be pressed again.
                Toast.makeText(getActivity() , "Your answer was not submitted" ,Toast.LENGTH_LONG ).show();
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }

    /**
     * Asks the server to add the user to the current tournament, and the returned points value
     * decides success.
     */
    private class JoinTournament extends AsyncTask<String, String, String>{
        /**
         * Stays -1 unless doInBackground assigns a value.
         */
        int points = -1;
        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient _jsonHttpClient = new JSONHttpClient();
            points = _jsonHttpClient.JoinTourney();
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
                // Only a value above 1 counts as joined, so 0 or 1 show the retry toast and leave
                // isUserJoined false.
                if(points>1){
                    Toast.makeText(getActivity() , "You have joined the " + GlobalApplication.userInfo.tournamentName + " tournament" , Toast.LENGTH_LONG ).show();
                    GlobalApplication.userInfo.isUserJoined = true;
                }else{
                    Toast.makeText(getActivity(), "There was some problem plz try again later", Toast.LENGTH_LONG).show();
                }
                GlobalApplication.dismissLoader();
            }else {
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }

    /**
     * Ticks once a second on the fragment's handler. Each run reposts itself, so the flag is
     * checked before reposting and ends the chain once set. onResume clears it again.
     */
    private class QuizTimerRunnable implements Runnable{
        private boolean stopRunnable = false;
        @Override
        public void run() {
            if(!stopRunnable){
                quizTimer();
                handler.postDelayed(quizTimeRunnable, 1000);
            }
        }
        private void stopRunnable(){
            stopRunnable = true;
        }
    }

    /**
     * Splits the remaining time into days, hours, minutes and seconds. With 90,061,000 ms left
     * this gives 1 day, so the label reads "1 day left"; with 3,725,000 ms it gives 0 days, 1 h, 2
     * min and 5 s and reads 01:02:05.
     */
    private void quizTimer(){
        long _quizTimeLeft = quizEndTime - (new Date()).getTime();
        long diffSeconds = _quizTimeLeft / 1000 % 60;
        long diffMinutes = _quizTimeLeft / (60 * 1000) % 60;
        long diffHours = _quizTimeLeft / (60 * 60 * 1000) % 24;
        long diffDays = _quizTimeLeft / (24 * 60 * 60 * 1000);
        // With under one second left, or after the end, every part is zero or negative, so the
        // tick chain stops and the host finishes; the label is still written once more below.
        if(diffDays<=0 && diffHours<=0 && diffMinutes<=0 && diffSeconds<=0){
            quizTimeRunnable.stopRunnable();
            handler.removeCallbacks(quizTimeRunnable);
            if(getActivity()!=null)
                getActivity().finish();
        }
        // More than one day uses "days", exactly one uses "day", and within the last day the
        // hours, minutes and seconds are padded to two digits.
        if(diffDays>0){
            if(diffDays>1) {
                tvTimer.setText(String.valueOf(diffDays) + " days left");
            }else{
                tvTimer.setText(String.valueOf(diffDays) + " day left");
            }
        }else{
            String _strDiffSeconds;
            String _strDiffMinutes;
            String _strDiffHours;

            if(diffSeconds>=10)
                _strDiffSeconds = String.valueOf(diffSeconds);
            else
                _strDiffSeconds = "0" + String.valueOf(diffSeconds);
            if(diffMinutes>=10)
                _strDiffMinutes = String.valueOf(diffMinutes);
            else
                _strDiffMinutes = "0" + String.valueOf(diffMinutes);
            if(diffHours>=10)
                _strDiffHours = String.valueOf(diffHours);
            else
                _strDiffHours = "0" + String.valueOf(diffHours);


            tvTimer.setText(_strDiffHours + ":" + _strDiffMinutes + ":" + _strDiffSeconds);
        }
    }
}
