/*
 * Shows either a tournament list or, when launched with the UserHallOfFame extra, one user's hall
 * of fame, inside llContainer under a banner ad. Choosing a tournament from the list calls
 * getHallOfFame, which swaps in the hall-of-fame fragment. Every fragment swap is added to the
 * back stack, so back pops to the list and finishes only when a single entry is left. Each resume
 * reloads the stored user into GlobalApplication.userInfo.
 */
package com.cytavio.whowins.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.tournamentfragments.HallOfFameFragment;
import com.cytavio.whowins.fragments.tournamentfragments.TournamentsFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

public class HallOfFame extends FragmentActivity implements TournamentsFragment.OnTournamentsFragmentInteractionListener{

    private com.google.android.gms.ads.AdView llAdView;

    private TournamentsFragment tournamentsFragment = null;
    private HallOfFameFragment hallOfFameFragment = null;

    /**
     * Read from the launching intent; false, its default, shows the tournament list.
     */
    private boolean userHallOfFame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_of_fame);

        this.llAdView = (AdView)findViewById(R.id.llAdView);
        AdRequest adRequest;
        if(GlobalApplication.testMode) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        }
        else {
            adRequest = new AdRequest.Builder().build();
        }
        this.llAdView.loadAd(adRequest);

        userHallOfFame = getIntent().getBooleanExtra("UserHallOfFame", false);
        if(userHallOfFame){
            if(this.hallOfFameFragment == null){
                // Missing tournament or user extras fall back to 0, and a missing name to null.
                this.hallOfFameFragment = HallOfFameFragment.newInstance(
                        getIntent().getIntExtra("TOURNAMENT_ID", 0),
                        getIntent().getStringExtra("TOURNAMENT_NAME"),
                        getIntent().getLongExtra("USER_ID", 0),
                        0);
            }
            else{
                Bundle args = this.hallOfFameFragment.getArguments();
                args.putInt("TOURNAMENT_ID", getIntent().getIntExtra("TOURNAMENT_ID", 0));
                args.putString("TOURNAMENT_NAME", getIntent().getStringExtra("TOURNAMENT_NAME"));
                args.putLong("USER_ID", getIntent().getLongExtra("USER_ID", 0));
            }

            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.llContainer, this.hallOfFameFragment);
            // Adding even the first fragment to the back stack gives the count of 1 that
            // onBackPressed treats as the last screen.
            fragTransaction.addToBackStack("hallOfFameFragment");
            fragTransaction.commit();
        }
        else {
            if (this.tournamentsFragment == null) {
                this.tournamentsFragment = new TournamentsFragment();
            }
            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.llContainer, this.tournamentsFragment);
            fragTransaction.addToBackStack("tournamentsFragment");
            fragTransaction.commit();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo != null) {
            GlobalApplication.userInfo = _userInfo;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hall_of_fame, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getHallOfFame(int tournamentId, String tournamentName) {
        if(this.hallOfFameFragment == null){
            this.hallOfFameFragment = HallOfFameFragment.newInstance(tournamentId, tournamentName);
        }
        else{
            Bundle args = this.hallOfFameFragment.getArguments();
            args.putInt("TOURNAMENT_ID", tournamentId);
            args.putString("TOURNAMENT_NAME", tournamentName);
        }
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.replace(R.id.llContainer, this.hallOfFameFragment);
        // This second entry raises the back stack to 2, so back pops to the tournament list
        // instead of finishing.
        fragTransaction.addToBackStack("tournamentsFragment");
        fragTransaction.commit();
    }

    @Override
    public void onBackPressed(){
        // For example, with only the list shown the count is 1 and the activity finishes; with the
        // list and then a hall of fame the count is 2, and back returns to the list.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        else{
            getSupportFragmentManager().popBackStack();
        }
    }
}
