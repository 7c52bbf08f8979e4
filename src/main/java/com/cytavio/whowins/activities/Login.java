/*
 * Hosts the sign-in flow as fragments swapped in the llContainer view, starting with
 * LoginFragment. The fragments report back through three listener interfaces. A successful login
 * either saves the user on the server (for a registered Facebook login) or shows
 * AccountConfirmationFragment, and showTerms opens the terms page. accountConfirmed ends the flow
 * by writing the user to the local Cupboard database, reloading GlobalApplication.userInfo from it
 * and finishing, with RESULT_OK when the caller asked for a result.
 */
package com.cytavio.whowins.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.UserDetailsDto;
import com.cytavio.whowins.fragments.loginfragments.AccountConfirmationFragment;
import com.cytavio.whowins.fragments.loginfragments.LoginFragment;
import com.cytavio.whowins.fragments.settingfragments.WebViewFragment;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import nl.qbusict.cupboard.CupboardFactory;

public class Login extends FragmentActivity implements AccountConfirmationFragment.OnAccountConfirmationFragmentInteractionListener, LoginFragment.OnLoginFragmentInteractionListener, LoginFragment.OnTermsConditionFragmentInteractionListener {

    /**
     * Read from the "TournamentId" extra (0 if absent) and copied onto the user in registerUser
     * before it is sent.
     */
    public int tournamentId;
    private LoginFragment loginFragment;
    private AccountConfirmationFragment accountConfirmationFragment;
    /**
     * True when the "activity_for_result" extra is set; accountConfirmed then sets RESULT_OK
     * before finishing.
     */
    private boolean activityForResult;
    private WebViewFragment termsConditionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        activityForResult = intent.getBooleanExtra("activity_for_result", false);
        tournamentId = intent.getIntExtra("TournamentId", 0);

        if (loginFragment == null)
            loginFragment = new LoginFragment();

        // A recreated activity gets its fragments back from the saved state, so the login fragment
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
            _fragTransaction.add(R.id.llContainer, loginFragment);
            _fragTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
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

    @Override
    public void accountConfirmed(UserDetailsDto userInfo) {
        // An existing stored row is reused. Its _id is kept, so Cupboard's put updates that row
        // instead of inserting a second one, and only userId and userName change.
        UserInfoModel _userInfoObj = CupboardFactory.cupboard().withDatabase(
                GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if (_userInfoObj != null) {
            UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(
                    GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
            _userInfoObj._id = _userInfo._id;
            _userInfoObj.userId = userInfo.UserId;
            _userInfoObj.userName = userInfo.UserName;
        } else {
            // No row is stored yet: the in-memory user is saved as a new row.
            _userInfoObj = GlobalApplication.userInfo;
            // This path requires GlobalApplication.userInfo to be non-null.
            _userInfoObj.userId = userInfo.UserId;
            _userInfoObj.userName = userInfo.UserName;
        }

        CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(_userInfoObj);

        // Read back after the put, so the global copy matches the stored row, including its _id.
        GlobalApplication.userInfo = CupboardFactory.cupboard().withDatabase(
                GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();

        // Both branches finish; only a caller that asked for a result gets RESULT_OK.
        if (activityForResult) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            finish();
        }
    }

    /**
     * The fragment is built only on the first call and reused afterwards. Its "USER_INFO" JSON
     * arguments are set on each call, so a later sign-in confirms the user it is for.
     */
    private void accountConfirmation(UserDetailsDto userInfo) {
        if (accountConfirmationFragment == null) {
            accountConfirmationFragment = new AccountConfirmationFragment();
        }
        Bundle _args = new Bundle();

        _args.putString("USER_INFO", new Gson().toJson(userInfo));

        accountConfirmationFragment.setArguments(_args);

        FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
        _fragTransaction.replace(R.id.llContainer, accountConfirmationFragment);
        _fragTransaction.addToBackStack(null);
        _fragTransaction.commit();
    }

    @Override
    public void loginSuccessful(UserDetailsDto userInfo) {
        // Only a registered Facebook login skips the confirmation screen and goes straight to the
        // server save. Every other login, Facebook or not, is confirmed first.
        if (userInfo.IsFacebookLogin) {
            if (userInfo.IsUserRegistered)
                registerUser(userInfo);
            else
                accountConfirmation(userInfo);
        } else {
            accountConfirmation(userInfo);
        }
    }

    private void registerUser(final UserDetailsDto userInfo) {
        // The tournament id from the intent is sent along with the saved user.
        userInfo.TournamentId = tournamentId;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread. Its return value is not read; success is judged from
                // GlobalApplication.hasInternet afterwards.
                new JSONHttpClient().SaveNewUserInfo(userInfo);

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                GlobalApplication.showLoader(Login.this, "Logging in...");
            }

            @Override
            protected void onPostExecute(String msg) {
                // With connectivity, the user is stored locally and the activity finishes through
                // accountConfirmed. Otherwise the flag is reset to true and an alert that Back
                // cannot close is shown, leaving the activity open.
                if (GlobalApplication.hasInternet) {
                    GlobalApplication.dismissLoader();

                    accountConfirmed(userInfo);
                } else {
                    GlobalApplication.hasInternet = true;

                    GlobalApplication.dismissLoader();

                    final Dialog _dialog = new Dialog(Login.this, android.R.style.Theme_Dialog);
                    _dialog.setContentView(R.layout.dialog_no_internet_alert);
                    _dialog.setTitle("Connectivity Alert");

                    _dialog.setCancelable(false);
                    GlobalApplication.showInternetAlert(Login.this, _dialog);
                }
            }
        }.execute(null, null, null);

    }

    @Override
    public void showTerms() {
        // Built once and reused. Replacing with addToBackStack lets Back return to the previous
        // fragment.
        if (termsConditionFragment == null) {
            termsConditionFragment = WebViewFragment.newInstance(WebViewFragment.PageType.TERMS_CONDITIONS);
        }

        FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
        _fragTransaction.replace(R.id.llContainer, termsConditionFragment);
        _fragTransaction.addToBackStack(null);
        _fragTransaction.commit();
    }
}
