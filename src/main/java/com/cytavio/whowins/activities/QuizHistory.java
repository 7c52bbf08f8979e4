/*
 * Shows a match's quizzes in two tabs, attempted and missed, under a tab strip and a banner ad.
 * The MatchId, MatchName and MatchDate intent extras are stored in fields that the adapter passes
 * to each fragment's newInstance when it builds a page. A tap in either tab opens QuizAnswer in
 * finished mode and leaves this screen on the back stack. onResume reloads the shared user record
 * and closes the activity if onActivityPaused is set.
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
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.quizfragments.AttemptedQuizFragment;
import com.cytavio.whowins.fragments.quizfragments.MissedQuizFragment;
import com.cytavio.whowins.helper.DepthPageTransformer;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

public class QuizHistory extends FragmentActivity implements AttemptedQuizFragment.OnAttemptedQuizFragmentInteractionListener, MissedQuizFragment.OnMissedQuizFragmentInteractionListener {
    private static final int NUM_PAGES = 2;
    private PagerSlidingTabStrip tabsStrip;
    private AdView llAdView;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * getItem reads these fields only when the pager builds its pages on layout, after onCreate
     * returns, so filling them after setUpView still reaches the fragments.
     */
    private int matchId;
    private String matchName;
    private String matchDate;
    /**
     * Only read in this class: when true, onResume finishes the activity on return.
     */
    public boolean onActivityPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_history);
        setUpView();
        mPager.setPageTransformer(true, new DepthPageTransformer());

        // A missing MatchId becomes 0, and missing name or date extras become null, which are then
        // passed to the fragments.
        matchId = getIntent().getIntExtra("MatchId",0);
        matchName = getIntent().getStringExtra("MatchName");
        matchDate = getIntent().getStringExtra("MatchDate");

        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored user; a null result keeps the previous GlobalApplication.userInfo.
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo!=null) {
            GlobalApplication.userInfo = _userInfo;
        }

        if(onActivityPaused){
            finish();
        }
    }

    private void setUpView()
    {
        llAdView = (AdView)findViewById(R.id.llAdView);
        AdRequest adRequest = null;
        // Test mode registers a fixed test device so it gets test ads; otherwise a plain request
        // is used.
        if(GlobalApplication.testMode)
        {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("CE20A2672EFCB0FAEA39672D02AD2220")
                    .build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }
        llAdView.loadAd(adRequest);

        mPager = (ViewPager)findViewById(R.id.pager);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // NUM_PAGES-1 is 1, which keeps both pages in memory while the user switches tabs.
        mPager.setOffscreenPageLimit(NUM_PAGES-1);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);
    }

    @Override
    public void attemptedQuizClicked(long quizId, int quizTypeId) {
        // Attempted and missed quizzes both open the same finished-quiz view.
        finishedQuizClicked(quizId,quizTypeId);
    }

    @Override
    public void missedQuizClicked(long quizId, int quizTypeId) {
        finishedQuizClicked(quizId,quizTypeId);
    }

    /**
     * Sets IsQuizFinished to true and does not finish this activity, so Back from QuizAnswer
     * returns to these tabs.
     */
    private void finishedQuizClicked(long quizId, int quizTypeId)
    {
        Intent _intent = new Intent(this, QuizAnswer.class);
        _intent.putExtra("QuizId", quizId);
        _intent.putExtra("QuizTypeId", quizTypeId);
        _intent.putExtra("IsQuizFinished", true);
        startActivity(_intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quiz_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The first title, "Answered", labels the AttemptedQuizFragment page, and "Missed" labels
         * MissedQuizFragment.
         */
        private String[] tabTitles = new String[]{"Answered","Missed"};
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The plain Fragment would only be returned for a position other than 0 or 1, which
            // getCount rules out.
            Fragment f = new Fragment();
            switch (position)
            {
                case 0:
                    f = AttemptedQuizFragment.newInstance(matchId,matchName,matchDate);
                    break;
                case 1:
                    f = MissedQuizFragment.newInstance(matchId,matchName,matchDate);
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
