/*
 * Lets the user view and change notification settings. onCreateView binds a list adapter to
 * lstNotificationSetting and starts FetchNotificationSettings. Its onPostExecute copies the
 * downloaded NotificationSettingDto array into that list and refreshes the adapter. The update
 * button runs UpdateUserNotificationSetting, which sends that same list to the server, so whatever
 * state the DTO objects hold at that moment is what gets submitted. Both tasks show a loader
 * first; if GlobalApplication.hasInternet is false afterwards, they reset the flag and show the
 * connectivity dialog.
 */
package com.cytavio.whowins.fragments.settingfragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cytavio.whowins.R;
import com.cytavio.whowins.adapters.NotificationSettingListingAdapter;
import com.cytavio.whowins.dto.responsedto.NotificationSettingDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {

    ListView lvNotificationSetting;
    Button btnUpdate;
    /**
     * Shared by the adapter and both tasks; it is created once in the constructor and only cleared
     * and refilled after that.
     */
    ArrayList<NotificationSettingDto> lstNotificationSetting;
    NotificationSettingListingAdapter notificationSettingListingAdapter;

    public NotificationFragment() {
        lstNotificationSetting = new ArrayList<NotificationSettingDto>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_notification_setting, container, false);
        lvNotificationSetting=(ListView) rootView.findViewById(R.id.lvtNotificationSetting);
        btnUpdate=(Button) rootView.findViewById(R.id.btnNotificationUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task object is needed on every click, because an AsyncTask instance can be
                // executed only once.
                new UpdateUserNotificationSetting().execute();
            }
        });
        notificationSettingListingAdapter = new NotificationSettingListingAdapter(getActivity(), lstNotificationSetting);
        lvNotificationSetting.setAdapter(notificationSettingListingAdapter);
        new FetchNotificationSettings().execute();
        return rootView;
    }

    private class UpdateUserNotificationSetting extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            new Gson().toJson(lstNotificationSetting);
            // Sends the whole list as it stands, not only the entries that changed.
            new JSONHttpClient().UpdateUserNotificationSetting(lstNotificationSetting);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(),"Updating...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(GlobalApplication.hasInternet){
                // On success the only UI work is dismissing the loader, because the list already
                // shows the submitted values.
                GlobalApplication.dismissLoader();
            }else{
                GlobalApplication.hasInternet=true;
                GlobalApplication.dismissLoader();
                Dialog custom=new Dialog(getActivity(),android.R.style.Theme_Dialog);
                custom.setContentView(R.layout.dialog_no_internet_alert);
                custom.setTitle("Connectivity Alert");
                custom.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(),custom);
            }
        }
    }


    private class FetchNotificationSettings extends AsyncTask<String, String, String>{
        // Kept for onPostExecute, which refills the adapter's list on the UI thread.
        NotificationSettingDto[] notificationSettingDtos;

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and stores the array for onPostExecute; the array is read
            // there only when hasInternet is true.
            notificationSettingDtos= new JSONHttpClient().GetUserNotificationSettings();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(),"Please wait...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(GlobalApplication.hasInternet){
                // Clearing and copying keeps the adapter's list reference, so notifyDataSetChanged
                // is enough to redraw, and a repeated fetch does not duplicate rows.
                lstNotificationSetting.clear();
                for(NotificationSettingDto notificationSettingDto : notificationSettingDtos){
                    lstNotificationSetting.add(notificationSettingDto);
                }
                notificationSettingListingAdapter.notifyDataSetChanged();
                GlobalApplication.dismissLoader();
            }else{
                // Resets the shared flag before alerting, so later requests do not see a stale
                // offline state.
                GlobalApplication.hasInternet=true;
                GlobalApplication.dismissLoader();
                Dialog custom=new Dialog(getActivity(),android.R.style.Theme_Dialog);
                custom.setContentView(R.layout.dialog_no_internet_alert);
                custom.setTitle("Connectivity Alert");
                custom.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(),custom);
            }
        }
    }

}
