/*
 * Validates the typed email, then in an AsyncTask gets or registers the push token, sends the
 * email and device details through JSONHttpClient.CheckUser and hands the returned user to the
 * host's loginSuccessful. The terms link calls the host's showTerms. The host must implement both
 * listener interfaces, which onAttach checks and onDetach clears. Connectivity is read from the
 * shared GlobalApplication.hasInternet flag after the request; when it is false, a no-internet
 * dialog is shown and the flag is set back to true.
 */
package com.cytavio.whowins.fragments.loginfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.dto.responsedto.UserDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import me.pushy.sdk.Pushy;

/**
 * Email sign-in. The email and this device's details go to the server, and its reply is passed to
 * the host, which asks for the passcode. The push token is registered on the way and kept where
 * Home reads it.
 */
public class LoginFragment extends Fragment {

    private EditText etEmail;
    private TextView tvLoginText, tvTerms;
    private Button btnLogin;
    /**
     * Set when a valid email starts a request and cleared in onPostExecute, so repeated taps send
     * one request at a time.
     */
    private boolean loginClicked = false;

    private OnLoginFragmentInteractionListener mListener;
    private OnTermsConditionFragmentInteractionListener mTermsListener;

    public LoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        this.etEmail = (EditText)view.findViewById(R.id.etEmail);
        this.tvLoginText = (TextView)view.findViewById(R.id.tvLoginText);
        this.tvTerms = (TextView)view.findViewById(R.id.tvTerms);
        this.btnLogin = (Button)view.findViewById(R.id.btnLogin);

        etEmail.setTypeface(GlobalApplication.tfRegular);
        tvLoginText.setTypeface(GlobalApplication.tfBold);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!loginClicked){
                    String _email = etEmail.getText().toString().trim();
                    // Trimmed first, so surrounding spaces don't fail the pattern; an invalid
                    // address only shows a toast and leaves loginClicked false.
                    if(Patterns.EMAIL_ADDRESS.matcher(_email).matches()){
                        loginClicked = true;
                        checkUser(_email);
                    }
                    else{
                        Toast.makeText(getActivity(), "Please enter a valid email", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on onAttach having cast the host to the terms listener.
                mTermsListener.showTerms();
            }
        });

        return view;
    }

    private void checkUser(String email){

        final UserDetailsDto userInfo = new UserDetailsDto();
        userInfo.Email = email;
        // The same device id and details that Home sends with the dashboard request.
        userInfo.DeviceUDID = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        userInfo.DeviceName = Build.MODEL;
        userInfo.AppVersion = GlobalApplication.AppVersion;

        // Taken on the UI thread, while getActivity is still set, for use by doInBackground.
        final Context _appContext = getActivity().getApplicationContext();

        new AsyncTask<Void, Void, String>(){

            // Stays null when CheckUser returns null, and then onPostExecute calls no listener.
            private UserDetailsDto tempUserInfo;

            @Override
            protected String doInBackground(Void... params) {

                // The token lookup may register with Pushy, a blocking call, so it runs here off
                // the UI thread before the request is sent.
                userInfo.DeviceKey = getRegistrationId(_appContext);

                tempUserInfo = new JSONHttpClient().CheckUser(userInfo);

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Every path in onPostExecute dismisses this loader.
                GlobalApplication.showLoader(getActivity(), "Logging in...");
            }

            @Override
            protected void onPostExecute(String s) {
                // A screen turned while the request ran has no activity: only the flag and the
                // loader are reset, as both branches below do.
                if (getActivity() == null) {
                    GlobalApplication.hasInternet = true;
                    GlobalApplication.dismissLoader();
                    return;
                }
                loginClicked = false;
                // With a connection but a null user, the loader is dismissed and nothing else
                // happens, so the button can be tapped again.
                if(GlobalApplication.hasInternet){
                    GlobalApplication.dismissLoader();
                    if(tempUserInfo != null){
                        mListener.loginSuccessful(tempUserInfo);
                    }
                }
                else{
                    // Reset before the dialog so the next attempt starts by assuming a connection.
                    GlobalApplication.hasInternet = true;
                    GlobalApplication.dismissLoader();

                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                    dialog.setContentView(R.layout.dialog_no_internet_alert);
                    dialog.setTitle("Connectivity Alert");
                    dialog.setCancelable(false);
                    GlobalApplication.showInternetAlert(getActivity(), dialog);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Returns the stored push token, registering the device with Pushy first when none is stored.
     * Runs off the UI thread. The preferences file is named after Login, as Home reads it.
     */
    private static String getRegistrationId(Context context){
        final SharedPreferences prefs = context.getSharedPreferences(Login.class.getSimpleName(), Context.MODE_PRIVATE);
        String _registrationId = prefs.getString("registration_id", "");
        // An empty string, the default, means no token is stored yet.
        if(_registrationId.isEmpty()){
            try{
                _registrationId = Pushy.register(context);
                // commit writes before returning, which is allowed here because this runs on the
                // background thread.
                prefs.edit().putString("registration_id", _registrationId).commit();
            }
            catch (Exception ex){
                // Sign-in goes on without a token; the next sign-in tries again.
                Log.e("MyError", "exception", ex);
                _registrationId = "";
            }
        }
        return _registrationId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both casts must succeed; a host lacking either interface gets a ClassCastException
            // naming both.
            mListener = (OnLoginFragmentInteractionListener) activity;
            mTermsListener = (OnTermsConditionFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLoginFragmentInteractionListener and OnTermsConditionFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the old activity; a request that
        // finishes later checks getActivity first.
        mListener = null;
        mTermsListener = null;
    }

    public interface OnLoginFragmentInteractionListener {

        public void loginSuccessful(UserDetailsDto userInfo);
    }

    public interface OnTermsConditionFragmentInteractionListener {

        public void showTerms();
    }
}
