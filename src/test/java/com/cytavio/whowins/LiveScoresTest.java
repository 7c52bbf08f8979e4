/*
 * Exercises the live scores screen for cricket and football, opened from Home's tile or launched
 * with a SportId. Each screen's refresh runs as a TimerTask kept in the private field
 * transitionTimeTask. The tests read it by reflection, cancel the real timer and run single ticks
 * on a thread of their own, then idle the main looper so the posted list update is applied. Other
 * tests stop the timer and change the adapter's items or call the fetch directly, to check
 * filtering, team id mapping, row rebinding, delivery on the UI thread and the offline alert.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.follow;
import static com.cytavio.whowins.AppDriver.goOffline;
import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.nextScreen;
import static com.cytavio.whowins.AppDriver.signIn;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.texts;
import static com.cytavio.whowins.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.activities.LiveScores;
import com.cytavio.whowins.dto.responsedto.LiveScoreDto;
import com.cytavio.whowins.dto.responsedto.MatchScoreDto;
import com.cytavio.whowins.helper.GlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/** Job 11, live scores: cricket from the score feed and football, each refreshed by its timer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LiveScoresTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
    }

    @Test
    public void cricketListsTheFeedsLiveMatchesAndRefreshes() throws Exception {
        // User 1 in tournament 1 with sport 1, which is cricket here.
        LiveScores screen = fromHome(1, 1, "Cricket Premier Cup", 1);
        ListView list = screen.findViewById(R.id.lvLiveScores);
        waitUntil("the live matches", () -> texts(list).contains("Match 14"));
        List<String> before = texts(list);
        assertTrue(before.containsAll(Arrays.asList("Match 14", "IND", "AUS", "Harbour Oval", "Match 3", "ENG", "PAK")));
        // A score in runs/wickets(overs) form, such as 145/3(20.4), must be among the texts.
        assertTrue(before.stream().anyMatch(s -> s.matches("\\d+/\\d+\\(\\d+\\.\\d\\)")));
        assertTrue(before.stream().anyMatch(s -> s.contains("won the toss")));
        // scheduled cancels the real timer, so this one tick is the only refresh, and it must
        // change what the list shows.
        tick(scheduled(screen));
        assertNotEquals(before, texts(list));
    }

    @Test
    public void footballListsTheMatchesAndRefreshesWithoutRepeatingRows() throws Exception {
        // User 3 in tournament 3 with sport 2, which is football here.
        LiveScores screen = fromHome(3, 3, "Football Champions League", 2);
        ListView list = screen.findViewById(R.id.lvLiveScores);
        waitUntil("the football matches", () -> texts(list).contains("RDL"));
        List<String> before = texts(list);
        assertTrue(before.containsAll(Arrays.asList("RDL", "BLE", "Lion Park", "GRW", "GDS", "RVC", "NOU")));
        // A football score reads as goals, a spaced dash, goals, as in 2 - 1.
        assertTrue(before.stream().anyMatch(s -> s.matches("\\d+ - \\d+")));
        // Each read moves the matches on a goal, though a match rests a few reads at full time.
        TimerTask task = scheduled(screen);
        // The loop stops at the first tick that changes the texts and gives up after four, leaving
        // the next assertion to fail.
        for (int i = 0; i < 4 && texts(list).equals(before); i++) {
            tick(task);
        }
        assertNotEquals(before, texts(list));
        // Still three matches after the refreshes, so a refresh replaces the rows instead of
        // adding to them.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void feedLeavesOutFinishedMatchesAndOtherSeriesAndMapsTeamIds() throws Exception {
        LiveScores screen = launch(LiveScores.class, new Intent().putExtra("SportId", 1));
        ListView list = screen.findViewById(R.id.lvLiveScores);
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        // The list's own count changes only when the filled list is announced, not while the task's thread fills it.
        waitUntil("the live matches", () -> list.getCount() > 0);
        // The feed holds four matches: Match 14 and Match 3 live, Match 13 with a result, and one of a series
        // that Series does not list.
        assertEquals(2, adapter.getCount());
        LiveScoreDto live = (LiveScoreDto) adapter.getItem(0);
        assertEquals(Arrays.asList("Match 14", "Match 3"), Arrays.asList(live.MatchNumber, ((LiveScoreDto) adapter.getItem(1)).MatchNumber));
        // The feed's team ids 201 and 202 map to the app's ids 1 and 2, with the team names kept
        // beside them.
        assertEquals(Arrays.asList("201", "1", "IND", "202", "2", "AUS"),
                Arrays.asList(live.CricBuzzTeamOneId, live.Team1Id, live.TeamOneName, live.CricBuzzTeamTwoId, live.Team2Id, live.TeamTwoName));

        // Stopping the timer keeps a refresh tick from replacing the data while the test edits the
        // details and calls the fetch itself.
        screen.StopWaitTimeTimer();
        // With this series no longer listed, one of the two live matches drops out.
        GlobalApplication.serverLiveScoreDetails.Series.remove("Cricket World Series");
        // Without the first team entry, Team1Id has no mapping and is left null, while Team2Id
        // still maps.
        GlobalApplication.serverLiveScoreDetails.Teams.remove(0);
        screen.GetLiveScoreDetails();
        // Called on the test's thread, the fetch leaves the new list in the adapter without a
        // looper idle; notifying keeps the ListView's count in step with it.
        adapter.notifyDataSetChanged();
        assertEquals(1, adapter.getCount());
        live = (LiveScoreDto) adapter.getItem(0);
        assertNull(live.Team1Id);
        assertEquals("2", live.Team2Id);
    }

    @Test
    public void aRefreshedRowShowsTheWinnerThenTheNextMatchsToss() throws Exception {
        LiveScores screen = launch(LiveScores.class, new Intent().putExtra("SportId", 1));
        ListView list = screen.findViewById(R.id.lvLiveScores);
        // Waiting for child views means rows are laid out, so list.getChildAt(0) exists below.
        waitUntil("the live matches", () -> list.getChildCount() > 0);
        screen.StopWaitTimeTimer();
        LiveScoreDto row = (LiveScoreDto) list.getAdapter().getItem(0);
        // The item shown in row 0 is edited in place; refresh then rebinds the row from it.
        row.MatchState = "complete";
        row.Result = "India won by 5 wickets";
        refresh(list);
        // A complete match shows its result.
        assertTrue(texts(list.getChildAt(0)).contains("India won by 5 wickets"));
        row.MatchState = "inprogress";
        row.Result = "Australia won the toss and chose to bat";
        refresh(list);
        // Back in progress, the same row must show the new Result as toss text, replacing the
        // winner from the previous bind.
        assertTrue(texts(list.getChildAt(0)).contains("Australia won the toss and chose to bat"));
    }

    @Test
    public void refreshGoesOnAfterLeavingAndComingBack() throws Exception {
        ActivityController<LiveScores> controller = Robolectric.buildActivity(LiveScores.class, new Intent().putExtra("SportId", 1)).setup();
        LiveScores screen = controller.get();
        ListView list = screen.findViewById(R.id.lvLiveScores);
        waitUntil("the first refresh timer", () -> task(screen) != null);
        // Pausing and resuming must leave a refresh task in place again, and the tick below must
        // still change the list.
        controller.pause().resume();
        waitUntil("the refresh timer after coming back", () -> task(screen) != null);
        List<String> before = texts(list);
        tick(scheduled(screen));
        assertNotEquals(before, texts(list));
    }

    /** Opens live scores from Home's tile, as Home is left by a tap on a tournament of the sport. */
    private static LiveScores fromHome(long userId, int tournamentId, String tournamentName, int sportId) throws Exception {
        // The user joins the given tournament under a fixed display name.
        signIn(userId, "Fan", tournamentId, tournamentName, true);
        // Home gets ShowLiveScore and the sport id; its Live Score tile is then tapped.
        Home home = launch(Home.class, new Intent().putExtra("ShowLiveScore", true).putExtra("SportId", sportId));
        tapText(home.getWindow().getDecorView(), "Live Score");
        return (LiveScores) follow(nextScreen(home));
    }

    private static TimerTask task(LiveScores screen) {
        try {
            Field field = LiveScores.class.getDeclaredField("transitionTimeTask");
            // The field is private, so it is made accessible first; a missing field fails the test
            // through an AssertionError.
            field.setAccessible(true);
            return (TimerTask) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The refresh task, checked to be scheduled: cancel() is true only for a task scheduled to repeat. The Timer
     * counts real time (10 s for cricket, 2 min for football), so the test cancels it and runs its ticks itself.
     */
    private static TimerTask scheduled(LiveScores screen) {
        TimerTask task = task(screen);
        assertTrue("the refresh timer is scheduled", task != null && task.cancel());
        return task;
    }

    private static void refresh(ListView list) {
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one tick of the refresh on a thread of its own, as the Timer does, and lets its notification reach the list. */
    private static void tick(TimerTask task) {
        // Waiting for the thread to end and then idling makes sure both the tick's work and the UI
        // update it posts are done before the caller reads the list.
        Thread timer = new Thread(task);
        timer.start();
        waitUntil("the refresh", () -> !timer.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRowBoundAgainForAMatchWithoutScoresHidesTheOldOnes() throws Exception {
        LiveScores screen = launch(LiveScores.class, new Intent().putExtra("SportId", 1));
        ListView list = screen.findViewById(R.id.lvLiveScores);
        waitUntil("the live matches", () -> list.getChildCount() > 1);
        // The timer is stopped so no tick replaces the edited items.
        screen.StopWaitTimeTimer();
        // The first row, shown with a live score and two innings a side, is bound again for a match in
        // progress with no score yet.
        LiveScoreDto shown = (LiveScoreDto) list.getAdapter().getItem(0), next = (LiveScoreDto) list.getAdapter().getItem(1);
        // One score object serves as the live score and as both innings of each side; only its
        // text matters.
        MatchScoreDto score = new MatchScoreDto();
        score.Runs = "145";
        score.Wickets = "3";
        score.Overs = "20.4";
        shown.MatchState = next.MatchState = "inprogress";
        shown.LiveScore = score;
        shown.ScoreTeamOne.addAll(Arrays.asList(score, score));
        shown.ScoreTeamTwo.addAll(Arrays.asList(score, score));
        next.LiveScore = null;
        next.ScoreTeamOne.clear();
        next.ScoreTeamTwo.clear();
        // Row 0 is bound into a new view, then that same view is passed as the convertView for row
        // 1, as the list does when it recycles rows.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        // Nothing starting with 145/3 may be left over from the first bind.
        assertTrue(texts(row).stream().noneMatch(s -> s.startsWith("145/3")));
    }

    @Test
    public void aFetchFillsTheShownListOnTheUiThreadAndFootballOfflineShowsTheAlert() throws Exception {
        LiveScores screen = launch(LiveScores.class, new Intent().putExtra("SportId", 1));
        ListView list = screen.findViewById(R.id.lvLiveScores);
        waitUntil("the live matches", () -> list.getCount() > 0);
        screen.StopWaitTimeTimer();
        Object shown = list.getAdapter().getItem(0);
        // Run on another thread, the fetch posts its change, so the adapter keeps giving the old
        // item until the main looper runs.
        Thread worker = new Thread(screen::GetLiveScoreDetails);
        worker.start();
        worker.join();
        assertSame(shown, list.getAdapter().getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(shown, list.getAdapter().getItem(0));

        goOffline();
        LiveScores football = launch(LiveScores.class, new Intent().putExtra("SportId", 2));
        waitUntil("the connectivity alert", () -> AppDriver.dialogTexts().contains("No internet connection. Please try again later."));
        // Offline, football shows the connectivity alert and leaves the list empty.
        assertEquals(0, ((ListView) football.findViewById(R.id.lvLiveScores)).getAdapter().getCount());
    }
}
