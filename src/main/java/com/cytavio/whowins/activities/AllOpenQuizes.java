/*
 * Lists the currently open quizzes from the server, counts down each one's remaining time every
 * second, and opens the answer screen for a tapped quiz. FetchMatchQuiz loads the quizzes off the
 * main thread, then refills lstQuiz, the list the adapter was built with, and starts
 * QuizTimerRunnable. The timer reposts itself on handler every 1000 ms to refresh times and drop
 * expired quizzes. onPause and onDestroy stop that chain, and onPause also cancels the first fetch
 * if it is still running. onResume reloads the stored user and, after any earlier pause, fetches
 * again, which restarts the timer from onPostExecute.
 */
package com.cytavio.whowins.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.adapters.QuizListingAdapter;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.QuizAnswered;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import nl.qbusict.cupboard.CupboardFactory;

public class AllOpenQuizes extends Activity {

    private ListView lvQuestionList;
    private LinearLayout llEmptyRecord;

    private QuizListingAdapter quizListingAdapter;

    /**
     * The adapter is built with this same list object, and the code only clears, refills and
     * removes from it in place before calling notifyDataSetChanged, so the adapter and the timer
     * always see one list.
     */
    private ArrayList<QuizDetailsDto> lstQuiz = new ArrayList<>();

    private com.google.android.gms.ads.AdView llAdView;

    /**
     * Created while the activity is constructed on the main thread, so every posted tick runs
     * there, alongside the adapter and onPostExecute.
     */
    private Handler handler = new Handler();
    private QuizTimerRunnable quizTimeRunnable = new QuizTimerRunnable();

    /**
     * Set in onPause and never cleared, so every resume after the first pause refetches the quiz
     * list.
     */
    private boolean onPauseActivated = false;

