/*
 * Shows the leaderboard and adds a user search and profile navigation, with a banner ad and an
 * interstitial ad shown on leaving. onCreate sets up both ads, reads the "notification" flag and
 * wires the search icon to a full-screen dialog whose button starts FetchSearchList. That task
 * fills searchedUsers, the list the dialog's adapter displays. Tapping a search result, or a
 * LoadUserProfile call from the hosted fragment, opens that user's profile, or asks a guest to log
 * in first. Back shows the interstitial when it is ready; after it closes, or when no ad is ready,
 * the screen finishes, first starting Tournament if it was opened from a notification.
 */
package com.cytavio.whowins.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavio.whowins.R;
import com.cytavio.whowins.adapters.UserListingAdapter;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.InviteFriendsDto;
import com.cytavio.whowins.fragments.leadingboardfragments.LeadingBoardFragment;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

import nl.qbusict.cupboard.CupboardFactory;

public class LeadingBoard extends FragmentActivity implements LeadingBoardFragment.OnLeadingBoardFragmentInteractionListener {

    public TextView tvLeaderBoard;

    private com.google.android.gms.ads.AdView llAdView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private ImageView ivSearch;
    private Dialog dialog;
    private EditText etSearchString;
    private Button btnSearch;
    private ListView lvSearchList;

    /**
     * Passed to startActivityForResult when the login screen is opened from either guest prompt.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Read from the "notification" extra, default false. It decides whether leaving the screen
     * starts Tournament before finishing.
     */
    private boolean isNotification = false;
    /**
     * Backing list for the search results. It outlives each dialog, so a reopened dialog shows the
     * last results until a new search replaces them.
     */
    private ArrayList<InviteFriendsDto.Friend> searchedUsers = new ArrayList<InviteFriendsDto.Friend>();

