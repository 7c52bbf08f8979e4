/*
 * Lists the quizzes a user missed for one match, given by matchId, and hands a tapped quiz's id
 * and type to the host activity. onCreateView binds an adapter over lstQuizes and starts
 * FetchMissedUserQuiz. That task fetches the quizzes through JSONHttpClient off the UI thread,
 * then on the UI thread refills lstQuizes and shows either the list or an empty view. The host
 * must implement OnMissedQuizFragmentInteractionListener, checked in onAttach. It must also be a
 * QuizHistory, whose onActivityPaused flag onPause sets when it cancels a fetch still in progress.
 */
package com.cytavio.whowins.fragments.quizfragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.QuizHistory;
import com.cytavio.whowins.adapters.QuizListingAdapter;
import com.cytavio.whowins.dto.responsedto.QuizAnswered;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the {@link MissedQuizFragment.OnMissedQuizFragmentInteractionListener}
 * interface to handle interaction events.
 * Use the {@link MissedQuizFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MissedQuizFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "matchId";
    private static final String ARG_PARAM2 = "matchName";
    private static final String ARG_PARAM3 = "matchDate";

    private int matchId;
    private String matchName, matchDate;

    private TextView tvMatch;
    private ListView lvMissedQuestionList;
    private LinearLayout llEmptyRecord;

    private QuizListingAdapter quizListingAdapter;
    /**
     * Created once in the constructor and refilled in place by FetchMissedUserQuiz; it is the same
     * reference handed to the adapter built in onCreateView and later notified.
     */
    private ArrayList<QuizDetailsDto> lstQuizes;
    /**
     * Kept so onPause can cancel a fetch that is still running.
     */
    private FetchMissedUserQuiz fetchMissedUserQuizTask;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnMissedQuizFragmentInteractionListener mListener;


    public MissedQuizFragment() {
        lstQuizes = new ArrayList<QuizDetailsDto>();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MissedQuizFragment.
     */
    public static MissedQuizFragment newInstance(int matchId, String matchName, String matchDate) {
        MissedQuizFragment fragment = new MissedQuizFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, matchId);
        args.putString(ARG_PARAM2, matchName);
        args.putString(ARG_PARAM3, matchDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            matchId = getArguments().getInt(ARG_PARAM1);
            matchName = getArguments().getString(ARG_PARAM2);
            matchDate = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View _view = inflater.inflate(R.layout.fragment_missed_quiz, container, false);
        tvMatch = (TextView) _view.findViewById(R.id.tvMatch);
        // Shows the match name and the match date on two lines, using the platform line separator.
        tvMatch.setText(matchName + System.getProperty("line.separator") + matchDate);
        lvMissedQuestionList = (ListView) _view.findViewById(R.id.lvMissedQuestionList);
        quizListingAdapter = new QuizListingAdapter(getActivity(), lstQuizes, QuizAnswered.MISSED, false);
        lvMissedQuestionList.setAdapter(quizListingAdapter);
        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);
        // A new fetch starts each time the view is created.
        fetchMissedUserQuizTask = new FetchMissedUserQuiz();
        fetchMissedUserQuizTask.execute();
        lvMissedQuestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position is cast to QuizDetailsDto, and its
                // QuizId and QuizTypeId go to the host.
                QuizDetailsDto _quiz = (QuizDetailsDto) quizListingAdapter.getItem(position);
                mListener.missedQuizClicked(_quiz.QuizId,_quiz.QuizTypeId);
            }
        });
        return _view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host does not implement the listener, instead of at the
        // first item tap.
        try {
            mListener = (OnMissedQuizFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onPause() {
        // Only an unfinished fetch is cancelled. cancel(true) may interrupt doInBackground, and a
        // cancelled AsyncTask skips onPostExecute, so the list is not filled. The host, which must
        // be a QuizHistory, is then told through onActivityPaused.
        if (fetchMissedUserQuizTask !=null && fetchMissedUserQuizTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchMissedUserQuizTask.cancel(true);
            ((QuizHistory) getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnMissedQuizFragmentInteractionListener {
        void missedQuizClicked(long quizId, int quizTypeId);
    }

    private class FetchMissedUserQuiz extends AsyncTask<String, String, String> {
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
         * UI thread after doInBackground returns.
         */
        private QuizDetailsDto[] _quizDetails;

        @Override
        protected String doInBackground(String... params) {
            _quizDetails = new JSONHttpClient().GetMissedUserQuiz(matchId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Clearing first means an empty fetch shows no stale rows; a null array from the
            // client is treated like an empty one.
            lstQuizes.clear();
            if (_quizDetails != null) {
                for (QuizDetailsDto _quizDetail : _quizDetails) {
                    lstQuizes.add(_quizDetail);
                }
            }
            // The fetch's connectivity outcome is read from the shared
            // GlobalApplication.hasInternet flag; when it is false, the flag is set back to true
            // and a non-cancelable connectivity alert replaces the list update.
            if (GlobalApplication.hasInternet) {
                // An empty result hides the list and shows llEmptyRecord instead.
                if (lstQuizes.size() > 0) {
                    lvMissedQuestionList.setVisibility(View.VISIBLE);
                    quizListingAdapter.notifyDataSetChanged();
                } else {
                    lvMissedQuestionList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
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

}
