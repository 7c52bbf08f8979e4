/*
 * Shows the user's match quiz history and caches the last server response as JSON in a single
 * database row. onCreate decodes that cached row, if present, into the list the adapter shows, so
 * history is available before any fetch. fragmentIsVisible starts a background fetch that rewrites
 * the cached row and then replaces the list on the UI thread. Clicking an entry opens QuizHistory
 * with the match id, name and formatted date, and pausing or leaving the page cancels an
 * unfinished fetch.
 */
package com.cytavio.whowins.fragments.quizfragments;

import android.content.Intent;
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
import com.cytavio.whowins.activities.QuizHistory;
import com.cytavio.whowins.adapters.QuizHistoryListingAdapter;
import com.cytavio.whowins.datamodels.QuizHistoryModel;
import com.cytavio.whowins.dto.responsedto.MatchHistoryDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.qbusict.cupboard.CupboardFactory;

public class QuizHistoryFragment extends Fragment implements ViewPagerFragment {
    private QuizHistoryListingAdapter quizHistoryListingAdapter;
    private ListView lvQuizHistoryList;
    private LinearLayout llEmptyRecord;
    private RelativeLayout rlLoadingPanel;
    /**
     * Filled in place from the cache in onCreate and from the server in onPostExecute; the adapter
     * built in onCreateView is given this list.
     */
    private ArrayList<MatchHistoryDto> lstMatchQuizHistory = new ArrayList<>();

    private FetchMatchQuizHistories fetchMatchQuizHistoriesTask;

    public QuizHistoryFragment() {
        lstMatchQuizHistory = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get() returns the first stored row or null, so only one cached history row is read.
        QuizHistoryModel _quizHistory = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(QuizHistoryModel.class).get();
        if (_quizHistory != null) {
            String _quizHistoryData = _quizHistory.data;
            lstMatchQuizHistory.clear();
            // A TypeToken is needed so that Gson decodes the JSON into MatchHistoryDto elements
            // despite generic type erasure.
            Type listType = new TypeToken<ArrayList<MatchHistoryDto>>() {
            }.getType();
            ArrayList<MatchHistoryDto> _tempLstMatchQuizHistory = new Gson().fromJson(_quizHistoryData, listType);

            for (MatchHistoryDto _matchQuizDetail : _tempLstMatchQuizHistory) {
                lstMatchQuizHistory.add(_matchQuizDetail);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_quiz_history, container, false);
        rlLoadingPanel = (RelativeLayout) _view.findViewById(R.id.rlLoadingPanel);
        lvQuizHistoryList = (ListView) _view.findViewById(R.id.lvQuizHistoryList);
        quizHistoryListingAdapter = new QuizHistoryListingAdapter(getActivity(), lstMatchQuizHistory);
        lvQuizHistoryList.setAdapter(quizHistoryListingAdapter);
        llEmptyRecord = (LinearLayout) _view.findViewById(R.id.llEmptyRecord);
        lvQuizHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MatchHistoryDto _dto = (MatchHistoryDto) quizHistoryListingAdapter.getItem(position);
                Intent _intent = new Intent(getActivity(), QuizHistory.class);
                _intent.putExtra("MatchId", _dto.MatchId);
                _intent.putExtra("MatchName", _dto.MatchName);
                // The pattern gives the day, short month name and year, then 24-hour time followed
                // by an AM/PM marker, all in the default locale.
                SimpleDateFormat _sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm a");
                _intent.putExtra("MatchDate", String.valueOf(_sdf.format(_dto.MatchDate)));
                startActivity(_intent);
            }
        });
        return _view;
    }

    @Override
    public void fragmentIsVisible() {
        fetchMatchQuizHistoriesTask = new FetchMatchQuizHistories();
        fetchMatchQuizHistoriesTask.execute();
    }

    @Override
    public void fragmentIsGone() {
        // Called when the page leaves view; cancelling means onPostExecute won't update the list
        // for this fetch.
        if (fetchMatchQuizHistoriesTask != null && fetchMatchQuizHistoriesTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchMatchQuizHistoriesTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        // Also flags the host activity as paused, but only when a fetch was still running.
        if (fetchMatchQuizHistoriesTask != null && fetchMatchQuizHistoriesTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchMatchQuizHistoriesTask.cancel(true);
            ((QuizDetails) getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    private class FetchMatchQuizHistories extends AsyncTask<String, String, String> {
        private MatchHistoryDto[] _matchQuizHistory;

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread and persists the response here, before onPostExecute, so
            // the cache is updated even if the UI never refreshes.
            JSONHttpClient client = new JSONHttpClient();
            _matchQuizHistory = client.GetMatchQuizHistory();
            if (_matchQuizHistory != null) {
                String _quizHistoryData = new Gson().toJson(_matchQuizHistory);
                QuizHistoryModel _quizHistoryObj = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(QuizHistoryModel.class).get();
                // Reusing the existing row's _id makes put update that row instead of inserting a
                // second one, keeping the single row that onCreate reads.
                if (_quizHistoryObj == null) {
                    _quizHistoryObj = new QuizHistoryModel();
                } else {
                    _quizHistoryObj._id = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(QuizHistoryModel.class).get()._id;
                }
                _quizHistoryObj.data = _quizHistoryData;
                CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(_quizHistoryObj);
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
            // A null result leaves the list holding the cached history loaded in onCreate.
            if (_matchQuizHistory != null) {
                lstMatchQuizHistory.clear();
                for (MatchHistoryDto _matchQuizDetail : _matchQuizHistory) {
                    lstMatchQuizHistory.add(_matchQuizDetail);
                }
            }
            // Without the flag, the adapter is still refreshed so that cached entries show, but
            // the list and empty views keep their current visibility.
            if (GlobalApplication.hasInternet) {
                if (lstMatchQuizHistory.size() > 0) {
                    lvQuizHistoryList.setVisibility(View.VISIBLE);
                    llEmptyRecord.setVisibility(View.GONE);
                    quizHistoryListingAdapter.notifyDataSetChanged();
                } else {
                    lvQuizHistoryList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }
                rlLoadingPanel.setVisibility(View.GONE);
            } else {
                GlobalApplication.hasInternet = true;
                quizHistoryListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
        }
    }
}
