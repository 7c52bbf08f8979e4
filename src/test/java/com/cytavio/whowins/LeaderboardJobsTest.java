/*
 * Drives the leaderboard, hall of fame and challenge screens in a Robolectric run against the
 * backend prepared before each test, reaching them from Home's tiles or by launching them
 * directly. The list helpers lay a ListView out at a fixed size so its rows exist as child views,
 * then read or tap rows by their joined text. Several tests hold background work with a paused
 * executor or the driver's hold and work calls. They check that a finished fetch changes a list's
 * rows only once the main looper runs, and that leaving a screen closes its loader and shows no
 * alert.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.dialogTexts;
import static com.cytavio.whowins.AppDriver.follow;
import static com.cytavio.whowins.AppDriver.goOffline;
import static com.cytavio.whowins.AppDriver.holdTasks;
import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.loaderShown;
import static com.cytavio.whowins.AppDriver.nextScreen;
import static com.cytavio.whowins.AppDriver.signIn;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.texts;
import static com.cytavio.whowins.AppDriver.waitUntil;
import static com.cytavio.whowins.AppDriver.workHeldTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cytavio.whowins.activities.ChallengeDetails;
import com.cytavio.whowins.activities.HallOfFame;
import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.activities.LeadingBoard;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.activities.UserProfile;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.challengefragments.ChallengeWinnersFragment;
import com.cytavio.whowins.fragments.challengefragments.TodayChallengesFragment;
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

import java.util.ArrayList;
import java.util.List;

/** Job 10: the leaderboard with its user search, the halls of fame and the challenges, reached from Home's tiles. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from the backend the driver prepares, and the sign-ins and seeded
        // tournaments below depend on it.
        AppDriver.backend();
    }

    /**
     * Launches Home for sport 1 with the point system on, taps the named tile and follows the
     * intent that tap started, so the caller gets the opened screen.
     */
    private static Activity fromHome(String tile) throws Exception {
        Home home = launch(Home.class, new Intent().putExtra("SportId", 1).putExtra("IsPointSystem", true));
        tapText(home.getWindow().getDecorView(), tile);
        return follow(nextScreen(home));
    }

    /** The texts of the list's rows, laid out as on a phone. */
    private static List<String> rows(ListView list) {
        // Measuring and laying out at a fixed 480 by 2000 pixels makes the list create child views
        // for the rows that fit; rows below that height are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> out = new ArrayList<>();
        // Each row becomes its view's texts joined with single spaces, the form that tapRow and
        // the assertions match against.
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join(" ", texts(list.getChildAt(i))));
        return out;
    }

    /** Taps the list's row that shows the text. */
    private static void tapRow(ListView list, String text) {
        // The index is a child position, so it equals the adapter position only while the list is
        // scrolled to its top, as it is after rows() lays it out.
        int row = rows(list).indexOf(text);
        assertTrue(text + " in " + rows(list), row >= 0);
        shadowOf(list).performItemClick(row);
        // Idling the main looper lets whatever the click posted, such as a started screen or a
        // dialog, happen before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leaderboardRanksTheTournamentsUsersAndASearchOpensAProfile() throws Exception {
        // Signs in user 3 as a joined member of tournament 1, whose name must appear in a row
        // below.
        signIn(3, "Leo", 1, "Cricket Premier Cup", true);
        LeadingBoard board = (LeadingBoard) fromHome("Leaders");
        ListView list = board.findViewById(R.id.lvLeadingBoardList);
        // The heading starts with the tournament name only once the fetched leaderboard is shown,
        // so the row checks do not read an empty list.
        waitUntil("the leaderboard", () -> board.tvLeaderBoard.getText().toString().startsWith("Cricket Premier Cup"));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.size() >= 6);
        long previous = Long.MAX_VALUE;
        for (int i = 0; i < rows.size(); i++) {
            String[] words = rows.get(i).split(" ");
            // A row reads as rank, a one-word name, points, then words ending in a percentage; row
            // i must start with rank i+1, so the third row starts with #3.
            assertEquals(rows.get(i), "#" + (i + 1), words[0]);
            long points = Long.parseLong(words[2]);
            // Points may tie but never rise down the list: previous starts at Long.MAX_VALUE and
            // takes each row's points in turn.
            assertTrue(rows.toString(), points <= previous);
            previous = points;
            assertTrue(rows.get(i), words[words.length - 1].endsWith("%"));
        }
        // The spaces around the name keep it from matching inside a longer name.
        assertTrue(rows.toString(), String.join("|", rows).contains(" Leo "));

        board.findViewById(R.id.ivSearch).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.etSearchString)).setText("aya");
        tapText(search.getWindow().getDecorView(), "Search");
        ListView found = search.findViewById(R.id.lvSearchList);
        // Results come from a background fetch into the dialog's own list, so the test waits for a
        // count and the expected row.
        waitUntil("the users found", () -> found.getCount() > 0 && rows(found).contains("Maya"));
        tapRow(found, "Maya");
        // Tapping a result starts the profile screen from the board, with the found user's id in
        // profileUserId.
        Intent profile = nextScreen(board);
        assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(2L, profile.getLongExtra("profileUserId", 0));
    }

    @Test
    public void searchNeedsThreeLettersAfterTrimmingAndAGuestIsAskedToSignIn() throws Exception {
        // A fresh UserInfoModel leaves no one signed in, so tapping a result must ask for sign-in
        // instead of opening a profile.
        GlobalApplication.userInfo = new UserInfoModel();
        // Launched as from a notification, which is why going back at the end starts Tournament.
        LeadingBoard board = launch(LeadingBoard.class, new Intent().putExtra("notification", true));
        board.findViewById(R.id.ivSearch).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        EditText text = search.findViewById(R.id.etSearchString);
        // Trimmed, this is two letters, under the three a search needs.
        text.setText("  ay ");
        tapText(search.getWindow().getDecorView(), "Search");
        assertEquals("Enter at least 3 characters", ShadowToast.getTextOfLatestToast());
        // No search started: its loader would be the latest dialog.
        assertSame(search, ShadowDialog.getLatestDialog());
        ListView found = search.findViewById(R.id.lvSearchList);

        text.setText("Zoe");
        tapText(search.getWindow().getDecorView(), "Search");
        waitUntil("the user found", () -> rows(found).contains("Zoe"));
        tapRow(found, "Zoe");
        // The sign-in prompt shows, and no screen starts until it is answered.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(board.getString(R.string.login_popup_userprofile)));
        assertNull(shadowOf(board).peekNextStartedActivity());
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        // Yes starts Login through startActivityForResult.
        assertEquals(Login.class.getName(), shadowOf(board).getNextStartedActivityForResult().intent.getComponent().getClassName());

        board.onBackPressed();
        // Back from a notification launch starts Tournament and finishes the board.
        assertEquals(Tournament.class.getName(), nextScreen(board).getComponent().getClassName());
        assertTrue(board.isFinishing());
    }

    @Test
    public void hallOfFameListsAPastTournamentsWinners() throws Exception {
        signIn(3, "Leo", 1, "Cricket Premier Cup", true);
        HallOfFame fame = (HallOfFame) fromHome("Fame");
        // The past tournaments list shows short codes such as CSS; tapping one loads that
        // tournament's winners in the same screen.
        waitUntil("the past tournaments", () -> texts(fame).contains("CSS"));
        tapRow(fame.findViewById(R.id.lvTournamentList), "CSS");
        waitUntil("the winners", () -> texts(fame).contains("Arjun"));
        ListView winners = fame.findViewById(R.id.lvHallOfFameDetail);
        // Winners come in rank order, each row being rank then name.
        assertEquals("[1 Arjun, 2 Maya, 3 Leo, 4 Priya, 5 Sam]", rows(winners).toString());
        fame.onBackPressed();
        // Back from the winners returns to the tournament list instead of finishing the screen.
        waitUntil("the past tournaments again", () -> texts(fame).contains("FAC"));
    }

    @Test
    public void aProfilesHallOfFameStarsTheUser() throws Exception {
        // UserHallOfFame with a tournament's id and name goes straight to that tournament's
        // winners, and USER_ID picks whose row is starred.
        HallOfFame fame = launch(HallOfFame.class, new Intent().putExtra("UserHallOfFame", true).putExtra("TOURNAMENT_ID", 102)
                .putExtra("TOURNAMENT_NAME", "Football Autumn Cup").putExtra("USER_ID", 1L));
        ListView winners = fame.findViewById(R.id.lvHallOfFameDetail);
        waitUntil("the winners", () -> winners.getCount() > 0);
        assertTrue(texts(fame).contains("Football Autumn Cup"));
        List<String> rows = rows(winners);
        assertEquals(rows.toString(), 4, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            View star = winners.getChildAt(i).findViewById(R.id.tvHallOfFameStarRank);
            // A row's star must be visible exactly when the row holds user 1's name, and hidden on
            // every other row.
            assertEquals(rows.get(i), rows.get(i).contains("Arjun"), star.getVisibility() == View.VISIBLE);
        }
        fame.onBackPressed();
        // From this entry there is no tournament list to go back to, so back finishes the screen.
        assertTrue(fame.isFinishing());
    }

    @Test
    public void challengesShowTodaysAndTheWinnersTabs() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        ChallengeDetails challenges = (ChallengeDetails) fromHome("Challenges");
        // Today's challenges show once their fetch is delivered.
        waitUntil("today's challenges", () -> texts(challenges).contains("Predict the winner of every match today"));
        ViewPager pager = challenges.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // The second page holds the winners tab, showing the prize text and the winner's name.
        waitUntil("the winners", () -> texts(challenges).containsAll(List.of("won Rs. 150", "Arjun")));
    }

    @Test
    public void thePastTournamentsAndWinnersListsChangeOnlyWhenTheyAreShown() {
        // The paused executor holds every AsyncTask until runAll, so the test can look between a
        // task's background work and its delivery on the main looper.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        signIn(3, "Leo", 1, "Cricket Premier Cup", true);
        HallOfFame fame = launch(HallOfFame.class, new Intent());
        ListView tournaments = fame.findViewById(R.id.lvTournamentList);
        tasks.runAll();
        // After the background part has run but before the looper is idled, the list view and its
        // adapter must report the same count; a difference would mean the adapter's data changed
        // off the UI thread, which ListView rejects at its next layout.
        assertEquals(tournaments.getCount(), tournaments.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(tournaments, "CSS");
        ListView winners = fame.findViewById(R.id.lvHallOfFameDetail);
        // The winners fetch started by the tap is checked the same way: same count before idling,
        // the ranked rows after.
        tasks.runAll();
        assertEquals(winners.getCount(), winners.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1 Arjun, 2 Maya, 3 Leo, 4 Priya, 5 Sam]", rows(winners).toString());
    }

    @Test
    public void leavingTheWinnersBeforeAnOfflineFetchEndsShowsNoAlert() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // The screen is set up, paused, stopped and destroyed while its offline fetch is still
        // held, so the fetch ends only after the screen is gone.
        goOffline();
        Robolectric.buildActivity(HallOfFame.class, new Intent().putExtra("UserHallOfFame", true).putExtra("TOURNAMENT_ID", 102)
                .putExtra("TOURNAMENT_NAME", "Football Autumn Cup")).setup().pause().stop().destroy();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // After the held fetch runs, the connectivity flag reads true again and no dialog is left
        // for the destroyed screen.
        assertTrue(GlobalApplication.hasInternet);
        assertTrue(dialogTexts().isEmpty());
    }

    @Test
    public void theLeaderboardListIsToldOfItsRowsOnlyWhenTheyAreShown() throws Exception {
        signIn(3, "Leo", 1, "Cricket Premier Cup", true);
        // holdTasks keeps started fetches from running until workHeldTasks, giving the same gap as
        // the paused executor above.
        holdTasks();
        LeadingBoard board = launch(LeadingBoard.class, new Intent());
        ListView list = board.findViewById(R.id.lvLeadingBoardList);
        workHeldTasks();
        // The fetch has ended but its result is not shown yet: the rows the adapter gives are still those the list knows.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // Idling through waitUntil delivers the result, and the laid-out list then holds at least
        // six rows.
        waitUntil("the leaderboard", () -> rows(list).size() >= 6);
    }

    /**
     * Returns the challenge list of the first held fragment of the given class; that fragment's
     * view must already exist, and a missing fragment fails the test.
     */
    private static ListView challengeList(ChallengeDetails challenges, Class<?> tab) {
        for (Fragment fragment : challenges.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.lvChallengeList);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    @Test
    public void challengeListsAreToldOfTheirRowsOnlyWhenTheyAreShownAndLeavingTodaysTabClosesItsLoader() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        holdTasks();
        ChallengeDetails challenges = launch(ChallengeDetails.class, new Intent());
        ListView today = challengeList(challenges, TodayChallengesFragment.class);
        workHeldTasks();
        assertEquals(today.getCount(), today.getAdapter().getCount());
        // The loader closes only once results are shown, so both are waited for.
        waitUntil("today's challenges", () -> today.getCount() > 0 && !loaderShown());

        ViewPager pager = challenges.findViewById(R.id.pager);
        holdTasks();
        // Selecting the winners page under hold makes its fetch wait too, so the same count check
        // holds for that tab.
        pager.setCurrentItem(1);
        ListView winners = challengeList(challenges, ChallengeWinnersFragment.class);
        workHeldTasks();
        assertEquals(winners.getCount(), winners.getAdapter().getCount());
        waitUntil("the winners", () -> winners.getCount() > 0);

        // Back to today's tab and away again while its new fetch runs: the fetch is cancelled, and its loader closed.
        holdTasks();
        pager.setCurrentItem(0);
        // Returning to today's tab starts a new fetch whose loader shows at once while the fetch
        // itself stays held.
        assertTrue(loaderShown());
        pager.setCurrentItem(1);
        // Idling lets leaving the tab close the loader before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loaderShown());
    }

    @Test
    public void searchResultsReachTheListOnTheUiThreadAndLeavingClosesTheLoader() throws Exception {
        signIn(3, "Leo", 1, "Cricket Premier Cup", true);
        // The controller is kept so the screen can later be taken through pause, stop and destroy.
        ActivityController<LeadingBoard> controller = Robolectric.buildActivity(LeadingBoard.class, new Intent()).setup();
        controller.get().findViewById(R.id.ivSearch).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.etSearchString)).setText("aya");
        holdTasks();
        tapText(search.getWindow().getDecorView(), "Search");
        // The held search runs its background part here, but its result is not yet delivered.
        workHeldTasks();
        ListView found = search.findViewById(R.id.lvSearchList);
        // The list the adapter shows changes only on the UI thread, as the list view is told of it.
        assertEquals(found.getCount(), found.getAdapter().getCount());
        // The search loader still shows, because the finished task has not delivered its result on
        // the UI thread.
        assertTrue(dialogTexts().contains("Searching for users..."));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the board and idling must close the loader.
        assertFalse(dialogTexts().contains("Searching for users..."));
    }
}
