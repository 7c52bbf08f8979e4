/*
 * Drives the Matches screen's three tabs and the prediction screen against a seeded Store whose
 * account balances the tests read directly. A match is opened either by tapping the list row whose
 * item id is the match id, or by starting MatchPredictionActivity with matchId and IsOnGoing. The
 * predict helper picks a side, types a stake and taps Predict. The tests then check toasts, the
 * confirmation dialog's estimate, the points moved between available and blocked, and the edit,
 * cancel, join and sign-in prompts. One test holds AsyncTasks to check that each tab's list learns
 * of new rows only on the UI thread.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.dialogTexts;
import static com.cytavio.whowins.AppDriver.follow;
import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.nextScreen;
import static com.cytavio.whowins.AppDriver.signIn;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.texts;
import static com.cytavio.whowins.AppDriver.waitUntil;
import static com.cytavio.whowins.ProfileJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.activities.MatchDetails;
import com.cytavio.whowins.activities.MatchPredictionActivity;
import com.cytavio.whowins.fragments.matchfragments.FinishedMatchesFragment;
import com.cytavio.whowins.fragments.matchfragments.OngoingMatchesFragment;
import com.cytavio.whowins.fragments.matchfragments.UpcomingMatchesFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.backend.Store;

/**
 * Jobs 7 and 8: the Matches screen's three tabs, and predicting a match (add, edit, cancel) with its stake checks,
 * estimate and prompts. Seed (stubs/standin/backend/seed/play.json): tournament 1 has 105 AUS-NZL and 106 PAK-SAF
 * (draw allowed) open, 104 IND-ENG on stake, 101-103 finished, 107-108 upcoming.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {
    /**
     * The backend's seeded store, read for each account's available, blocked and joined values.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppDriver.backend().store;
    }

    @Test
    public void matchesShowsEachTabAndOpensOngoingAndOnStakeMatches() throws Exception {
        signIn(5, "Sam", 1, "Cricket Premier Cup", true);
        // Home is built directly; its Matches button starts MatchDetails, which follow opens.
        Activity home = Robolectric.buildActivity(Home.class, new Intent().putExtra("SportId", 1)).setup().get();
        home.findViewById(R.id.btnMatches).performClick();
        MatchDetails matches = (MatchDetails) follow(nextScreen(home));

        ListView ongoing = list(matches, OngoingMatchesFragment.class);
        // The ongoing tab holds the open matches' teams and the staked match's return line.
        waitUntil("the ongoing matches", () -> rows(ongoing).contains("PAK"));
        assertTrue(rows(ongoing).containsAll(List.of("AUS", "NZL", "SAF", "IND", "ENG",
                "With your current stake of 100, you will get back 300 points")));
        ((ViewPager) matches.findViewById(R.id.pager)).setCurrentItem(1);
        ListView upcoming = list(matches, UpcomingMatchesFragment.class);
        waitUntil("the upcoming matches", () -> rows(upcoming).contains("Kolkata"));
        assertTrue(rows(upcoming).contains("Leeds"));
        ((ViewPager) matches.findViewById(R.id.pager)).setCurrentItem(2);
        ListView finished = list(matches, FinishedMatchesFragment.class);
        waitUntil("the finished matches", () -> rows(finished).contains("You won 150 points"));
        assertTrue(rows(finished).contains("IND won by 5 wickets. Man of the match: A. Verma"));

        // An open match starts the prediction screen with its id and IsOnGoing set.
        Intent open = tapMatch(matches, ongoing, 105);
        assertEquals(MatchPredictionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(105, open.getLongExtra("matchId", 0));
        assertTrue(open.getBooleanExtra("IsOnGoing", false));
        // Match 104, already staked, opens the on-stake view, where Predict is hidden.
        Activity onStake = follow(tapMatch(matches, ongoing, 104));
        waitUntil("the on-stake view", () -> texts(onStake).contains("With your current stake of 100, you can get back 300 points"));
        assertEquals(View.GONE, onStake.findViewById(R.id.btnPredict).getVisibility());
    }

    @Test
    public void predictEditAndCancelMoveThePointsOnTheDashboard() throws Exception {
        signIn(5, "Sam", 1, "Cricket Premier Cup", true);
        Store.Account sam = store.account(5, 1);
        // Balances are taken before any prediction, and every later check is relative to them.
        long available = sam.availablePoints, blocked = sam.blockedPoints;
        ActivityController<Home> homeScreen = Robolectric.buildActivity(Home.class, new Intent().putExtra("SportId", 1)).setup();
        Activity home = homeScreen.get();
        waitUntil("the dashboard", () -> texts(home).contains(String.valueOf(available)));
        home.findViewById(R.id.btnMatches).performClick();
        MatchDetails matches = (MatchDetails) follow(nextScreen(home));
        // Home is paused and stopped while the other screens are used; restarting it at the end
        // makes it show the changed balances.
        homeScreen.pause().stop();
        ListView ongoing = list(matches, OngoingMatchesFragment.class);
        waitUntil("the ongoing matches", () -> rows(ongoing).contains("PAK"));

        Activity aus = open(matches, ongoing, 105, "AUS");
        // Match 105 allows no draw, so its draw button is gone.
        assertEquals(View.GONE, aus.findViewById(R.id.btnDraw).getVisibility());
        predict(aus, R.id.tvTeamOneIcon, "100");
        // With AUS pooling 250 and NZL 150, a fresh 100 on AUS has share 100/350 and rational
        // about 0.643, winning 96 of NZL's 150 once the fraction is dropped, so 196 back.
        assertTrue(dialogTexts().toString().contains("for team AUS. With the current stakes you can get back 196 points"));
        tapDialog("Yes");
        waitUntil("the prediction", () -> texts(aus).contains("With your current stake of 100, you can get back 196 points"));
        // Confirming moves the 100 from available to blocked.
        assertEquals(available - 100, sam.availablePoints);
        assertEquals(blocked + 100, sam.blockedPoints);

        tapText(aus.getWindow().getDecorView(), "Edit");
        // The edit dialog shows the available points.
        assertTrue(dialogTexts().contains(String.valueOf(available)));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPointsBet)).setText(String.valueOf(available + 1));
        tapDialog("Update");
        // One point over the available amount is refused with a toast, and the dialog stays for
        // another try.
        assertEquals("You have only " + available + " points available", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPointsBet)).setText("150");
        tapDialog("Update");
        // The updated stake is blocked in place of the old one, so available ends 150 below the
        // starting balance.
        waitUntil("the new stake", () -> texts(aus).contains("Available Points " + (available - 150)));
        aus.findViewById(R.id.tvTeamTwoIcon).performClick();
        // Switching side asks for confirmation, and YES leads to the update dialog.
        tapDialog("YES");
        tapDialog("Update");
        // Against NZL's 150, a fresh 150 on NZL has share 0.5 and rational 0.75, so it wins 187 of
        // AUS's 250 and gets back 337.
        waitUntil("the new team", () -> texts(aus).contains("With your current stake of 150, you can get back 337 points"));
        // Only the chosen side's head marker stays visible.
        assertEquals(View.INVISIBLE, aus.findViewById(R.id.tvTeamOneHead).getVisibility());
        tapText(aus.getWindow().getDecorView(), "Cancel");
        waitUntil("the cancelled prediction", () -> texts(aus).contains("Predict"));
        // Cancelling releases the stake, so both balances return to their starting values.
        assertEquals(available, sam.availablePoints);
        assertEquals(blocked, sam.blockedPoints);

        Activity pakSaf = open(matches, ongoing, 106, "PAK");
        predict(pakSaf, R.id.btnDraw, "50");
        assertTrue(dialogTexts().toString().contains("50 points for DRAW"));
        tapDialog("Yes");
        waitUntil("the draw prediction", () -> texts(pakSaf).contains("Edit"));
        assertEquals(View.VISIBLE, pakSaf.findViewById(R.id.tvTeamOneHead).getVisibility());
        // A draw marks both sides' heads.
        assertEquals(View.VISIBLE, pakSaf.findViewById(R.id.tvTeamTwoHead).getVisibility());

        homeScreen.restart().resume();
        // Only the draw's 50 is still blocked when Home comes back.
        waitUntil("the dashboard's points", () -> texts(home).containsAll(List.of(String.valueOf(available - 50), String.valueOf(blocked + 50))));
        assertEquals(blocked + 50, sam.blockedPoints);
    }

    @Test
    public void stakeMustBeAPositiveNumberWithinTheAvailablePointsAndTheEstimateSharesTheOtherPool() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        Activity match = follow(new Intent().setClassName("com.cytavio.whowins", MatchPredictionActivity.class.getName())
                .putExtra("matchId", 105L).putExtra("IsOnGoing", true));
        waitUntil("the match", () -> texts(match).contains("AUS"));
        // Read after the screen loads; the three refusals below compare against it.
        long available = store.account(1, 1).availablePoints;

        predict(match, R.id.tvTeamTwoIcon, "");
        assertEquals("Please enter valid points", ShadowToast.getTextOfLatestToast());
        predict(match, R.id.tvTeamTwoIcon, "0");
        assertEquals("Please put some points on stake", ShadowToast.getTextOfLatestToast());
        predict(match, R.id.tvTeamTwoIcon, String.valueOf(available + 1));
        assertEquals("You have only " + available + "points available", ShadowToast.getTextOfLatestToast());
        // NZL holds 150 and AUS 250: a first stake of 100 on NZL has share 100/250 and rational (0.4 + 1) / 2,
        // so it wins 0.7 * 250 = 175 and gets back 275.
        predict(match, R.id.tvTeamTwoIcon, "100");
        assertTrue(dialogTexts().toString().contains("for team NZL. With the current stakes you can get back 275 points"));
        // Answering No places nothing, so the balance is unchanged.
        tapDialog("No");
        assertEquals(available, store.account(1, 1).availablePoints);
    }

    @Test
    public void aGuestIsAskedToSignInAndANonMemberToJoin() throws Exception {
        // A guest that has not joined: Predict asks to join the tournament, and Yes goes to Login.
        signIn(0, null, 1, "Cricket Premier Cup", false);
        Activity guest = follow(new Intent().setClassName("com.cytavio.whowins", MatchPredictionActivity.class.getName())
                .putExtra("matchId", 105L).putExtra("IsOnGoing", true));
        waitUntil("the match", () -> texts(guest).contains("AUS"));
        tapText(guest.getWindow().getDecorView(), "Predict");
        assertTrue(dialogTexts().contains("Please join Cricket Premier Cup to predict this match. Join now?"));
        tapDialog("Yes");
        assertEquals(Login.class.getName(), nextScreen(guest).getComponent().getClassName());

        // User 2 is signed in but not joined to tournament 3, so the membership prompt shows
        // instead.
        signIn(2, "Maya", 3, "Football Champions League", false);
        Activity member = follow(new Intent().setClassName("com.cytavio.whowins", MatchPredictionActivity.class.getName())
                .putExtra("matchId", 304L).putExtra("IsOnGoing", true));
        waitUntil("the match", () -> texts(member).contains("RDL"));
        tapText(member.getWindow().getDecorView(), "Predict");
        assertTrue(dialogTexts().contains("You need to be a member of this tournament. Do you wish to join ?"));
        // The finally puts the join flag back even when an assertion fails, so the account ends as
        // seeded.
        try {
            tapDialog("Yes");
            waitUntil("the join", () -> "You have joined the Football Champions League tournament".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(store.account(2, 3).joined);
        } finally {
            store.account(2, 3).joined = false;
        }
        assertFalse(store.account(2, 3).joined);
    }

    /** Opens the match and waits for its details: "Predict" shows before they load, its teams only after. */
    private static Activity open(MatchDetails matches, ListView list, long matchId, String team) throws Exception {
        Activity match = follow(tapMatch(matches, list, matchId));
        waitUntil("match " + matchId, () -> texts(match).contains(team));
        return match;
    }

    /**
     * Scans every adapter position for the item id equal to the match id and clicks it with no
     * view; when no id matches, nothing is clicked.
     */
    private static Intent tapMatch(MatchDetails matches, ListView list, long matchId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItemId(i) == matchId) {
                list.performItemClick(null, i, matchId);
            }
        }
        return nextScreen(matches);
    }

    /** Picks the side, types the stake and taps Predict. */
    private static void predict(Activity match, int side, String stake) {
        match.findViewById(side).performClick();
        ((EditText) match.findViewById(R.id.etPredictedPoints)).setText(stake);
        tapText(match.getWindow().getDecorView(), "Predict");
    }

    private static void tapDialog(String word) {
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
    }

    /**
     * Finds the page of the given fragment class among those the fragment manager holds, failing
     * if that page was never created.
     */
    private static ListView list(MatchDetails matches, Class<? extends Fragment> page) {
        for (Fragment f : matches.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.lvMatchList);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    @Test
    public void eachMatchTabsListChangesOnlyWhenItIsShown() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        signIn(5, "Sam", 1, "Cricket Premier Cup", true);
        MatchDetails matches = launch(MatchDetails.class, new Intent());
        List<Class<? extends Fragment>> tabs = List.of(OngoingMatchesFragment.class, UpcomingMatchesFragment.class, FinishedMatchesFragment.class);
        for (int tab = 0; tab < tabs.size(); tab++) {
            ((ViewPager) matches.findViewById(R.id.pager)).setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = list(matches, tabs.get(tab));
            tasks.runAll();
            // After runAll the view and the adapter must still agree on the count; only after
            // idling must the tab show more than one row.
            assertEquals(list.getCount(), list.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(list.getCount() > 1);
        }
    }

    @Test
    public void aMatchTheServerDoesNotSendShowsNoDetailsAndItsButtonsDoNothing() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        Activity onStake = follow(new Intent().setClassName("com.cytavio.whowins", MatchPredictionActivity.class.getName())
                .putExtra("matchId", 999L).putExtra("IsOnGoing", false));
        waitUntil("the empty on-stake view", () -> texts(onStake).contains("Match in progress..."));

        Activity open = follow(new Intent().setClassName("com.cytavio.whowins", MatchPredictionActivity.class.getName())
                .putExtra("matchId", 999L).putExtra("IsOnGoing", true));
        // The loader dialog hides once the fetch ends, with no details loaded.
        waitUntil("the fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Picking a side, draw or cancel must do nothing for a match without details.
        for (int button : new int[] {R.id.tvTeamOneIcon, R.id.tvTeamTwoIcon, R.id.btnDraw, R.id.btnCancel}) {
            open.findViewById(button).performClick();
        }
        predict(open, R.id.tvTeamOneIcon, "100");
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog shows and the side's head stays hidden.
        assertTrue(dialogTexts().isEmpty());
        assertEquals(View.INVISIBLE, open.findViewById(R.id.tvTeamOneHead).getVisibility());
    }

    @Test
    public void aNegativeStakeIsRefusedAsNoStake() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        Activity match = follow(new Intent().setClassName("com.cytavio.whowins", MatchPredictionActivity.class.getName())
                .putExtra("matchId", 105L).putExtra("IsOnGoing", true));
        waitUntil("the match", () -> texts(match).contains("AUS"));
        // A negative stake gets the same toast as zero and no confirmation.
        predict(match, R.id.tvTeamTwoIcon, "-5");
        assertEquals("Please put some points on stake", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogTexts().isEmpty());
    }

    @Test
    public void aJoinTheServerRefusesLeavesTheUserOutsideTheTournament() throws Exception {
        // User 9 has not joined, and the server refuses the join.
        signIn(9, "Ivy", 1, "Cricket Premier Cup", false);
        Activity match = follow(new Intent().setClassName("com.cytavio.whowins", MatchPredictionActivity.class.getName())
                .putExtra("matchId", 105L).putExtra("IsOnGoing", true));
        waitUntil("the match", () -> texts(match).contains("AUS"));
        tapText(match.getWindow().getDecorView(), "Predict");
        tapDialog("Yes");
        waitUntil("the refusal", () -> "There was some problem plz try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the user outside the tournament, so Predict asks to join again.
        assertFalse(GlobalApplication.userInfo.isUserJoined);
        // The prompt is dismissed so that the next Predict's dialog is the latest one read.
        ShadowDialog.getLatestDialog().dismiss();
        tapText(match.getWindow().getDecorView(), "Predict");
        assertTrue(dialogTexts().contains("You need to be a member of this tournament. Do you wish to join ?"));
    }

    @Test
    public void anEditedStakeIsEstimatedAsIfPlacedAfresh() throws Exception {
        // User 4 has no stake on 105, so the first estimate is the same fresh-stake 196 as above.
        signIn(4, "Priya", 1, "Cricket Premier Cup", true);
        Activity aus = follow(new Intent().setClassName("com.cytavio.whowins", MatchPredictionActivity.class.getName())
                .putExtra("matchId", 105L).putExtra("IsOnGoing", true));
        waitUntil("the match", () -> texts(aus).contains("AUS"));
        predict(aus, R.id.tvTeamOneIcon, "100");
        tapDialog("Yes");
        waitUntil("the prediction", () -> texts(aus).contains("With your current stake of 100, you can get back 196 points"));
        tapText(aus.getWindow().getDecorView(), "Edit");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPointsBet)).setText("150");
        tapDialog("Update");
        // Without the replaced 100, AUS holds 250: 150 of 400 has share 0.375 and rational (0.375 + 1) / 2,
        // so it wins 0.6875 * 150 of NZL = 103, not what the first stake's rational gives.
        waitUntil("the new stake", () -> texts(aus).contains("With your current stake of 150, you can get back 253 points"));
        // Cancelling at the end releases the stake.
        tapText(aus.getWindow().getDecorView(), "Cancel");
        waitUntil("the cancelled prediction", () -> texts(aus).contains("Predict"));
    }
}
