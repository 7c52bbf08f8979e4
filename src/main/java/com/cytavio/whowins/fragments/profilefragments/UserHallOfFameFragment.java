/*
 * Shows a profile user's tournaments in a grid and opens the HallOfFame screen for the one tapped.
 * newInstance packs a JSON array of tournaments and the profile user id into the arguments bundle.
 * onCreate parses that array into userTournamentsList, and onCreateView hands the same list to
 * UserHOFAdapter. The click handler indexes into that list by grid position, so the adapter and
 * the handler must see one list in one order.
 */
package com.cytavio.whowins.fragments.profilefragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.HallOfFame;
import com.cytavio.whowins.adapters.UserHOFAdapter;
import com.cytavio.whowins.dto.responsedto.UserTournamentDto;

import java.util.ArrayList;
import java.util.List;

public class UserHallOfFameFragment extends Fragment {

    private static final String ARG_PARAM1 = "userTourneyList";
    private static final String ARG_PARAM2 = "profileUserId";

    /**
     * Starts empty so the grid can still be built when the fragment has no arguments.
     */
    private ArrayList<UserTournamentDto> userTournamentsList = new ArrayList<>();
    private long profileUserId;

    public UserHallOfFameFragment() {
        // Required empty public constructor
    }

    public static UserHallOfFameFragment newInstance(String userTourneyList, long userId) {
        UserHallOfFameFragment fragment = new UserHallOfFameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userTourneyList);
        args.putLong(ARG_PARAM2, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String userTourneyList = getArguments().getString(ARG_PARAM1);
            // Defaults to 0 when the id is missing from the bundle.
            profileUserId = getArguments().getLong(ARG_PARAM2, 0);
            // An empty JSON string skips parsing and leaves an empty list, so the grid shows
            // nothing.
            if(!userTourneyList.equals("")) {
                userTournamentsList = new Gson().fromJson(userTourneyList, new TypeToken<List<UserTournamentDto>>() {
                }.getType());
            }
           else{
                userTournamentsList = new ArrayList<UserTournamentDto>();
           }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_hall_of_fame, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.gvHOF);
        gridView.setAdapter(new UserHOFAdapter(getActivity(), userTournamentsList));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is an index into the same list given to the adapter; e.g. tapping the
                // third cell reads element 2, assuming the adapter shows items in list order.
                UserTournamentDto userTourney =  userTournamentsList.get(position);
                Intent intent = new Intent(getActivity(), HallOfFame.class);
                // The boolean flag marks the launch as coming from a user profile. It travels with
                // the tapped tournament's id and name and the profile user's id.
                intent.putExtra("UserHallOfFame", true);
                intent.putExtra("TOURNAMENT_ID", userTourney.TournamentId);
                intent.putExtra("TOURNAMENT_NAME", userTourney.TournamentName);
                intent.putExtra("USER_ID", profileUserId);
                startActivity(intent);
            }
        });
        return view;
    }
}
