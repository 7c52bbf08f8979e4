/*
 * Runs one letter-jumble question. FetchQuizDetails loads the hint letters, and createHint lays
 * them out as a row of tappable hint tiles above a row of blank answer slots. Tapping moves
 * letters between the two rows, while counterForAnswering and isAnswered track progress. The
 * submit button checks isAnswered for a logged-in user, or opens a login prompt for result
 * otherwise. A once-a-second QuizTimerRunnable, posted through the fragment's Handler, refreshes
 * the countdown to quizEndTime via quizTimer and ends the quiz when it runs out. Pausing stops
 * that timer and sets onPauseActivated, so the next onResume locks the quiz unless
 * onActivityResult cleared the flag for the login request.
 */
package com.cytavio.whowins.fragments.quizfragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.activities.QuizAnswer;
import com.cytavio.whowins.activities.QuizDetails;
import com.cytavio.whowins.helper.GlobalApplication;

import java.util.ArrayList;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link JumbleQuizFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JumbleQuizFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back; a key missing from the Bundle
     * reads as 0 or false.
     */
    private static final String ARG_PARAM1 = "quizId";
    private static final String ARG_PARAM2 = "quizTypeId";
    private static final String ARG_PARAM3 = "quizEndTime";
    private static final String ARG_PARAM4 = "allOpenQuiz";
    /**
     * Request code for the login activity started from the submit flow; onActivityResult matches
     * on it to tell a return from login apart from leaving the page.
     */
    private static final int REQUEST_CODE = 1;


    private long quizId;
    private int quizTypeId;
    /**
     * End of the quiz on the same millisecond scale as Date.getTime(), since quizTimer subtracts
     * the current time from it.
     */
    private long quizEndTime;
    private boolean allOpenQuiz;

    private TextView tvQuestion, tvPoints, tvTimer;
    private LinearLayout llAnswerContainer, llHintContainer;
    private Button btnSubmit;
    private ImageView ivShare;

    /**
     * Number of answer slots currently filled, which is also the index of the next slot a hint tap
     * fills; hint taps raise it, and only a tap on slot counterForAnswering - 1 lowers it.
     */
    private int counterForAnswering = 0;
    /**
     * True only while the last answer slot holds a letter; slots fill left to right, so that means
     * every slot is filled.
     */
    private boolean isAnswered = false;
    /**
     * Set to false by the submit handler when a logged-in user submits a complete answer.
     */
    private boolean dummyAnswer = true;
    /**
     * Set by onPause and cleared only by onActivityResult for REQUEST_CODE; onResume uses it to
     * lock the quiz after the user leaves the page.
     */
    private boolean onPauseActivated = false;

    private ArrayList<Character> answerLetterList = new ArrayList<>();
    /**
     * hintLetterList is filled by FetchQuizDetails; hintViewList and answerViewList get one tile
     * and one slot per letter in the same order, so index i in one pairs with index i in the
     * other.
     */
    private ArrayList<Character> hintLetterList = new ArrayList<>();
    private ArrayList<TextView> answerViewList = new ArrayList<>();
    private ArrayList<TextView> hintViewList = new ArrayList<>();

    /**
     * The timer reposts itself through this Handler every second, and every stop path removes its
     * pending posts here.
     */
    private Handler handler = new Handler();
    /**
     * A single instance for the fragment's life; once stopRunnable is called, nothing here clears
     * the flag, so it stays stopped.
     */
    private QuizTimerRunnable quizTimeRunnable = new QuizTimerRunnable();

    /**
     * Played with soundID at volume on both channels on every timer tick.
     */
    private SoundPool spool;
    private float volume;
    private int soundID;

    public JumbleQuizFragment() {
        // Required empty public constructor
    }
    /**
     * Refreshes tvTimer from the time left until quizEndTime, and ends the quiz when no hours,
     * minutes or seconds remain; QuizTimerRunnable calls it once per tick.
     */
    private void quizTimer() {
        //Get current date
        Date currentDate = new Date();
        long _quizTimeLeft = quizEndTime - currentDate.getTime();
        // Splits the remaining milliseconds into clock parts by integer division and remainder.
        // Example: 3,725,000 ms left gives 3725 s, so seconds are 3725 % 60 = 5, minutes 62 % 60 =
        // 2, hours 1 and days 0.
        long diffSeconds = _quizTimeLeft / 1000 % 60;
        long diffMinutes = _quizTimeLeft / (60 * 1000) % 60;
        long diffHours = _quizTimeLeft / (60 * 60 * 1000) % 24;
        long diffDays = _quizTimeLeft / (24 * 60 * 60 * 1000) % 24;
        // Stopping the runnable and removing any pending post first keeps later ticks from
        // stacking another dialog.
        if (diffHours <= 0 && diffMinutes <= 0 && diffSeconds <= 0) {
            quizTimeRunnable.stopRunnable();
            handler.removeCallbacks(quizTimeRunnable);
            final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            _dialog.setContentView(R.layout.dialog_no_internet_alert);
            _dialog.setTitle("Connectivity Alert");
            // Back cannot dismiss the dialog; OK is the only way out, and it opens QuizDetails and
            // finishes the host activity.
            _dialog.setCancelable(false);
            TextView tvConnectivityAlert = (TextView) _dialog.findViewById(R.id.tvConnectivityAlert);
            tvConnectivityAlert.setText("Oops time is up...");
            _dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _dialog.dismiss();
                    Intent _intent = new Intent(getActivity(), QuizDetails.class);
                    startActivity(_intent);
                    getActivity().finish();
                }
            });
            _dialog.show();
        }
        // With at least one whole day left, only the day count shows: 2 gives "2 days left" and 1
        // gives "1 day left".
        if (diffDays > 0) {
            if (diffDays > 1) {
                tvTimer.setText(String.valueOf(diffDays) + " days left");
            } else {
                tvTimer.setText(String.valueOf(diffDays) + " day left");
            }
        } else {
            // Otherwise each part is zero-padded to two digits, so the 3,725,000 ms example shows
            // "01:02:05".
            String _strDiffSeconds, _strDiffMinutes, _strDiffHours;
            if (diffSeconds >= 10) {
                _strDiffSeconds = String.valueOf(diffSeconds);
            } else {
                _strDiffSeconds = "0" + String.valueOf(diffSeconds);
            }
            if (diffMinutes >= 10) {
                _strDiffMinutes = String.valueOf(diffMinutes);
            } else {
                _strDiffMinutes = "0" + String.valueOf(diffMinutes);
            }
            if (diffHours >= 10) {
                _strDiffHours = String.valueOf(diffHours);
            } else {
                _strDiffHours = "0" + String.valueOf(diffHours);
            }

            tvTimer.setText(_strDiffHours + ":" + _strDiffMinutes + ":" + _strDiffSeconds);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment JumbleQuizFragment.
     */
    public static JumbleQuizFragment newInstance(long quizId, int quizTypeId, long quizEndTime, boolean allOpenQuiz) {
        JumbleQuizFragment fragment = new JumbleQuizFragment();
        // Arguments go through a Bundle so the values survive the system recreating the fragment;
        // onCreate reads them back.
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
        if (getArguments() != null) {
            quizId = getArguments().getLong(ARG_PARAM1);
            quizTypeId = getArguments().getInt(ARG_PARAM2);
            quizEndTime = getArguments().getLong(ARG_PARAM3);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so that no posted tick runs quizTimer against a destroyed fragment.
        quizTimeRunnable.stopRunnable();
        handler.removeCallbacks(quizTimeRunnable);
    }
    @Override
    public void onPause() {
        // Setting the flag and removing queued posts halts the timer; onResume does not restart
        // it.
        quizTimeRunnable.stopRunnable();
        handler.removeCallbacks(quizTimeRunnable);
        // Every pause counts as leaving the page, including the one the login activity causes;
        // onActivityResult, which Android calls before onResume, undoes that case.
        onPauseActivated = true;
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Any return after a pause locks the quiz, except from the login prompt (onActivityResult
        // clears the flag). The dialog cannot be cancelled, and OK finishes the activity. The
        // first onResume after creation sees the flag as false and shows nothing.
        if (onPauseActivated) {
            final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            _dialog.setContentView(R.layout.dialog_no_internet_alert);
            _dialog.setTitle("Time Over");
            _dialog.setCancelable(false);
            TextView tvConnectivityAlert = (TextView) _dialog.findViewById(R.id.tvConnectivityAlert);
            tvConnectivityAlert.setText("You left the quiz page, so now you cant answer it...");
            _dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent _intent = new Intent(getActivity(), QuizDetails.class);
                    startActivity(_intent);
                    _dialog.dismiss();
                    getActivity().finish();
                }
            });
            _dialog.show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the login prompt that submit opened is not leaving the quiz page.
        if (requestCode == REQUEST_CODE) {
            onPauseActivated = false;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View _view = inflater.inflate(R.layout.fragment_jumble_quiz, container, false);
        llAnswerContainer = (LinearLayout) _view.findViewById(R.id.llAnswerContainer);
        llHintContainer = (LinearLayout) _view.findViewById(R.id.llHintContainer);
        tvQuestion = (TextView) _view.findViewById(R.id.tvQuestion);
        tvPoints = (TextView) _view.findViewById(R.id.tvPoints);
        tvTimer = (TextView) _view.findViewById(R.id.tvTimer);
        btnSubmit = (Button) _view.findViewById(R.id.btnSubmit);
        // The host must be a QuizAnswer. Its isQuizFinished chooses between answering mode, with
        // submit and timer live, and a read-only view with both hidden.
        if (!((QuizAnswer) getActivity()).isQuizFinished) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A userId of 0 is treated as not logged in and routes to the login prompt.
                    if (GlobalApplication.userInfo.userId != 0) {
                        // A complete answer only clears dummyAnswer here; an incomplete one shows
                        // a toast and changes nothing else.
                        if (isAnswered) {
                            dummyAnswer = false;
                        } else {
                            Toast.makeText(getActivity(), "Please complete your answer", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                        _dialog.setContentView(R.layout.dialog_yes_no_alert);
                        _dialog.setTitle(R.string.login_required);
                        _dialog.setCancelable(false);
                        TextView tvConnectivityAlert = (TextView) _dialog.findViewById(R.id.tvConnectivityAlert);
                        tvConnectivityAlert.setText(getActivity().getString(R.string.login_popup_quiz_part_one));
                        _dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                _dialog.dismiss();
                                Intent _intent = new Intent(getActivity(), Login.class);
                                _intent.putExtra("activity_for_result", true);
                                _intent.putExtra("TournamentId", GlobalApplication.userInfo.tournamentId);
                                // Started for result with REQUEST_CODE, so the pause this causes
                                // is cleared in onActivityResult instead of locking the quiz in
                                // onResume.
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

            // In answering mode the letters load only after the user acknowledges this warning, so
            // the quiz stays empty until OK is pressed.
            final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            _dialog.setContentView(R.layout.dialog_no_internet_alert);
            _dialog.setTitle("Alert");
            _dialog.setCancelable(false);
            TextView tvConnectivityAlert = (TextView) _dialog.findViewById(R.id.tvConnectivityAlert);
            tvConnectivityAlert.setText("If you go back without answering this question, you will not get the chance to answer this quiz again");
            _dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _dialog.dismiss();
                    FetchQuizDetails _fetchQuizDetails = new FetchQuizDetails();
                    _fetchQuizDetails.execute();
                }
            });
            _dialog.show();
        } else {
            btnSubmit.setVisibility(View.GONE);
            tvTimer.setVisibility(View.GONE);
            // Read-only mode loads the letters right away, without the warning.
            FetchQuizDetails _fetchQuizDetails = new FetchQuizDetails();
            _fetchQuizDetails.execute();
        }
        return _view;
    }


    /**
     * Loads the hint letters off the UI thread and builds the tiles back on it; onPreExecute shows
     * the shared loader, and both branches of onPostExecute dismiss it.
     */
    private class FetchQuizDetails extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // The six letters are fixed here; each run appends them without clearing
            // hintLetterList, and createHint makes one tile and one slot per entry.
            hintLetterList.add('A');
            hintLetterList.add('N');
            hintLetterList.add('C');
            hintLetterList.add('S');
            hintLetterList.add('I');
            hintLetterList.add('H');
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Loading...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // GlobalApplication.hasInternet is a shared flag; when it is false, it is set back to
            // true before the connectivity alert is shown.
            if (GlobalApplication.hasInternet) {
                tvQuestion.setText("Using the hint plz complete the answer and submit");
                createHint();
                if (!((QuizAnswer) getActivity()).isQuizFinished) {
                }
                GlobalApplication.dismissLoader();
            } else {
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
     * Builds one hint tile and one blank answer slot per letter, in list order, and wires the taps
     * that move letters between them.
     */
    private void createHint() {
        int _counterForIndexing = 0;
        for (Character _letter : hintLetterList) {
            TextView _tvHint = new TextView(getActivity());
            // Sizes, margins and padding are raw pixel values, not dp.
            LinearLayout.LayoutParams _lpHint = new LinearLayout.LayoutParams(100, 100);
            _lpHint.setMargins(15, 15, 15, 15);
            llHintContainer.addView(_tvHint, _lpHint);
            hintViewList.add(_tvHint);
            // The tag is the tile's position in hintViewList when that list starts empty; an
            // answer slot later uses it to send its letter back to the same tile.
            _tvHint.setTag(_counterForIndexing);
            _tvHint.setText(_letter.toString());
            _tvHint.setTextColor(Color.BLACK);
            _tvHint.setGravity(Gravity.CENTER);
            _tvHint.setTextSize(20);
            _tvHint.setPadding(15, 15, 15, 15);
            _tvHint.setBackgroundResource(R.drawable.application_button_selector_2);

            TextView _tvAnswer = new TextView(getActivity());
            LinearLayout.LayoutParams _lpAnswer = new LinearLayout.LayoutParams(100, 100);
            _lpAnswer.setMargins(15, 15, 15, 15);
            llAnswerContainer.addView(_tvAnswer, _lpHint);
            answerViewList.add(_tvAnswer);
            // "__" marks an empty tile or slot; both click handlers test for this text to decide
            // whether a view holds a letter.
            _tvAnswer.setText("__");
            _tvAnswer.setTextColor(Color.BLACK);
            _tvAnswer.setGravity(Gravity.CENTER);
            _tvAnswer.setTextSize(20);
            _tvAnswer.setBackgroundResource(R.drawable.application_button_selector_2);

            _tvHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView _tvTempHint = (TextView) v;
                    // Example: with six hints and three slots filled, counterForAnswering is 3, so
                    // this tap writes into slot 3, copies the tile's tag there and advances the
                    // counter to 4. A blank tile is ignored, so the counter cannot pass the number
                    // of slots.
                    if (!_tvTempHint.getText().toString().equals("__")) {
                        int _tag = (Integer) _tvTempHint.getTag();
                        answerViewList.get(counterForAnswering).setText(_tvTempHint.getText().toString());
                        answerViewList.get(counterForAnswering).setTag(_tag);
                        counterForAnswering++;
                        _tvTempHint.setText("__");
                        // Slots fill strictly left to right, so a letter in the last slot means
                        // all slots are filled.
                        if (answerViewList.get(answerViewList.size() - 1).getText().toString().equals("__")) {
                            isAnswered = false;
                        } else {
                            isAnswered = true;
                        }
                    }
                }
            });
            _tvAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView _tvTempAnswer = (TextView) v;
                    if (!_tvTempAnswer.getText().toString().equals("__")) {
                        int _tag = (Integer) _tvTempAnswer.getTag();
                        // Only the last filled answer slot can be returned to the hints
                        if (answerViewList.indexOf(_tvTempAnswer) == counterForAnswering - 1) {
                            // The slot's tag is the index of the tile the letter came from, so the
                            // letter returns to that now-blank tile. Example: with A, N and C
                            // filled, the counter is 3; tapping slot 2 returns C, while tapping
                            // slot 1 does nothing.
                            hintViewList.get(_tag).setText(_tvTempAnswer.getText().toString());
                            counterForAnswering--;
                            _tvTempAnswer.setText("__");
                            if (answerViewList.get(answerViewList.size() - 1).getText().toString().equals("__")) {
                                isAnswered = false;
                            } else {
                                isAnswered = true;
                            }
                        }
                    }


                }
            });

            _counterForIndexing++;
        }
    }

    /**
     * Self-reposting one-second tick: each run plays the tick sound, refreshes the countdown and
     * schedules the next run unless stopped.
     */
    private class QuizTimerRunnable implements Runnable {
        private boolean stopRunnable = false;

        @Override
        public void run() {
            if (!stopRunnable) {
                spool.play(soundID, volume, volume, 1, 0, 1.0f);
                quizTimer();
                // Reposting keeps the one-second chain going; after stopRunnable, the chain ends
                // at the next run.
                handler.postDelayed(quizTimeRunnable, 1000);
            }
        }
        /**
         * Only sets the flag; callers also call handler.removeCallbacks so that a run already
         * queued is dropped instead of waiting to see the flag.
         */
        private void stopRunnable() {
            stopRunnable = true;
        }
    }
}
