/*
 * Shows another user's public profile: avatar, name, follow state and five tabbed lists, with an
 * ad banner. Each onResume starts FetchUserProfile, which downloads the profile on a background
 * thread into the shared userProfile field. Back on the UI thread it builds a fresh pager adapter
 * and fills the header. FollowUser and UnFollowUser send the follow change, then set the button
 * image, the button tag and userProfile.IsHistoryShow together; these three must stay in step
 * because the click handlers read them. Each task shows the shared loader before it starts and
 * dismisses it when it finishes or is cancelled.
 */
package com.cytavio.whowins.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.UserProfileDto;
import com.cytavio.whowins.fragments.profilefragments.FollowersFragment;
import com.cytavio.whowins.fragments.profilefragments.FollowingFragment;
import com.cytavio.whowins.fragments.profilefragments.GiftsFragment;
import com.cytavio.whowins.fragments.profilefragments.PrizesFragment;
import com.cytavio.whowins.fragments.profilefragments.UserHallOfFameFragment;
import com.cytavio.whowins.helper.DepthPageTransformer;
import com.cytavio.whowins.helper.EnglishNumberToWords;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.lang.reflect.Field;

import nl.qbusict.cupboard.CupboardFactory;

public class UserProfile extends FragmentActivity
{
	private AdView llAdView;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Number of tabs; it must match the tabTitles array and the cases in getItem.
	 */
	private static final int NUM_PAGES = 5;
	private PagerSlidingTabStrip tabsStrip;
	/**
	 * Starts as an empty DTO so the click handlers have an object to read before the first fetch.
	 * Each fetch replaces it with the downloaded object.
	 */
	private UserProfileDto userProfile = new UserProfileDto();
	/**
	 * These fragment references are filled lazily, the first time each tab is selected.
	 */
	private UserHallOfFameFragment userHallOfFameFragment;
	private PrizesFragment prizesFragment;
	private GiftsFragment giftsFragment;
	private FollowersFragment followersFragment;
	private FollowingFragment followingFragment;
	private TextView txtUserName;
	private ImageView imgProfilePic;
	private ImageButton imgbtnFollowUnfollow;
	private ImageView imgTournamentJourney;

