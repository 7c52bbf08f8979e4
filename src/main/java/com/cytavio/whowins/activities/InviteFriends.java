/*
 * Shows two swipeable tabs, "Invite" and "Friends", in a ViewPager bound to a tab strip, above a
 * banner ad. setUpView must run before the page listener is attached, because it creates the
 * pager, strip and adapter that onCreate then uses. When a page is selected, the activity tells
 * that tab's fragment it is visible and the other fragment that it is gone. onResume reloads the
 * shared user record and closes the activity if onActivityPaused is set.
 */
package com.cytavio.whowins.activities;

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
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.InviteFriendsDto;
import com.cytavio.whowins.fragments.invitefragments.InviteFragment;
import com.cytavio.whowins.fragments.invitefragments.MyFriendsFragment;
import com.cytavio.whowins.helper.DepthPageTransformer;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

/* Activity to load the Invite and My Friends UI on a single page with page slider implementation */
public class InviteFriends extends FragmentActivity
                            implements MyFriendsFragment.OnMyFriendsFragmentInteractionListener,
                                       InviteFragment.OnInviteFragmentInteractionListener {

    /**
     * Returned by getCount. It must stay in step with tabTitles and with the cases in getItem and
     * onPageSelected, since the page position indexes all three.
     */
    private static final int NUM_PAGES = 2;

    private com.google.android.gms.ads.AdView llAdView;

    private ViewPager mPager;
    private PagerSlidingTabStrip tabsStrip;
    private PagerAdapter mPagerAdapter;

    /**
     * Hold the two page fragments, each filled on the first selection of its page. They let
     * onPageSelected call the visible and gone hooks directly afterwards.
     */
    private InviteFragment inviteFrag = null;
    private MyFriendsFragment myFriendsFrag = null;

    /**
     * Public holder for friend data; it starts as an empty object.
     */
    public InviteFriendsDto myFriends = new InviteFriendsDto();
    /**
     * When true, the next onResume finishes the activity instead of showing it again.
     */
    public boolean onActivityPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        setUpView();

        // The first argument true asks the pager to draw its pages in reverse order while
        // DepthPageTransformer animates them.
        mPager.setPageTransformer(true, new DepthPageTransformer());

        // The listener goes on the tab strip, not the pager, because setViewPager installs the
        // strip's own listener on the pager, and the strip forwards page events to the one set
        // here.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        if(inviteFrag == null) {
                            // instantiateItem returns the fragment the adapter already holds for
                            // this position or creates one. The cast therefore depends on position
                            // 0 always being an InviteFragment, and position 1 a MyFriendsFragment
                            // below.
                            inviteFrag = (InviteFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        inviteFrag.fragmentIsVisible();
                        if(myFriendsFrag != null)
                            myFriendsFrag.fragmentIsGone();
                        break;
                    case 1:
                        if(myFriendsFrag == null) {
                            myFriendsFrag = (MyFriendsFragment) mPagerAdapter.instantiateItem(mPager, position);
                        }
                        myFriendsFrag.fragmentIsVisible();
                        if(inviteFrag != null)
                            inviteFrag.fragmentIsGone();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Logs the scroll state (idle, dragging or settling) at error level under the tag
                // "Position".
                Log.e("Position", Integer.toString(state));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfoModel userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(userInfo != null) {
            GlobalApplication.userInfo = userInfo;
        }

        // Finishing here means the activity does not come back to the foreground once this flag
        // has been set.
        if(onActivityPaused) {
            finish();
        }
    }

    private void setUpView() {
        llAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.llAdView);

        AdRequest adRequest;
        if (GlobalApplication.testMode) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        llAdView.loadAd(adRequest);

        mPager = (ViewPager) findViewById(R.id.pager);
        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // The adapter must be on the pager before setViewPager, because the strip reads the
        // adapter's titles and rejects a pager that has no adapter.
        mPagerAdapter = new InviteFriends.ViewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        //bind the tabs part to the view pager
        tabsStrip.setViewPager(mPager);

        // Opens on the "Invite" tab.
        mPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invite_friends, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //------------------- Page Slider Implementation ---------------------------------------------
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private String[] tabTitles = {"Invite", "Friends"};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 fall through and get an empty plain Fragment. With
            // getCount at 2, the pager does not ask for them.
            Fragment fragment = new Fragment();
            switch (position) {
                case 0:
                    fragment = new InviteFragment();
                    break;
                case 1:
                    fragment = new MyFriendsFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 map to "Invite" and "Friends". An index past the two titles would
            // throw ArrayIndexOutOfBoundsException, and getCount keeps positions inside that
            // range.
            return tabTitles[position];
        }
    }


}
