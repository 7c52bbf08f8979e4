/*
 * Hosts one of several detail screens in the llContainer view, chosen by the "Frag_To_Load" intent
 * extra, under a banner ad. onCreate reads the extras, loads the ad, then swaps in the matching
 * fragment and records a back-stack entry. teamClicked later pushes a squad screen on top of that.
 * onBackPressed finishes the activity rather than popping the last entry. onResume reloads the
 * shared user record from the local database each time the screen comes back.
 */
package com.cytavio.whowins.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.profilefragments.RedeemPointsFragment;
import com.cytavio.whowins.fragments.settingfragments.BlockedPointsFragment;
import com.cytavio.whowins.fragments.settingfragments.WebViewFragment;
import com.cytavio.whowins.fragments.teamfragments.MatchResultFragment;
import com.cytavio.whowins.fragments.teamfragments.PointsTableFragment;
import com.cytavio.whowins.fragments.teamfragments.TeamFragment;
import com.cytavio.whowins.fragments.teamfragments.TeamSquadFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

public class HomeDetails extends FragmentActivity {

    /**
     * Each field caches the fragment for one screen type. Only tsFragment can actually be reused,
     * because teamClicked may run many times while onCreate runs exactly one branch per activity
     * instance.
     */
    private TeamFragment teamFragment;
    private WebViewFragment wvFragment;
    private RedeemPointsFragment rpFragment;
    private BlockedPointsFragment bpFragment;
    private MatchResultFragment mrFragment;
    private PointsTableFragment ptFragment;
    private TeamSquadFragment tsFragment;

    /**
     * Copied from the "GiftUrl" and "SportId" extras and kept public so code holding the activity
     * can read them. giftUrl is null and sportId is 0 when the extra is absent.
     */
    public String giftUrl;
    public int sportId;

    private com.google.android.gms.ads.AdView llAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_details);
        llAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.llAdView);

        AdRequest adRequest;
        // In test mode the request registers a test device with the ad SDK; otherwise a plain
        // request is built. Either way the banner is requested once per onCreate.
        if (GlobalApplication.testMode) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        llAdView.loadAd(adRequest);



        giftUrl = getIntent().getStringExtra("GiftUrl");
        sportId = getIntent().getIntExtra("SportId", 0);
        // Selects the screen to show. A value that matches none of the branches below leaves
        // llContainer empty.
        String fragToLoad = getIntent().getStringExtra("Frag_To_Load");

        // Every branch follows the same steps: pop a back-stack entry if llContainer already holds
        // a fragment, create the fragment if its field is null, then replace the container content
        // and add the transaction to the back stack with no name.
        if(fragToLoad.equals("PrizeFrag")) {
            //check if there are fragments in backstack, pop them
            if(getFragmentManager().findFragmentById(R.id.llContainer) != null)
                getFragmentManager().popBackStack();

            if(wvFragment == null)
                wvFragment = WebViewFragment.newInstance(WebViewFragment.PageType.GIFTS);

            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment sits in llContainer and adds this one.
            // addToBackStack lets a back press reverse it, and onBackPressed below counts on this
            // being the first entry.
            fragTransaction.replace(R.id.llContainer, wvFragment);
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        } else if(fragToLoad.equals("AvailablePointsFrag")) {
            //check if there are fragments in backstack, pop them
            if(getFragmentManager().findFragmentById(R.id.llContainer) != null)
                getFragmentManager().popBackStack();

            if(rpFragment == null)
                rpFragment = RedeemPointsFragment.newInstance("", "");

            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.llContainer, rpFragment);
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        } else if(fragToLoad.equals("BlockedPointsFrag")) {
            //check if there are fragments in backstack, pop them
            if(getFragmentManager().findFragmentById(R.id.llContainer) != null)
                getFragmentManager().popBackStack();

            if(bpFragment == null)
                bpFragment = new BlockedPointsFragment();

            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.llContainer, bpFragment);
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        } else if(fragToLoad.equals("TeamsFrag")) {
            //check if there are fragments in backstack, pop them
            if(getFragmentManager().findFragmentById(R.id.llContainer) != null)
                getFragmentManager().popBackStack();

            if(teamFragment == null)
                teamFragment = new TeamFragment();

            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.llContainer, teamFragment);
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        } else if(fragToLoad.equals("MatchResultFrag")) {
            //check if there are fragments in backstack, pop them
            if(getFragmentManager().findFragmentById(R.id.llContainer) != null)
                getFragmentManager().popBackStack();

            if(mrFragment == null)
                mrFragment = new MatchResultFragment();

            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.llContainer, mrFragment);
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        } else if(fragToLoad.equals("PointsTableFrag")) {
            //check if there are fragments in backstack, pop them
            if(getFragmentManager().findFragmentById(R.id.llContainer) != null)
                getFragmentManager().popBackStack();

            if(ptFragment == null)
                ptFragment = new PointsTableFragment();

            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.llContainer, ptFragment);
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        }
    }

    /**
     * Opens the squad screen for teamId on top of the current screen. The first call builds the
     * fragment through newInstance. Later calls keep the same instance and give it a fresh Bundle
     * holding the id under "teamId". The transaction goes on the back stack, so back returns to
     * the screen that was showing before.
     */
    public void teamClicked(long teamId) {
        if(tsFragment == null) {
            tsFragment = TeamSquadFragment.newInstance(teamId);
        } else {
            //create new bundle with new teamid
            Bundle args = new Bundle();
            args.putLong("teamId", teamId);
            tsFragment.setArguments(args);
        }
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.replace(R.id.llContainer, tsFragment);
        fragTransaction.addToBackStack(null);
        fragTransaction.commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cupboard's get returns the first UserInfoModel row or null. On null the previous
        // GlobalApplication.userInfo is kept, so an older value survives an empty table.
        UserInfoModel userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(userInfo != null) {
            GlobalApplication.userInfo = userInfo;
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry left, popping would reverse the first replace and leave llContainer
        // empty, so the activity finishes instead. With two or more entries, for example after
        // teamClicked, the default back press pops only the top screen.
        if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled; it performs no other action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
