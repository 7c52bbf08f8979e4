/*
 * Shows the open quizzes fetched from the server and counts down each one's remaining time once a
 * second, dropping any quiz whose end time has passed. A background task fills the list that the
 * adapter displays, then posts a self-repeating runnable on the handler that recomputes each
 * quiz's quizTimeLeft and refreshes the adapter. The runnable's stop flag together with
 * removeCallbacks in onPause and onDestroy halts the loop, and onResume clears the flag and
 * reposts it when quizzes exist. Clicking a quiz passes its id, type, and start and end times in
 * milliseconds to the host activity, which must implement the listener interface.
 */
package com.cytavio.whowins.fragments.quizfragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.QuizDetails;
import com.cytavio.whowins.adapters.QuizListingAdapter;
import com.cytavio.whowins.dto.responsedto.QuizAnswered;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class QuizFragment extends Fragment implements ViewPagerFragment {
    private OnQuizFragmentInteractionListener mListener;

    private QuizListingAdapter quizListingAdapter;
    private ListView lvQuestionList;
    private LinearLayout llEmptyRecord;
    /**
     * Filled and pruned in place by the fetch task and quizTimer, each change followed by
     * notifyDataSetChanged on the adapter that was given this list.
     */
    private ArrayList<QuizDetailsDto> lstQuiz = new ArrayList<>();

    private FetchMatchQuiz fetchMatchQuizTask;

    /**
     * Schedules the countdown ticks; removeCallbacks on it drops a tick that is already queued.
     */
    private Handler handler = new Handler();
    private QuizTimerRunnable quizTimeRunnable = new QuizTimerRunnable();

    public QuizFragment() {
        lstQuiz = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        quizTimeRunnable.stopRunnable();
        handler.removeCallbacks(quizTimeRunnable);
    }

    @Override
    public void onPause() {
        quizTimeRunnable.stopRunnable();
        handler.removeCallbacks(quizTimeRunnable);
        // cancel(true) on an unfinished fetch means onCancelled runs instead of onPostExecute, so
        // the loader is dismissed and the list is left unchanged.
        if (fetchMatchQuizTask != null && fetchMatchQuizTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchMatchQuizTask.cancel(true);
            ((QuizDetails) getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag must be cleared before posting, because run() does nothing while it is set.
        quizTimeRunnable.startRunnable();
        // Restarts the countdown that onPause stopped; the first one starts once quizzes exist.
        if (lstQuiz.size() > 0) {
            handler.post(quizTimeRunnable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_quiz, container, false);
        lvQuestionList = (ListView) _view.findViewById(R.id.lvQuestionList);
        quizListingAdapter = new QuizListingAdapter(getActivity(), lstQuiz, QuizAnswered.NEW, false);
        lvQuestionList.setAdapter(quizListingAdapter);
        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);
        fetchMatchQuizTask = new FetchMatchQuiz();
        fetchMatchQuizTask.execute();

        lvQuestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuizDetailsDto _quiz = (QuizDetailsDto) quizListingAdapter.getItem(position);

                // End time is StartDateTime plus Duration minutes; for example, a 15-minute quiz
                // starting at 18:00 ends at 18:15, and that instant is sent as endTimeMillis.
                Calendar _calendar = GregorianCalendar.getInstance();
                _calendar.clear();
                _calendar.setTime(_quiz.StartDateTime);
                _calendar.add(Calendar.MINUTE, _quiz.Duration);

                Calendar _startCalendar = GregorianCalendar.getInstance();
                _startCalendar.clear();
                _startCalendar.setTime(_quiz.StartDateTime);

                mListener.newQuizClicked(_quiz.QuizId, _quiz.QuizTypeId, _calendar.getTimeInMillis(), _startCalendar.getTimeInMillis());
            }
        });

        return _view;
    }

    /**
     * Works in two passes: it first sets quizTimeLeft on every quiz and collects the ids of
     * expired ones, and only then removes them, so the list isn't changed during the for-each
     * loop. For example, with an end of 18:15 and a current time of 18:14:30, quizTimeLeft is
     * 30000 ms; at 18:15:00 it reaches 0 and the quiz is dropped.
     */
    private void quizTimer() {
        if (handler != null) {
            ArrayList<Long> _listExpiredQuiz = new ArrayList<>();

            for (QuizDetailsDto quiz : lstQuiz) {
                Calendar _calendar = GregorianCalendar.getInstance();
                _calendar.clear();
                _calendar.setTime(quiz.StartDateTime);
                _calendar.add(Calendar.MINUTE, quiz.Duration);

                Calendar _currentCal = GregorianCalendar.getInstance();
                _currentCal.clear();
                _currentCal.setTime(new Date());
                quiz.quizTimeLeft = _calendar.getTimeInMillis() - _currentCal.getTimeInMillis();
                if (quiz.quizTimeLeft <= 0) {
                    _listExpiredQuiz.add(quiz.QuizId);
                }
            }

            if (_listExpiredQuiz.size() > 0) {
                for (Long quizId : _listExpiredQuiz) {
                    // Remove through the iterator to avoid modifying the list while iterating it
                    Iterator<QuizDetailsDto> _iterator = lstQuiz.iterator();
                    while (_iterator.hasNext()) {
                        if (quizId == _iterator.next().QuizId) {
                            _iterator.remove();
                        }
                    }
                }
            }
            // Runs on every tick, even when nothing expired, so the displayed time left is redrawn
            // each second.
            quizListingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise the cast failure is
            // rethrown with a message naming the activity.
            mListener = (OnQuizFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the item click handler depends on the fragment being attached.
        mListener = null;
    }

    @Override
    public void fragmentIsVisible() {
        // Starts a new fetch each time the page becomes visible, replacing the field that onPause
        // and fragmentIsGone use to cancel it.
        fetchMatchQuizTask = new FetchMatchQuiz();
        fetchMatchQuizTask.execute();
    }

    @Override
    public void fragmentIsGone() {
        if (fetchMatchQuizTask != null && fetchMatchQuizTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchMatchQuizTask.cancel(true);
        }
    }

    public interface OnQuizFragmentInteractionListener {
        void newQuizClicked(long quizId, int quizTypeId, long endTimeMillis, long startTimeMillis);
    }

    /**
     * Loads quizzes off the UI thread into _quizDetails, which onPostExecute then reads on the UI
     * thread; the loader shown in onPreExecute is dismissed on every completion path, including
     * cancellation.
     */
    private class FetchMatchQuiz extends AsyncTask<String, String, String> {
        private QuizDetailsDto[] _quizDetails;

        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient client = new JSONHttpClient();
            _quizDetails = client.GetMatchQuizQuestions();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Fetching quiz...");
        }

        @Override
        protected void onCancelled() {
            GlobalApplication.dismissLoader();
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result keeps whatever the list already held.
            if (_quizDetails != null) {
                lstQuiz.clear();
                for (QuizDetailsDto _quiz : _quizDetails) {
                    lstQuiz.add(_quiz);
                }
            }
            // When the flag is false, this only resets it to true and dismisses the loader,
            // leaving the list and empty views as they were.
            if (GlobalApplication.hasInternet) {
                if (lstQuiz.size() > 0) {
                    lvQuestionList.setVisibility(View.VISIBLE);
                    llEmptyRecord.setVisibility(View.GONE);
                    quizListingAdapter.notifyDataSetChanged();
                    // Starts the one-second countdown only once quizzes exist. onResume restarts
                    // it after a pause.
                    handler.post(quizTimeRunnable);
                } else {
                    lvQuestionList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }
                GlobalApplication.dismissLoader();
            } else {
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
            }
        }
    }

    /**
     * Reposts itself every 1000 ms while the flag is false; setting the flag stops further reposts
     * even if a tick is already queued.
     */
    private class QuizTimerRunnable implements Runnable {
        private boolean stopRunnable = false;

        @Override
        public void run() {
            if (!stopRunnable) {
                quizTimer();
                handler.postDelayed(quizTimeRunnable, 1000);
            }
        }

        private void stopRunnable() {
            stopRunnable = true;
        }

        private void startRunnable() {
            stopRunnable = false;
        }
    }
}