	private FetchUserProfile fetchUserProfileTask;
	private FollowUser followUserTask;
	private UnFollowUser unFollowUserTask;
	/**
	 * The profile user id.
	 */
	private long profileUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);

		// Defaults to 0 when the extra is missing.
		profileUserId = getIntent().getLongExtra("profileUserId", 0);

		InstantiateViewControls();

		mPager.setPageTransformer(true, new DepthPageTransformer());

		// The listener is set on the tab strip, which passes page events on once setViewPager has
		// linked it to the pager.
		tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				switch (position)
				{
					case 0:
						// instantiateItem returns the fragment the adapter already holds for that
						// position, or creates it. Each reference is therefore fetched only the
						// first time its tab is chosen.
						if (userHallOfFameFragment == null)
							userHallOfFameFragment = (UserHallOfFameFragment) mPagerAdapter.instantiateItem(mPager, position);

						break;
					case 1:
						if (prizesFragment == null)
							prizesFragment = (PrizesFragment) mPagerAdapter.instantiateItem(mPager, position);

						break;
					case 2:
						if (giftsFragment == null)
							giftsFragment = (GiftsFragment) mPagerAdapter.instantiateItem(mPager, position);

						break;
					case 3:
						if (followersFragment == null)
							followersFragment = (FollowersFragment) mPagerAdapter.instantiateItem(mPager, position);

						break;
					case 4:
						if (followingFragment == null)
							followingFragment = (FollowingFragment) mPagerAdapter.instantiateItem(mPager, position);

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
			}
		});
	}

	@Override
	protected void onStop()
	{
		// Running tasks are cancelled because their onPostExecute touches this activity's views
		// and loader. After cancel(true), AsyncTask calls onCancelled instead of onPostExecute,
		// which only dismisses the loader.
		if (fetchUserProfileTask != null && fetchUserProfileTask.getStatus() != AsyncTask.Status.FINISHED)
			fetchUserProfileTask.cancel(true);

		if (followUserTask != null && followUserTask.getStatus() != AsyncTask.Status.FINISHED)
			followUserTask.cancel(true);

		if (unFollowUserTask != null && unFollowUserTask.getStatus() != AsyncTask.Status.FINISHED)
			unFollowUserTask.cancel(true);

		super.onStop();
	}

	/**
	 * Binds the views, starts the ad load and wires the follow button and the tournament journey
	 * image. The pager adapter is only created later, once the profile has been fetched.
	 */
	public void InstantiateViewControls()
	{
		mPager = (ViewPager) findViewById(R.id.pager);
		tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		llAdView = (AdView) findViewById(R.id.llAdView);
		AdRequest adRequest;

		if (GlobalApplication.testMode)
		{
			adRequest = new AdRequest.Builder().addTestDevice("CE20A2672EFCB0FAEA39672D02AD2220").build();
		}
		else
		{
			adRequest = new AdRequest.Builder().build();
		}

		llAdView.loadAd(adRequest);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
		imgbtnFollowUnfollow = (ImageButton) findViewById(R.id.imgbtnFollowUnfollow);
		imgTournamentJourney = (ImageView) findViewById(R.id.imgTournamentJourney);

		imgbtnFollowUnfollow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is 1 when the viewer does not follow this user and 0 when they do, as
				// set by the tasks' onPostExecute. Passing "false" tells FollowUser not to open
				// the journey afterwards.
				if (Integer.parseInt(imgbtnFollowUnfollow.getTag().toString()) == 1)
				{
					followUserTask = new FollowUser();
					followUserTask.execute("false");
				}
				else
				{
					unFollowUserTask = new UnFollowUser();
					unFollowUserTask.execute();
				}
			}
		});

		imgTournamentJourney.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// IsHistoryShow also serves as the follow state. The journey opens only for
				// followers; anyone else gets a dialog offering to follow first.
				if (userProfile.IsHistoryShow)
				{
					// The tournament list is sent to the detail activity as a JSON string extra on
					// the intent.
					String _userTournaments = new Gson().toJson(userProfile.UserTournaments);
	
					Intent _intent = new Intent(UserProfile.this, UserProfileDetail.class);
					_intent.putExtra("TournamentJourney", true);
					_intent.putExtra("ProfileUserId", profileUserId);
					_intent.putExtra("UserTournaments", _userTournaments);

					startActivity(_intent);
				}
				else
				{
					new AlertDialog.Builder(UserProfile.this)
							.setTitle("Alert")
							.setMessage("Wanna view my Tournament Journey, just Follow me")
							.setPositiveButton("Follow", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									followUserTask = new FollowUser();
									// Passing "true" makes FollowUser open the journey once the
									// follow call completes.
									followUserTask.execute("true");
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).setIcon(R.drawable.applogo).show();
				}
			}
		});

		mPager.setCurrentItem(0);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// An empty table gives null, and the global user already held is kept.
		UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();

		if (_userInfo != null)
		{
			GlobalApplication.userInfo = _userInfo;
		}

		// A new task starts on every resume, so the profile and follow state are refreshed after
		// returning from another screen.
		fetchUserProfileTask = new FetchUserProfile();
		fetchUserProfileTask.execute();
	}

	/**
	 * Looks up a drawable id by resource name, using reflection on the static fields of
	 * R.drawable. Returns -1 if no field has that name or it cannot be read.
	 */
	public static int getResId(String resName)
	{
		Class<R.drawable> res = R.drawable.class;
		Field field;

		int resId;

		try
		{
			field = res.getField(resName);
			resId = field.getInt(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resId = -1;
		}
		return resId;
	}

	private class FetchUserProfile extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			// Runs off the UI thread. The result is stored in the field rather than returned, and
			// onPostExecute reads it from there.
			userProfile = new JSONHttpClient().GetPublicProfileData(profileUserId);
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			GlobalApplication.showLoader(UserProfile.this, "Fetching User Profile...");
		}

		@Override
		protected void onCancelled()
		{
			GlobalApplication.dismissLoader();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// A false flag is taken to mean this request failed to connect.
			if (GlobalApplication.hasInternet)
			{
				// A new adapter is built on each fetch, so the tabs are created with the current
				// user id and tournament list.
				mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), userProfile.UserId);
				mPager.setAdapter(mPagerAdapter);
				// Keeps two pages on each side of the current one attached.
				mPager.setOffscreenPageLimit(2);
				tabsStrip.setViewPager(mPager);

				// Hides the follow button when the viewer is looking at their own profile.
				if (GlobalApplication.userInfo.userId == profileUserId)
				{
					imgbtnFollowUnfollow.setVisibility(View.GONE);
				}
				else
				{
					imgbtnFollowUnfollow.setVisibility(View.VISIBLE);
				}

				// An AvatarId of 0 or less keeps the layout's default picture. Otherwise the
				// resource name is "avatar_" followed by the word form that
				// EnglishNumberToWords.convert gives for the id.
				if (userProfile.AvatarId > 0)
				{
					imgProfilePic.setImageResource(UserProfile.getResId("avatar_" + EnglishNumberToWords.convert(userProfile.AvatarId)));
				}

				txtUserName.setText(userProfile.UserName);

				// When already following, shows the unfollow image with tag 0; otherwise shows the
				// follow image with tag 1.
				if (userProfile.IsHistoryShow)
				{
					imgbtnFollowUnfollow.setBackgroundResource(R.drawable.unfollow);
					imgbtnFollowUnfollow.setTag(0);
				}
				else
				{
					imgbtnFollowUnfollow.setBackgroundResource(R.drawable.follow);
					imgbtnFollowUnfollow.setTag(1);
				}

				GlobalApplication.dismissLoader();
			}
			else
			{
				// The flag is set back to true before the alert, so the next request starts out
				// assuming a connection.
				GlobalApplication.hasInternet = true;
				GlobalApplication.dismissLoader();

				Dialog _dialog = new Dialog(UserProfile.this, android.R.style.Theme_Dialog);
				_dialog.setContentView(R.layout.dialog_no_internet_alert);
				_dialog.setTitle("Connectivity Alert");
				// Not cancelable, so the back key and outside taps do not close the alert.
				_dialog.setCancelable(false);
				GlobalApplication.showInternetAlert(UserProfile.this, _dialog);
			}
		}
	}

	/**
	 * Handles the follow http call.
	 * 
	 */
	private class FollowUser extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			new JSONHttpClient().FollowUser(profileUserId);
			// Passes the caller's "true" or "false" on to onPostExecute as its result.
			return params[0];
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			GlobalApplication.showLoader(UserProfile.this, "Please Wait...");
		}

		@Override
		protected void onCancelled()
		{
			GlobalApplication.dismissLoader();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (GlobalApplication.hasInternet)
			{
				imgbtnFollowUnfollow.setBackgroundResource(R.drawable.unfollow);
				imgbtnFollowUnfollow.setTag(0);

				// Following unlocks the journey, so the cached profile is updated to match without
				// fetching it again.
				userProfile.IsHistoryShow = true;

				GlobalApplication.dismissLoader();

				// Only the dialog path passes "true"; the button path just updates the button.
				if ("true".equals(result))
				{
					String _userTournaments = new Gson().toJson(userProfile.UserTournaments);

					Intent _intent = new Intent(UserProfile.this, UserProfileDetail.class);
					_intent.putExtra("TournamentJourney", true);
					_intent.putExtra("ProfileUserId", profileUserId);
					_intent.putExtra("UserTournaments", _userTournaments);

					startActivity(_intent);
				}
			}
			else
			{
				GlobalApplication.hasInternet = true;
				GlobalApplication.dismissLoader();

				Dialog _dialog = new Dialog(UserProfile.this, android.R.style.Theme_Dialog);
				_dialog.setContentView(R.layout.dialog_no_internet_alert);
				_dialog.setTitle("Connectivity Alert");
				_dialog.setCancelable(false);
				GlobalApplication.showInternetAlert(UserProfile.this, _dialog);
			}
		}
	}

	/**
	 * Handles the unfollow http call.
	 * 
	 */
	private class UnFollowUser extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			new JSONHttpClient().UnFollowUser(profileUserId);
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			GlobalApplication.showLoader(UserProfile.this, "Please Wait...");
		}

		@Override
		protected void onCancelled()
		{
			GlobalApplication.dismissLoader();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (GlobalApplication.hasInternet)
			{
				imgbtnFollowUnfollow.setBackgroundResource(R.drawable.follow);
				imgbtnFollowUnfollow.setTag(1);

				// Unfollowing hides the journey again, so the next tap on the journey image shows
				// the follow dialog.
				userProfile.IsHistoryShow = false;

				GlobalApplication.dismissLoader();
			}
			else
			{
				GlobalApplication.hasInternet = true;
				GlobalApplication.dismissLoader();

				Dialog _dialog = new Dialog(UserProfile.this, android.R.style.Theme_Dialog);
				_dialog.setContentView(R.layout.dialog_no_internet_alert);
				_dialog.setTitle("Connectivity Alert");
				_dialog.setCancelable(false);
				GlobalApplication.showInternetAlert(UserProfile.this, _dialog);
			}
		}
	}

	private class ViewPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Titles shown by the tab strip through getPageTitle, indexed by position.
		 */
		private String tabTitles[] = new String[] { "Hall Of Fame", "Prizes", "Gifts", "Followers", "Following" };
		private int userId;

		/**
		 * userId is the profile's id as returned by the server, and it is passed to every tab
		 * fragment.
		 */
		public ViewPagerAdapter(FragmentManager fm, int userId)
		{
			super(fm);
			this.userId = userId;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions outside 0 to 4 match no case and return this empty placeholder fragment.
			Fragment f = new Fragment();

			switch (position)
			{
				case 0:
					// The hall of fame tab receives the tournament list as JSON, taken from
					// userProfile when the page is created.
					String _userTournaments = new Gson().toJson(userProfile.UserTournaments);
					f = UserHallOfFameFragment.newInstance(_userTournaments, userId);
					break;
				case 1:
					f = PrizesFragment.newInstance(userId);
					break;
				case 2:
					f = GiftsFragment.newInstance(userId);
					break;
				case 3:
					f = FollowersFragment.newInstance(userId);
					break;
				case 4:
					f = FollowingFragment.newInstance(userId);
					break;
			}
			return f;
		}

		@Override
		public int getCount()
		{
			return NUM_PAGES;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Valid for positions 0 to 4, the range that getCount allows.
			return tabTitles[position];
		}
	}
}
