/*
 * Exercises the tournament dashboard (Home) and its detail pages (HomeDetails) in Robolectric
 * against the backend's Store. It covers joining, redeeming, the low-points refresh, tile
 * navigation, the stakes list, the team, result and points-table lists, and guest prompts.
 * Expected values come from the store's accounts, tournaments and constants rather than fixed
 * numbers, and some tests change that state; tearDown undoes the one join. Several tests pause
 * background work, with holdTasks/workHeldTasks or a PausedExecutorService, to check that a list's
 * count matches its adapter's until the main looper runs. That shows the adapter is told of new
 * rows only when they are shown.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.follow;
import static com.cytavio.whowins.AppDriver.goOffline;
import static com.cytavio.whowins.AppDriver.holdTasks;
import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.nextScreen;
import static com.cytavio.whowins.AppDriver.signIn;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.texts;
import static com.cytavio.whowins.AppDriver.waitUntil;
import static com.cytavio.whowins.AppDriver.workHeldTasks;
import static com.cytavio.whowins.TournamentJobsTest.page;
import static com.cytavio.whowins.TournamentJobsTest.row;
import static com.cytavio.whowins.TournamentJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.whowins.activities.ChallengeDetails;
import com.cytavio.whowins.activities.ChatDetails;
import com.cytavio.whowins.activities.HallOfFame;
import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.activities.HomeDetails;
import com.cytavio.whowins.activities.InviteFriends;
import com.cytavio.whowins.activities.LeadingBoard;
import com.cytavio.whowins.activities.LiveScores;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.activities.MatchDetails;
import com.cytavio.whowins.activities.MatchPredictionActivity;
import com.cytavio.whowins.activities.QuizAnswer;
import com.cytavio.whowins.activities.QuizDetails;
import com.cytavio.whowins.activities.Settings;
import com.cytavio.whowins.activities.SplashActivity;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.dto.responsedto.TeamDetailsDto;
import com.cytavio.whowins.fragments.tournamentfragments.RunningTournamentsCricketFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import nl.qbusict.cupboard.CupboardFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

/** Jobs 5 and 6: the dashboard of a tournament (Home) and its detail pages (HomeDetails). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeJobsTest {
    /**
     * Live store of the backend; tests read expected points from it and some assert on its
     * accounts after UI actions.
     */
    private Store store;
    /**
     * Base address of the backend, needed to build the same gift URL the app is given.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        store = AppDriver.backend().store;
        base = AppDriver.backend().base();
    }

    /** Omar leaves tournament 1 again, so its standings stay those of the seed for other tests. */
    @After
    public void tearDown() {
        // Runs after every test, including those that never join; resetting an account that is not
        // joined changes nothing.
        store.account(7, 1).joined = false;
    }

    /** Home of the tournament, opened as Tournament opens it. */
    private Home home(int tournamentId) {
        Store.Tournament t = store.tournaments.get(tournamentId);
        // The extras are copied from the store's tournament record, so the dashboard shows the
        // same live-score, gift and point-system settings it would get when opened from the list.
        return launch(Home.class, new Intent().putExtra("ShowLiveScore", t.showLiveScore).putExtra("GiftUrl", t.giftUrl(base))
                .putExtra("IsPointSystem", t.isPointSystem).putExtra("SportId", t.sportId));
    }

    /** The list, once a row shows the text. */
    private static ListView list(Activity activity, int id, String shown) {
        ListView list = activity.findViewById(id);
        // Waiting on a shown row, rather than on the adapter, proves the list has actually been
        // updated on screen.
        waitUntil(shown + " in the list", () -> texts(list).contains(shown));
        return list;
    }

    private static HomeDetails openPanelEntry(Home home, String entry) throws Exception {
        View panel = home.findViewById(R.id.llTourneyStats);
        // The stats button is pressed only while the panel is hidden, so calling this several
        // times on one Home does not press it again on an open panel.
        if (panel.getVisibility() != View.VISIBLE) {
            home.btnTourneyStats.performClick();
            waitUntil("the stats panel", () -> panel.getVisibility() == View.VISIBLE);
        }
        tapText(panel, entry);
        // The cast fails if the panel entry opened any screen other than HomeDetails.
        return (HomeDetails) follow(nextScreen(home));
    }

    /**
     * Sets the amount and presses the redeem button without waiting; callers either check the
     * toast at once for refusals or wait for the bucket to change.
     */
    private static void redeem(Activity details, int field, int button, String points) {
        ((EditText) details.findViewById(field)).setText(points);
        details.findViewById(button).performClick();
    }

    @Test
    public void signedInUserJoinsACricketTournamentRedeemsAndBrowsesItsPages() throws Exception {
        signIn(7, "Omar", 2, "Cricket World Series", true);
        // The full path runs from the splash screen, through the tournament list, into Home.
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Tournament tournament = (Tournament) follow(nextScreen(splash));
        tapText(tournament.getWindow().getDecorView(), "Cricket");
        waitUntil("the cricket tournaments", () -> row(page(tournament, RunningTournamentsCricketFragment.class), "Cricket Premier Cup") != null);
        tapRow(page(tournament, RunningTournamentsCricketFragment.class), "Cricket Premier Cup");
        Home home = (Home) follow(nextScreen(tournament));

        // Omar starts unjoined in tournament 1, so the guest panel shows and the points row stays
        // hidden.
        waitUntil("the dashboard", () -> home.findViewById(R.id.rlGuest).getVisibility() == View.VISIBLE && texts(home).contains("Cricket Premier Cup"));
        assertEquals(View.GONE, home.findViewById(R.id.llPoints).getVisibility());
        tapText(home.findViewById(R.id.rlGuest), "Join");
        waitUntil("the joined dashboard", () -> home.findViewById(R.id.llPoints).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rlGuest).getVisibility());
        // After joining, the available points equal Store.JOIN_POINTS, and the store records the
        // join.
        assertEquals(String.valueOf(Store.JOIN_POINTS), ((TextView) home.findViewById(R.id.tvAvailablePointsValue)).getText().toString());
        assertTrue(store.account(7, 1).joined);

        home.findViewById(R.id.tvAvailablePointsValue).performClick();
        HomeDetails points = (HomeDetails) follow(nextScreen(home));
        TextView referral = points.findViewById(R.id.tvReferralBucketValue);
        waitUntil("the buckets", () -> referral.getText().toString().equals(" : " + Store.USER_REFERRAL_BONUS));
        // One more than the referral bucket holds must be refused by a toast before any request is
        // made.
        redeem(points, R.id.etRedeemReferralPoints, R.id.btnRedeemReferralPoints, "" + (Store.USER_REFERRAL_BONUS + 1));
        assertEquals("You can not redeem more than you have in your referral bucket", ShadowToast.getTextOfLatestToast());
        redeem(points, R.id.etRedeemReferralPoints, R.id.btnRedeemReferralPoints, "30");
        // Redeeming 30 moves points between buckets: referral shows USER_REFERRAL_BONUS − 30 and
        // available shows JOIN_POINTS + 30. For example, a bonus of 50 and join points of 100
        // would show " : 20" and " : 130".
        waitUntil("the redeemed points", () -> referral.getText().toString().equals(" : " + (Store.USER_REFERRAL_BONUS - 30)));
        assertEquals(" : " + (Store.JOIN_POINTS + 30), ((TextView) points.findViewById(R.id.tvAvailablePointsValue)).getText().toString());
        assertEquals(Store.JOIN_POINTS + 30, store.account(7, 1).availablePoints);

        HomeDetails teams = openPanelEntry(home, "Teams");
        tapRow(list(teams, R.id.lvTeam, "AUS"), "AUS");
        // Tapping the AUS row swaps the teams list for that team's squad on the same page.
        waitUntil("the squad", () -> texts(teams).contains("Jack Harper"));

        HomeDetails results = openPanelEntry(home, "Results");
        list(results, R.id.lvMatchResults, "NZL");

        HomeDetails table = openPanelEntry(home, "Points Table");
        ListView rows = list(table, R.id.lvPointsTable, "India");
        assertEquals(View.VISIBLE, table.findViewById(R.id.llCricket).getVisibility());
        // The first row's texts in order are checked against the seeded standings for India.
        assertEquals("[India, 4, 3, 1, 0, 0, 6, 0.845]", texts(rows.getChildAt(0)).toString());

        home.findViewById(R.id.tvBlockedPointsValue).performClick();
        HomeDetails blocked = (HomeDetails) follow(nextScreen(home));
        // Omar has just joined and has staked nothing, so the empty-record view appears instead of
        // rows.
        waitUntil("no stakes yet", () -> blocked.findViewById(R.id.llEmptyRecord).getVisibility() == View.VISIBLE);
    }

    @Test
    public void lowPointsOfferARefreshAndTheAlertIsAcknowledged() {
        signIn(8, "Zoe", 3, "Football Champions League", true);
        Store.Account zoe = store.account(8, 3);
        // Read before Home opens, so the test knows which text the alert must show.
        Store.Notification note = store.pendingNotification(8, 3);
        Home home = home(3);
        // The loader is an AlertDialog too: wait for the notification's alert itself.
        waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(note.text, shadowOf(alert).getMessage().toString());
        // Zoe's points are low enough that the refresh offer replaces the points row.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRefresh).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llPoints).getVisibility());
        // The offer tops the account up to REFRESH_POINTS. For example, with REFRESH_POINTS 100
        // and 20 available, the text reads "Refresh and get 80 points…".
        long offered = Store.REFRESH_POINTS - zoe.availablePoints;
        assertTrue(texts(home).contains("Refresh and get " + offered + " points to continue your predictions"));

        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Pressing the neutral button must clear the pending notification in the store.
        waitUntil("the alert acknowledged", () -> store.pendingNotification(8, 3) == null);

        tapText(home.findViewById(R.id.llRefresh), "Refresh and get " + offered + " points to continue your predictions");
        waitUntil("the refreshed points", () -> home.findViewById(R.id.llPoints).getVisibility() == View.VISIBLE);
        // After the refresh, available equals REFRESH_POINTS exactly, while blocked points still
        // match the account.
        assertEquals(String.valueOf(Store.REFRESH_POINTS), ((TextView) home.findViewById(R.id.tvAvailablePointsValue)).getText().toString());
        assertEquals(String.valueOf(zoe.blockedPoints), ((TextView) home.findViewById(R.id.tvBlockedPointsValue)).getText().toString());
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        Home home = home(1);
        waitUntil("the dashboard", () -> home.findViewById(R.id.llPoints).getVisibility() == View.VISIBLE);
        // Each entry pairs a tile's view id with the screen it must start.
        Object[][] tiles = {{R.id.btnMatches, MatchDetails.class}, {R.id.btnQuiz, QuizDetails.class},
                {R.id.btnLeaderBoard, LeadingBoard.class}, {R.id.btnHallOfFame, HallOfFame.class},
                {R.id.btnChallenges, ChallengeDetails.class}, {R.id.btnChat, ChatDetails.class},
                {R.id.btnInvite, InviteFriends.class}, {R.id.btnSetting, Settings.class}, {R.id.btnLiveScore, LiveScores.class}};
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), nextScreen(home).getComponent().getClassName());
        }
        // Live scores and settings are pressed again to check their extras: the sport id, and the
        // name of the fragment Settings opens.
        home.findViewById(R.id.btnLiveScore).performClick();
        assertEquals(1, nextScreen(home).getIntExtra("SportId", 0));
        home.findViewById(R.id.btnSetting).performClick();
        assertEquals("Settings", nextScreen(home).getStringExtra("Fragment"));

        home.findViewById(R.id.ivGift).performClick();
        HomeDetails prizes = (HomeDetails) follow(nextScreen(home));
        WebView page = prizes.findViewById(R.id.wvHtml);
        // The prize page loads the same gift URL that home() passed in.
        assertEquals(store.tournaments.get(1).giftUrl(base), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aGuestIsSentToSignInToJoinOrInvite() {
        signIn(0, null, 1, "Cricket Premier Cup", false);
        Home home = home(1);
        waitUntil("the guest dashboard", () -> texts(home).contains("Cricket Premier Cup"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlGuest).getVisibility());
        tapText(home.findViewById(R.id.rlGuest), "Join");
        Intent login = nextScreen(home);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Join as a guest goes straight to Login with the tournament id, without a dialog.
        assertEquals(1, login.getIntExtra("TournamentId", 0));

        home.findViewById(R.id.btnInvite).performClick();
        // Inviting as a guest asks first; only Yes leads to Login.
        assertTrue(AppDriver.dialogTexts().contains(home.getString(R.string.login_popup_invite)));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        assertEquals(Login.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void redeemRefusesBlankZeroAndMoreThanTheBucketWithoutAsking() {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        Store.Account arjun = store.account(1, 1);
        HomeDetails points = launch(HomeDetails.class, new Intent().putExtra("Frag_To_Load", "AvailablePointsFrag"));
        waitUntil("the buckets", () -> ((TextView) points.findViewById(R.id.tvQuizBucketValue)).getText().toString().equals(" : " + arjun.quizBucket));
        // A single space counts as blank, "0" as invalid, and one more than a bucket as too much.
        // Each refusal is a toast.
        redeem(points, R.id.etRedeemQuizPoints, R.id.btnRedeemQuizPoints, " ");
        assertEquals("Please enter some point to redeem", ShadowToast.getTextOfLatestToast());
        redeem(points, R.id.etRedeemQuizPoints, R.id.btnRedeemQuizPoints, "0");
        assertEquals("Please enter valid points to redeem", ShadowToast.getTextOfLatestToast());
        redeem(points, R.id.etRedeemQuizPoints, R.id.btnRedeemQuizPoints, "" + (arjun.quizBucket + 1));
        assertEquals("You can not redeem more than you have in your quiz bucket", ShadowToast.getTextOfLatestToast());
        redeem(points, R.id.etRedeemLoyaltyPoints, R.id.btnRedeemLoyaltyPoints, "" + (arjun.loyaltyBucket + 1));
        assertEquals("You can not redeem more than you have in your loyalty bucket", ShadowToast.getTextOfLatestToast());
        // No "Redeeming points..." loader appeared, so every refusal happened before any request
        // was made.
        assertFalse(AppDriver.dialogTexts().contains("Redeeming points..."));
    }

    @Test
    public void blockedPointsListStakesThatOpenTheMatchOrTheQuiz() {
        signIn(4, "Priya", 1, "Cricket Premier Cup", true);
        HomeDetails blocked = launch(HomeDetails.class, new Intent().putExtra("Frag_To_Load", "BlockedPointsFrag"));
        ListView rows = blocked.findViewById(R.id.lvUserBlocked);
        // Priya's seeded stakes are one match prediction and then one quiz, in that order.
        waitUntil("the two stakes", () -> rows.getChildCount() == 2);
        assertEquals(2, rows.getAdapter().getCount());
        MatchDetailsDto match = (MatchDetailsDto) rows.getAdapter().getItem(0);
        // The match row states the staked points taken from its own item.
        assertTrue(texts(rows.getChildAt(0)).contains("You put on stake " + match.UserPrediction.UserPredictedPoint + " points"));
        QuizDetailsDto quiz = (QuizDetailsDto) rows.getAdapter().getItem(1);
        assertTrue(texts(rows.getChildAt(1)).contains(quiz.Question));

        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        Intent prediction = nextScreen(blocked);
        assertEquals(MatchPredictionActivity.class.getName(), prediction.getComponent().getClassName());
        assertEquals(match.MatchId, prediction.getLongExtra("matchId", 0));
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        Intent answer = nextScreen(blocked);
        assertEquals(QuizAnswer.class.getName(), answer.getComponent().getClassName());
        assertEquals(quiz.QuizId, answer.getLongExtra("QuizId", 0));
        // Opening a stake's quiz passes quiz type 2 and marks the quiz finished.
        assertEquals(2, answer.getIntExtra("QuizTypeId", 0));
        assertTrue(answer.getBooleanExtra("IsQuizFinished", false));
    }

    @Test
    public void footballPointsTableShowsDraws() {
        signIn(3, "Leo", 3, "Football Champions League", true);
        HomeDetails table = launch(HomeDetails.class, new Intent().putExtra("Frag_To_Load", "PointsTableFrag").putExtra("SportId", 2));
        ListView rows = list(table, R.id.lvPointsTable, "Red Lions");
        // A football tournament hides the cricket columns and shows the football ones, whose row
        // has one fewer figure.
        assertEquals(View.GONE, table.findViewById(R.id.llCricket).getVisibility());
        assertEquals(View.VISIBLE, table.findViewById(R.id.llFootball).getVisibility());
        assertEquals("[Red Lions, 5, 4, 0, 1, 13]", texts(rows.getChildAt(0)).toString());
    }

    @Test
    public void theTeamsSquadResultsAndTableListsChangeOnlyWhenTheyAreShown() {
        // AsyncTask work goes to this paused executor and runs only on runAll.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        // Runs in step with lists; entry 1 is not a launch but a tap on AUS in the teams page from
        // entry 0, which shows the squad list on that same screen.
        String[] pages = {"TeamsFrag", "TeamsFrag", "MatchResultFrag", "PointsTableFrag"};
        int[] lists = {R.id.lvTeam, R.id.lvTeamSquad, R.id.lvMatchResults, R.id.lvPointsTable};
        HomeDetails details = null;
        for (int i = 0; i < pages.length; i++) {
            if (i == 1) {
                tapRow(details.findViewById(R.id.lvTeam), "AUS");
            } else {
                details = launch(HomeDetails.class, new Intent().putExtra("Frag_To_Load", pages[i]).putExtra("SportId", 1));
            }
            ListView list = details.findViewById(lists[i]);
            tasks.runAll();
            // After runAll the results are posted but not yet delivered on the main looper, so the
            // adapter must still report the list's old count.
            assertEquals(list.getCount(), list.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            // Once the looper idles, the rows are shown.
            assertTrue(list.getCount() > 0);
        }
    }

    @Test
    public void leavingTheTeamsResultsOrTableBeforeAnOfflineFetchEndsShowsNoAlert() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        goOffline();
        for (String page : new String[] {"TeamsFrag", "MatchResultFrag", "PointsTableFrag"}) {
            // Each page is created and torn down before its fetch runs, so the fetch ends after
            // the screen is gone.
            Robolectric.buildActivity(HomeDetails.class, new Intent().putExtra("Frag_To_Load", page).putExtra("SportId", 1)).setup().pause().stop().destroy();
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // A fetch that ends after its screen is destroyed must neither clear hasInternet nor
            // raise a dialog.
            assertTrue(GlobalApplication.hasInternet);
            assertTrue(AppDriver.dialogTexts().isEmpty());
        }
    }

    @Test
    public void blockedPointsRowsBoundAgainForAnotherStakeShowOnlyItsMarks() {
        signIn(4, "Priya", 1, "Cricket Premier Cup", true);
        HomeDetails blocked = launch(HomeDetails.class, new Intent().putExtra("Frag_To_Load", "BlockedPointsFrag"));
        ListView rows = blocked.findViewById(R.id.lvUserBlocked);
        waitUntil("the two stakes", () -> rows.getChildCount() == 2);
        BaseAdapter adapter = (BaseAdapter) rows.getAdapter();
        // The match row is bound again for a prediction of the other team, the quiz row for a quiz of type 1.
        MatchDetailsDto match = (MatchDetailsDto) adapter.getItem(0);
        // Flips the predicted team between 1 and 2, so the rebound row must move its mark to the
        // other team.
        match.UserPrediction.UserPredictedTeam = match.UserPrediction.UserPredictedTeam == 1 ? 2 : 1;
        // Passing the existing row as the recycled view checks that binding clears what the
        // earlier stake set.
        View matchRow = adapter.getView(0, rows.getChildAt(0), rows);
        // Exactly one team's head mark may be visible, so the two visibilities must differ.
        assertNotEquals(matchRow.findViewById(R.id.imgTeamOneHead).getVisibility(), matchRow.findViewById(R.id.imgTeamTwoHead).getVisibility());
        ((QuizDetailsDto) adapter.getItem(1)).QuizTypeId = 1;
        View quizRow = adapter.getView(1, rows.getChildAt(1), rows);
        assertNotEquals(View.VISIBLE, quizRow.findViewById(R.id.tvPoints).getVisibility());
        // A quiz of type 1 shows neither the points nor the double-or-nothing part left over from
        // the type-2 row.
        assertNotEquals(View.VISIBLE, quizRow.findViewById(R.id.rlDoubleOrNothing).getVisibility());
    }

    @Test
    public void aTeamWithoutItsPictureIsListedWithNone() {
        signIn(4, "Priya", 1, "Cricket Premier Cup", true);
        HomeDetails teams = launch(HomeDetails.class, new Intent().putExtra("Frag_To_Load", "TeamsFrag"));
        ListView rows = list(teams, R.id.lvTeam, "AUS");
        ((TeamDetailsDto) rows.getAdapter().getItem(0)).ShortTeamName = "RSA";
        View row = rows.getAdapter().getView(0, rows.getChildAt(0), rows);
        assertTrue(texts(row).contains("RSA"));
        assertNull(row.findViewById(R.id.imgTeam).getBackground());
    }

    @Test
    public void blockedPointsListIsToldOfItsRowsOnlyWhenTheyAreShown() throws Exception {
        signIn(4, "Priya", 1, "Cricket Premier Cup", true);
        holdTasks();
        HomeDetails blocked = launch(HomeDetails.class, new Intent().putExtra("Frag_To_Load", "BlockedPointsFrag"));
        ListView rows = blocked.findViewById(R.id.lvUserBlocked);
        workHeldTasks();
        // The stakes have come but are not shown yet: the rows the adapter gives are still those the list knows.
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
        waitUntil("the two stakes", () -> rows.getCount() == 2);
    }

    @Test
    public void dashboardLoadsOnAPhoneWithoutDeviceIdAndStoresTheUserWhenNoRowIs() throws Exception {
        signIn(0, null, 1, "Cricket Premier Cup", false);
        // A null selection deletes every stored user row.
        CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).delete(UserInfoModel.class, null);
        // With no device id, the dashboard must still load.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        Home home = home(1);
        waitUntil("the stored user", () -> CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlGuest).getVisibility());
        // The stored user row carries the tournament that Home was opened for.
        assertEquals(1, CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get().tournamentId);
    }
}
