/*
 * Turns push-message extras into a system notification that opens a matching screen.
 * onHandleIntent copies every extra into a string map, tests keys in a fixed order and calls one
 * builder method for the first key found. The match-start, match-end and challenge builders first
 * write the pushed tournament id into the first stored UserInfoModel row and into
 * GlobalApplication.userInfo. The quiz builder compares this push's time with
 * GlobalApplication.notificationTimer, so rapid quiz pushes post without sound. The intent is
 * handed to MyGCMBroadcastReceiver.completeWakefulIntent once dispatch finishes.
 */
package com.cytavio.whowins.helper;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.AllOpenQuizes;
import com.cytavio.whowins.activities.ChallengeDetails;
import com.cytavio.whowins.activities.LeadingBoard;
import com.cytavio.whowins.activities.MatchPredictionActivity;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.datamodels.UserInfoModel;

import java.util.GregorianCalendar;
import java.util.HashMap;

import nl.qbusict.cupboard.CupboardFactory;

public class MyGCMIntentService extends IntentService {

  /**
   * Arrival time of the push being handled, set in onHandleIntent and read by
   * CreateNotificationQuiz against the app-wide stamp.
   */
  private long notificationTimer;

    public MyGCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent with empty extras posts nothing and goes straight to the completion call.
        if(!extras.isEmpty()) {
            // Stamped before dispatch so the quiz throttle measures from this push's arrival, not
            // from when its notification is built.
            notificationTimer = new GregorianCalendar().getTimeInMillis();
            HashMap<String, String> _hmDataPushed = new HashMap<>();
            if (intent != null && intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    // Values are kept as strings, so the branches below parse numbers themselves.
                    _hmDataPushed.put(key, intent.getExtras().get(key).toString());
                }
                // Only the first key present in this order is used, so a push carrying both quiz
                // and challenge shows only the quiz notification.
                if (_hmDataPushed.containsKey("quiz")) {
                    CreateNotificationQuiz("New Quiz for you !!!", _hmDataPushed.get("quiz"));
                } else if (_hmDataPushed.containsKey("match_start")) {
                    // The id and tid extras must be present and numeric; Long.parseLong and
                    // Integer.parseInt throw NumberFormatException on null or non-numeric text.
                    CreateNotificationMatchStart("Match about to start !!!", _hmDataPushed.get("match_start"), Long.parseLong(_hmDataPushed.get("id")), Integer.parseInt(_hmDataPushed.get("tid")));
                } else if (_hmDataPushed.containsKey("match_result")) {
                    CreateNotificationMatchEnd("Match Ended !!!", _hmDataPushed.get("match_result"), Integer.parseInt(_hmDataPushed.get("tid")));
                } else if (_hmDataPushed.containsKey("groupRequest")) {
                    // groupRequest reuses the quiz builder, so it shares ID 3000 and the
                    // five-second sound throttle.
                    CreateNotificationQuiz("New Quiz for you !!!", _hmDataPushed.get("groupRequest"));
                }else if (_hmDataPushed.containsKey("challenge")) {
                    CreateNotificationChallenge(_hmDataPushed.get("challenge"), Integer.parseInt(_hmDataPushed.get("tid")));
                }
                else if (_hmDataPushed.containsKey("inappnoti")) {
                    CreateNotificationAppNotification(_hmDataPushed.get("inappnoti"));
                }
            }
        }
        // Reached after every branch that returns normally, including the empty-extras case.
        MyGCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Opens AllOpenQuizes and posts under ID 3000, the same ID as match-end, so either one
     * replaces the other while shown.
     */
    private void CreateNotificationQuiz(String title, String desc) {
        Intent _intent = new Intent(this,AllOpenQuizes.class);
        _intent.putExtra("notification",true);
        // Example: last stamp 10,000 and this push 12,000 gives 2,000, so it posts silently. A push
        // more than 5,000 ms after the last quiz notification plays the sound.
        long _notificationTimeDiff = notificationTimer - GlobalApplication.notificationTimer;
        // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent for the same screen, so only the
        // newest stays valid for tapping.
        PendingIntent _pIntent = PendingIntent.getActivity(getApplicationContext(), 0, _intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder _builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentIntent(_pIntent)
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.drawable.applogo)
                .setPriority(Notification.PRIORITY_HIGH);
        // A negative gap also plays the sound; for example, a stamp of 10,000 and a push at 9,000
        // gives -1,000.
        if(_notificationTimeDiff <= 0 || _notificationTimeDiff > 5000) {
            _builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(3000, _builder.build());
        // Taken after posting rather than copied from notificationTimer, so the next gap is
        // measured from when this notification went out.
        GlobalApplication.notificationTimer = new GregorianCalendar().getTimeInMillis();
    }

    /**
     * Saves the tournament id, then opens MatchPredictionActivity with matchId and IsOnGoing set;
     * it posts under ID 1000 and always plays the sound.
     */
    private void CreateNotificationMatchStart(String title, String desc, long matchId, int tournamentId) {
        // get() yields the first stored row or null; with no row, nothing is saved but the
        // notification still posts.
        UserInfoModel _userInfoObj = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if (_userInfoObj != null) {
            // The _id of the first row is copied in so put() writes back over that row instead of
            // adding one.
            _userInfoObj._id = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get()._id;
            _userInfoObj.tournamentId = tournamentId;
            // The in-memory copy is replaced before the write so GlobalApplication.userInfo
            // matches the stored row.
            GlobalApplication.userInfo = _userInfoObj;
            CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(_userInfoObj);
        }
        Intent _intent = new Intent(this,MatchPredictionActivity.class);
        _intent.putExtra("notification",true);
        _intent.putExtra("matchId",matchId);
        _intent.putExtra("IsOnGoing",true);
        PendingIntent _pIntent = PendingIntent.getActivity(getApplicationContext(), 0, _intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder _builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentIntent(_pIntent)
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.drawable.applogo)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(Notification.PRIORITY_HIGH);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1000, _builder.build());

    }

    /**
     * Same tournament save as match-start, then opens LeadingBoard under ID 3000, replacing any
     * shown quiz notification; sound always plays.
     */
    private void CreateNotificationMatchEnd(String title, String desc,int tournamentId) {
        UserInfoModel _userInfoObj = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if (_userInfoObj != null) {
            _userInfoObj._id = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get()._id;
            _userInfoObj.tournamentId = tournamentId;
            GlobalApplication.userInfo = _userInfoObj;
            CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(_userInfoObj);
        }
        Intent _intent = new Intent(this,LeadingBoard.class);
        _intent.putExtra("notification",true);
        PendingIntent _pIntent = PendingIntent.getActivity(getApplicationContext(), 0, _intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder _builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentIntent(_pIntent)
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.drawable.applogo)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(Notification.PRIORITY_HIGH);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(3000, _builder.build());
    }

    /**
     * Same tournament save, then opens ChallengeDetails under ID 4000 with the fixed title
     * "Congrats !!!" and the pushed text as body.
     */
    private void CreateNotificationChallenge(String desc, int tournamentId) {
        UserInfoModel _userInfoObj = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if (_userInfoObj != null) {
            _userInfoObj._id = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get()._id;
            _userInfoObj.tournamentId = tournamentId;
            GlobalApplication.userInfo = _userInfoObj;
            CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(_userInfoObj);
        }
        Intent _intent = new Intent(this,ChallengeDetails.class);
        _intent.putExtra("notification",true);
        PendingIntent _pIntent = PendingIntent.getActivity(getApplicationContext(), 0, _intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder _builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentIntent(_pIntent)
                .setContentTitle("Congrats !!!")
                .setContentText(desc)
                .setSmallIcon(R.drawable.applogo)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(Notification.PRIORITY_HIGH);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(4000, _builder.build());

    }

    /**
     * Opens Tournament with no extras and the app name as title; it skips the tournament save and
     * adds no notification flag.
     */
    private void CreateNotificationAppNotification(String desc) {
        Intent _intent = new Intent(this,Tournament.class);
        PendingIntent _pIntent = PendingIntent.getActivity(getApplicationContext(), 0, _intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder _builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentIntent(_pIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(desc)
                .setSmallIcon(R.drawable.applogo)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(Notification.PRIORITY_HIGH);
        // ID 2000 is used only by in-app notifications.
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2000, _builder.build());
    }
}
