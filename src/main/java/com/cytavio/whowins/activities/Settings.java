/*
 * Hosts one settings-area page at a time in a single container, chosen on launch by the "Fragment"
 * intent extra: settings, FAQ, terms and conditions, or profile. Each open replaces the
 * container's content and pushes a back-stack entry, and each page's fragment is created once per
 * activity and then reused. The settings page asks for the notifications page through
 * onNotificationClicked. Back closes the activity from the settings page or from the first entry,
 * and otherwise pops one entry.
 */
package com.cytavio.whowins.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.profilefragments.UserProfileFragment;
import com.cytavio.whowins.fragments.settingfragments.NotificationFragment;
import com.cytavio.whowins.fragments.settingfragments.SettingFragment;
import com.cytavio.whowins.fragments.settingfragments.WebViewFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

public class Settings extends FragmentActivity implements SettingFragment.OnSettingFragmentInteractionListener {
    private SettingFragment settingFragment;
    private WebViewFragment faqFragment, termsConditionFragment;
    private UserProfileFragment userProfileFragment;
    private NotificationFragment notificationFragment;
    private AdView llAdView;

    /**
     * The value of the "Fragment" extra; it is read once in onCreate to pick the first page.
     */
    private String fragmentToOpen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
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

        // The extra is required: calling equals on a missing value throws, and a value matching
        // none of the four names leaves the container empty.
        fragmentToOpen = getIntent().getStringExtra("Fragment");

        // The checks are separate ifs, but the four strings differ, so at most one page is opened.
        if(fragmentToOpen.equals("Settings"))
        {
            onSettingsClicked();
        }
        if(fragmentToOpen.equals("FAQ"))
        {
            onHelpClicked();
        }

        if(fragmentToOpen.equals("TandC"))
        {
            onTermsAndConditionClicked();
        }

        if(fragmentToOpen.equals("Profile"))
        {
            onProfileClicked();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shared user record on each resume; a null query result keeps the old one.
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo!=null) {
            GlobalApplication.userInfo = _userInfo;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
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

    /**
     * Reuses the FAQ fragment if one was already made; adding the change to the back stack lets
     * Back return to the previous page.
     */
    public void onHelpClicked() {
        if(faqFragment == null)
        {
            faqFragment = WebViewFragment.newInstance(WebViewFragment.PageType.FAQ);
        }
        FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
        _fragTransaction.replace(R.id.llContainer, faqFragment);
        _fragTransaction.addToBackStack(null);
        _fragTransaction.commit();
    }

    public void onTermsAndConditionClicked() {
        if(termsConditionFragment == null)
        {
            termsConditionFragment = WebViewFragment.newInstance(WebViewFragment.PageType.TERMS_CONDITIONS);
        }
        FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
        _fragTransaction.replace(R.id.llContainer, termsConditionFragment);
        _fragTransaction.addToBackStack(null);
        _fragTransaction.commit();
    }

    private void onSettingsClicked() {
        if(settingFragment == null)
        {
            settingFragment = new SettingFragment();
        }
        FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
        _fragTransaction.replace(R.id.llContainer, settingFragment);
        _fragTransaction.addToBackStack(null);
        _fragTransaction.commit();
    }

    private void onProfileClicked() {
        if(userProfileFragment == null)
        {
            userProfileFragment = new UserProfileFragment();
        }
        FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
        _fragTransaction.replace(R.id.llContainer, userProfileFragment);
        _fragTransaction.addToBackStack(null);
        _fragTransaction.commit();
    }

    @Override
    public void onNotificationClicked() {
        if(notificationFragment == null)
        {
            notificationFragment = new NotificationFragment();
        }
        FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
        _fragTransaction.replace(R.id.llContainer, notificationFragment);
        _fragTransaction.addToBackStack(null);
        _fragTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Example: Settings, then Notifications gives two entries with Notifications showing, so
        // Back pops to Settings; pressing Back again finishes, because settingFragment is now in
        // the container.
        if(getSupportFragmentManager().findFragmentById(R.id.llContainer) == settingFragment || getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        else{
            getSupportFragmentManager().popBackStack();
        }
    }
}
