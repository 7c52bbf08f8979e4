package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.follow;
import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.nextScreen;
import static com.cytavio.whowins.AppDriver.signIn;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.texts;
import static com.cytavio.whowins.AppDriver.waitUntil;
import static com.cytavio.whowins.TournamentJobsTest.page;
import static com.cytavio.whowins.TournamentJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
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
import com.cytavio.whowins.fragments.tournamentfragments.RunningTournamentsCricketFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

/** Jobs 5 and 6: the dashboard of a tournament (Home) and its detail pages (HomeDetails). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeJobsTest {
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppDriver.backend().store;
    }

    /** Omar leaves tournament 1 again, so its standings stay those of the seed for other tests. */
    @After
    public void tearDown() {
        store.account(7, 1).joined = false;
    }

    /** Home of the tournament, opened as Tournament opens it. */
    private Home home(int tournamentId) {
        Store.Tournament t = store.tournaments.get(tournamentId);
        return launch(Home.class, new Intent().putExtra("ShowLiveScore", t.showLiveScore).putExtra("GiftUrl", t.giftUrl())
                .putExtra("IsPointSystem", t.isPointSystem).putExtra("SportId", t.sportId));
    }

    private static ListView list(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        waitUntil("the list's rows", () -> list.getChildCount() > 0);
        return list;
    }

    private static void tapRow(ListView list, String text) {
        View row = row(list, text);
        assertNotNull(text + " in " + texts(list), row);
        list.performItemClick(row, list.indexOfChild(row), list.getItemIdAtPosition(list.indexOfChild(row)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static HomeDetails openPanelEntry(Home home, String entry) throws Exception {
        View panel = home.findViewById(R.id.llTourneyStats);
        if (panel.getVisibility() != View.VISIBLE) {
            home.btnTourneyStats.performClick();
            waitUntil("the stats panel", () -> panel.getVisibility() == View.VISIBLE);
        }
        tapText(panel, entry);
        return (HomeDetails) follow(nextScreen(home));
    }

    private static void redeem(Activity details, int field, int button, String points) {
        ((EditText) details.findViewById(field)).setText(points);
        details.findViewById(button).performClick();
    }

    @Test
    public void signedInUserJoinsACricketTournamentRedeemsAndBrowsesItsPages() throws Exception {
        signIn(7, "Omar", 2, "Cricket World Series", true);
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Tournament tournament = (Tournament) follow(nextScreen(splash));
        tapText(tournament.getWindow().getDecorView(), "Cricket");
        waitUntil("the cricket tournaments", () -> row(page(tournament, RunningTournamentsCricketFragment.class), "Cricket Premier Cup") != null);
        tapRow(page(tournament, RunningTournamentsCricketFragment.class), "Cricket Premier Cup");
        Home home = (Home) follow(nextScreen(tournament));

        waitUntil("the dashboard", () -> home.findViewById(R.id.rlGuest).getVisibility() == View.VISIBLE && texts(home).contains("Cricket Premier Cup"));
        assertEquals(View.GONE, home.findViewById(R.id.llPoints).getVisibility());
        tapText(home.findViewById(R.id.rlGuest), "Join");
        waitUntil("the joined dashboard", () -> home.findViewById(R.id.llPoints).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rlGuest).getVisibility());
        assertEquals(String.valueOf(Store.JOIN_POINTS), ((TextView) home.findViewById(R.id.tvAvailablePointsValue)).getText().toString());
        assertTrue(store.account(7, 1).joined);

        home.findViewById(R.id.tvAvailablePointsValue).performClick();
        HomeDetails points = (HomeDetails) follow(nextScreen(home));
        TextView referral = points.findViewById(R.id.tvReferralBucketValue);
        waitUntil("the buckets", () -> referral.getText().toString().equals(" : " + Store.USER_REFERRAL_BONUS));
        redeem(points, R.id.etRedeemReferralPoints, R.id.btnRedeemReferralPoints, "" + (Store.USER_REFERRAL_BONUS + 1));
        assertEquals("You can not redeem more than you have in your referral bucket", ShadowToast.getTextOfLatestToast());
        redeem(points, R.id.etRedeemReferralPoints, R.id.btnRedeemReferralPoints, "30");
        waitUntil("the redeemed points", () -> referral.getText().toString().equals(" : " + (Store.USER_REFERRAL_BONUS - 30)));
        assertEquals(" : " + (Store.JOIN_POINTS + 30), ((TextView) points.findViewById(R.id.tvAvailablePointsValue)).getText().toString());
        assertEquals(Store.JOIN_POINTS + 30, store.account(7, 1).availablePoints);

        HomeDetails teams = openPanelEntry(home, "Teams");
        tapRow(list(teams, R.id.lvTeam), "AUS");
        waitUntil("the squad", () -> texts(teams).contains("Jack Harper"));

        HomeDetails results = openPanelEntry(home, "Results");
        assertTrue(texts(list(results, R.id.lvMatchResults)).contains("NZL"));

        HomeDetails table = openPanelEntry(home, "Points Table");
        ListView rows = list(table, R.id.lvPointsTable);
        assertEquals(View.VISIBLE, table.findViewById(R.id.llCricket).getVisibility());
        assertEquals("[India, 4, 3, 1, 0, 0, 6, 0.845]", texts(rows.getChildAt(0)).toString());

        home.findViewById(R.id.tvBlockedPointsValue).performClick();
        HomeDetails blocked = (HomeDetails) follow(nextScreen(home));
        waitUntil("no stakes yet", () -> blocked.findViewById(R.id.llEmptyRecord).getVisibility() == View.VISIBLE);
    }
}
