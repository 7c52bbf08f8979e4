/*
 * Builds a profile page of badge icons and hall-of-fame stars. newInstance packs a user id and a
 * JSON array of tournaments into the arguments, and onCreate decodes that array into
 * lstUserTournament. Badge and star sizes depend on the measured heights of their containers, so
 * onActivityCreated waits for the first global layout of llAddBadges. It then adds five columns of
 * two fixed badges and three columns of two stars. A filled star, when tapped, calls the listener
 * that onAttach takes from the host activity, so that activity must implement
 * OnBadgesFragmentInteractionListener.
 */
package com.cytavio.whowins.fragments.profilefragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.UserTournamentDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BadgesFragment extends Fragment {
    /**
     * Callback the host activity implements; it receives the tapped star's tournament id and name
     * and the number of the star image chosen for it.
     */
    public interface OnBadgesFragmentInteractionListener {
        void getHallOfFame(int tournamentId, String tournamentName, int tourneyIconId);
    }

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "profileUserId";
    private static final String ARG_PARAM2 = "userTournaments";
    /**
     * Prefix of the star drawable names; getResId looks up the prefix plus a digit by reflection.
     */
    private static final String HALL_OF_FAME = "halloffame";

    private long profileUserId;
    /**
     * Starts empty, so AddHallOfFame still works when no arguments were given.
     */
    ArrayList<UserTournamentDto> lstUserTournament = new ArrayList<>();
    LinearLayout llAddBadges, llAddHallOfFame;
    Gson gson = new Gson();
    private OnBadgesFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param _userId      User Id.
     * @param _userTournaments User tournaments as JSON.
     * @return A new instance of fragment BadgesFragment.
     */
    public static BadgesFragment newInstance(long _userId, String _userTournaments) {
        BadgesFragment fragment = new BadgesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, _userId);
        args.putString(ARG_PARAM2, _userTournaments);
        fragment.setArguments(args);
        return fragment;
    }
    public BadgesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 0 when the argument is absent.
            profileUserId = getArguments().getLong(ARG_PARAM1,0);
            String userTournaments = getArguments().getString(ARG_PARAM2,null);
            if(userTournaments != null) {
                // The JSON must be an array of UserTournamentDto objects; the anonymous TypeToken
                // keeps the element type for Gson.
                lstUserTournament = gson.fromJson(userTournaments, new TypeToken<List<UserTournamentDto>>() {
                }.getType());
            }
            else
                lstUserTournament = new ArrayList<>();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View _view = inflater.inflate(R.layout.fragment_badges, container, false);
        // Both containers are read later inside the layout listener, which runs after onCreateView
        // has assigned them.
        llAddBadges = (LinearLayout) _view.findViewById(R.id.llAddBadges);
        llAddHallOfFame = (LinearLayout)_view.findViewById(R.id.llAddHallOfFame);
        return _view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time with a
            // ClassCastException, before any star can be tapped.
            mListener = (OnBadgesFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops holding the activity after detaching.
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views report a measured size of 0 until laid out, so the badges and stars are built only
        // after the first global layout.
        llAddBadges.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int width,height;
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the badges are added only once; the views added
                // below cause further layout passes, which would otherwise add them again.
                llAddBadges.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Measured size of the layout, used to size the badges
                width = llAddBadges.getMeasuredWidth();
                // The badge row's height alone sets each badge's size.
                height = llAddBadges.getMeasuredHeight();

                // Each call appends one vertical column to llAddBadges, so the columns appear left
                // to right in this order.
                AddBadges12(height);
                AddBadges34(height);
                AddBadges56(height);
                AddBadges78(height);
                AddBadges910(height);

                // The hall-of-fame height is read in the same callback, once layout has measured
                // the containers.
                llAddHallOfFame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Add Hall of Fame stars to the linear layout
                AddHallOfFame(llAddHallOfFame.getMeasuredHeight());
            }

            // Builds one column of two square badges of side (height - 20)/2; for height 220 each
            // side is 100, and with 5 px margins two badges take 2 × (100 + 10) = 220, which fills
            // the column exactly.
            void AddBadges12(int height){
                LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout llBadge = new LinearLayout(getActivity());
                llBadge.setOrientation(LinearLayout.VERTICAL);
                TextView tvBadges = new TextView(getActivity()); // Badge 1
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((height - 20)/2, (height - 20)/2);
                param.setMargins(5, 5, 5, 5);
                tvBadges.setBackgroundResource(R.drawable.award_badge);
                tvBadges.setGravity(Gravity.CENTER);

                TextView tvBadges1 = new TextView(getActivity()); // Badge 2
                param.setMargins(5, 5, 5, 5);
                tvBadges1.setBackgroundResource(R.drawable.chat_badge);
                tvBadges1.setGravity(Gravity.CENTER);

                // Both badges share one LayoutParams instance, so a change to param affects both
                // of them.
                llBadge.addView(tvBadges,param);
                llBadge.addView(tvBadges1,param);

                llAddBadges.addView(llBadge,paramLinear);
            }

            // Same layout as AddBadges12, with the third and fourth badge images.
            void AddBadges34(int height){
                LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout llBadge = new LinearLayout(getActivity());
                llBadge.setOrientation(LinearLayout.VERTICAL);
                TextView tvBadges = new TextView(getActivity()); // Badge 3
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((height - 20)/2, (height - 20)/2);
                param.setMargins(5, 5, 5, 5);
                tvBadges.setBackgroundResource(R.drawable.doubleornothing_badge);
                tvBadges.setGravity(Gravity.CENTER);

                TextView tvBadges1 = new TextView(getActivity()); // Badge 4
                param.setMargins(5, 5, 5, 5);
                tvBadges1.setBackgroundResource(R.drawable.follow_badge);
                tvBadges1.setGravity(Gravity.CENTER);

                llBadge.addView(tvBadges,param);
                llBadge.addView(tvBadges1,param);

                llAddBadges.addView(llBadge,paramLinear);
            }

            // Same layout as AddBadges12, with the fifth and sixth badge images.
            void AddBadges56(int height){
                LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout llBadge = new LinearLayout(getActivity());
                llBadge.setOrientation(LinearLayout.VERTICAL);
                TextView tvBadges = new TextView(getActivity()); // Badge 5
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((height - 20)/2, (height - 20)/2);
                param.setMargins(5, 5, 5, 5);
                tvBadges.setBackgroundResource(R.drawable.group_badge);
                tvBadges.setGravity(Gravity.CENTER);

                TextView tvBadges1 = new TextView(getActivity()); // Badge 6
                param.setMargins(5, 5, 5, 5);
                tvBadges1.setBackgroundResource(R.drawable.invitation_badge);
                tvBadges1.setGravity(Gravity.CENTER);

                llBadge.addView(tvBadges,param);
                llBadge.addView(tvBadges1,param);

                llAddBadges.addView(llBadge,paramLinear);
            }

            // Same layout as AddBadges12, with the seventh and eighth badge images.
            void AddBadges78(int height){
                LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout llBadge = new LinearLayout(getActivity());
                llBadge.setOrientation(LinearLayout.VERTICAL);
                TextView tvBadges = new TextView(getActivity()); // Badge 7
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((height - 20)/2, (height - 20)/2);
                param.setMargins(5, 5, 5, 5);
                tvBadges.setBackgroundResource(R.drawable.loyalty_badge);
                tvBadges.setGravity(Gravity.CENTER);

                TextView tvBadges1 = new TextView(getActivity()); // Badge 8
                param.setMargins(5, 5, 5, 5);
                tvBadges1.setBackgroundResource(R.drawable.points_badge);
                tvBadges1.setGravity(Gravity.CENTER);

                llBadge.addView(tvBadges,param);
                llBadge.addView(tvBadges1,param);

                llAddBadges.addView(llBadge,paramLinear);
            }

            // Same layout as AddBadges12, with the ninth and tenth badge images.
            void AddBadges910(int height){
                LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout llBadge = new LinearLayout(getActivity());
                llBadge.setOrientation(LinearLayout.VERTICAL);
                TextView tvBadges = new TextView(getActivity()); // Badge 9
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((height - 20)/2, (height - 20)/2);
                param.setMargins(5, 5, 5, 5);
                tvBadges.setBackgroundResource(R.drawable.pre_badge);
                tvBadges.setGravity(Gravity.CENTER);

                TextView tvBadges1 = new TextView(getActivity()); // Badge10
                param.setMargins(5, 5, 5, 5);
                tvBadges1.setBackgroundResource(R.drawable.quiz_badge);
                tvBadges1.setGravity(Gravity.CENTER);

                llBadge.addView(tvBadges,param);
                llBadge.addView(tvBadges1,param);

                llAddBadges.addView(llBadge,paramLinear);
            }

            // Six slots are filled in list order with ended tournaments whose UserRank is within
            // LeadingBoardPrizeCount; the rest keep fresh DTOs, which AddStar shows as empty when
            // their rank is 0.
            void AddHallOfFame(int height) {
                UserTournamentDto[] hallOfFameSlots = {new UserTournamentDto(), new UserTournamentDto(), new UserTournamentDto(), new UserTournamentDto(), new UserTournamentDto(), new UserTournamentDto()};
                int counter = 0;

                // Further qualifying tournaments are dropped once the slots are full, so with
                // eight qualifying entries only the first six are shown.
                for (UserTournamentDto item : lstUserTournament) {
                    // Only as many tournaments as there are star slots
                    if (counter < hallOfFameSlots.length && item.UserRank <= item.LeadingBoardPrizeCount && item.IsTournamentEnd) {
                        hallOfFameSlots[counter] = item;
                        counter++;
                    }
                }

                // Slots are taken in pairs (0,1), (2,3), (4,5), giving three columns; reading i +
                // 1 requires an even slot count.
                for (int i = 0; i < hallOfFameSlots.length; i += 2) {
                    AddStar(hallOfFameSlots[i].UserRank, hallOfFameSlots[i].TournamentName, hallOfFameSlots[i].TournamentId, hallOfFameSlots[i + 1].UserRank, hallOfFameSlots[i + 1].TournamentName, hallOfFameSlots[i + 1].TournamentId, height);
                }
            }

            // Builds one vertical column of two stars with side (height - 150)/2; for height 450
            // each side is 150, and with 30 px vertical margins two stars take 2 × (150 + 60) =
            // 420.
            void AddStar(final int rank1, final String tournamentName1, final int tournamentID1, final int rank2, final String tournamentName2, final int tournamentID2, int height){
                LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout llHOF = new LinearLayout(getActivity());

                llHOF.setOrientation(LinearLayout.VERTICAL);
                TextView tvStar1 = new TextView(getActivity()); // Star 1
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((height - 150)/2, (height - 150)/2);
                param.setMargins(20, 30, 20, 30);
                // A number from 1 to 9 picks the star drawable, and the same number goes to the
                // listener so the tapped star's image can be shown again.
                final int _random1 = new Random().nextInt(9) + 1;

                // A rank of 0 marks an empty slot: it always gets drawable 3, has no text and no
                // click handler.
                if (rank1 != 0) {
                    tvStar1.setBackgroundResource(getResId(HALL_OF_FAME + String.valueOf(_random1)));
                    tvStar1.setText(String.valueOf(rank1));
                    tvStar1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.getHallOfFame(tournamentID1, tournamentName1, _random1);
                        }
                    });
                } else {
                    tvStar1.setBackgroundResource(getResId(HALL_OF_FAME + String.valueOf(3)));
                    tvStar1.setText("");
                }
                tvStar1.setTextColor(Color.WHITE);
                tvStar1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                tvStar1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                tvStar1.setPadding(0,20,0,0);

                TextView tvStar2 = new TextView(getActivity()); // Star 2
                final int _random2 = new Random().nextInt(9) + 1;
                if (rank2 != 0) {
                    tvStar2.setBackgroundResource(getResId(HALL_OF_FAME + String.valueOf(_random2)));
                    tvStar2.setText(String.valueOf(rank2));
                    tvStar2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.getHallOfFame(tournamentID2, tournamentName2, _random2);
                        }
                    });
                } else {
                    tvStar2.setBackgroundResource(getResId(HALL_OF_FAME + String.valueOf(3)));
                    tvStar2.setText("");
                }
                tvStar2.setPadding(0,20,0,0);
                tvStar2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                tvStar2.setTextColor(Color.WHITE);
                tvStar2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

                llHOF.addView(tvStar1, param);
                llHOF.addView(tvStar2, param);
                llAddHallOfFame.addView(llHOF, paramLinear);
                llAddHallOfFame.setGravity(Gravity.CENTER);
            }

            // Looks up a drawable field by name through reflection; any failure, such as a missing
            // field, yields -1.
            public int getResId(String resName) {
                int resID;
                try {
                    resID = R.drawable.class.getField(resName).getInt(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    resID = -1;
                }
                return resID;
            }


        });


    }
}
