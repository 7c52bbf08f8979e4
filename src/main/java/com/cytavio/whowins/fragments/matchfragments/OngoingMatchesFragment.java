/*
 * Lists the ongoing matches of a tourney and hands a tapped match to the host activity. onCreate
 * first fills the shared ongoingMatches list from JSON cached in the local database, so the list
 * has content before the network answers. A FetchOngoingMatches task, started from onCreateView
 * and again whenever the pager reports the fragment visible, downloads fresh matches, overwrites
 * the single cached row on the worker thread, then refills the list in place, puts a -1 entry
 * first and notifies the adapter. The host must implement
 * OnOngoingMatchesFragmentInteractionListener, or onAttach throws.
 */
package com.cytavio.whowins.fragments.matchfragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.cytavio.whowins.activities.MatchDetails;
import com.cytavio.whowins.adapters.MatchListingAdapter;
import com.cytavio.whowins.datamodels.OngoingMatchesModel;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class OngoingMatchesFragment extends Fragment implements ViewPagerFragment {
    public MatchListingAdapter ongoingMatchListingAdapter;
    /**
     * The adapter is built on this list object, so it is only ever cleared and refilled, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    public ArrayList<MatchDetailsDto> ongoingMatches = new ArrayList<MatchDetailsDto>();
    private OnOngoingMatchesFragmentInteractionListener mListener;
    private RelativeLayout rlLoadingPanel;
    private ListView lvMatchList;
    private LinearLayout llEmptyRecord;
    private FetchOngoingMatches fetchOngoingMatchesTask;

    public OngoingMatchesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cupboard's get() returns the first matching row or null, so with no cache yet the list
        // stays empty until the fetch completes.
        OngoingMatchesModel ongoingMatchesModel = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(OngoingMatchesModel.class).get();
        if (ongoingMatchesModel != null) {
            String ongoingMatchesData = ongoingMatchesModel.data;
            ongoingMatches.clear();
            ArrayList<MatchDetailsDto> tempOngoingMatches = new Gson().fromJson(ongoingMatchesData, new TypeToken<ArrayList<MatchDetailsDto>>() {
            }.getType());
            for (MatchDetailsDto matchDetails : tempOngoingMatches) {
                ongoingMatches.add(matchDetails);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ongoing_matches, container, false);
        rlLoadingPanel = (RelativeLayout) rootView.findViewById(R.id.rlLoadingPanel);
        lvMatchList = (ListView) rootView.findViewById(R.id.lvMatchList);
        ongoingMatchListingAdapter = new MatchListingAdapter(ongoingMatches, getActivity(), "ongoing");
        lvMatchList.setAdapter(ongoingMatchListingAdapter);
        llEmptyRecord = (LinearLayout) rootView.findViewById(R.id.llEmptyRecord);

        new FetchOngoingMatches().execute();

        lvMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MatchDetailsDto match = (MatchDetailsDto) ongoingMatchListingAdapter.getItem(position);
                if (match.MatchId != -1) {
                    mListener.onMatchClicked(match);
                } else {
                    // The entry with MatchId -1 is the advertisement placeholder
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/promo-page-1.html"));
                    startActivity(browserIntent);
                }
            }
        });
        return rootView;
    }

    @Override
    public void fragmentIsVisible() {
        // Only the task started here is kept in the field that fragmentIsGone and onPause check
        // and cancel.
        fetchOngoingMatchesTask = new FetchOngoingMatches();
        fetchOngoingMatchesTask.execute();
    }

    @Override
    public void fragmentIsGone() {
        if (fetchOngoingMatchesTask != null && fetchOngoingMatchesTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchOngoingMatchesTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        if (fetchOngoingMatchesTask != null && fetchOngoingMatchesTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchOngoingMatchesTask.cancel(true);
            ((MatchDetails) getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity without the listener interface fails at attach time with a message,
            // rather than later at the first tap.
            mListener = (OnOngoingMatchesFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity; onItemClick relies
        // on it being set again by onAttach.
        mListener = null;
    }

    public interface OnOngoingMatchesFragmentInteractionListener {
        public void onMatchClicked(MatchDetailsDto matchDTO);
    }

    private class FetchOngoingMatches extends AsyncTask<String, String, String> {
        /**
         * Written by doInBackground and read by onPostExecute; AsyncTask makes the worker's write
         * visible on the main thread, and it stays null when the fetch fails.
         */
        MatchDetailsDto[] fetchedMatches;
        @Override
        protected String doInBackground(String... params) {
            JSONHttpClient httpClient = new JSONHttpClient();
            fetchedMatches = httpClient.GetOngoingMatchesForTourney();
            // A failed fetch leaves the old cache untouched, so the next onCreate still restores
            // the previous list.
            if (fetchedMatches != null) {
                // The fetched matches alone are cached, without the -1 entry that onPostExecute
                // adds, so onCreate never restores the -1 entry.
                String ongoingMatchesData = new Gson().toJson(fetchedMatches);
                OngoingMatchesModel ongoingMatchesObj = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(OngoingMatchesModel.class).get();
                // With no cached row a new model is saved; Cupboard inserts an entity whose _id is
                // null.
                if (ongoingMatchesObj == null) {
                    ongoingMatchesObj = new OngoingMatchesModel();
                } else {
                    // Reusing the stored row's _id makes put update that row instead of inserting
                    // a second one, which keeps the cache at one row for onCreate's get().
                    ongoingMatchesObj._id = cupboard().withDatabase(GlobalApplication.whoWinsDB)
                            .query(OngoingMatchesModel.class).get()._id;
                }
                ongoingMatchesObj.data = ongoingMatchesData;
                cupboard().withDatabase(GlobalApplication.whoWinsDB).put(ongoingMatchesObj);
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
            // The list the adapter shows is refilled here, on the main thread.
            if (fetchedMatches != null) {
                ongoingMatches.clear();
                for (MatchDetailsDto matchDetails : fetchedMatches) {
                    ongoingMatches.add(matchDetails);
                }

                // With, say, 3 fetched matches the list holds 4 entries, the -1 entry at position
                // 0 and the matches at 1 to 3; the entry is added only when the fetch returned
                // data.
                MatchDetailsDto adDto = new MatchDetailsDto();
                adDto.MatchId = -1;
                ongoingMatches.add(0, adDto);
            }
            if (GlobalApplication.hasInternet) {
                // Because every successful fetch adds the -1 entry, the empty-record layout
                // appears only when the fetch returned null and nothing was restored from the
                // cache.
                if (ongoingMatches.size() > 0) {
                    lvMatchList.setVisibility(View.VISIBLE);
                    ongoingMatchListingAdapter.notifyDataSetChanged();
                } else {
                    lvMatchList.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }
                rlLoadingPanel.setVisibility(View.GONE);
            } else {
                // Without a connection the flag is reset to true and the adapter is still
                // notified, so whatever the cache restored stays visible.
                GlobalApplication.hasInternet = true;
                ongoingMatchListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
        }
    }
}
