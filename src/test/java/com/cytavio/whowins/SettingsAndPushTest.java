/*
 * Drives the settings pages and push handling under Robolectric against the fake server, with a
 * joined user signed in before each test. Settings tests launch the Settings activity with the
 * "Settings" fragment extra, tap one entry and wait for its page. Push tests send Pushy's push
 * broadcast, start the service the receiver asks for, and read the notification it posts from the
 * shadow NotificationManager by id. Tapping a notification is modelled by taking the intent saved
 * in its content PendingIntent and, in some cases, launching it.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.holdTasks;
import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.signIn;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.texts;
import static com.cytavio.whowins.AppDriver.waitUntil;
import static com.cytavio.whowins.AppDriver.workHeldTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cytavio.whowins.activities.AllOpenQuizes;
import com.cytavio.whowins.activities.ChallengeDetails;
import com.cytavio.whowins.activities.LeadingBoard;
import com.cytavio.whowins.activities.MatchPredictionActivity;
import com.cytavio.whowins.activities.Settings;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.MyGCMIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pushy.sdk.Pushy;

/** Jobs 16 and 17: the settings pages and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPushTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        signIn(4, "Priya", 1, "Cricket Premier Cup", true);
    }

    private Activity openSettingsPage(String entry) {
        // Each call launches a new Settings activity, so a reopened page reads its values again
        // rather than reusing views.
        Activity settings = launch(Settings.class, new Intent().putExtra("Fragment", "Settings"));
        waitUntil("the settings list", () -> texts(settings).contains("Terms and Conditions"));
        tapText(settings.getWindow().getDecorView(), entry);
        return settings;
    }

    private static CheckBox firstSwitch(Activity settings) {
        // The list exists only once the notifications page is shown, hence the null check before
        // its child count.
        waitUntil("the notification types", () -> settings.findViewById(R.id.lvtNotificationSetting) != null
                && ((ListView) settings.findViewById(R.id.lvtNotificationSetting)).getChildCount() > 0);
        return ((ListView) settings.findViewById(R.id.lvtNotificationSetting)).getChildAt(0).findViewById(R.id.cbNotificationStatus);
    }

    @Test
    public void notificationSettingChangeIsReadBack() {
        Activity settings = openSettingsPage("Notifications");
        CheckBox first = firstSwitch(settings);
        boolean was = first.isChecked();
        // The first switch is flipped and saved with Update; reopening must show the flipped
        // state.
        first.performClick();
        tapText(settings.getWindow().getDecorView(), "Update");
        // AsyncTasks run one after another, so the reopened page reads after the update is saved.
        assertEquals(!was, firstSwitch(openSettingsPage("Notifications")).isChecked());
    }

    @Test
    public void helpAndTermsOpenTheirPages() {
        assertTrue(loadedPage(openSettingsPage("Help")).endsWith("faq.html"));
        assertTrue(loadedPage(openSettingsPage("Terms and Conditions")).endsWith("termsandconditions.html"));
    }

    private static String loadedPage(Activity settings) {
        waitUntil("the web page", () -> settings.findViewById(R.id.wvHtml) != null);
        return shadowOf((WebView) settings.findViewById(R.id.wvHtml)).getLastLoadedUrl();
    }

    /** Plays Pushy's part: the push broadcast reaches the receiver, which hands it to the service. */
    private static Notification push(int id, String... keysAndValues) {
        Intent push = new Intent(Pushy.PUSH_ACTION);
        // Arguments go in key, value pairs; an odd count makes the last key read past the array's
        // end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push);
        // Idling the main looper delivers the broadcast to the receiver, which then asks for the
        // service.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent toService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyGCMIntentService.class.getName(), toService.getComponent().getClassName());
        // The service is built and its onStartCommand called directly with the receiver's intent,
        // since the start was only recorded.
        Robolectric.buildService(MyGCMIntentService.class, toService).create().get().onStartCommand(toService, 0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("notification " + id, () -> shadowOf(manager).getNotification(id) != null);
        Notification posted = shadowOf(manager).getNotification(id);
        // Clearing every notification lets a later push with the same id be read fresh.
        manager.cancelAll();
        return posted;
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachPushKeyPostsItsNotificationAndItsTapOpensItsScreen() {
        // Each key posts under its own id: quiz, match_result and groupRequest 3000, match_start
        // 1000, inappnoti 2000, challenge 4000.
        Intent quiz = tap(push(3000, "quiz", "Who scores the first fifty?"));
        assertEquals(AllOpenQuizes.class.getName(), quiz.getComponent().getClassName());
        ListView quizzes = launch(AllOpenQuizes.class, quiz).findViewById(R.id.lvQuestionList);
        waitUntil("the open quizzes", () -> quizzes.getCount() > 0);

        Intent match = tap(push(1000, "match_start", "IND v ENG", "id", "105", "tid", "2"));
        assertEquals(MatchPredictionActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(105L, match.getLongExtra("matchId", 0));
        // The tid extra of a push switches the signed-in user's tournament, as the challenge push
        // does again with 3.
        assertEquals(2, GlobalApplication.userInfo.tournamentId);
        MatchPredictionActivity prediction = launch(MatchPredictionActivity.class, match);
        assertNotNull(prediction.getSupportFragmentManager().findFragmentById(R.id.llContainer));

        assertEquals(LeadingBoard.class.getName(), tap(push(3000, "match_result", "AUS won", "tid", "1")).getComponent().getClassName());
        assertEquals(ChallengeDetails.class.getName(), tap(push(4000, "challenge", "You won", "tid", "3")).getComponent().getClassName());
        assertEquals(3, GlobalApplication.userInfo.tournamentId);
        assertEquals(AllOpenQuizes.class.getName(), tap(push(3000, "groupRequest", "Group quiz")).getComponent().getClassName());

        Notification inApp = push(2000, "inappnoti", "Today's matches are open for predictions.");
        assertEquals("Today's matches are open for predictions.", shadowOf(inApp).getContentText().toString());
        assertEquals(Tournament.class.getName(), tap(inApp).getComponent().getClassName());
    }

    @Test
    public void quizNotificationIsSilentWithinFiveSecondsOfTheLast() {
        // notificationTimer holds when the last sounding quiz push came: 0 lets the first sound,
        // the next within five seconds is silent, and one six seconds later sounds again.
        GlobalApplication.notificationTimer = 0;
        assertNotNull(push(3000, "quiz", "first").sound);
        assertNull(push(3000, "quiz", "second").sound);
        GlobalApplication.notificationTimer = System.currentTimeMillis() - 6000;
        assertNotNull(push(3000, "quiz", "later").sound);
    }

    @Test
    public void notificationSettingsListIsToldOfItsRowsOnlyWhenTheyAreShown() throws Exception {
        Activity settings = launch(Settings.class, new Intent().putExtra("Fragment", "Settings"));
        waitUntil("the settings list", () -> texts(settings).contains("Terms and Conditions"));
        // The fetch started by tapping Notifications is held, and runs only when workHeldTasks is
        // called.
        holdTasks();
        tapText(settings.getWindow().getDecorView(), "Notifications");
        ListView types = settings.findViewById(R.id.lvtNotificationSetting);
        workHeldTasks();
        // The settings have come but are not shown yet: the rows the adapter gives are still those the list knows.
        assertEquals(types.getCount(), types.getAdapter().getCount());
        // The rows reach the list only once shown on the main thread, which the wait lets happen.
        waitUntil("the notification types", () -> types.getCount() > 0);
    }
}
