/*
 * Shows one timed image quiz question inside a QuizAnswer activity: it fetches the question,
 * downloads its image, builds tappable answer rows and submits the chosen option. onCreateView
 * starts FetchQuizDetails, after a warning dialog when the quiz is still open. Its result starts a
 * nested DownloadImage task, and when the image arrives the rows are laid out, an automatic
 * submission of answer 0 is sent and a 30-second countdown begins on the handler. The countdown
 * runnable redraws the timer, plays a tick about every second and finishes the activity when time
 * runs out; onPause stops it and cancels the fetch, join and submit tasks still running, and
 * onResume restarts it. The Submit button checks login and tournament membership before sending
 * the selected option, then either shows an interstitial ad or moves to a quiz list. For a
 * finished quiz the same rows show the user's pick and the correct answer, and the submit button
 * and timer are hidden.
 */
package com.cytavio.whowins.fragments.quizfragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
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
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImageTimerBasedQuestion#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 */
public class ImageTimerBasedQuestion extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "quizId";
    /**
     * Keys of the arguments Bundle; newInstance writes them and onCreate reads them back, so each
     * key must match on both sides.
     */
    private static final String ARG_PARAM2 = "quizTypeId";
    private static final String ARG_PARAM3 = "quizEndTime";
    private static final String ARG_PARAM4 = "allOpenQuiz";

    /**
     * Request code passed with the Login intent that the login prompt of the Submit button starts.
     */
    private static final int REQUEST_CODE = 1;

    private LinearLayout llAnswerContainer;
    private ImageView ivQuestionImage;
    private TextView tvQuestion, tvPoints, tvTimer;
    private ImageView ivShare;
    private Button btnSubmit;

    /**
     * Kept so onPause can cancel whichever of these is still running; submitQuizAnswerTask being
     * non-null is also the condition onResume checks before restarting the countdown.
     */
    private FetchQuizDetails fetchQuizDetailsTask;
    private SubmitQuizAnswer submitQuizAnswerTask;
    private JoinTournament joinTournamentTask;

    /**
     * Option number, 1 to 4, of the row last tapped; it stays 0 until a row is tapped, which is
     * the value the automatic submission sends. isAnswered gates the Submit button so a real
     * submission always carries a tapped option.
     */
    private int answerNo = 0;
    private boolean isAnswered = false;
    private boolean allOpenQuiz;

    /**
     * Shared by the background fetch, the image download (which reads its ImageURL) and the row
     * builder. It is written on a worker thread in doInBackground and read on the main thread only
     * once onPostExecute runs.
     */
    private QuizAnswerDto quizAnswers = new QuizAnswerDto();

    /**
     * Rows keyed by option number in insertion order; the click handler walks every entry to
     * recolour the rows, so just one stays highlighted.
     */
    private LinkedHashMap<Integer, RelativeLayout> lhpAnswerOptions = new LinkedHashMap<Integer, RelativeLayout>();

    /**
     * True for the automatic submission made when the image loads, which shows no loader and leads
     * nowhere; the Submit button sets it to false before sending the chosen option.
     * SubmitQuizAnswer reads it when each callback runs, not when the task is created.
     */
    private boolean dummyAnswer = true;
    /**
     * Written by DownloadImage on a worker thread and read by the zoom dialog; null until a
     * download succeeds.
     */
    private Bitmap bitmap;

    private long quizId;
    private int quizTypeId;
    /**
     * Absolute wall-clock time in milliseconds that quizTimer counts down to.
     */
    private long quizEndTime;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it.
     */
    private Handler handler = new Handler();
    private QuizTimerRunnable quizTimeRunnable = new QuizTimerRunnable();

    /**
     * Sound pool holding the clock tick that each countdown step plays.
     */
    private SoundPool spool;
    private int soundID;
    private float volume;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ImageTimerBasedQuestion.
     */
    public static ImageTimerBasedQuestion newInstance(long quizId, int quizTypeId, long quizEndTime, boolean allOpenQuiz) {
        ImageTimerBasedQuestion fragment = new ImageTimerBasedQuestion();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, quizId);
        args.putInt(ARG_PARAM2, quizTypeId);
        // The end time is read back as quizEndTime. It is overwritten with now + 30 s once the
        // image has loaded, for quizzes that are not finished.
        args.putLong(ARG_PARAM3, quizEndTime);
        args.putBoolean(ARG_PARAM4, allOpenQuiz);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageTimerBasedQuestion() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quizId = getArguments().getLong(ARG_PARAM1);
            quizTypeId = getArguments().getInt(ARG_PARAM2);
            quizEndTime = getArguments().getLong(ARG_PARAM3);
            allOpenQuiz = getArguments().getBoolean(ARG_PARAM4);
        }
        // Volume keys on the host activity now adjust the music stream, the same stream the tick
        // plays on.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Up to 10 simultaneous streams on the music stream; load returns the sample ID the
        // runnable later plays.
        spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundID = spool.load(getActivity(), R.raw.clock_tick, 1);
        AudioManager mgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Read once here, so later changes to the stream volume do not reach the tick.
        volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag stops the runnable from reposting itself, and removeCallbacks drops the post
        // already queued; together they make sure no tick runs after destruction.
        quizTimeRunnable.stopRunnable();
        handler.removeCallbacks(quizTimeRunnable);
    }

    @Override
    public void onPause() {
        // The countdown stops on pause, and onResume starts it again.
        quizTimeRunnable.stopRunnable();
        handler.removeCallbacks(quizTimeRunnable);
        // Each task still running is cancelled with interruption allowed, so its onPostExecute
        // will not run; that is why the loader is dismissed here and the host is told through its
        // onActivityPaused flag. The host must be a QuizAnswer for the cast to hold.
        if (fetchQuizDetailsTask != null && fetchQuizDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchQuizDetailsTask.cancel(true);
            GlobalApplication.dismissLoader();
            ((QuizAnswer) getActivity()).onActivityPaused = true;
        }
        if (joinTournamentTask != null && joinTournamentTask.getStatus() != AsyncTask.Status.FINISHED) {
            joinTournamentTask.cancel(true);
            GlobalApplication.dismissLoader();
            ((QuizAnswer) getActivity()).onActivityPaused = true;
        }
        if (submitQuizAnswerTask != null && submitQuizAnswerTask.getStatus() != AsyncTask.Status.FINISHED) {
            submitQuizAnswerTask.cancel(true);
            GlobalApplication.dismissLoader();
            ((QuizAnswer) getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown that onPause stopped ticks again on return, once it has been started: the
        // automatic answer is sent as the 30 seconds begin.
        if (quizTimeRunnable.stopRunnable && submitQuizAnswerTask != null) {
            // Because quizEndTime is an absolute clock time, time spent paused still counts down;
            // if the end has passed, the first tick finishes the activity.
            quizTimeRunnable.stopRunnable = false;
            handler.post(quizTimeRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_timer_based_question, container, false);
        llAnswerContainer = (LinearLayout) view.findViewById(R.id.llAnswerContainer);
        ivQuestionImage = (ImageView) view.findViewById(R.id.ivQuestionImage);
        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        tvPoints = (TextView) view.findViewById(R.id.tvPoints);
        tvTimer = (TextView) view.findViewById(R.id.tvTimer);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

        // An open quiz first shows a non-cancelable warning, and loading waits until OK is tapped;
        // a finished quiz loads straight away so its results can be shown.
        if (!((QuizAnswer) getActivity()).isQuizFinished) {
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_no_internet_alert);
            dialog.setTitle("Alert");
            dialog.setCancelable(false);
            TextView tvConnectivityAlert = (TextView) dialog.findViewById(R.id.tvConnectivityAlert);
            tvConnectivityAlert.setText("If you go back without answering this question, you will not get the chance to answer this quiz again");
            View btnOk = dialog.findViewById(R.id.btnOK);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    fetchQuizDetailsTask = new FetchQuizDetails();
                    fetchQuizDetailsTask.execute();
                }
            });
            dialog.show();
        } else {
            fetchQuizDetailsTask = new FetchQuizDetails();
            fetchQuizDetailsTask.execute();
        }

        // Tapping the image opens it full screen in a zoom view capped at 4x; until the download
        // finishes, bitmap is null and the view is empty.
        ivQuestionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                MyZoomableImageView zoomView = new MyZoomableImageView(getActivity());
                zoomView.setImageBitmap(bitmap);
                zoomView.setMaxZoom(4f);

                dialog.setContentView(zoomView);
                dialog.setCancelable(true);
                dialog.show();
            }
        });


        if (!((QuizAnswer) getActivity()).isQuizFinished)
        {
            // Checks run in order: a userId of 0 brings up the login prompt, a user not yet joined
            // gets the join prompt, and only a joined user with a tapped row sends the answer;
            // with no row tapped a toast asks for one.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 if (GlobalApplication.userInfo.userId != 0) {
                                                     if (GlobalApplication.userInfo.isUserJoined) {
                                                         if (isAnswered) {
                                                             // Marks this as the user's own submission, so
                                                             // SubmitQuizAnswer shows the loader and moves on to
                                                             // another screen afterwards.
                                                             dummyAnswer = false;
                                                             submitQuizAnswerTask = new SubmitQuizAnswer();
                                                             submitQuizAnswerTask.execute();
                                                         } else {
                                                             Toast.makeText(getActivity(), "Please select an answer", Toast.LENGTH_LONG).show();
                                                         }
                                                     } else {
                                                         final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                                                         dialog.setContentView(R.layout.dialog_yes_or_no_2);
                                                         dialog.setTitle("Join Tournament");
                                                         dialog.setCancelable(false);
                                                         ((TextView) dialog.findViewById(R.id.tvConnectivityAlert)).setText("You need to be a member of this tournament. Do you wish to join ?");
                                                         dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 dialog.dismiss();
                                                                 // Joining only sets isUserJoined on success; it
                                                                 // sends no answer, so the user must tap Submit
                                                                 // again.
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
                                                 } else {
                                                     final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                                                     dialog.setContentView(R.layout.dialog_yes_or_no_2);
                                                     dialog.setTitle(R.string.login_required);
                                                     dialog.setCancelable(false);
                                                     ((TextView) dialog.findViewById(R.id.tvConnectivityAlert)).setText(getActivity().getString(R.string.login_popup_quiz_part_one) + GlobalApplication.userInfo.tournamentName + getActivity().getString(R.string.login_popup_quiz_part_two));
                                                     dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             dialog.dismiss();
                                                             // Login receives the two extras, saying it was
                                                             // started for a result and which tournament to use.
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
                                         }
            );
        }
        else
        {
            // A finished quiz cannot be answered, so the button and countdown are hidden and no
            // click handler is attached.
            btnSubmit.setVisibility(View.GONE);
            tvTimer.setVisibility(View.GONE);
        }
                return view;
    }


    private void createAnswers() {
        // Screen width in pixels sizes the answer text column that addAnswerOption lays out.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        float density = getResources().getDisplayMetrics().density;
        // Density bands pick the font size: below 1 gives 12, 1 up to 2 gives 14, 2 up to 3 gives
        // 16, 3 and above gives 20. For example density 1.5 gives 14, which addAnswerOption also
        // treats as the small-margin case.
        int fontSize = 0;
        if (density < 1) {
            fontSize = 12;
        } else if (1 <= density && density < 2) {
            fontSize = 14;
        } else if (2 <= density && density < 3) {
            fontSize = 16;
        } else if (density >= 3) {
            fontSize = 20;
        }

        // Options are added in order and stop at the first empty text: with Answer2 empty, options
        // 3 and 4 are skipped even if they hold text.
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
     * Builds one answer row, with the option text on the left and its percentage on the right,
     * inside a white RelativeLayout that is added to llAnswerContainer and recorded in
     * lhpAnswerOptions under its option number.
     */
    private void addAnswerOption(int optionNumber, int screenWidth, int fontSize) {
        final TextView tvAnswerOption = new TextView(getActivity());
        tvAnswerOption.setTextColor(Color.BLACK);
        tvAnswerOption.setTextSize(fontSize);

        TextView tvAnswerPercentage = new TextView(getActivity());
        tvAnswerPercentage.setTextColor(Color.BLUE);
        tvAnswerPercentage.setTextSize(fontSize);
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

        final RelativeLayout rlAnswerOption = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams lpAnswerOption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A font size of 14 gets 2 px margins around the row and 20 or 10 px otherwise, so denser
        // screens get more spacing.
        if (fontSize == 14 || fontSize == 10) {
            lpAnswerOption.setMargins(2, 2, 2, 2);
        } else {
            lpAnswerOption.setMargins(10, 10, 10, 10);
        }
        rlAnswerOption.setBackgroundColor(Color.parseColor("#ffffff"));

        rlAnswerOption.setLayoutParams(lpAnswerOption);

        // The text column takes 75 percent of the screen width, for example 810 px on a 1080 px
        // wide screen, leaving the right side for the percentage.
        RelativeLayout.LayoutParams lpAnswerOptionText = new RelativeLayout.LayoutParams((int) (screenWidth * 0.75), RelativeLayout.LayoutParams.WRAP_CONTENT);

        lpAnswerOptionText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        if (fontSize == 14 || fontSize == 10) {
            lpAnswerOptionText.setMargins(2, 2, 2, 2);
        } else {
            lpAnswerOptionText.setMargins(20, 10, 10, 10);
        }

        tvAnswerOption.setLayoutParams(lpAnswerOptionText);

        rlAnswerOption.addView(tvAnswerOption);

        lhpAnswerOptions.put(optionNumber, rlAnswerOption);

        if (!((QuizAnswer)getActivity()).isQuizFinished) {

            // Rows react to taps only while the quiz is open; a finished quiz shows marks instead.
            rlAnswerOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the option number, set further down in this method before the
                    // row is added to the screen. Comparing the two Integer objects with == works
                    // here because values 1 to 4 are boxed through Integer's shared cache.
                    Integer selectedOption = (Integer) v.getTag();

                    // highlight the tapped option and reset the others
                    for (Map.Entry<Integer, RelativeLayout> entry : lhpAnswerOptions.entrySet()) {
                        if (selectedOption == entry.getKey()) {
                            entry.getValue().setBackgroundColor(Color.GREEN);
                            // Remembers the pick for Submit; tapping another row moves both the
                            // highlight and answerNo.
                            answerNo = selectedOption;
                            isAnswered = true;
                        } else {
                            entry.getValue().setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    }
                }
            });
        }
        else
        {
            // For a finished quiz, the user's own pick gets a trailing asterisk after its text.
            if(quizAnswers.UserAnswer == optionNumber)
            {
                if(quizAnswers.UserAnswer == optionNumber)
                {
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

            }

            // The correct option is coloured green only when CorrectAnswer is above 0 and StatusId
            // is 2; otherwise every row stays white.
            if(quizAnswers.CorrectAnswer > 0 && quizAnswers.StatusId == 2)
            {
                if(quizAnswers.CorrectAnswer == optionNumber)
                {
                    rlAnswerOption.setBackgroundColor(Color.parseColor("#27ae60"));
                }
            }
        }




        RelativeLayout.LayoutParams lpAnswerPercentageText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The percentage sits at the right edge, opposite the text column.
        lpAnswerPercentageText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if (fontSize == 14 || fontSize == 10) {
            lpAnswerPercentageText.setMargins(2, 2, 2, 2);
        } else {
            lpAnswerPercentageText.setMargins(20, 10, 10, 10);
        }
        tvAnswerPercentage.setLayoutParams(lpAnswerPercentageText);

        // The tag carries the option number to the click listener above.
        rlAnswerOption.setTag(optionNumber);
        rlAnswerOption.addView(tvAnswerPercentage);
        llAnswerContainer.addView(rlAnswerOption);
    }

    /**
     * Loads the question for quizId, quizTypeId and the current user. On success it chains
     * DownloadImage, which then becomes responsible for dismissing the loader shown in
     * onPreExecute.
     */
    private class FetchQuizDetails extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                QuizDetailsDto quizInput = new QuizDetailsDto();
                quizInput.QuizId = quizId;
                quizInput.QuizTypeId = quizTypeId;
                quizInput.UserId = GlobalApplication.userInfo.userId;
                JSONHttpClient client = new JSONHttpClient();
                // If the call throws, the exception is dropped and quizAnswers keeps its earlier
                // value, at first the empty DTO from the field initializer, so the null check
                // below does not catch that case.
                quizAnswers = client.GetQuizDetails(quizInput);
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Loading...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // hasInternet is a global flag read after the request; when it is false, it is set
            // back to true before the alert so the next request starts from true.
            if (GlobalApplication.hasInternet) {
                if (quizAnswers != null) {
                    tvQuestion.setText("Q : " + quizAnswers.Question);
                    tvPoints.setText(quizAnswers.Points + " Points");
                    new DownloadImage().execute();

                } else {
                    // A null result only hides the loader, leaving the screen with no question
                    // text, image or answers.
                    GlobalApplication.dismissLoader();
                }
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

        /**
         * Nested so it starts only after the fetch has filled quizAnswers.ImageURL; its
         * onPostExecute does the main setup once the image is in.
         */
        private class DownloadImage extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // On IOException the exception is dropped and bitmap keeps its earlier value,
                    // null at first; the rows, the automatic submission and the timer are still
                    // set up afterwards.
                    InputStream in = GlobalApplication.OpenHttpConnection(quizAnswers.ImageURL);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e1) {
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Nothing is shown once the fragment was detached while the image downloaded.
                if (getActivity() == null) return;
                ivQuestionImage.setImageBitmap(bitmap);
                // Rows are built only now, so no answer can be tapped before the image is shown.
                createAnswers();
                if(getActivity()!= null) {
                    if (!((QuizAnswer) getActivity()).isQuizFinished) {
                        // The automatic submission: dummyAnswer is still true and answerNo is
                        // still 0, since the rows were only just created. It also makes
                        // submitQuizAnswerTask non-null, which onResume needs before it can
                        // restart the countdown.
                        submitQuizAnswerTask = new SubmitQuizAnswer();
                        submitQuizAnswerTask.execute();
                    }
                }
                if(getActivity()!= null) {
                    if (!((QuizAnswer) getActivity()).isQuizFinished) {
                        GregorianCalendar calendar = new GregorianCalendar();
                        // 30 seconds to answer
                        quizEndTime = calendar.getTimeInMillis() + 30000L;
                        // The first tick runs right away, and the runnable then reschedules itself
                        // about once a second.
                        handler.post(quizTimeRunnable);
                    }
                }
                // Closes the loader that FetchQuizDetails opened, after the whole chain has
                // finished.
                GlobalApplication.dismissLoader();
            }
        }
    }

    /**
     * Sends answerNo for this quiz and user. The same class serves both the automatic submission
     * and the Submit button, and dummyAnswer decides whether a loader appears and whether the
     * screen moves on.
     */
    private class SubmitQuizAnswer extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            QuizDetailsDto quiz = new QuizDetailsDto();
            quiz.QuizId = quizId;
            quiz.QuizTypeId = quizTypeId;
            quiz.UserId = GlobalApplication.userInfo.userId;
            quiz.AnswerNumber = answerNo;

            JSONHttpClient client = new JSONHttpClient();
            client.SubmitQuizAnswer(quiz);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!dummyAnswer) {
                GlobalApplication.showLoader(getActivity(), "Submitting answer...");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (GlobalApplication.hasInternet) {
                if (!dummyAnswer) {
                    GlobalApplication.dismissLoader();
                    // r is drawn uniformly from 1 to 5; an r of 2 or 3, two chances in five, tries
                    // the interstitial ad.
                    int minValue = 1;
                    Random randomNumber = new Random();
                    int r = randomNumber.nextInt(5) + minValue;
                    if (r == 2 || r == 3) {
                        InterstitialAd mInterstitialAd = ((QuizAnswer)getActivity()).mInterstitialAd;
                        if (mInterstitialAd != null) {
                            if (mInterstitialAd.isLoaded()) {
                                // When the ad is shown, this code leaves the current screen in
                                // place; in every other branch the user goes to AllOpenQuizes or
                                // QuizDetails depending on allOpenQuiz, and this activity
                                // finishes.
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
                    }else{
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

                }

            } else {
                // The toast and alert appear for the automatic submission as well as the user's
                // own; only the loader dismissal depends on dummyAnswer.
                Toast.makeText(getActivity(), "Your answer was not submitted", Toast.LENGTH_LONG).show();
                GlobalApplication.hasInternet = true;
                if (!dummyAnswer) {
                    GlobalApplication.dismissLoader();
                }
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_no_internet_alert);
                dialog.setTitle("Connectivity Alert");
                dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), dialog);
            }
        }

    }

    /**
     * Splits the time left until quizEndTime into days, hours, minutes and seconds and writes it
     * to tvTimer. For example, 25,400 ms left gives 25 s, 0 min and 0 h, and the text 00:00:25.
     */
    private void quizTimer() {
        GregorianCalendar calendar = new GregorianCalendar();
        long quizTimeLeft = quizEndTime - calendar.getTime().getTime();

        long diffSeconds = quizTimeLeft / 1000 % 60;
        long diffMinutes = quizTimeLeft / (60 * 1000) % 60;
        long diffHours = quizTimeLeft / (60 * 60 * 1000) % 24;
        long diffDays = quizTimeLeft / (24 * 60 * 60 * 1000) % 24;

        // This fires once fewer than 1,000 ms remain (800 ms gives 0 s, 0 min, 0 h) or when the
        // end has already passed. It stops the countdown and finishes the host activity, and the
        // timer text below is still written on this last call.
        if (diffHours <= 0 && diffMinutes <= 0 && diffSeconds <= 0) {
            quizTimeRunnable.stopRunnable();
            handler.removeCallbacks(quizTimeRunnable);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        // Days show only as a count; for example 90,061,000 ms left (1 day, 1 h, 1 min, 1 s) gives
        // "1 day left".
        if (diffDays > 0) {
            if (diffDays > 1) {
                tvTimer.setText(String.valueOf(diffDays) + " days left");
            } else {
                tvTimer.setText(String.valueOf(diffDays) + " day left");
            }
        } else {
            String strDiffSeconds;
            String strDiffMinutes;
            String strDiffHours;
            // Each part below 10 gets a leading zero, so the text keeps an HH:MM:SS layout, for
            // example 7 s becomes 07.
            if (diffSeconds >= 10) {
                strDiffSeconds = String.valueOf(diffSeconds);
            } else {
                strDiffSeconds = "0" + String.valueOf(diffSeconds);
            }

            if (diffMinutes >= 10) {
                strDiffMinutes = String.valueOf(diffMinutes);
            } else {
                strDiffMinutes = "0" + String.valueOf(diffMinutes);
            }

            if (diffHours >= 10) {
                strDiffHours = String.valueOf(diffHours);
            } else {
                strDiffHours = "0" + String.valueOf(diffHours);
            }

            tvTimer.setText(strDiffHours + ":" + strDiffMinutes + ":" + strDiffSeconds);
        }
    }

    /**
     * Asks the server to join the current tournament; the points it returns decide whether the
     * user is marked as joined.
     */
    private class JoinTournament extends AsyncTask<String, String, String> {

        int points = -1;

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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (GlobalApplication.hasInternet) {
                // Marks the user as joined only when points above 1 came back.
                if (points > 1) {
                    Toast.makeText(getActivity(), "You have joined the " + GlobalApplication.userInfo.tournamentName + " tournament", Toast.LENGTH_LONG).show();
                    GlobalApplication.userInfo.isUserJoined = true;
                } else {
                    Toast.makeText(getActivity(), "There was some problem plz try again later", Toast.LENGTH_LONG).show();
                }
                GlobalApplication.dismissLoader();
            } else {
                // As in the fetch, the global flag is set back to true before the connectivity
                // alert is shown.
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
     * A single shared instance drives the countdown by reposting itself; stopRunnable() halts it,
     * and a new handler.post restarts it only after the flag has been cleared.
     */
    private class QuizTimerRunnable implements Runnable {
        /**
         * Once set, a post of this runnable does nothing, until onResume clears the flag and posts
         * it again.
         */
        private boolean stopRunnable = false;

        @Override
        public void run() {
            if (!stopRunnable) {
                quizTimer();
                // Each step plays the tick at the stored volume on both channels, priority 1, with
                // no loop and at normal rate.
                spool.play(soundID, volume, volume, 1, 0, 1f);
                // The one-second delay is counted from after each step's work, so steps drift
                // slightly; the displayed time stays correct because it is read from the clock,
                // not from a step count.
                handler.postDelayed(quizTimeRunnable, 1000);
            }
        }

        private void stopRunnable() {
            this.stopRunnable = true;
        }
    }

}
