/*
 * Shows two swipeable tabs, today's challenges and challenge winners, in a ViewPager with a tab
 * strip, plus a banner ad and an interstitial ad shown on back. onCreate reads whether the launch
 * came from a notification, then setUpView loads both ads and wires the pager, adapter and tab
 * strip. On each page change the selected fragment is told it is visible and the other that it is
 * gone, with fragment references fetched from the adapter the first time they are needed. Back
 * with an empty back stack shows the interstitial if it is loaded, and closing it, or backing out
 * without one, either finishes or, after a notification launch, opens Tournament first.
 */
package com.cytavio.whowins.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.challengefragments.ChallengeWinnersFragment;
import com.cytavio.whowins.fragments.challengefragments.TodayChallengesFragment;
import com.cytavio.whowins.helper.DepthPageTransformer;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

public class ChallengeDetails extends FragmentActivity implements TodayChallengesFragment.OnTodayChallengesFragmentInteractionListener,
        ChallengeWinnersFragment.OnChallengeWinnersFragmentInteractionListener{

    /**
     * The number of pages (tabs) to show.
     */
    private static final int NUM_PAGES = 2;

    /**
     * The pager widget, which handles animation and allows swiping horizontally between the tabs.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * The page change listener is attached to this strip rather than to the pager.
     */
    private PagerSlidingTabStrip tabsStrip;

    private com.google.android.gms.ads.AdView llAdView;

    /**
     * Filled lazily in onPageSelected and kept so later tab switches reuse the same references.
     */
    private TodayChallengesFragment fragTodayChallenge = null;
    private ChallengeWinnersFragment fragChallengeWinners = null;

    private InterstitialAd mInterstitialAd;

    /**
     * When true, leaving this screen opens Tournament instead of just finishing.
     */
    private boolean isNotification = false;

    /**
     * Public and only read here, in onResume, where a true value closes the activity.
     */
    public boolean onActivityPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_details);

        // Defaults to false when the launching intent has no notification extra.
        this.isNotification = getIntent().getBooleanExtra("notification", false);

        setUpView();

        // The true argument draws pages in reverse order, which the depth effect relies on so the
        // incoming page is drawn correctly over the outgoing one.
        mPager.setPageTransformer(true, new DepthPageTransformer());

        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("Position", Integer.toString(state));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Attached after setUpView's setCurrentItem(0), so the first page receives no
            // fragmentIsVisible call from here at launch.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        if(fragTodayChallenge == null) {
                            // instantiateItem hands back the fragment the adapter already holds
                            // for this position, or creates one through getItem, so the cast
                            // matches the type getItem returns for that position.
                            fragTodayChallenge = (TodayChallengesFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragTodayChallenge.fragmentIsVisible();
                        if(fragChallengeWinners != null) {
                            fragChallengeWinners.fragmentIsGone();
                        }
                        break;

                    case 1:
                        if(fragChallengeWinners == null) {
                            fragChallengeWinners = (ChallengeWinnersFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragChallengeWinners.fragmentIsVisible();
                        if(fragTodayChallenge != null) {
                            fragTodayChallenge.fragmentIsGone();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo != null) {
            GlobalApplication.userInfo = _userInfo;
        }
        // Any resume after the flag is set ends this screen instead of showing it again.
        if (onActivityPaused) {
            finish();
        }
    }

    private void setUpView() {
        llAdView = (AdView) findViewById(R.id.llAdView);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // Closing the interstitial leads to the same exit as a back press without a loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if(!isNotification){
                    finish();
                }
                else {
                    Intent tournament = new Intent(ChallengeDetails.this, Tournament.class);
                    startActivity(tournament);
                    finish();
                }
            }
        });

        // The interstitial is requested during setup so it has time to load before the user
        // presses back.
        requestNewInterstitial();

        AdRequest adRequest;
        if(GlobalApplication.testMode) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        }
        else {
            adRequest = new AdRequest.Builder().build();
        }
        llAdView.loadAd(adRequest);

        mPager = (ViewPager) findViewById(R.id.pager);
        // Uses the support fragment manager, since the pages are support-library fragments.
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Bound after setAdapter because the strip builds its tabs from the pager adapter's
        // titles.
        tabsStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest;
        if(GlobalApplication.testMode) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        }
        else {
            adRequest = new AdRequest.Builder().build();
        }

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // With back-stack entries present, this override does nothing, and super is never called.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (mInterstitialAd.isLoaded()) {
                // Navigation then happens in onAdClosed once the user dismisses the ad.
                mInterstitialAd.show();
            }
            else {
                if(!isNotification){
                    finish();
                }
                else {
                    Intent tournament = new Intent(this, Tournament.class);
                    startActivity(tournament);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_match_details, menu);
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

    /**
     * A simple pager adapter that provides the today's challenges and challenge winners
     * fragments, in sequence.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Indexed by pager position, so the order must match getItem.
         */
        private String[] tabTitles = {"Today's Challenges", "Challenge Winners"};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions beyond 1 would get a blank Fragment, but getCount limits positions to 0
            // and 1.
            Fragment f = new Fragment();
            switch (position) {
                case 0:
                    f = new TodayChallengesFragment();
                    break;
                case 1:
                    f = new ChallengeWinnersFragment();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
