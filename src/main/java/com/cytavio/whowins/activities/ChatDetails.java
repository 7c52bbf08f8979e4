/*
 * Shows a chat screen headed by the current user's tournament name, and on each resume reloads the
 * stored user into GlobalApplication.userInfo for the rest of the app.
 */
package com.cytavio.whowins.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.chatfragments.UsersChatFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

public class ChatDetails extends FragmentActivity implements UsersChatFragment.OnUsersChatFragmentInteractionListener {

    private TextView tvTourneyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_details);

        this.tvTourneyName = (TextView) findViewById(R.id.tvTourneyName);
        // The header is set once from the in-memory user at creation; with no user it keeps the
        // layout's text, and a user reloaded in onResume does not update it.
        if(GlobalApplication.userInfo != null){
            this.tvTourneyName.setText(GlobalApplication.userInfo.tournamentName);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Cupboard's get() returns the first stored UserInfoModel or null, so an empty table keeps
        // the existing in-memory user.
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo != null) {
            GlobalApplication.userInfo = _userInfo;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
