/*
 * Each time the Timer fires, asks the LiveScores screen to load scores for its sport, then
 * refreshes the list adapter on the UI thread. The SportId extra of the screen's intent picks the
 * loader: 2 selects football, any other value or a missing extra selects the general one.
 */
package com.cytavio.whowins.livescore;

import com.cytavio.whowins.activities.LiveScores;
import com.cytavio.whowins.adapters.LiveScoresListingAdapter;

import java.util.TimerTask;

public class LiveScoreTimerTask extends TimerTask {
    LiveScoresListingAdapter adapter;
    LiveScores liveScoresActivity;
    public LiveScoreTimerTask(LiveScoresListingAdapter _adapter,LiveScores _liveScoresActivity) {
        adapter = _adapter;
        liveScoresActivity = _liveScoresActivity;
    }
    @Override
    public void run() {
        // Runs on the Timer thread, off the UI thread, with the loader of the screen's sport.
        if (liveScoresActivity.getIntent().getIntExtra("SportId", 0) == 2)
            liveScoresActivity.GetFootballLiveScoreDetails();
        else
            liveScoresActivity.GetLiveScoreDetails();
        // notifyDataSetChanged must run on the UI thread, so it is posted there after the loader
        // call returns.
        liveScoresActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }
}
