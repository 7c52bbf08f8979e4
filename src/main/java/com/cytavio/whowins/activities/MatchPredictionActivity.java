/*
 * Reads the match id, the open flag and the notification flag from the launching intent, then adds
 * one fragment for that match to llContainer. onResume refreshes GlobalApplication.userInfo and
 * finishes the screen once onActivityPaused is set. The back key finishes the screen; a
 * notification launch opens Tournament first.
 */
package com.cytavio.whowins.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.matchfragments.OnStakeMatchPredictionFragment;
import com.cytavio.whowins.fragments.matchfragments.OngoingMatchPredictionFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Shows one match in llContainer: the prediction form while "IsOnGoing" is set, otherwise the
 * on-stake view. When launched from a notification, leaving opens Tournament before finishing.
 */
public class MatchPredictionActivity extends FragmentActivity {

    public boolean onActivityPaused = false;

    private boolean isNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_prediction);

        Intent intent = getIntent();
        // A missing id gives 0, which is passed to the fragment unchecked.
        long matchId = intent.getLongExtra("matchId", 0);
        // A missing flag gives false, so the on-stake view is shown.
        boolean isOnGoing = intent.getBooleanExtra("IsOnGoing", false);
        // MatchDetails never sets this, so launches from the match list simply finish on back.
        isNotification = intent.getBooleanExtra("notification", false);

        Fragment _fragment;
        if (isOnGoing) {
            _fragment = OngoingMatchPredictionFragment.newInstance(matchId);
        } else {
            _fragment = OnStakeMatchPredictionFragment.newInstance(matchId);
        }

        FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
        _fragTransaction.add(R.id.llContainer, _fragment);
        _fragTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo != null) {
            GlobalApplication.userInfo = _userInfo;
        }

        // Set by the fragment when a request was cut off by a pause: coming back closes the
        // screen.
        if(onActivityPaused){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isNotification) {
            // Returns to whatever screen started this one.
            finish();
        } else {
            // Starts Tournament before finishing, so leaving lands on the root screen instead of
            // only closing this one.
            Intent i = new Intent(MatchPredictionActivity.this, Tournament.class);
            startActivity(i);
            finish();
        }
    }
}
