/*
 * Launch screen that starts the Pushy listener, then uses a background task to initialize the
 * Facebook SDK and load the stored user. Back on the main thread it records whether the device is
 * rooted and chooses the next screen. A stored user opens Tournament; without one, a new empty
 * UserInfoModel is saved and shared, and Tutorial opens. The splash finishes in both cases.
 */
package com.cytavio.whowins.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.RootUtil;

import me.pushy.sdk.Pushy;

import nl.qbusict.cupboard.CupboardFactory;

public class SplashActivity extends Activity {
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background result
     * visible to the main-thread callback.
     */
    private UserInfoModel userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Pushy.listen(this);
        new PrefetchData().execute();
    }

    private class PrefetchData extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any exception is logged and swallowed, so userInfo stays null and the flow continues
            // as for a first launch.
            try{
                FacebookSdk.sdkInitialize(getApplicationContext());

                userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();

            }
            catch (Exception ex)
            {
                Log.e("MyError", "exception", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // The root check runs on the main thread before navigating, so the flag is set before
            // Tournament or Tutorial starts.
            GlobalApplication.IsDeviceRooted = RootUtil.isDeviceRooted();
            if(userInfo!=null) {
                GlobalApplication.userInfo = userInfo;
                Intent _i = new Intent(SplashActivity.this, Tournament.class);
                startActivity(_i);
                finish();
            }
            else
            {
                // Saving the new model with put stores a user row, so later launches find it and
                // go to Tournament instead of Tutorial.
                userInfo = new UserInfoModel();
                CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(userInfo);
                GlobalApplication.userInfo = userInfo;
                Intent _i = new Intent(SplashActivity.this, Tutorial.class);
                startActivity(_i);
                finish();
            }
        }
    }
}
