package com.cytavio.whowins.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cytavio.whowins.R;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.quizfragments.DoubleNothingQuizQuestion;
import com.cytavio.whowins.fragments.quizfragments.ImageQuizQuestion;
import com.cytavio.whowins.fragments.quizfragments.ImageTimerBasedQuestion;
import com.cytavio.whowins.fragments.quizfragments.NormalQuizQuestion;
import com.cytavio.whowins.fragments.quizfragments.TimerBasedQuestion;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Shows one quiz question in llContainer, in the fragment that fits the "QuizTypeId" extra. With
 * "IsQuizFinished" the question is shown read-only with its results.
 */
public class QuizAnswer extends FragmentActivity {

    /**
     * Read by the question fragments: true shows the finished view instead of the answer form.
     */
    public boolean isQuizFinished = false;

    /**
     * When true, the screen closes itself on its next resume.
     */
    public boolean onActivityPaused = false;

    /**
     * Shown by the question fragments after a submit, when loaded. Closing it leaves the screen
     * the way the fragments do without an ad.
     */
    public InterstitialAd mInterstitialAd;

    private boolean allOpenQuiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_answer);

        Intent intent = getIntent();
        long quizId = intent.getLongExtra("QuizId", 0);
        int quizTypeId = intent.getIntExtra("QuizTypeId", 0);
        long endDateTime = intent.getLongExtra("EndDateTime", 0);
        allOpenQuiz = intent.getBooleanExtra("AllOpenQuiz", false);
        // Set before the fragment is added, because the fragments read it when their views are
        // made.
        isQuizFinished = intent.getBooleanExtra("IsQuizFinished", false);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                leaveQuiz();
            }
        });
        requestNewInterstitial();

        // A type with no question fragment leaves the container empty.
        Fragment questionFragment = null;
        switch (quizTypeId) {
            case 1:
                questionFragment = NormalQuizQuestion.newInstance(quizId, quizTypeId, endDateTime, allOpenQuiz);
                break;
            case 2:
                questionFragment = DoubleNothingQuizQuestion.newInstance(quizId, quizTypeId, endDateTime, allOpenQuiz);
                break;
            case 5:
                questionFragment = TimerBasedQuestion.newInstance(quizId, quizTypeId, endDateTime, allOpenQuiz);
                break;
            case 6:
                questionFragment = ImageTimerBasedQuestion.newInstance(quizId, quizTypeId, endDateTime, allOpenQuiz);
                break;
            case 7:
                questionFragment = ImageQuizQuestion.newInstance(quizId, quizTypeId, endDateTime, allOpenQuiz);
                break;
        }

        if (questionFragment != null) {
            FragmentTransaction _fragTransaction = getSupportFragmentManager().beginTransaction();
            _fragTransaction.add(R.id.llContainer, questionFragment);
            _fragTransaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if(_userInfo != null) {
            GlobalApplication.userInfo = _userInfo;
        }

        // Set by a fragment whose request was cut off by a pause: coming back closes the screen.
        if(onActivityPaused){
            finish();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest;
        if(GlobalApplication.testMode) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        }
        else {
            adRequest = new AdRequest.Builder().build();
        }

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns to the list the quiz was opened from, as the fragments do after a submit. Both lists
     * close themselves when they open a new quiz.
     */
    private void leaveQuiz() {
        if (allOpenQuiz) {
            startActivity(new Intent(this, AllOpenQuizes.class));
        } else {
            startActivity(new Intent(this, QuizDetails.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // A finished quiz was opened over a list that stayed open, so back only closes this
        // screen. An open quiz goes back to its list.
        if (isQuizFinished) {
            super.onBackPressed();
        } else {
            leaveQuiz();
        }
    }
}
