/*
 * Shows a user profile fetched from the server and lets the user edit the name, phone number and
 * avatar. onCreateView binds the views and starts FetchUserProfileInfo, which replaces
 * userProfileInfo in the background and fills the read-only views. The edit icon swaps the name
 * and phone text views for edit fields, and the save button validates them, copies them into
 * userProfileInfo and runs SubmitProfileUpdate. The avatar dialog picks a 1-based avatar number
 * from a grid and submits it the same way. SubmitProfileUpdate always sends the whole
 * userProfileInfo, and a result of 1 triggers a fresh fetch that resets the view to read-only
 * mode.
 */
package com.cytavio.whowins.fragments.profilefragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavio.whowins.R;
import com.cytavio.whowins.adapters.AvatarListingAdapter;
import com.cytavio.whowins.dto.responsedto.UserProfileInfoDto;
import com.cytavio.whowins.helper.EnglishNumberToWords;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UserProfileFragment extends Fragment {

    /**
     * Holds the profile that is shown and sent. It starts as a blank instance so the handlers have
     * an object to read and write before the first fetch replaces it.
     */
    private UserProfileInfoDto userProfileInfo = new UserProfileInfoDto();
    private TextView tvUserName,tvEmail,tvJoinDate,tvReferralCode,tvPhoneNumber;
    private EditText etUserName,etPhoneNumber;
    private ImageView ivUserAvatar, ivEditProfile,ivEditUserAvatar;
    private Button btnSaveProfile;
    /**
     * Avatar number picked in the dialog, 1-based; each time the dialog opens it starts as the
     * current avatar.
     */
    private int saveAvatar = 0;

    /**
     * Drawables for the avatar grid, 22 in all. Grid position p stands for avatar number p+1, so
     * this order must match the names that getResId and EnglishNumberToWords resolve for the
     * preview and the profile image.
     */
    private ArrayList<Integer> avatarList = new ArrayList<Integer>() {{
        add(R.drawable.avatar_one);add(R.drawable.avatar_two);add(R.drawable.avatar_three);add(R.drawable.avatar_four);add(R.drawable.avatar_five);add(R.drawable.avatar_six);
        add(R.drawable.avatar_seven);add(R.drawable.avatar_eight);add(R.drawable.avatar_nine);add(R.drawable.avatar_ten);add(R.drawable.avatar_eleven);add(R.drawable.avatar_twelve);
        add(R.drawable.avatar_thirteen);add(R.drawable.avatar_fourteen);add(R.drawable.avatar_fifteen);add(R.drawable.avatar_sixteen);add(R.drawable.avatar_seventeen);add(R.drawable.avatar_eighteen);
        add(R.drawable.avatar_nineteen);add(R.drawable.avatar_twenty);add(R.drawable.avatar_twentyone);add(R.drawable.avatar_twentytwo);
    }};


    public UserProfileFragment() {
        // Required empty public constructor
    }

    public static UserProfileFragment newInstance() {
        return new UserProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvEmail = (TextView) view.findViewById(R.id.tvEmail);
        tvJoinDate = (TextView) view.findViewById(R.id.tvJoinDate);
        tvReferralCode = (TextView) view.findViewById(R.id.tvReferralCode);
        tvPhoneNumber = (TextView) view.findViewById(R.id.tvPhoneNumber);
        ivUserAvatar = (ImageView) view.findViewById(R.id.ivUserAvatar);
        ivEditProfile = (ImageView) view.findViewById(R.id.ivEditProfile);
        ivEditUserAvatar = (ImageView) view.findViewById(R.id.ivEditUserAvatar);
        btnSaveProfile = (Button) view.findViewById(R.id.btnSaveProfile);
        etUserName = (EditText) view.findViewById(R.id.etUserName);
        etPhoneNumber = (EditText) view.findViewById(R.id.etPhoneNumber);

        // Runs each time the view is created, so recreating the view reloads the profile.
        new FetchUserProfileInfo().execute();

        ivEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is editable only while IsUserNameUpdated is false; once it is true,
                // only the phone number can be edited.
                if(!userProfileInfo.IsUserNameUpdated){
                    tvUserName.setVisibility(View.GONE);
                    etUserName.setVisibility(View.VISIBLE);
                    etUserName.setText(userProfileInfo.UserName);
                }
                tvPhoneNumber.setVisibility(View.GONE);
                etPhoneNumber.setVisibility(View.VISIBLE);
                etPhoneNumber.setText(userProfileInfo.PhoneNumber);

                ivEditProfile.setVisibility(View.GONE);
                btnSaveProfile.setVisibility(View.VISIBLE);
            }
        });

        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the edit branch: with the name locked, only the phone field is validated
                // and copied, since etUserName was never shown.
                if(userProfileInfo.IsUserNameUpdated){
                    if(verifyPhoneChange()){
                        // userProfileInfo is changed before the request, so if the server rejects
                        // the update the local object keeps the edited values until the next
                        // fetch.
                        userProfileInfo.PhoneNumber = etPhoneNumber.getText().toString().trim();
                        new SubmitProfileUpdate().execute();
                    }
                }
                else{
                    // Both checks must pass. && skips the phone check after a failed name check,
                    // so at most one toast shows per tap.
                    if(verifyNameChange() && verifyPhoneChange()){
                        userProfileInfo.PhoneNumber = etPhoneNumber.getText().toString().trim();
                        userProfileInfo.UserName = etUserName.getText().toString().trim();
                        new SubmitProfileUpdate().execute();
                    }
                }
            }
        });

        ivEditUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
                dialog.setContentView(R.layout.dialog_profile_update);
                // Not cancelable, so only Save or Cancel closes it.
                dialog.setCancelable(false);
                dialog.setTitle("Select your Avatar");
                dialog.show();

                final ImageView tvAvatar = (ImageView) dialog.findViewById(R.id.tvAvatar);
                Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                GridView gridView = (GridView) dialog.findViewById(R.id.gvAvatars);
                tvAvatar.setImageResource(getResId("avatar_" + EnglishNumberToWords.convert(userProfileInfo.AvatarId)));
                // Reset on every opening so a pick left over from a cancelled dialog is not
                // carried into the next one.
                saveAvatar = userProfileInfo.AvatarId;
                gridView.setAdapter(new AvatarListingAdapter(getActivity(), avatarList));

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Converts the 0-based grid position to the 1-based avatar number; e.g.
                        // the first cell gives 1.
                        saveAvatar = position+1;
                        tvAvatar.setImageResource(getResId("avatar_" + EnglishNumberToWords.convert(saveAvatar)));
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes without changing userProfileInfo or sending anything.
                        dialog.dismiss();
                    }
                });

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // If no cell was tapped, saveAvatar is still the current avatar, as shown.
                        userProfileInfo.AvatarId = saveAvatar;
                        // Sends the whole profile, so any name or phone values already held in
                        // userProfileInfo go along with the new avatar.
                        new SubmitProfileUpdate().execute();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Returns true only when the trimmed name is non-empty and at most 15 characters; e.g. a
     * 15-character name passes and a 16-character one fails. Each failure shows a toast and
     * returns false.
     */
    private boolean verifyNameChange(){
        boolean valid = true;
        if(etUserName.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(),"Please enter a name",Toast.LENGTH_LONG).show();
        }
        else if(etUserName.getText().toString().trim().length() > 15){
            Toast.makeText(getActivity(),"Name should be less than 15 characters",Toast.LENGTH_LONG).show();

        }
        else{
            return valid;
        }
        return false;
    }


    /**
     * Returns true only when the trimmed phone number is non-empty and at most 10 characters.
     * Length is the only check, so e.g. any 10-character entry passes. Each failure shows a toast
     * and returns false.
     */
    private boolean verifyPhoneChange(){
        boolean valid = true;
        if(etPhoneNumber.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(),"Please enter your phone number",Toast.LENGTH_LONG).show();
        }
        else if(etPhoneNumber.getText().toString().trim().length() > 10){
            Toast.makeText(getActivity(),"Invalid Phone Number",Toast.LENGTH_LONG).show();
        }
        else{
            return valid;
        }
        return false;
    }

    // Looks up a drawable id by its resource name; -1 if not found
    public static int getResId(String resName) {
        int id = -1;
        try {
            // Reads the static int field of that name from the generated R.drawable class, hence
            // the null receiver. A missing name throws and leaves id at -1.
            id = R.drawable.class.getField(resName).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Loads the profile off the UI thread and shows it. doInBackground replaces the
     * userProfileInfo field that the click handlers and onPostExecute read. onPostExecute closes
     * the loader shown in onPreExecute on both paths.
     */
    private class FetchUserProfileInfo extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            userProfileInfo = new JSONHttpClient().GetUserProfile();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Loading...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // GlobalApplication.hasInternet is read as the outcome of the request. When it is
            // false, the views keep their old content and the flag is set back to true for the
            // next request.
            if(GlobalApplication.hasInternet) {
                tvUserName.setText(userProfileInfo.UserName);
                tvEmail.setText(userProfileInfo.Email);
                if(userProfileInfo.JoinDate != null) {
                    // HH gives a 24-hour hour, and the a that follows adds an AM/PM marker.
                    tvJoinDate.setText(new SimpleDateFormat("dd MMM yyyy, HH:mm a").format(userProfileInfo.JoinDate));
                }
                tvReferralCode.setText(userProfileInfo.ReferalCode);
                ivUserAvatar.setImageResource(getResId("avatar_" + EnglishNumberToWords.convert(userProfileInfo.AvatarId)));

                // A null or empty phone number is shown as NA.
                if(userProfileInfo.PhoneNumber != null){
                    if(userProfileInfo.PhoneNumber.equals(""))
                        tvPhoneNumber.setText("NA");
                    else
                        tvPhoneNumber.setText(userProfileInfo.PhoneNumber);
                }
                else{
                    tvPhoneNumber.setText("NA");
                }

                // Returns to read-only mode; after a successful save, this refetch is what hides
                // the edit fields again.
                tvUserName.setVisibility(View.VISIBLE);
                tvPhoneNumber.setVisibility(View.VISIBLE);
                etUserName.setVisibility(View.GONE);
                etPhoneNumber.setVisibility(View.GONE);
            }
            else{
                GlobalApplication.hasInternet = true;
            }
            GlobalApplication.dismissLoader();
        }
    }

    private class SubmitProfileUpdate extends AsyncTask<String, String, String> {

        /**
         * Server result read in onPostExecute: 1 means success, and any other value is reported as
         * a duplicate user name.
         */
        int result = 0;
        @Override
        protected String doInBackground(String... params) {
            result = new JSONHttpClient().SubmitProfileUpdate(userProfileInfo);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Updating...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(GlobalApplication.hasInternet) {
                if(result == 1) {
                    // Reloads the profile so the view shows what the server returns, including the
                    // IsUserNameUpdated value that decides whether the name can be edited next
                    // time.
                    new FetchUserProfileInfo().execute();
                    // Leaves edit mode: the save button hides and the edit icon returns.
                    btnSaveProfile.setVisibility(View.GONE);
                    ivEditProfile.setVisibility(View.VISIBLE);
                }
                else{
                    Toast.makeText(getActivity(),"User name already exists",Toast.LENGTH_LONG).show();
                }
            }
            else{
                GlobalApplication.hasInternet = true;
            }
            GlobalApplication.dismissLoader();
        }
    }
}
