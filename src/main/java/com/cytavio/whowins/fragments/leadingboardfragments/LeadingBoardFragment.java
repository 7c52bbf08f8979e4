/*
 * Shows the leaderboard's users and title, starting from a cached copy in the local database and
 * then refreshing it from the server. onCreate loads the cached LeadingBoardDto JSON, and
 * onCreateView binds its Users list to the adapter and starts FetchTournamentLeadingBoard.
 * doInBackground fetches the board, copies its Title and upserts its JSON into the single
 * LeaderBoardModel row. onPostExecute then refills Users in place and writes the title into the
 * LeadingBoard activity's tvLeaderBoard. A tapped row's item id goes to the host's
 * LoadUserProfile, and onDestroy cancels an unfinished fetch.
 */
package com.cytavio.whowins.fragments.leadingboardfragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.LeadingBoard;
import com.cytavio.whowins.adapters.LeadingBoardListingAdapter;
import com.cytavio.whowins.datamodels.LeaderBoardModel;
import com.cytavio.whowins.dto.responsedto.LeadingBoardDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class LeadingBoardFragment extends Fragment {

    private OnLeadingBoardFragmentInteractionListener mListener;

    /**
     * Reassigned only in onCreate, before the adapter exists, so the adapter and every later
     * refill work on the same Users list.
     */
    private LeadingBoardDto leadingBoard = new LeadingBoardDto();
    private ListView lvLeadingBoardList;
    private LeadingBoardListingAdapter leadingBoardListingAdapter;
    private FetchTournamentLeadingBoard fetchTournamentLeadingBoardTask;
    private RelativeLayout rlLoadingPanel;

    public LeadingBoardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LeaderBoardModel leaderBoard = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(LeaderBoardModel.class).get();

        if(leaderBoard != null)
        {
            // For a non-generic class this TypeToken matches passing LeadingBoardDto.class.
            leadingBoard = new Gson().fromJson(leaderBoard.data, new TypeToken<LeadingBoardDto>(){}.getType());

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_leading_board, container, false);

        rlLoadingPanel = (RelativeLayout) view.findViewById(R.id.rlLoadingPanel);
        lvLeadingBoardList = (ListView) view.findViewById(R.id.lvLeadingBoardList);
        // The adapter keeps leadingBoard.Users, which onPostExecute clears and refills instead of
        // replacing.
        leadingBoardListingAdapter = new LeadingBoardListingAdapter(leadingBoard.Users, getActivity());
        lvLeadingBoardList.setAdapter(leadingBoardListingAdapter);

        // A fetch starts on every view creation. Until it finishes, the list shows the cached
        // users.
        fetchTournamentLeadingBoardTask =  new FetchTournamentLeadingBoard();
        fetchTournamentLeadingBoardTask.execute();

        // add listener to load user profile
        lvLeadingBoardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id for the row is passed as the user id for the profile.
                long profileUserId = leadingBoardListingAdapter.getItemId(position);
                mListener.LoadUserProfile(profileUserId);
            }
        });

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement LoadUserProfile, which the item click listener calls.
            mListener = (OnLeadingBoardFragmentInteractionListener) activity;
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnLeadingBoardFragmentInteractionListener {
        void LoadUserProfile(long userId);
    }


    private class FetchTournamentLeadingBoard extends AsyncTask<String, String, String>  {
        // Kept for onPostExecute, which refills the adapter's list on the UI thread.
        LeadingBoardDto fetchedLeadingBoard;

        @Override
        protected String doInBackground(String... params) {

            // Runs on the worker thread and keeps the result in fetchedLeadingBoard for
            // onPostExecute. A null result leaves both the cache and the title unchanged.
            fetchedLeadingBoard = new JSONHttpClient().GetLeadingBoard();

            if(fetchedLeadingBoard != null)
            {
                // Title is updated even when Users is null. A null Users list leaves the previous
                // entries in place (onPostExecute refills the list only when Users is set).
                leadingBoard.Title = fetchedLeadingBoard.Title;

                // The fetched board is saved as it came from the server. Copying an existing row's
                // _id makes put overwrite that row, so only one row is kept.
                String leaderBoardData = new Gson().toJson(fetchedLeadingBoard);
                LeaderBoardModel leaderBoard = cupboard().withDatabase(GlobalApplication.whoWinsDB)
                        .query(LeaderBoardModel.class).get();
                if(leaderBoard == null)
                {
                    leaderBoard = new LeaderBoardModel();

                }
                else
                {
                    leaderBoard._id = cupboard().withDatabase(GlobalApplication.whoWinsDB)
                            .query(LeaderBoardModel.class).get()._id;
                }
                leaderBoard.data = leaderBoardData;
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(leaderBoard);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {

            // Offline, the previous users and title stay on screen and the flag is reset to true
            // for the next fetch.
            if (GlobalApplication.hasInternet) {

                if(fetchedLeadingBoard != null && fetchedLeadingBoard.Users != null)
                {
                    // Clear and add keep the adapter's list instance. A fetched board with no
                    // Users leaves the current entries in place.
                    leadingBoard.Users.clear();
                    for(LeadingBoardDto.User user : fetchedLeadingBoard.Users)
                    {
                        leadingBoard.Users.add(user);
                    }
                }
                leadingBoardListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);

                ((LeadingBoard)getActivity()).tvLeaderBoard.setText(leadingBoard.Title);
            }
            else
            {
                GlobalApplication.hasInternet = true;
                leadingBoardListingAdapter.notifyDataSetChanged();
                ((LeadingBoard) getActivity()).tvLeaderBoard.setText(leadingBoard.Title);
                rlLoadingPanel.setVisibility(View.GONE);
            }


        }


    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so the task does not touch views or the
        // activity after the fragment is destroyed.
        if(fetchTournamentLeadingBoardTask != null && fetchTournamentLeadingBoardTask.getStatus() != AsyncTask.Status.FINISHED)
            fetchTournamentLeadingBoardTask.cancel(true);

        super.onDestroy();
    }
}
