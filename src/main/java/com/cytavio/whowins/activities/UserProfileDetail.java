/*
 * Hosts a user's profile detail screen: it loads a banner ad into the layout, then reads the
 * launching intent and, when the "TournamentJourney" flag is set, puts a UserTournamentFragment
 * built from the profile user ID and tournaments string into the container. With the flag absent
 * or false, only the ad is set up and the container stays as the layout defines it.
 */
package com.cytavio.whowins.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.fragments.profilefragments.UserTournamentFragment;
import com.cytavio.whowins.helper.GlobalApplication;

public class UserProfileDetail extends FragmentActivity {

    private AdView llAdView;
    private UserTournamentFragment userTournamentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_detail);
        llAdView = (AdView) findViewById(R.id.llAdView);

        AdRequest adRequest = null;
        // In test mode the request names a fixed test device, so that device gets test ads;
        // otherwise a plain request is built.
        if (GlobalApplication.testMode) {
            adRequest = new AdRequest.Builder().addTestDevice("CE20A2672EFCB0FAEA39672D02AD2220").build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        llAdView.loadAd(adRequest);

        boolean _isUserTournament = getIntent().getBooleanExtra("TournamentJourney", false);
        // Missing extras fall back to 0 for the user ID, and the tournaments string is null.
        long _profileUserId = getIntent().getLongExtra("ProfileUserId", 0);
        String _userTournaments = getIntent().getStringExtra("UserTournaments");

        if (_isUserTournament) {

            FragmentTransaction _ft = getFragmentManager().beginTransaction();
            if (userTournamentFragment == null) {
                userTournamentFragment = UserTournamentFragment.newInstance(_profileUserId, _userTournaments);
            }
            _ft.replace(R.id.llContainer, userTournamentFragment, "TOURNAMENT");
            _ft.addToBackStack("TOURNAMENT");
            _ft.commit();
        }
    }
}
