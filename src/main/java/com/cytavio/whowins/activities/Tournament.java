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
import com.cytavio.whowins.fragments.tournamentfragments.MyTournamentsFragment;
import com.cytavio.whowins.fragments.tournamentfragments.RunningTournamentsCricketFragment;
import com.cytavio.whowins.fragments.tournamentfragments.RunningTournamentsFootballFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * The root screen: the user's tournaments and the running cricket and football tournaments in
 * three tabs. The options menu opens the profile, FAQ and terms pages of Settings.
 */
public class Tournament extends FragmentActivity {

    private static final int NUM_PAGES = 3;

    /**
     * Public because MyTournamentsFragment moves it to the cricket page when the user has no
     * tournament yet.
     */
    public ViewPager mPager;

    /**
     * True until MyTournamentsFragment has made that first move, so it happens once per screen.
     */
    public boolean initiateActivity = true;

    private PagerAdapter mPagerAdapter;
    private PagerSlidingTabStrip tabsStrip;

    private MyTournamentsFragment fragMyTournaments = null;
    private RunningTournamentsCricketFragment fragCricket = null;
    private RunningTournamentsFootballFragment fragFootball = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament);

        setUpView();

        // Set on the tab strip, which passes the pager's page events on to this listener.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("Position", Integer.toString(state));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tells the selected page it is visible and the others they are gone. For a page
                // the pager already holds, instantiateItem returns that fragment.
                switch (position) {
                    case 0:
                        if(fragMyTournaments == null) {
                            fragMyTournaments = (MyTournamentsFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragMyTournaments.fragmentIsVisible();
                        if(fragCricket != null) {
                            fragCricket.fragmentIsGone();
                        }
                        if(fragFootball != null) {
                            fragFootball.fragmentIsGone();
                        }
                        break;

                    case 1:
                        if(fragCricket == null) {
                            fragCricket = (RunningTournamentsCricketFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragCricket.fragmentIsVisible();
                        if(fragMyTournaments != null) {
                            fragMyTournaments.fragmentIsGone();
                        }
                        if(fragFootball != null) {
                            fragFootball.fragmentIsGone();
                        }
                        break;

                    case 2:
                        if(fragFootball == null) {
                            fragFootball = (RunningTournamentsFootballFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragFootball.fragmentIsVisible();
                        if(fragMyTournaments != null) {
                            fragMyTournaments.fragmentIsGone();
                        }
                        if(fragCricket != null) {
                            fragCricket.fragmentIsGone();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored user, so a sign-in or a tournament chosen elsewhere is seen here. If
        // no row exists, the previous value is kept.
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo != null) {
            GlobalApplication.userInfo = _userInfo;
        }
    }

    private void setUpView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // With 3 pages, a limit of 2 keeps every fragment alive, so the references cached in
        // onPageSelected stay attached.
        mPager.setOffscreenPageLimit(2);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tournament, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each item opens Settings on the page named by the "Fragment" extra.
        String _fragment = null;
        if (id == R.id.action_profile) {
            _fragment = "Profile";
        } else if (id == R.id.action_faq) {
            _fragment = "FAQ";
        } else if (id == R.id.action_terms) {
            _fragment = "TandC";
        }

        if (_fragment != null) {
            Intent _i = new Intent(this, Settings.class);
            _i.putExtra("Fragment", _fragment);
            startActivity(_i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Provides my tournaments, cricket and football tournaments, in sequence.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Order must match the getItem positions and the onPageSelected cases.
         */
        private String[] tabTitles = {"My Tournaments", "Cricket", "Football"};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new Fragment();
            switch (position) {
                case 0:
                    f = new MyTournamentsFragment();
                    break;
                case 1:
                    f = new RunningTournamentsCricketFragment();
                    break;
                case 2:
                    f = new RunningTournamentsFootballFragment();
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
