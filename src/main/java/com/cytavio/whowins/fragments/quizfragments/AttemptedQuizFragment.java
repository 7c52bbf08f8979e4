/*
 * Shows the quizzes a user attempted for one match, which newInstance identifies by its id, name
 * and date. onCreate reads these arguments, and onCreateView shows the match name and date, binds
 * the adapter to lstAttemptedQuiz and starts the fetch at once. The background task replaces the
 * contents of that shared list and then shows either the list or the empty view. A global loader
 * covers the request, and a non-cancelable connectivity dialog appears when the request ran
 * without internet. Pausing cancels an unfinished fetch, and item taps go to the host activity
 * through the listener.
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

public class AttemptedQuizFragment extends Fragment {

    /**
     * Bundle keys that newInstance and onCreate must share; renaming one side leaves the fields at
     * their defaults.
     */
    private static final String ARG_PARAM1 = "matchId";
    private static final String ARG_PARAM2 = "matchName";
    private static final String ARG_PARAM3 = "matchDate";

    private OnAttemptedQuizFragmentInteractionListener mListener;

    private int matchId;
    private String matchName;
    private String matchDate;
    private ArrayList<QuizDetailsDto> lstAttemptedQuiz = new ArrayList<>();

    private TextView tvMatch;
    private ListView lvAttemptedUserQuiz;
    private LinearLayout llEmptyRecord;
    private QuizListingAdapter quizListingAdapter;
    private FetchAttemptedUserQuiz fetchAttemptedUserQuizTask;

    public AttemptedQuizFragment() {
        lstAttemptedQuiz = new ArrayList<QuizDetailsDto>();
    }

    /**
     * The values go in the arguments bundle because the system keeps it when it recreates the
     * fragment, and it then calls the empty constructor.
     */
    public static AttemptedQuizFragment newInstance(int matchId, String matchName, String matchDate) {
        AttemptedQuizFragment fragment = new AttemptedQuizFragment();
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
        // Without arguments, matchId stays 0 and both strings stay null.
        if (getArguments() != null) {
            matchId = getArguments().getInt(ARG_PARAM1);
            matchName = getArguments().getString(ARG_PARAM2);
            matchDate = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnAttemptedQuizFragmentInteractionListener) activity;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_attempted_quiz, container, false);
        tvMatch = (TextView) _view.findViewById(R.id.tvMatch);
        // Puts the name and the date on two lines, using the platform line separator.
        tvMatch.setText(matchName + System.getProperty("line.separator") + matchDate);
        lvAttemptedUserQuiz = (ListView) _view.findViewById(R.id.lvAttemptedUserQuiz);
        quizListingAdapter = new QuizListingAdapter(getActivity(), lstAttemptedQuiz, QuizAnswered.ATTEMPT, false);
        lvAttemptedUserQuiz.setAdapter(quizListingAdapter);

        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);

        // The fetch starts here, so each recreation of the view sends a new request.
        fetchAttemptedUserQuizTask = new FetchAttemptedUserQuiz();
        fetchAttemptedUserQuizTask.execute();

        lvAttemptedUserQuiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuizDetailsDto _quiz = (QuizDetailsDto) quizListingAdapter.getItem(position);
                mListener.attemptedQuizClicked(_quiz.QuizId,_quiz.QuizTypeId);
            }
        });
        return _view;
    }

    @Override
    public void onPause() {
        // The host is cast to QuizHistory, so this fragment works only inside that activity; the
        // flag is set only when a fetch was actually interrupted.
        if(fetchAttemptedUserQuizTask != null && fetchAttemptedUserQuizTask.getStatus() != AsyncTask.Status.FINISHED){
            fetchAttemptedUserQuizTask.cancel(true);
            ((QuizHistory)getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    private class FetchAttemptedUserQuiz extends AsyncTask<String,String,String>{
        private QuizDetailsDto[] _lstAttemptedUserQuiz;

        @Override
        protected String doInBackground(String... params) {
            // This runs on a background thread; a null result leaves the list empty after
            // onPostExecute clears it.
            _lstAttemptedUserQuiz = new JSONHttpClient().GetAttemptedUserQuiz(matchId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The loader opened here is dismissed in both branches of onPostExecute; a cancelled
            // task skips onPostExecute and so never reaches either dismiss call.
            GlobalApplication.showLoader(getActivity(),"Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The list is cleared even when the result is null, so a failed fetch shows no stale
            // entries.
            lstAttemptedQuiz.clear();
            if (_lstAttemptedUserQuiz != null) {
                for (QuizDetailsDto quizDetails : _lstAttemptedUserQuiz) {
                    lstAttemptedQuiz.add(quizDetails);
                }
            }
            // The empty view is only made visible here and never hidden again, which suffices
            // because each new view starts from the layout's default state.
            if(GlobalApplication.hasInternet) {
                if (lstAttemptedQuiz.size() > 0) {
                    lvAttemptedUserQuiz.setVisibility(View.VISIBLE);
                    quizListingAdapter.notifyDataSetChanged();
                } else {
                    lvAttemptedUserQuiz.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }
                GlobalApplication.dismissLoader();
            }else{
                // The flag is set back to true so the next request is judged online unless
                // something sets it false again. The dialog is built as non-cancelable and passed
                // to showInternetAlert for display.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }

    /**
     * Implemented by the host activity to open the tapped quiz by its id and type.
     */
    public interface OnAttemptedQuizFragmentInteractionListener {
        void attemptedQuizClicked(long quizId,int quizTypeId);
    }

}
