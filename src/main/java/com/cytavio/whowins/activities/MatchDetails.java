/*
 * Hosts three match-list pages in a ViewPager with a PagerSlidingTabStrip for tabs and
 * DepthPageTransformer for the swipe animation. When a tab is selected, the listener gets that
 * page's fragment from the adapter, caches it in a field, and calls fragmentIsVisible on it and
 * fragmentIsGone on each other cached page. onResume reloads the shared GlobalApplication.userInfo
 * and closes the screen once onActivityPaused is set. The ongoing-matches fragment reports taps
 * through onMatchClicked, which starts MatchPredictionActivity for that match.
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
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.fragments.matchfragments.FinishedMatchesFragment;
import com.cytavio.whowins.fragments.matchfragments.OngoingMatchesFragment;
import com.cytavio.whowins.fragments.matchfragments.UpcomingMatchesFragment;
import com.cytavio.whowins.helper.DepthPageTransformer;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Three tabs of the tournament's matches: ongoing, upcoming and finished. A tap on an ongoing
 * match opens its prediction screen.
 */
public class MatchDetails extends FragmentActivity implements OngoingMatchesFragment.OnOngoingMatchesFragmentInteractionListener {

    /**
     * getCount returns this, and tabTitles and the switch in getItem each cover exactly three
     * positions, so a larger value would make getPageTitle(3) index past tabTitles.
     */
    private static final int NUM_PAGES = 3;
    private PagerSlidingTabStrip tabsStrip;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * All three stay null until their page is first selected; onPageSelected checks each for null
     * before calling it.
     */
    private OngoingMatchesFragment fragOngoing = null;
    private UpcomingMatchesFragment fragUpcoming = null;
    private FinishedMatchesFragment fragFinished = null;

    /**
     * Only read in the shown code, so once true it stays true and every later resume finishes the
     * screen.
     */
    public boolean onActivityPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_details);
        setUpView();
        // Passing true draws the pages in reverse order, so the page sliding left is drawn over
        // the page that DepthPageTransformer holds in place behind it.
        mPager.setPageTransformer(true, new DepthPageTransformer());
        // Set on the tab strip, which passes the pager's page events on to this listener.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tells the selected page it is visible and the others they are gone. For a page
                // the pager already holds, instantiateItem returns that fragment.
                switch (position) {
                    case 0:
                        // The adapter is only asked the first time. For example, selecting page 1
                        // and then page 0 leaves both fragUpcoming and fragOngoing cached, and
                        // later selections reuse them.
                        if(fragOngoing == null) {
                            // The cast relies on getItem returning OngoingMatchesFragment for
                            // position 0.
                            fragOngoing = (OngoingMatchesFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragOngoing.fragmentIsVisible();
                        if(fragUpcoming != null) {
                            fragUpcoming.fragmentIsGone();
                        }
                        if(fragFinished != null) {
                            fragFinished.fragmentIsGone();
                        }
                        break;
                    case 1:
                        if(fragUpcoming == null) {
                            fragUpcoming = (UpcomingMatchesFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragUpcoming.fragmentIsVisible();
                        if(fragOngoing != null) {
                            fragOngoing.fragmentIsGone();
                        }
                        if(fragFinished != null) {
                            fragFinished.fragmentIsGone();
                        }
                        break;
                    case 2:
                        if(fragFinished == null) {
                            fragFinished = (FinishedMatchesFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragFinished.fragmentIsVisible();
                        if(fragOngoing != null) {
                            fragOngoing.fragmentIsGone();
                        }
                        if(fragUpcoming != null) {
                            fragUpcoming.fragmentIsGone();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The value is the ViewPager scroll state: 0 idle, 1 dragging, 2 settling.
                Log.e("Position", Integer.toString(state));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // get() returns the first stored UserInfoModel row, or null when there is none, in which
        // case the previous userInfo is kept.
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo != null) {
            GlobalApplication.userInfo = _userInfo;
        }

        // Set by a page whose fetch was cut off by a pause: coming back closes the screen.
        if(onActivityPaused){
            finish();
        }
    }

    private void setUpView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        // Uses the support fragment manager, because the adapter is the support library's
        // FragmentStatePagerAdapter.
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // With 3 pages, a limit of 2 keeps every fragment alive, so the references cached in
        // onPageSelected stay attached.
        mPager.setOffscreenPageLimit(2);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The strip builds its tabs from the pager's adapter and titles, so this must come after
        // setAdapter.
        tabsStrip.setViewPager(mPager);
        // This runs before onCreate sets the page listener, so the first page gets no
        // fragmentIsVisible call from onPageSelected until a tab is selected.
        mPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_match_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An open match opens for prediction, a match whose prediction is closed opens its on-stake
     * view.
     */
    @Override
    public void onMatchClicked(MatchDetailsDto matchDTO) {
        // Every tap opens MatchPredictionActivity. The prediction flag goes under the "IsOnGoing"
        // key, which is what that activity reads to choose between its prediction and on-stake
        // fragments.
        Intent _intent = new Intent(this, MatchPredictionActivity.class);
        _intent.putExtra("matchId", matchDTO.MatchId);
        _intent.putExtra("IsOnGoing", matchDTO.IsPredictionOpen);
        startActivity(_intent);
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private String[] tabTitles = new String[]{"Ongoing", "Upcoming", "Finished"};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The plain Fragment is only returned for a position outside 0 to 2, which getCount
            // never produces.
            Fragment f = new Fragment();
            switch (position) {
                case 0:
                    f = new OngoingMatchesFragment();
                    break;
                case 1:
                    f = new UpcomingMatchesFragment();
                    break;
                case 2:
                    f = new FinishedMatchesFragment();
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
            // The position comes from the strip, in the range 0 to NUM_PAGES - 1.
            return tabTitles[position];
        }
    }
}