    /**
     * Holds only the task started in onCreate, so that onPause can cancel it while it is still
     * running.
     */
    private FetchMatchQuiz fetchMatchQuizTask = null;

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_all_open_quizes);

        this.llAdView = (AdView) findViewById(R.id.llAdView);
        AdRequest adRequest;
        // In test mode the banner request registers a test device; otherwise a plain request is
        // built.
        if(GlobalApplication.testMode) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        }
        else {
            adRequest = new AdRequest.Builder().build();
        }
        this.llAdView.loadAd(adRequest);

        // Starting the fetch before the list view and adapter are looked up works because
        // onPostExecute runs on the main thread only after onCreate has returned, by which time
        // those fields are set.
        fetchMatchQuizTask = new FetchMatchQuiz();
        fetchMatchQuizTask.execute();

        this.lvQuestionList = (ListView) findViewById(R.id.lvQuestionList);
        this.quizListingAdapter = new QuizListingAdapter(AllOpenQuizes.this, this.lstQuiz, QuizAnswered.NEW, true);
        this.lvQuestionList.setAdapter(quizListingAdapter);

        this.llEmptyRecord = (LinearLayout) findViewById(R.id.llEmptyRecord);

        this.lvQuestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // With no in-memory user, no row is written and the tap only starts the quiz.
                if(GlobalApplication.userInfo != null) {
                    // Copies the stored row's _id onto the in-memory user so the put below updates
                    // that row rather than adding a new one. With no row stored, the put inserts one.
                    UserInfoModel storedUser = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
                    if(storedUser != null)
                        GlobalApplication.userInfo._id = storedUser._id;
                    GlobalApplication.userInfo.isUserJoined = true;
                    CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(GlobalApplication.userInfo);
                }
                QuizDetailsDto quiz = (QuizDetailsDto) (quizListingAdapter.getItem(position));

                // The end time is the start plus Duration minutes, e.g. a 10:00 start with
                // Duration 30 gives 10:30, passed on as epoch milliseconds.
                Calendar endCal = GregorianCalendar.getInstance();
                endCal.clear();
                endCal.setTime(quiz.StartDateTime);
                endCal.add(Calendar.MINUTE, quiz.Duration);

                // A second calendar holds the unchanged start time, so the start extra is not
                // shifted by the end calculation.
                Calendar startCal = GregorianCalendar.getInstance();
                startCal.clear();
                startCal.setTime(quiz.StartDateTime);

                // Start Quiz Answer activity;
                Intent questionAnswer = new Intent(AllOpenQuizes.this, QuizAnswer.class);
                questionAnswer.putExtra("QuizId", quiz.QuizId);
                questionAnswer.putExtra("QuizTypeId", quiz.QuizTypeId);
                questionAnswer.putExtra("EndDateTime", endCal.getTimeInMillis());
                questionAnswer.putExtra("StartDateTime", startCal.getTimeInMillis());
                // Marks that QuizAnswer was opened from this list of open quizzes.
                questionAnswer.putExtra("AllOpenQuiz", true);
                AllOpenQuizes.this.startActivity(questionAnswer);
                // Finishing here means this screen is not kept behind QuizAnswer; returning
                // requires a new launch, which refetches in onCreate.
                AllOpenQuizes.this.finish();
            }
        });
    }

    /**
     * Runs once a second from QuizTimerRunnable on the main thread. It stores each quiz's
     * milliseconds left in quizTimeLeft, drops quizzes whose time is up (zero or less left), then
     * redraws the list.
     */
    private void quizTimer() {
        if (handler != null) {
            ArrayList<Long> lstQuizId = new ArrayList<>();
            for (QuizDetailsDto quiz : lstQuiz) {
                Calendar serverCal = GregorianCalendar.getInstance();
                serverCal.clear();
                serverCal.setTime(quiz.StartDateTime);
                serverCal.add(Calendar.MINUTE, quiz.Duration);

                Calendar currCal = GregorianCalendar.getInstance();
                currCal.clear();
                currCal.setTime(new Date());

                // For example, a quiz starting at 10:00 with Duration 15, checked at 10:14:30, has
                // 30,000 ms left; at 10:15:00 or later the value is zero or negative and the quiz
                // is queued for removal.
                long finalMillis = serverCal.getTimeInMillis() - currCal.getTimeInMillis();

                if ((finalMillis) <= 0) {
                    lstQuizId.add(quiz.QuizId);
                }
                quiz.quizTimeLeft = finalMillis;
            }
            // Expired ids are removed in a second pass, because removing from lstQuiz inside the
            // for-each above would throw ConcurrentModificationException.
            if (lstQuizId.size() > 0) {
                for (Long quizId : lstQuizId) {
                    // Remove through the iterator to avoid modifying the list while iterating it
                    Iterator<QuizDetailsDto> iterator = lstQuiz.iterator();
                    while (iterator.hasNext()) {
                        if (quizId == iterator.next().QuizId) {
                            iterator.remove();
                        }
                    }
                }
            }
            // Redraws every tick, even with nothing removed, so the shown countdowns follow the
            // updated quizTimeLeft values.
            quizListingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Self-rescheduling one-second ticker; the flag decides whether a run does any work and posts
     * the next run.
     */
    private class QuizTimerRunnable implements Runnable {
        private boolean stopRunnable = false;
        @Override
        public void run() {
            if (!stopRunnable) {
                quizTimer();
                // Each tick schedules the next, so the chain continues until stopRunnable sets the
                // flag or the pending post is removed.
                handler.postDelayed(quizTimeRunnable, 1000);
            }
        }
        private void stopRunnable() {
            stopRunnable = true;
        }
        private void startRunnable(){
            stopRunnable = false;
        }
    }

    @Override
    public void onDestroy() {
        // The flag stops a run that is already executing from reposting, and removeCallbacks drops
        // the one already queued; both are needed to end the chain.
        quizTimeRunnable.stopRunnable();
        handler.removeCallbacks(quizTimeRunnable);
        super.onDestroy();
    }

    @Override
    public void onPause(){
        quizTimeRunnable.stopRunnable();
        handler.removeCallbacks(quizTimeRunnable);
        onPauseActivated = true;
        // Cancelling routes the task to onCancelled, which dismisses the loader instead of
        // onPostExecute updating the list.
        if (fetchMatchQuizTask != null && fetchMatchQuizTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchMatchQuizTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo != null) {
            GlobalApplication.userInfo = _userInfo;
        }
        // Only re-enables the flag; the ticker is posted again by the onPostExecute of a fetch.
        quizTimeRunnable.startRunnable();
        if (onPauseActivated) {
            new FetchMatchQuiz().execute();
        }
    }

    @Override
    public void onBackPressed(){
        // Back always goes to the Tournament screen and removes this one.
        Intent tournament = new Intent(this, Tournament.class);
        startActivity(tournament);
        finish();
    }

    private class FetchMatchQuiz extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onPostExecute; it stays null if the request
         * returns nothing.
         */
        private QuizDetailsDto[] quizzes;

        @Override
        protected String doInBackground(String... strings) {
            quizzes = new JSONHttpClient().GetMatchQuizQuestions(0);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            GlobalApplication.showLoader(AllOpenQuizes.this, "Fetching quiz...");
        }

        @Override
        protected void onCancelled() {
            GlobalApplication.dismissLoader();
        }

        @Override
        protected void onPostExecute(String s) {
            // Without internet the list and views are left as they were, the flag is set back to
            // true for the next request, and only the loader is dismissed.
            if(GlobalApplication.hasInternet) {
                if (quizzes != null) {
                    // Clears and refills the list on the UI thread, which the adapter and the ticker read it on.
                    lstQuiz.clear();
                    for (QuizDetailsDto qDto : quizzes) {
                        lstQuiz.add(qDto);
                    }
                }
                // If the request returned null, the previous contents of lstQuiz decide which view
                // is shown.
                if (lstQuiz.size() > 0) {
                    quizListingAdapter.notifyDataSetChanged();

                    // Posted right away so the first countdown appears without waiting a second.
                    handler.post(quizTimeRunnable);

                    llEmptyRecord.setVisibility(View.GONE);
                    lvQuestionList.setVisibility(View.VISIBLE);
                } else {
                    lvQuestionList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                GlobalApplication.dismissLoader();
            }
            else {
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
            }
        }
    }
}
