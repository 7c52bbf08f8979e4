/*
 * Shows the user's answered quizzes in a list, first from a single cached JSON row in the local
 * database and then from the server each time the page becomes visible. onCreate fills
 * lstAnsweredQuiz from the cache, onCreateView gives that same list to the adapter, and the
 * background task later replaces its contents and notifies the adapter. The task fetches over
 * HTTP, writes the new array back into the cache row, and then switches between the list, the
 * empty view and the loading panel on the UI thread. Leaving the page or pausing cancels an
 * unfinished fetch, and item taps go to the host activity through the listener.
 */
package com.cytavio.whowins.fragments.quizfragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.QuizDetails;
import com.cytavio.whowins.adapters.QuizListingAdapter;
import com.cytavio.whowins.datamodels.AnsweredQuizModel;
import com.cytavio.whowins.dto.responsedto.QuizAnswered;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class AnsweredQuizFragment extends Fragment implements ViewPagerFragment {

    /**
     * Set in onAttach and cleared in onDetach, so item clicks reach the host only while the
     * fragment is attached.
     */
    private OnAnsweredQuizFragmentInteractionListener mListener;

    private RelativeLayout rlLoadingPanel;
    private ListView lvAnsweredQuiz;
    private LinearLayout llEmptyRecord;
    private QuizListingAdapter quizAnsweredListingAdapter;
    private FetchAnsweredMatchQuiz fetchAnsweredMatchQuizTask;

    /**
     * The adapter holds this exact instance, so it is only ever cleared and refilled, never
     * reassigned; a new list would no longer be seen by the adapter.
     */
    private ArrayList<QuizDetailsDto> lstAnsweredQuiz = new ArrayList<QuizDetailsDto>();

    public AnsweredQuizFragment() {
        lstAnsweredQuiz = new ArrayList<QuizDetailsDto>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the locally cached list so something is shown before the server responds
        AnsweredQuizModel _answeredQuiz = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(AnsweredQuizModel.class).get();
        // With no cached row (for example on first launch) the list stays empty until the fetch
        // finishes.
        if(_answeredQuiz != null){
            String _answeredQuizData = _answeredQuiz.data;
            // Clearing first stops a recreated fragment from appending the cached entries a second
            // time.
            lstAnsweredQuiz.clear();
            // The TypeToken supplies the full generic type, which is erased at runtime, so Gson
            // builds QuizDetailsDto elements rather than generic maps.
            ArrayList<QuizDetailsDto> _tempLstAnsweredQuiz = new Gson().fromJson(_answeredQuizData, new TypeToken<ArrayList<QuizDetailsDto>>(){}.getType());
            for (QuizDetailsDto _quiz :_tempLstAnsweredQuiz) {
                lstAnsweredQuiz.add(_quiz);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_answered_quiz, container, false);
        rlLoadingPanel = (RelativeLayout) _view.findViewById(R.id.rlLoadingPanel);
        lvAnsweredQuiz = (ListView) _view.findViewById(R.id.lvAnsweredQuiz);
        // The adapter is built after onCreate has filled the list, so cached items appear before
        // any network call.
        quizAnsweredListingAdapter = new QuizListingAdapter(getActivity(), lstAnsweredQuiz, QuizAnswered.ANSWERED, false);
        lvAnsweredQuiz.setAdapter(quizAnsweredListingAdapter);

        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);

        lvAnsweredQuiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuizDetailsDto _quiz = (QuizDetailsDto) quizAnsweredListingAdapter.getItem(position);
                mListener.answeredQuizClicked(_quiz.QuizId,_quiz.QuizTypeId);
            }
        });
        return _view;
    }

    @Override
    public void fragmentIsVisible() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        fetchAnsweredMatchQuizTask = new FetchAnsweredMatchQuiz();
        fetchAnsweredMatchQuizTask.execute();
    }

    @Override
    public void fragmentIsGone() {
        // cancel(true) interrupts the background thread, and a cancelled task skips onPostExecute,
        // so the views are not touched after the page is left.
        if(fetchAnsweredMatchQuizTask != null && fetchAnsweredMatchQuizTask.getStatus() != AsyncTask.Status.FINISHED){
            fetchAnsweredMatchQuizTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        // The host activity is cast to QuizDetails here, so this fragment works only inside that
        // activity; its onActivityPaused flag is set only when a fetch was actually cut off.
        if(fetchAnsweredMatchQuizTask != null && fetchAnsweredMatchQuizTask.getStatus() != AsyncTask.Status.FINISHED){
            fetchAnsweredMatchQuizTask.cancel(true);
            ((QuizDetails)getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host that lacks the listener fail at attach time rather than on
            // the first click.
            mListener = (OnAnsweredQuizFragmentInteractionListener) activity;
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

    private class FetchAnsweredMatchQuiz extends AsyncTask<String, String, String>{
        /**
         * Written on the background thread and read in onPostExecute; null means the fetch
         * returned nothing, and then both the cache and the list keep their old contents.
         */
        private QuizDetailsDto[] _quizDetails;

        @Override
        protected String doInBackground(String... params) {
            _quizDetails = new JSONHttpClient().GetAnsweredMatchQuiz();
            if(_quizDetails != null) {
                String _answeredQuizData = new Gson().toJson(_quizDetails);
                AnsweredQuizModel _answeredQuizObj = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(AnsweredQuizModel.class).get();
                // The cache holds one row: reusing the existing row's _id makes put update it,
                // while a new model without an _id is inserted the first time.
                if(_answeredQuizObj == null){
                    _answeredQuizObj = new AnsweredQuizModel();
                }else{
                    _answeredQuizObj._id = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(AnsweredQuizModel.class).get()._id;
                }
                _answeredQuizObj.data = _answeredQuizData;
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(_answeredQuizObj);

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result keeps the cached entries already in the list.
            if(_quizDetails != null) {
                lstAnsweredQuiz.clear();
                for (QuizDetailsDto _quiz : _quizDetails) {
                    lstAnsweredQuiz.add(_quiz);
                }
            }
            // Offline, the visibility of the list and the empty view stays as it was, so cached
            // items remain shown. The flag is set back to true so that the next result counts as
            // online unless something sets it false again.
            if (GlobalApplication.hasInternet) {
                if (lstAnsweredQuiz.size() > 0) {
                    lvAnsweredQuiz.setVisibility(View.VISIBLE);
                    llEmptyRecord.setVisibility(View.GONE);
                    quizAnsweredListingAdapter.notifyDataSetChanged();
                } else {
                    lvAnsweredQuiz.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }
                rlLoadingPanel.setVisibility(View.GONE);
            }else{
                GlobalApplication.hasInternet = true;
                quizAnsweredListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host activity to open the tapped quiz by its id and type.
     */
    public interface OnAnsweredQuizFragmentInteractionListener {
        void answeredQuizClicked(long quizId,int quizTypeId);
    }

}
