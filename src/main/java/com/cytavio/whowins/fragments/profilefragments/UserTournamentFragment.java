/*
 * Lists a profile user's tournaments as groups in an expandable list; each group expands to
 * journey rows loaded from the server on first expansion. newInstance packs the user id and a JSON
 * array of tournaments into the arguments. onCreate parses that array and seeds
 * hmUserTournamentJourney with an empty list per tournament id. The group click handler toggles
 * groups itself and starts FetchUserTournamentJourney when the cached list is empty. That task
 * appends the fetched rows to the map's list and notifies the adapter, which holds the same list
 * and map.
 */
package com.cytavio.whowins.fragments.profilefragments;

import android.app.Dialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.adapters.TournamentListingExpandableAdapter;
import com.cytavio.whowins.dto.responsedto.UserTournamentDto;
import com.cytavio.whowins.dto.responsedto.UserTournamentJourneyDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserTournamentFragment extends Fragment {

    private static final String ARG_PARAM1 = "profileUserId";
    private static final String ARG_PARAM2 = "userTournaments";

    /**
     * Journey rows keyed by TournamentId. The same map instance is given to the adapter, so rows
     * added here appear after notifyDataSetChanged.
     */
    HashMap<Integer, ArrayList<UserTournamentJourneyDto>> hmUserTournamentJourney = new HashMap<>();
    Gson gson = new Gson();
    ArrayList<UserTournamentDto> lstUserTournaments = new ArrayList<>();
    private long profileUserId;

    public UserTournamentFragment() {
        // Required empty public constructor
    }


    public static UserTournamentFragment newInstance(long userId, String userTournaments) {
        UserTournamentFragment fragment = new UserTournamentFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, userId);
        args.putString(ARG_PARAM2, userTournaments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileUserId = getArguments().getLong(ARG_PARAM1, 0);
            // A missing JSON string gives an empty tournament list and an empty map.
            String userTournaments = getArguments().getString(ARG_PARAM2,null);
            if(userTournaments != null){
                lstUserTournaments = gson.fromJson(userTournaments ,
                        new TypeToken<List<UserTournamentDto>>() {
                        }.getType());
                // Tournaments sharing a TournamentId share one key, so they share a single journey
                // list.
                for (UserTournamentDto userTournament : lstUserTournaments) {
                    // The seeding is required: onPostExecute adds to the list taken from the map
                    // without a null check.
                    hmUserTournamentJourney.put(userTournament.TournamentId, new ArrayList<UserTournamentJourneyDto>());
                }
            }
            else{
                lstUserTournaments = new ArrayList<>();
            }
        }
    }

    ExpandableListView expendableListView;
    TournamentListingExpandableAdapter userTournamentListingAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_tournament, container, false);
        expendableListView = (ExpandableListView) view.findViewById(R.id.elvUserTournamentData);

        userTournamentListingAdapter = new TournamentListingExpandableAdapter(getActivity(), lstUserTournaments , hmUserTournamentJourney);
        expendableListView.setAdapter(userTournamentListingAdapter);

        expendableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {

                // The handler toggles groups itself and returns true, so the list's own toggle
                // does not also run.
                if (expendableListView.isGroupExpanded(groupPosition)) {
                    // This runs from the click handler on the UI thread, so runOnUiThread performs
                    // the collapse right away.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            expendableListView.collapseGroup(groupPosition);
                        }
                    });
                } else {

                    final UserTournamentDto userTournament = (UserTournamentDto) userTournamentListingAdapter.getGroup(groupPosition);

                    // Fetch the journey only if it has not been loaded yet
                    if(hmUserTournamentJourney.get(userTournament.TournamentId) == null || hmUserTournamentJourney.get(userTournament.TournamentId).size() <= 0 ) {
                        // A fetch that returns no rows leaves the list empty, so the next
                        // expansion fetches again.
                        new FetchUserTournamentJourney(userTournament.TournamentId, userTournament.IsTournamentEnd).execute();
                    }

                    // Expands at once, before the journey arrives; its rows appear when
                    // onPostExecute notifies the adapter.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            expendableListView.expandGroup(groupPosition);
                        }
                    });
                }
                return true;
            }
        });

        return view;
    }


    /**
     * Fetches one tournament's journey for profileUserId; tournamentId picks the map entry that
     * onPostExecute fills.
     */
    private class FetchUserTournamentJourney extends AsyncTask<String, String, String> {

        int tournamentId;
        boolean tournamentEnd;
        // Kept for onPostExecute, which appends it to the adapter's data on the UI thread.
        UserTournamentJourneyDto[] userTournamentJourneys;
        FetchUserTournamentJourney(int tournamentId, boolean tournamentEnd) {
            this.tournamentId = tournamentId;
            this.tournamentEnd = tournamentEnd;
        }

        @Override
        protected String doInBackground(String... params) {
            // Passes whether the tournament has ended along with the two ids.
            userTournamentJourneys = new JSONHttpClient().GetUserTournamentJourney(tournamentId, profileUserId,tournamentEnd);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Fetching Tournament Journey...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(GlobalApplication.hasInternet) {
                // Appends to the list held in the map; the adapter sees the new rows once notified.
                ArrayList<UserTournamentJourneyDto> lstUserTournamentJourneys = hmUserTournamentJourney.get(tournamentId);
                for (UserTournamentJourneyDto userTournamentJourney : userTournamentJourneys){
                    lstUserTournamentJourneys.add(userTournamentJourney);
                }
                hmUserTournamentJourney.put(tournamentId,lstUserTournamentJourneys);
                // Redraws the list so the expanded group shows its new rows.
                userTournamentListingAdapter.notifyDataSetChanged();
                GlobalApplication.dismissLoader();
            }
            else{
                // Offline path: the flag is reset, the loader is closed and a non-cancelable
                // connectivity dialog is shown. The map is left untouched, so expanding the group
                // again retries the fetch.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_no_internet_alert);
                dialog.setTitle("Connectivity Alert");
                dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), dialog);
            }
        }
    }
}
