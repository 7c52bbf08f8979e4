/*
 * Runs the tournament dashboard screen. onCreate reads the tournament extras from the launching
 * intent, loads a banner ad and wires each tile to the screen it opens. It also adds a round
 * toggle that slides the tourney stats panel up from below the screen. Every onResume reloads the
 * stored user row and starts FetchUserRelatedData, which pulls the dashboard from the server,
 * saves the join state to the local database and fills the points, quiz count and guest or refresh
 * panels. JoinTournament and RefreshUserPoints start that same fetch when they succeed, and onStop
 * cancels any of the four background tasks still running.
 */
package com.cytavio.whowins.activities;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.UserDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

public class Home extends Activity {

	private FrameLayout flMain, llQuiz;
	private LinearLayout llMatches, llLeaderBoard, llChallenges, llInvites, llHallOfFame,
			llChat, llSetting,  llPointsTable, llTourneyStats, llTeams, llMatchResults,
			llRefresh, llPoints, rlGuest;
	private ImageView ivGift, ivMatch, ivPrizes;
	private TextView tvAvailablePoints, tvBlockedPoints, tvQuizCount, tvUserName,
			 tvPrizes;
	private Button btnLiveScore, btnJoin, btnRefresh;
	public Button btnTourneyStats;
	private boolean showLiveScore;
	private String giftUrl;
	/**
	 * Sport chosen by the launching intent, 0 when the extra is absent; it picks the match image
	 * and is passed on to live scores, teams and the points table.
	 */
	private int sportId;
	private AdView llAdView;
	private RelativeLayout rlLoadingPanel;
	/**
	 * Latest dashboard reply. FetchUserRelatedData replaces it in the background, its
	 * onPostExecute reads it, and UpdateNotification takes the notification id from it. It starts
	 * as an empty DTO so it is not null before the first fetch.
	 */
	private UserDetailsDto userInfo = new UserDetailsDto();
	/**
	 * The four task fields are kept so onStop can cancel whichever task has not finished.
	 */
	private JoinTournament joinTournamentTask;
	private FetchUserRelatedData fetchUserRelatedDataTask;
	private RefreshUserPoints refreshUserPointsTask;
	private UpdateNotification updateNotificationTask;
	/**
	 * Comes from the launching intent; when false, the points table tile is hidden.
	 */
	private boolean isPointSystem = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The EXIT extra opens Tournament and finishes this activity, but onCreate carries on
		// after finish(), so the layout below is still built.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			Intent i = new Intent(Home.this,Tournament.class);
			startActivity(i);
			finish();
		} 
		setContentView(R.layout.activity_home);

		showLiveScore = getIntent().getBooleanExtra("ShowLiveScore", false);
		isPointSystem=getIntent().getBooleanExtra("IsPointSystem", false);
		giftUrl = getIntent().getStringExtra("GiftUrl");
		sportId = getIntent().getIntExtra("SportId", 0);
		
		rlLoadingPanel = (RelativeLayout) findViewById(R.id.rlLoadingPanel);
		
		llAdView = (AdView) findViewById(R.id.llAdView);
		AdRequest adBannerRequest;
		// In test mode the banner request registers one fixed test device id; otherwise a plain
		// request is sent.
		if (GlobalApplication.testMode) {
			adBannerRequest = new AdRequest.Builder()
					.addTestDevice("CE20A2672EFCB0FAEA39672D02AD2220")
					.build();
		} else {
			adBannerRequest = new AdRequest.Builder()
					.build();
		}

		llAdView.loadAd(adBannerRequest);

		rlGuest = (LinearLayout) findViewById(R.id.rlGuest);
		ivPrizes = (ImageView) findViewById(R.id.ivGiftGuest);
		tvPrizes = (TextView) findViewById(R.id.tvPrizes);
		btnJoin = (Button) findViewById(R.id.btnLogin);
		ivMatch = (ImageView) findViewById(R.id.ivMatch);
		// Sport 1 shows the cricket match image and sport 2 the football one; any other id keeps
		// the image set by the layout.
		if (sportId == 1)
			ivMatch.setImageResource(R.drawable.match_cricket);
		else if (sportId == 2)
			ivMatch.setImageResource(R.drawable.match_football);
		// The guest prize image and label reuse the gift button's handler; ivGift is assigned
		// later in onCreate, before any click can arrive.
		ivPrizes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivGift.performClick();
			}
		});
		tvPrizes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivGift.performClick();
			}
		});
		btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A positive user id counts as logged in, so the join request runs here; otherwise
				// Login opens and is given the tournament id.
				if (GlobalApplication.userInfo.userId > 0) {
					joinTournamentTask = new JoinTournament();
					joinTournamentTask.execute();
				} else {
					Intent _intent = new Intent(Home.this, Login.class);
					_intent.putExtra("TournamentId",
							GlobalApplication.userInfo.tournamentId);
					startActivity(_intent);
				}
			}
		});

		btnLiveScore = (Button) findViewById(R.id.btnLiveScore);
		btnLiveScore.setVisibility(View.VISIBLE);
		btnLiveScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _i=new Intent(Home.this,LiveScores.class);
				_i.putExtra("SportId",sportId);
				startActivity(_i);
			}
		});
		llMatches = (LinearLayout) findViewById(R.id.btnMatches);
		llMatches.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent _i=new Intent(Home.this,MatchDetails.class);
				Home.this.startActivity(_i);
			}
		});

		llQuiz = (FrameLayout) findViewById(R.id.btnQuiz);
		llQuiz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent _i=new Intent(Home.this,QuizDetails.class);
				Home.this.startActivity(_i);
			}
		});

		llLeaderBoard = (LinearLayout) findViewById(R.id.btnLeaderBoard);
		llLeaderBoard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent _i=new Intent(Home.this,LeadingBoard.class);
				Home.this.startActivity(_i);
			}
		});

		llHallOfFame = (LinearLayout) findViewById(R.id.btnHallOfFame);
		llHallOfFame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent _i=new Intent(Home.this,HallOfFame.class);
				Home.this.startActivity(_i);
			}
		});
		llChallenges = (LinearLayout) findViewById(R.id.btnChallenges);
		llChallenges.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent _i=new Intent(Home.this,ChallengeDetails.class);
				Home.this.startActivity(_i);
			}
		});

		ImageView ivChat = (ImageView) findViewById(R.id.ivChat);
		ivChat.setImageResource(R.drawable.chat);
		llChat = (LinearLayout) findViewById(R.id.btnChat);
		llChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent _i=new Intent(Home.this,ChatDetails.class);
				Home.this.startActivity(_i);
			}
		});

		llInvites = (LinearLayout) findViewById(R.id.btnInvite);
		llInvites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Invites need a non-zero user id. Otherwise a dialog the user cannot cancel asks
				// them to log in: Yes dismisses it and opens Login, and No only dismisses it.
				if (GlobalApplication.userInfo.userId != 0) {
					Intent _i=new Intent(Home.this,InviteFriends.class);
					Home.this.startActivity(_i);
				} else {
					final Dialog _dialog = new Dialog(Home.this, android.R.style.Theme_Dialog);
					_dialog.setContentView(R.layout.dialog_yes_no_alert);
					_dialog.setTitle("Connectivity Alert");
					_dialog.setCancelable(false);
					((TextView)_dialog.findViewById(R.id.tvConnectivityAlert)).setText(getString(R.string.login_popup_invite));
					_dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							_dialog.dismiss();
							Intent _intent = new Intent(Home.this,Login.class);
							startActivity(_intent);
						}
					});
					_dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							_dialog.dismiss();
						}
					});
					_dialog.show();
				}

			}
		});
		llSetting = (LinearLayout) findViewById(R.id.btnSetting);
		llSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent _i = new Intent(Home.this, Settings.class);
				_i.putExtra("Fragment", "Settings");
				startActivity(_i);
			}
		});

		ivGift = (ImageView) findViewById(R.id.ivGift);
		ivGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty gift URL is treated as no prizes, so a toast is shown instead of
				// opening the prize fragment.
				if (giftUrl != null && !giftUrl.equals("")) {
					Intent _intent = new Intent(Home.this,HomeDetails.class);
					_intent.putExtra("Frag_To_Load", "PrizeFrag");
					_intent.putExtra("GiftUrl", giftUrl);
					startActivity(_intent);
				} else
					Toast.makeText(Home.this,
							"Gifts not declared for this tournament yet",
							Toast.LENGTH_LONG).show();
			}
		});

		flMain = (FrameLayout) findViewById(R.id.flMain);

		llTourneyStats = (LinearLayout) findViewById(R.id.llTourneyStats);

		// The screen size in pixels is stored globally; the toggle position below and the stats
		// panel's off-screen offset both depend on it.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		GlobalApplication.displayWidth = dm.widthPixels;
		GlobalApplication.displayHeight = dm.heightPixels;

		float _screenDensity = getResources().getDisplayMetrics().density;
		
		btnTourneyStats = new Button(this);
		btnTourneyStats.setBackgroundResource(R.drawable.tourney_stats_show);

		// Size and center the tourney stats toggle according to screen density
		FrameLayout.LayoutParams _params;
		// Worked example: density 1.5 on a 1080 px wide screen gives a 60 px square button with
		// left margin 540 - 30 = 510, which centres it. The top margin then places it at 67% of
		// the height, for example 1286 on a 1920 px tall screen.
		if (_screenDensity < 1) {
			_params = new FrameLayout.LayoutParams(30, 30);
			_params.leftMargin = (GlobalApplication.displayWidth / 2) - 15;
		} else if (_screenDensity > 1 && _screenDensity < 2) {
			_params = new FrameLayout.LayoutParams(60, 60);
			_params.leftMargin = (GlobalApplication.displayWidth / 2) - 30;
		} else {
			_params = new FrameLayout.LayoutParams(120, 120);
			_params.leftMargin = (GlobalApplication.displayWidth / 2) - 60;
		}
		_params.topMargin = (int) (GlobalApplication.displayHeight * 0.67);

		flMain.addView(btnTourneyStats, _params);

		btnTourneyStats.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An INVISIBLE panel is treated as closed. The click rotates the toggle clockwise,
				// makes the panel visible as the rotation starts and slides it back to
				// translationY 0 over 600 ms. Any other visibility closes the panel through
				// hideTourneyStatsBg.
				if (llTourneyStats.getVisibility() == View.INVISIBLE) {
					final Animation _rotateAboutCenterAnimation = AnimationUtils
							.loadAnimation(Home.this, R.anim.rotate_center_clockwise);
					btnTourneyStats.startAnimation(_rotateAboutCenterAnimation);
					_rotateAboutCenterAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									llTourneyStats
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
								}
							});

					// Keeps the button at its rotated end position instead of snapping back when
					// the animation ends.
					_rotateAboutCenterAnimation.setFillAfter(true);

					llTourneyStats.animate().setDuration(600)
							.translationY(0);
				} else {
					hideTourneyStatsBg();
				}

			}
		});

		// Parks the panel one full screen height below its place, so the first opening click
		// slides it up into view.
		llTourneyStats.animate().translationY(
				GlobalApplication.displayHeight);

		llRefresh = (LinearLayout) findViewById(R.id.llRefresh);
		llPoints = (LinearLayout) findViewById(R.id.llPoints);
		llTeams = (LinearLayout) findViewById(R.id.llTeams);
		llMatchResults = (LinearLayout) findViewById(R.id.llMatchResults);
		llPointsTable = (LinearLayout) findViewById(R.id.llPointsTable);
		tvAvailablePoints = (TextView) findViewById(R.id.tvAvailablePointsValue);
		tvBlockedPoints = (TextView) findViewById(R.id.tvBlockedPointsValue);
		tvQuizCount = (TextView) findViewById(R.id.tvQuizCount);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		llTeams.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent _intent=new Intent(Home.this,HomeDetails.class);
				_intent.putExtra("Frag_To_Load", "TeamsFrag");
				_intent.putExtra("SportId", sportId);
				startActivity(_intent);
			}
		});

		llMatchResults.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent _intent=new Intent(Home.this,HomeDetails.class);
				_intent.putExtra("Frag_To_Load", "MatchResultFrag");
				startActivity(_intent);
			}
		});
		// Only point-system tournaments get a clickable points table tile; it opens the points
		// table fragment with the sport id.
		if(isPointSystem){
			llPointsTable.setVisibility(View.VISIBLE);
			llPointsTable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent _intent=new Intent(Home.this,HomeDetails.class);
					_intent.putExtra("Frag_To_Load", "PointsTableFrag");
					_intent.putExtra("SportId", sportId);
					startActivity(_intent);
				}
			});
		}
		else{
			llPointsTable.setVisibility(View.GONE);
		}
		// Tapping either points value opens its breakdown fragment in HomeDetails.
		tvAvailablePoints.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent=new Intent(Home.this,HomeDetails.class);
				_intent.putExtra("Frag_To_Load", "AvailablePointsFrag");
				startActivity(_intent);
			}
		});

		tvBlockedPoints.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent=new Intent(Home.this,HomeDetails.class);
				_intent.putExtra("Frag_To_Load", "BlockedPointsFrag");
				startActivity(_intent);
			}
		});

		// The refresh button asks the server for new points, then reloads the dashboard.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshUserPointsTask = new RefreshUserPoints(Home.this);
				refreshUserPointsTask.execute();
			}
		});
	}
	
	@Override
	protected void onStop() {
		// An unfinished task is cancelled. For tasks that show a loader, the loader is dismissed
		// here too, because a cancelled AsyncTask calls onCancelled instead of onPostExecute,
		// where the dismissal normally happens. UpdateNotification shows no loader, so it is only
		// cancelled.
		if (joinTournamentTask != null
				&& !(joinTournamentTask.getStatus() == AsyncTask.Status.FINISHED)) {
			joinTournamentTask.cancel(true);
			GlobalApplication.dismissLoader();
		}
		if (fetchUserRelatedDataTask != null
				&& !(fetchUserRelatedDataTask.getStatus() == AsyncTask.Status.FINISHED)) {
			GlobalApplication.dismissLoader();
			fetchUserRelatedDataTask.cancel(true);
		}
		if (refreshUserPointsTask != null
				&& !(refreshUserPointsTask.getStatus() == AsyncTask.Status.FINISHED)) {
			GlobalApplication.dismissLoader();
			refreshUserPointsTask.cancel(true);
		}
		if (updateNotificationTask != null
				&& !(updateNotificationTask.getStatus() == AsyncTask.Status.FINISHED)) {
			updateNotificationTask.cancel(true);
		}
		super.onStop();
	}

	/**
	 * Rotates the toggle anticlockwise and slides the panel down by the screen height over 600 ms.
	 * When the rotation ends, it pops any fragment shown in llContainer and sets the panel
	 * INVISIBLE, so the next toggle click opens it again.
	 */
	private void hideTourneyStatsBg() {

		final Animation _rotateAboutCenterAnimation = AnimationUtils
				.loadAnimation(this, R.anim.rotate_center_anticlock);
		_rotateAboutCenterAnimation
				.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								if (getFragmentManager().findFragmentById(R.id.llContainer)!=null) {
									getFragmentManager().popBackStack();
								}
								llTourneyStats.setVisibility(View.INVISIBLE);
							}
						});
				btnTourneyStats.startAnimation(_rotateAboutCenterAnimation);
				_rotateAboutCenterAnimation.setFillAfter(true);
				llTourneyStats.animate()
				.setDuration(600)
				.translationY(GlobalApplication.displayHeight);
	}

	/**
	 * Before each fetch, the first stored UserInfoModel row replaces the global user, so the
	 * global user matches the database. With no stored row, the current global object is kept.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UserInfoModel _userInfo = cupboard().withDatabase(
				GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
		if (_userInfo != null) {
			GlobalApplication.userInfo = _userInfo;
		}
		fetchUserRelatedDataTask = new FetchUserRelatedData(this);
		fetchUserRelatedDataTask.execute();
	}

	/**
	 * Returns the registration_id saved in Login's private preferences file, or an empty string
	 * when none is saved; the dashboard request sends it to the server.
	 */
	private String getRegistrationId() {
		final SharedPreferences prefs = getSharedPreferences(Login.class.getSimpleName(), Context.MODE_PRIVATE);
		String _registrationId = prefs.getString("registration_id", "");
		if (_registrationId.isEmpty()) {
			_registrationId = "";
		}
		return _registrationId;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The settings item is reported as handled without doing anything; other items fall
		// through to the default handling.
		return id == R.id.action_settings || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// While the stats panel is up, Back first pops any fragment shown in llContainer, and with
		// none it closes the panel. Back leaves the activity only when the panel is not visible.
		if (llTourneyStats.getVisibility() == View.VISIBLE) {
			if (getFragmentManager().findFragmentById(R.id.llContainer)!=null) {
				getFragmentManager().popBackStack();
			} else {
				hideTourneyStatsBg();
			}
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Started from the OK button of the notification alert. It reports the current notification id
	 * to the server, shows no loader, and afterwards shows a connectivity alert only when the
	 * global flag reports no connection.
	 */
	private class UpdateNotification extends AsyncTask<String, String, String> {
	    Context context;

	    public UpdateNotification(Context ctx) {
	    	context=ctx;
	    }

	    @Override
	    protected String doInBackground(String... urls) {
	        new JSONHttpClient().UpdateNotification(userInfo.NotificationId);
	        return null;
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected void onPostExecute(String s) {
	        super.onPostExecute(s);
	        // The flag is reset to true before the alert, so the next request starts from a
	        // connected state.
	        if (!GlobalApplication.hasInternet) {
				GlobalApplication.hasInternet = true;
				final Dialog _dialog = new Dialog(Home.this, android.R.style.Theme_Dialog);
				_dialog.setContentView(R.layout.dialog_no_internet_alert);
				_dialog.setTitle("Connectivity Alert");
				_dialog.setCancelable(false);
				GlobalApplication.showInternetAlert(Home.this, _dialog);
			}
	    }
	}
	/**
	 * Runs on every onResume, after a successful join and after a refresh. It shows the global
	 * loader, fetches the dashboard in the background and then updates the stored user and the
	 * views on the UI thread.
	 */
	private class FetchUserRelatedData extends AsyncTask<String, String, String> {
		private Context context;
		public FetchUserRelatedData(Context ctx) {
			context = ctx;
		}

		@Override
		protected String doInBackground(String... urls) {
			// The device string has the form "version [model] [release]" and is sent along with
			// the registration id and the telephony device id.
			String _deviceIdentifier = GlobalApplication.AppVersion + " ["
					+ Build.MODEL + "] [" + Build.VERSION.RELEASE + "]";
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			userInfo = new JSONHttpClient().UserTournamentDashboard(
					_deviceIdentifier, getRegistrationId(),
					tm.getDeviceId());
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			GlobalApplication.showLoader(Home.this, "Loading...");
		}

		@Override
		protected void onPostExecute(String s) {
			// With no connection, only the stored tournament name is shown and the flag is reset.
			// The loader is dismissed in both branches.
			if (GlobalApplication.hasInternet) {
				if (userInfo != null) {
					// The stored row's _id is copied so that put() updates the existing user row
					// instead of inserting a second one. With no row stored, put() inserts one.
					UserInfoModel _storedUser = cupboard()
							.withDatabase(GlobalApplication.whoWinsDB)
							.query(UserInfoModel.class).get();
					if (_storedUser != null)
						GlobalApplication.userInfo._id = _storedUser._id;
					// The server's join state is saved to the database, so it is available the
					// next time the row is loaded in onResume.
					GlobalApplication.userInfo.isUserJoined = userInfo.IsJoined;

					cupboard().withDatabase(GlobalApplication.whoWinsDB).put(
							GlobalApplication.userInfo);

					// The button shows how many points a refresh restores; for example,
					// RefreshPoints 500 with AvailablePoints 120 reads "Refresh and get 380 points
					// ...".
					btnRefresh
							.setText("Refresh and get "
									+ String.valueOf(userInfo.RefreshPoints
											- userInfo.AvailablePoints)
									+ " points to continue your predictions");
					// A quiz count of zero leaves the badge blank instead of showing 0.
					if (userInfo.QuizCount == 0) {
						tvQuizCount.setText("");
					} else {
						tvQuizCount.setText(String.valueOf(userInfo.QuizCount));
					}
					tvBlockedPoints.setText(String
							.valueOf(userInfo.BlockedPoints));
					tvAvailablePoints.setText(String
							.valueOf(userInfo.AvailablePoints));
					tvUserName.setText(GlobalApplication.userInfo.tournamentName);

					// A joined user sees the points panel, unless available plus blocked points
					// fall below RefreshPoints: 100 + 200 < 500 swaps in the refresh panel, while
					// 300 + 200 = 500 keeps the points panel. A user who has not joined sees the
					// guest panel.
					if (userInfo.IsJoined) {
						rlGuest.setVisibility(View.GONE);
						llPoints.setVisibility(View.VISIBLE);
						if ((userInfo.AvailablePoints + userInfo.BlockedPoints) < userInfo.RefreshPoints) {
							llRefresh.setVisibility(View.VISIBLE);
							llPoints.setVisibility(View.GONE);
						} else {
							llRefresh.setVisibility(View.GONE);
							llPoints.setVisibility(View.VISIBLE);
						}
					} else {
						rlGuest.setVisibility(View.VISIBLE);
						llPoints.setVisibility(View.GONE);
					}
					// A non-empty notification text opens an alert; its OK button starts
					// UpdateNotification and then closes the alert.
					if (userInfo.NotificationText != null
							&& userInfo.NotificationText.length() > 0) {
						AlertDialog _alertDialog = new AlertDialog.Builder(context).create();

						// Setting Dialog Title
						_alertDialog.setTitle("Alert");

						// Setting Dialog Message
						_alertDialog.setMessage(userInfo.NotificationText);

						// Setting Icon to Dialog
						_alertDialog.setIcon(R.drawable.applogo);

						// Setting OK Button
						_alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								updateNotificationTask = new UpdateNotification(Home.this);
				        		updateNotificationTask.execute();
								dialog.dismiss();
							}
						});

						// Showing Alert Message
						_alertDialog.show();
					}
				}
			} else {
				GlobalApplication.hasInternet = true;
				tvUserName.setText(GlobalApplication.userInfo.tournamentName);
			}
			GlobalApplication.dismissLoader();
		}
	}
	
	/**
	 * Asks the server to refresh the user's points. With a connection it then starts
	 * FetchUserRelatedData so the new totals and panel choice are shown; without one it resets the
	 * flag and shows the connectivity alert.
	 */
	private class RefreshUserPoints extends AsyncTask<String, String, String> {
	    Context context;

	    public RefreshUserPoints(Context ctx) {
	    	context=ctx;
	    }

	    @Override
	    protected String doInBackground(String... urls) {
	        new JSONHttpClient().RefreshUserPoint();
	        return null;
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        GlobalApplication.showLoader(Home.this, "Refreshing...");
	    }

	    @Override
	    protected void onPostExecute(String s) {
	        super.onPostExecute(s);
	        if (GlobalApplication.hasInternet) {
	        	fetchUserRelatedDataTask = new FetchUserRelatedData(context);
				fetchUserRelatedDataTask.execute();
				GlobalApplication.dismissLoader();
	        }
	        else {
	        	GlobalApplication.hasInternet = true;
				final Dialog _dialog = new Dialog(Home.this, android.R.style.Theme_Dialog);
				_dialog.setContentView(R.layout.dialog_no_internet_alert);
				_dialog.setTitle("Connectivity Alert");
				_dialog.setCancelable(false);
				GlobalApplication.showInternetAlert(Home.this, _dialog);
	        }
	    }
	}

	/**
	 * points starts at -1, which stays in place if the join call never assigns it.
	 */
	private class JoinTournament extends AsyncTask<String, String, String> {
		int points = -1;

		@Override
		protected String doInBackground(String... urls) {
			points = new JSONHttpClient().JoinTourney();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			GlobalApplication.showLoader(Home.this, "Joining Tournament...");
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (GlobalApplication.hasInternet) {

				// Only a returned value above 1 counts as a successful join and triggers a fresh
				// dashboard fetch; any other value shows the retry toast.
				if (points > 1) {
					fetchUserRelatedDataTask = new FetchUserRelatedData(Home.this);
					fetchUserRelatedDataTask.execute();
				} else {
					Toast.makeText(Home.this,
							"There was some problem plz try again later",
							Toast.LENGTH_LONG).show();
				}
			} else {
				GlobalApplication.hasInternet = true;
				final Dialog _dialog = new Dialog(Home.this, android.R.style.Theme_Dialog);
				_dialog.setContentView(R.layout.dialog_no_internet_alert);
				_dialog.setTitle("Connectivity Alert");
				_dialog.setCancelable(false);
				GlobalApplication.showInternetAlert(Home.this, _dialog);
			}

			GlobalApplication.dismissLoader();
		}
	}
}
