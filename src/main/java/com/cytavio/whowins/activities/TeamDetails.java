/*
 * Shows a three-page swipeable screen of points table, match results and teams, with an ad banner
 * above it. onCreate first calls setUpView, which loads the ad, binds the tab indicator views,
 * installs the pager adapter and marks the first tab. Only then is the page listener attached,
 * because it uses the indicator fields that setUpView assigned. Each selected position 0 to 2
 * shows exactly one of the three indicator views. onResume reloads the stored user record from the
 * local database into the shared application state.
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
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.teamfragments.MatchResultFragment;
import com.cytavio.whowins.fragments.teamfragments.PointsTableFragment;
import com.cytavio.whowins.fragments.teamfragments.TeamFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

public class TeamDetails extends FragmentActivity
{
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	private TextView tvPointsTable, tvResults, tvTeams;
	private View vTabOne, vTabTwo, vTabThree;
	private AdView llAdView;

	/**
	 * Page count returned by the adapter; it must match the cases handled in both getItem and
	 * onPageSelected.
	 */
	private static final int NUM_PAGES = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_details);
		this.setUpView();

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position)
			{
				// Positions 0, 1 and 2 map to the first, second and third indicator; any other
				// position leaves the indicators unchanged.
				switch (position)
				{
					case 0:
						vTabOne.setVisibility(View.VISIBLE);
						vTabTwo.setVisibility(View.GONE);
						vTabThree.setVisibility(View.GONE);
						break;
					case 1:
						vTabOne.setVisibility(View.GONE);
						vTabTwo.setVisibility(View.VISIBLE);
						vTabThree.setVisibility(View.GONE);
						break;
					case 2:
						vTabOne.setVisibility(View.GONE);
						vTabTwo.setVisibility(View.GONE);
						vTabThree.setVisibility(View.VISIBLE);
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				Log.e("Position", Integer.toString(state));
			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Reads the first UserInfoModel row. When the table is empty the result is null, and the
		// user already held in the global state stays in place.
		UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();

		if (_userInfo != null)
		{
			GlobalApplication.userInfo = _userInfo;
		}
	}

	private void setUpView()
	{
		llAdView = (AdView) findViewById(R.id.llAdView);
		AdRequest adRequest;

		// In test mode the request also registers a test device, so ads load as test ads.
		if (GlobalApplication.testMode)
		{
			adRequest = new AdRequest.Builder().addTestDevice("CE20A2672EFCB0FAEA39672D02AD2220").build();
		}
		else
		{
			adRequest = new AdRequest.Builder().build();
		}

		llAdView.loadAd(adRequest);

		vTabOne = findViewById(R.id.v_tabOne);
		vTabTwo = findViewById(R.id.v_tabTwo);
		vTabThree = findViewById(R.id.v_tabThree);

		tvPointsTable = (TextView) findViewById(R.id.btnPointsTable);
		tvResults = (TextView) findViewById(R.id.btnResults);
		tvTeams = (TextView) findViewById(R.id.btnTeams);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		// The page listener is not attached yet during this call, so the first indicator is set by
		// hand to match page 0.
		mPager.setCurrentItem(0);
		vTabOne.setVisibility(View.VISIBLE);
		vTabTwo.setVisibility(View.GONE);
		vTabThree.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_team_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * FragmentStatePagerAdapter may destroy off-screen fragments and save their state, so getItem
	 * builds a new fragment each time it is asked.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter
	{
		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions outside 0 to 2 match no case and return this empty placeholder fragment.
			Fragment f = new Fragment();

			switch (position)
			{
				case 0:
					f = new PointsTableFragment();
					break;
				case 1:
					f = new MatchResultFragment();
					break;
				case 2:
					f = new TeamFragment();
					break;

			}
			return f;
		}

		@Override
		public int getCount()
		{
			return NUM_PAGES;
		}
	}
}
