/*
 * Confirms a login account before the host activity continues. User details arrive as JSON in the
 * fragment arguments. The Facebook-login flag, the user and device registration flags and the
 * rooted-device flag decide whether the passcode field and the referral section are shown. On
 * submit, non-Facebook logins must type the stored passcode; the details are then sent to the
 * server in the background, and the host is told through the listener interface that onAttach
 * requires it to implement. Both background requests show a loader, then read the shared
 * GlobalApplication.hasInternet flag; when it is false they reset it to true and show a
 * connectivity dialog.
 */
package com.cytavio.whowins.fragments.loginfragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.dto.responsedto.UserDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

public class AccountConfirmationFragment extends Fragment {

    private LinearLayout llReferral;
    private EditText etPasscode,etReferralCode;
    private TextView tvLoginText, tvReferralText;

    private Button btnSubmit, btnResendOTP;
    /**
     * Checked before a submit is handled, and set back to false on each rejected attempt.
     */
    private boolean submitClicked = false;

    /**
     * Starts as an empty object so the view setup still has one to read when no USER_INFO argument
     * is given.
     */
    private UserDetailsDto userInfo = new UserDetailsDto();

    private OnAccountConfirmationFragmentInteractionListener mListener;

    public AccountConfirmationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle, or getString is called on null; a
        // missing USER_INFO key keeps the empty default object.
        String userDetails = getArguments().getString("USER_INFO", null);