    private UserListingAdapter userListingAdapter;
    private FetchSearchList fetchSearchListTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leading_board);

        // The interstitial is created and requested only here. On back it is shown only if this
        // single load has finished, and it is not requested again after being closed.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdClosed()
            {

                // Runs after the user dismisses the interstitial shown in onBackPressed. Leaving
                // the screen therefore continues from here rather than from the back press itself.
                if (!isNotification)
                {
                    finish();
                }
                else
                {
                    Intent i = new Intent(LeadingBoard.this, Tournament.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        // Loading starts at once, so the ad has the whole visit to become ready before the first
        // back press.
        requestNewInterstitial();
        llAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.llAdView);
        com.google.android.gms.ads.AdRequest adRequest;
        if (GlobalApplication.testMode) {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        } else {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        }

        llAdView.loadAd(adRequest);

        tvLeaderBoard = (TextView) findViewById(R.id.tvLeaderBoard);

        // The search icon opens the user-search dialog; its click listener is wired below.
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        //set click listener on "Search" icon to load the search user dialog and implement the functionality
        isNotification = getIntent().getBooleanExtra("notification", false);

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh dialog, adapter and listeners and overwrites the fields
                // set by the previous tap. The no-title theme makes the dialog cover the whole
                // activity.
                dialog = new Dialog(LeadingBoard.this, android.R.style.Theme_Black_NoTitleBar);
                dialog.setContentView(R.layout.dialog_search_leader_board);
                dialog.setTitle("Search User");

                etSearchString = (EditText) dialog.findViewById(R.id.etSearchString);
                btnSearch = (Button) dialog.findViewById(R.id.btnSearch);
                lvSearchList = (ListView) dialog.findViewById(R.id.lvSearchList);

                btnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The query is trimmed before the length check, so input of "  ab " counts
                        // as 2 characters and only shows the toast.
                        if(etSearchString.getText().toString().trim().length() >= 3) {
                            fetchSearchListTask = new FetchSearchList();
                            fetchSearchListTask.execute();
                        } else {
                            Toast.makeText(LeadingBoard.this,
                                    "Enter at least 3 characters", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The adapter wraps searchedUsers itself. FetchSearchList updates the shown list
                // by changing that list and calling notifyDataSetChanged.
                userListingAdapter = new UserListingAdapter(LeadingBoard.this, searchedUsers,
                        UserListingAdapter.PageType.SEARCH);
                lvSearchList.setAdapter(userListingAdapter);

                lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        dialog.dismiss();
                        // A userId of 0 in the shared record marks a guest. Only a signed-in user
                        // can open another user's profile.
                        if(GlobalApplication.userInfo.userId != 0) {
                            //load the clicked user profile
                            Intent intent = new Intent(LeadingBoard.this, UserProfile.class);
                            // Looks up row i in the adapter and passes its UserId as the
                            // "profileUserId" extra.
                            long userId = ((InviteFriendsDto.Friend) userListingAdapter.getItem(i)).UserId;
                            intent.putExtra("profileUserId", userId);
                            startActivity(intent);
                        } else {
                            //show dialog to go for login/signup
                            final Dialog alertDialog = new Dialog(LeadingBoard.this, android.R.style.Theme_Dialog);
                            alertDialog.setContentView(R.layout.dialog_yes_no_alert);
                            alertDialog.setTitle(R.string.login_required);
                            // Non-cancelable, so only Yes or No closes the prompt.
                            alertDialog.setCancelable(false);

                            ((TextView) alertDialog.findViewById(R.id.tvConnectivityAlert)).setText(getString(R.string.login_popup_userprofile));

                            alertDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    Intent intent = new Intent(LeadingBoard.this, Login.class);
                                    // Login receives the "activity_for_result" extra together with
                                    // REQUEST_CODE.
                                    intent.putExtra("activity_for_result", true);
                                    startActivityForResult(intent, REQUEST_CODE);
                                }
                            });

                            alertDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute. This keeps the adapter
        // untouched after the activity is gone, and onCancelled dismisses the loader.
        if(fetchSearchListTask != null) {
            if(fetchSearchListTask.getStatus() != AsyncTask.Status.FINISHED) {
                fetchSearchListTask.cancel(true);
            }
        }
        super.onDestroy();
    }

    /**
     * Builds the same kind of request as the banner, adding a test device in test mode, and starts
     * loading the interstitial.
     */
    private void requestNewInterstitial()
    {
        com.google.android.gms.ads.AdRequest adRequest;


        if(GlobalApplication.testMode)
        {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        }
        else
        {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .build();
        }

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first UserInfoModel row into GlobalApplication.userInfo on every resume, so
        // the guest checks above see the result of a login that just happened. On null the old
        // value is kept.
        UserInfoModel userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(userInfo != null) {
            GlobalApplication.userInfo = userInfo;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when the back stack is empty. Otherwise the press is
        // consumed, since super is not called.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            //finish activity only if backstack is 0 not - 1

            /*start interstitial ad here if loaded or else finish activity*/
            if (mInterstitialAd.isLoaded())
            {

                // Showing the ad does not finish the activity here; onAdClosed does that when the
                // ad is dismissed.
                mInterstitialAd.show();

            }
            else
            {
                // With no ad ready, the activity leaves at once, following the same notification
                // rule as onAdClosed.
                if (!isNotification)
                {
                    finish();
                }
                else
                {
                    Intent i = new Intent(LeadingBoard.this, Tournament.class);
                    startActivity(i);
                    finish();
                }
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_leading_board, menu);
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

    //LeadingBoardFragment.OnLeadingBoardFragmentInteractionListener implementations

    @Override
    public void LoadUserProfile(long profileUserId) {
        if(GlobalApplication.userInfo.userId != 0) {
            //load the clicked user profile
            Intent intent = new Intent(this, UserProfile.class);
            intent.putExtra("profileUserId", profileUserId);
            startActivity(intent);
        } else {
            //show dialog to go for login/signup
            final Dialog alertDialog = new Dialog(this, android.R.style.Theme_Dialog);
            alertDialog.setContentView(R.layout.dialog_yes_no_alert);
            alertDialog.setTitle(R.string.login_required);
            alertDialog.setCancelable(false);

            ((TextView) alertDialog.findViewById(R.id.tvConnectivityAlert)).setText(getString(R.string.login_popup_userprofile));

            alertDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(LeadingBoard.this, Login.class);
                    intent.putExtra("activity_for_result", true);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });

            alertDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Runs one user search. onPreExecute reads the query and shows the loader on the UI thread,
     * doInBackground calls GetUserList off that thread, and onPostExecute or onCancelled closes
     * the loader.
     */
    private class FetchSearchList extends AsyncTask<String, String, String> {
        private String searchString;
        private InviteFriendsDto.Friend[] users;

        @Override
        protected String doInBackground(String... params) {
            users = new JSONHttpClient().GetUserList(searchString);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The query is read here, on the UI thread, and kept in searchString, so
            // doInBackground never touches the EditText.
            searchString = etSearchString.getText().toString().trim();
            GlobalApplication.showLoader(LeadingBoard.this, "Searching for users...");
        }

        @Override
        protected void onCancelled() {
            GlobalApplication.dismissLoader();
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);

            // GlobalApplication.hasInternet decides the outcome. True means users holds results to
            // show; false means the request could not reach the network.
            if(GlobalApplication.hasInternet) {
                // Cleared first so the results replace the previous search instead of appending to
                // it, on the UI thread that the shown list reads it on.
                searchedUsers.clear();
                for(InviteFriendsDto.Friend userDetails : users) {
                    searchedUsers.add(userDetails);
                }
                userListingAdapter.notifyDataSetChanged();
                GlobalApplication.dismissLoader();
            } else {
                GlobalApplication.hasInternet = true; //reset the internet flag
                GlobalApplication.dismissLoader();

                // The no-internet layout goes on a non-cancelable dialog, which is handed to
                // GlobalApplication.showInternetAlert to display.
                final Dialog alertDialog = new Dialog(LeadingBoard.this, android.R.style.Theme_Dialog);
                alertDialog.setContentView(R.layout.dialog_no_internet_alert);
                alertDialog.setTitle("Connectivity Alert");
                alertDialog.setCancelable(false);

                GlobalApplication.showInternetAlert(LeadingBoard.this, alertDialog);
            }
        }
    }
}
