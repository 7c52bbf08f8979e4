/*
 * Hosts a three-tab pager (quiz, answered, history) under a tab strip and a banner ad, and opens
 * QuizAnswer when a quiz is tapped in the first two tabs. onCreate builds the views through
 * setUpView, then installs a page listener that fetches the fragment for the selected page from
 * the adapter and tells it it is visible; when another tab is chosen, the quiz fragment is told it
 * is gone. onResume reloads the shared user record from the local database and closes the activity
 * if onActivityPaused is set. Opening a new quiz finishes this screen, while opening an answered
 * quiz keeps it on the back stack.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.quizfragments.AnsweredQuizFragment;
import com.cytavio.whowins.fragments.quizfragments.QuizFragment;
import com.cytavio.whowins.fragments.quizfragments.QuizHistoryFragment;
import com.cytavio.whowins.helper.DepthPageTransformer;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

public class QuizDetails extends FragmentActivity implements QuizFragment.OnQuizFragmentInteractionListener, AnsweredQuizFragment.OnAnsweredQuizFragmentInteractionListener {

    /**
     * Number of tabs; getItem's cases and the tabTitles array both assume exactly three positions,
     * since getPageTitle indexes the array directly.
     */
    private static final int NUM_PAGES = 3;
    private PagerSlidingTabStrip tabsStrip;
    private AdView llAdView;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Cached fragment references, filled on first need through instantiateItem, which returns the
     * fragment already held for that position when the state adapter has one.
     */
    private QuizFragment fragQuiz = null;
    private AnsweredQuizFragment fragQuizAnswer = null;
    private QuizHistoryFragment fragQuizHistory = null;
    /**
     * Only read in this class: when true, onResume closes the activity as soon as it comes back to
     * the foreground.
     */
    public boolean onActivityPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_details);
        setUpView();
        mPager.setPageTransformer(true, new DepthPageTransformer());
        // The listener goes on the tab strip rather than the pager because the strip takes over
        // the pager's listener in setViewPager and forwards page events to this one.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Cases 1 and 2 call fragmentIsGone on fragQuiz without a null check, which relies
                // on setUpView having already filled it.
                switch (position) {
                    case 0:
                        if(fragQuiz == null)
                        {
                            fragQuiz = (QuizFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragQuiz.fragmentIsVisible();
                        break;
                    case 1:
                        if(fragQuizAnswer==null)
                        {
                            fragQuizAnswer = (AnsweredQuizFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragQuizAnswer.fragmentIsVisible();
                        fragQuiz.fragmentIsGone();
                        break;
                    case 2:
                        if(fragQuizHistory==null)
                        {
                            fragQuizHistory = (QuizHistoryFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        fragQuizHistory.fragmentIsVisible();
                        fragQuiz.fragmentIsGone();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Logs each scroll state change (idle, dragging or settling) at error level under
                // the tag "Position".
                Log.e("Position", Integer.toString(state));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the stored UserInfoModel through Cupboard; get() yields the first row or null, and
        // null leaves the existing GlobalApplication.userInfo untouched.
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
        // In test mode the request names a fixed test device, so that device receives test ads;
        // otherwise a plain request is sent.
        llAdView = (AdView)findViewById(R.id.llAdView);
        AdRequest adRequest = null;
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
        // A limit of 2 with three pages keeps every page alive, so the cached fragment references
        // stay attached while the user moves between tabs.
        mPager.setOffscreenPageLimit(2);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The strip reads the page count and titles from the pager's adapter, so the adapter has
        // to be set before this call.
        tabsStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);

        // Fetched up front because the other tab cases call fragmentIsGone on fragQuiz. A recreated
        // activity already holds the restored QuizFragment, which the pager shows once it restores
        // its state, so that one is taken rather than a new one made.
        if(getSupportFragmentManager().getFragments() != null)
            for(Fragment f : getSupportFragmentManager().getFragments())
                if(f instanceof QuizFragment) fragQuiz = (QuizFragment) f;
        // No restored QuizFragment was found, so position 0 is built through the adapter to give
        // the page listener a fragment to call.
        if(fragQuiz == null)
        {
            fragQuiz = (QuizFragment) mPagerAdapter.instantiateItem(mPager, 0);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quiz_details, menu);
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

    @Override
    public void newQuizClicked(long quizId, int quizTypeId, long quizEndTime, long quizStartTime) {
        Intent _intent = new Intent(this, QuizAnswer.class);
        _intent.putExtra("QuizId", quizId);
        _intent.putExtra("QuizTypeId", quizTypeId);
        _intent.putExtra("EndDateTime",quizEndTime);
        startActivity(_intent);
        finish();
    }

    @Override
    public void answeredQuizClicked(long quizId, int quizTypeId) {
        finishedQuizClicked(quizId, quizTypeId);
    }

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

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Tab labels indexed by page position, in the same order as the fragments in getItem.
         */
        private String[] tabTitles = new String[]{"Quiz","Answered","History"};
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // The plain Fragment is returned only for a position outside 0 to 2, which getCount
            // keeps the pager from asking for.
            Fragment f = new Fragment();
            switch (position)
            {
                case 0:
                    f = new QuizFragment();

                    break;
                case 1:
                    f = new AnsweredQuizFragment();
                    break;
                case 2:
                    f = new QuizHistoryFragment();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }
    }
}