        if(userDetails != null){
            this.userInfo = new Gson().fromJson(userDetails, UserDetailsDto.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_confirmation, container, false);

        this.llReferral = (LinearLayout)view.findViewById(R.id.llReferral);
        this.etPasscode = (EditText)view.findViewById(R.id.etPasscode);
        this.etReferralCode = (EditText)view.findViewById(R.id.etReferralCode);
        this.tvLoginText = (TextView)view.findViewById(R.id.tvLoginText);
        this.tvReferralText = (TextView)view.findViewById(R.id.tvReferralText);
        this.btnSubmit = (Button)view.findViewById(R.id.btnSubmit);
        this.btnResendOTP = (Button)view.findViewById(R.id.btnResendOtp);

        etPasscode.setTypeface(GlobalApplication.tfRegular);
        etReferralCode.setTypeface(GlobalApplication.tfRegular);
        tvLoginText.setTypeface(GlobalApplication.tfBold);
        tvReferralText.setTypeface(GlobalApplication.tfBold);

        // Rooted devices never see the referral section; each branch below repeats the check
        // because it sets the visibility again.
        if(GlobalApplication.IsDeviceRooted)
            llReferral.setVisibility(View.GONE);

        // There are three cases. A Facebook login hides the passcode field and the login text. A
        // new user on an unregistered device gets the first-time text and the referral section.
        // Any other case gets the already-registered text and no referral section.
        if (!userInfo.IsFacebookLogin){
            if(!userInfo.IsUserRegistered && !userInfo.IsDeviceRegistered){
                tvLoginText.setText(getActivity().getString(R.string.first_time_login));
                llReferral.setVisibility(GlobalApplication.IsDeviceRooted ? View.GONE : View.VISIBLE);
            }
            else{
                tvLoginText.setText(getActivity().getString(R.string.already_registered_login));
                llReferral.setVisibility(View.GONE);
            }

        }
        else{
            etPasscode.setVisibility(View.GONE);
            tvLoginText.setVisibility(View.GONE);
            llReferral.setVisibility(GlobalApplication.IsDeviceRooted ? View.GONE : View.VISIBLE);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!submitClicked){
                    if(!userInfo.IsFacebookLogin){
                        // Blank or whitespace-only input asks for the passcode. The comparison
                        // below uses the untrimmed text, so a typed "1234 " does not match a
                        // stored "1234".
                        if(etPasscode.getText() != null && !etPasscode.getText().toString().trim().equals("")){
                            if(etPasscode.getText().toString().equals(userInfo.PassCode)){
                                registerUser();
                            }
                            else{
                                Toast.makeText(getActivity(), getActivity().getString(R.string.incorrect_passcode), Toast.LENGTH_LONG).show();
                                submitClicked = false;
                            }
                        }
                        else{
                            Toast.makeText(getActivity(), getActivity().getString(R.string.enter_passcode), Toast.LENGTH_LONG).show();
                            submitClicked = false;
                        }
                    }
                    else{
                        registerUser();
                    }
                }
            }
        });

        btnResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ResendOtp runs off the UI thread and its result is ignored; the loader is shown
                // before the request and dismissed after it.
                new AsyncTask<String, String, String>(){

                    @Override
                    protected String doInBackground(String... params) {

                        new JSONHttpClient().ResendOtp(userInfo);

                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        GlobalApplication.showLoader(getActivity(), "Resending OTP...");
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);

                        if(!GlobalApplication.hasInternet){
                            // The flag is reset before the dialog is shown, so the next request
                            // starts out assuming connectivity.
                            GlobalApplication.hasInternet = true;

                            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                            dialog.setContentView(R.layout.dialog_no_internet_alert);
                            dialog.setTitle("Connectivity Alert");
                            dialog.setCancelable(false);
                            GlobalApplication.showInternetAlert(getActivity(), dialog);
                        }

                        GlobalApplication.dismissLoader();
                    }
                }.execute();
            }
        });

        return view;
    }

    private void registerUser(){

        // The code is trimmed, so a blank field becomes "", which onPostExecute treats as no
        // referral code to validate.
        userInfo.ReferalCode = etReferralCode.getText().toString().trim();
        // The host activity must be a Login instance, or this cast throws.
        userInfo.TournamentId = ((Login)getActivity()).tournamentId;

        new AsyncTask<Void, Void, String>(){

            private UserDetailsDto tempUserInfo;

            @Override
            protected String doInBackground(Void... params) {

                // Set on the background thread and read in onPostExecute only for
                // IsValidReferralCode.
                tempUserInfo = new JSONHttpClient().SaveNewUserInfo(userInfo);

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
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
                // A Facebook login, or a non-Facebook login where neither the user nor the device
                // is registered, is rejected only when a non-empty code was sent and the server
                // marks it invalid. For example, with ReferalCode "" the account is confirmed
                // whatever the server says. Registered logins skip the referral check.
                if(GlobalApplication.hasInternet){
                    if (userInfo.IsFacebookLogin){
                        if(!userInfo.ReferalCode.equals("") && !tempUserInfo.IsValidReferralCode){
                            Toast.makeText(getActivity(), getActivity().getString(R.string.incorrect_referral_code), Toast.LENGTH_LONG).show();
                            submitClicked = false;
                        }
                        else{
                            // mListener is set in onAttach and cleared in onDetach.
                            mListener.accountConfirmed(userInfo);
                        }
                    }
                    else{
                        if(!userInfo.IsUserRegistered && !userInfo.IsDeviceRegistered){
                            if(!userInfo.ReferalCode.equals("") && !tempUserInfo.IsValidReferralCode){
                                Toast.makeText(getActivity(), getActivity().getString(R.string.incorrect_referral_code), Toast.LENGTH_LONG).show();
                                submitClicked = false;
                            }
                            else{
                                mListener.accountConfirmed(userInfo);
                            }
                        }
                        else{
                            mListener.accountConfirmed(userInfo);
                        }
                    }
                    // The loader is dismissed after both the rejected path and the confirmed path.
                    GlobalApplication.dismissLoader();
                }
                else{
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast when the host does not implement the callback interface, rethrowing with
            // a message.
            mListener = (OnAccountConfirmationFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departing activity.
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive the confirmed user details.
     */
    public interface OnAccountConfirmationFragmentInteractionListener {

        public void accountConfirmed(UserDetailsDto userInfo);
    }
}
