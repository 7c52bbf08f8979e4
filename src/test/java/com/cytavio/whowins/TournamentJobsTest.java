/*
 * Drives Tutorial and the Tournament screen. The static helpers page, row and tapRow find a pager
 * page's ListView by its fragment type and a row by its text, and the tests compare what is listed
 * with what the Store holds. Tutorial is stepped through its backgrounds tut1 to tut9 before Next
 * leads to Tournament. Tapping a tournament is checked for the extras sent to Home and for the
 * tournament saved in GlobalApplication.userInfo and the UserInfoModel table. Two tests hold tasks
 * in a PausedExecutorService to decide when list loads finish relative to page changes or a pause.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.nextScreen;
import static com.cytavio.whowins.AppDriver.signIn;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.texts;
import static com.cytavio.whowins.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cytavio.whowins.activities.AllOpenQuizes;
import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.activities.Settings;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.activities.Tutorial;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.fragments.tournamentfragments.MyTournamentsFragment;
import com.cytavio.whowins.fragments.tournamentfragments.RunningTournamentsCricketFragment;
import com.cytavio.whowins.fragments.tournamentfragments.RunningTournamentsFootballFragment;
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

import nl.qbusict.cupboard.CupboardFactory;
import standin.backend.Store;

/** Jobs 2 and 3: the tutorial's pages, and choosing a tournament on the root screen. */
@RunWith(RobolectricTestRunner.class)
public class TournamentJobsTest {
    /**
     * The backend's store, used for expected ranks, standings sizes and gift URLs.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppDriver.backend().store;
    }

    /** The row of the list that shows the text, or null. */
    static View row(ListView list, String text) {
        // Only rows that are laid out are children of a ListView, so a row scrolled out of view is
        // reported as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    static void tapRow(ListView list, String text) {
        View row = row(list, text);
        // On failure the message lists every text in the list, to show what was there instead.
        assertNotNull(text + " in " + texts(list), row);
        // The row's index among the children is used as the click position and to look up the item
        // id.
        list.performItemClick(row, list.indexOfChild(row), list.getItemIdAtPosition(list.indexOfChild(row)));
        // Idling runs the work the click posted, so nextScreen sees any screen it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the pager's page that the fragment type shows. */
    static ListView page(Tournament tournament, Class<?> type) {
        // The page is found among the attached fragments by type, whichever page is current. A
        // page never created ends in an AssertionError.
        for (Fragment f : tournament.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.lvTourneyList);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void tutorialPagesForwardAndBackThenEndsOnTheTournaments() {
        Tutorial tutorial = launch(Tutorial.class, new Intent());
        View root = tutorial.getWindow().getDecorView();
        View background = tutorial.findViewById(R.id.llBackground);
        View back = tutorial.findViewById(R.id.btnBack);
        // getCreatedFromResId shows which drawable the background came from. Page one hides Back.
        assertEquals(R.drawable.tut1, shadowOf(background.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, back.getVisibility());

        tapText(root, "Next");
        assertEquals(R.drawable.tut2, shadowOf(background.getBackground()).getCreatedFromResId());
        tapText(root, "Back");
        assertEquals(R.drawable.tut1, shadowOf(background.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, back.getVisibility());

        // Pages 2 to 9 are reached with Next, and each background must be the drawable named tut
        // plus the page number.
        for (int page = 2; page <= 9; page++) {
            tapText(root, "Next");
            assertEquals(tutorial.getResources().getIdentifier("tut" + page, "drawable", tutorial.getPackageName()),
                    shadowOf(background.getBackground()).getCreatedFromResId());
        }
        // On page 9 no screen has been started yet. The next Next leaves for Tournament and
        // finishes Tutorial.
        assertEquals(null, shadowOf(tutorial).getNextStartedActivity());
        tapText(root, "Next");
        assertEquals(Tournament.class.getName(), nextScreen(tutorial).getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void signedInUserSeesTheirTournamentsWithPicturesAndPicksACricketOne() throws Exception {
        // User 7 is signed in so that My Tournaments lists that user's entries.
        signIn(7, "Omar", 0, null, false);
        Tournament tournament = launch(Tournament.class, new Intent());
        waitUntil("my tournaments", () -> row(page(tournament, MyTournamentsFragment.class), "Cricket World Series") != null
                && row(page(tournament, MyTournamentsFragment.class), "Football Champions League") != null);
        View mine = row(page(tournament, MyTournamentsFragment.class), "Cricket World Series");
        // The row shows the user's rank over the number of standings. For example, rank 3 among 10
        // standings reads 3/10.
        assertTrue(texts(mine).contains(store.rank(7, 2) + "/" + store.standings(2).size()));
        ImageView picture = mine.findViewById(R.id.ivTournamentImage);
        waitUntil("the tournament's picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        // The picture must have been decoded into a bitmap 160 pixels wide.
        assertEquals(160, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, tournament.findViewById(R.id.btnOpenQuiz).getVisibility());

        tapText(tournament.getWindow().getDecorView(), "Cricket");
        waitUntil("the cricket tournaments", () -> row(page(tournament, RunningTournamentsCricketFragment.class), "Cricket Premier Cup") != null);
        ListView cricket = page(tournament, RunningTournamentsCricketFragment.class);
        // The cricket row shows the tournament's number of standings.
        assertTrue(texts(row(cricket, "Cricket Premier Cup")).contains(String.valueOf(store.standings(1).size())));
        // The cricket page lists no football tournament.
        assertEquals(null, row(cricket, "Football Champions League"));
        tapRow(cricket, "Cricket Premier Cup");

        Intent home = nextScreen(tournament);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ShowLiveScore", false));
        assertTrue(home.getBooleanExtra("IsPointSystem", false));
        assertEquals(1, home.getIntExtra("SportId", 0));
        // The gift URL passed on is the tournament's own, built from the backend's base address.
        assertEquals(store.tournaments.get(1).giftUrl(AppDriver.backend().base()), home.getStringExtra("GiftUrl"));
        // The tap also records the chosen tournament in userInfo before Home opens.
        assertEquals(1, GlobalApplication.userInfo.tournamentId);
        assertEquals("Cricket Premier Cup", GlobalApplication.userInfo.tournamentName);

        tournament.mPager.setCurrentItem(2);
        waitUntil("the football tournaments", () -> row(page(tournament, RunningTournamentsFootballFragment.class), "Football Champions League") != null);
        assertEquals(null, row(page(tournament, RunningTournamentsFootballFragment.class), "Cricket Premier Cup"));
    }

    @Test
    public void openQuizzesAndTheMenuPagesLeaveTheTournaments() {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        Tournament tournament = launch(Tournament.class, new Intent());
        // Each entry pairs the Fragment extra Settings should get with the menu item's id, kept as
        // a string so one String[][] holds both.
        String[][] menu = {{"Profile", "" + R.id.action_profile}, {"FAQ", "" + R.id.action_faq}, {"TandC", "" + R.id.action_terms}};
        for (String[] item : menu) {
            shadowOf(tournament).clickMenuItem(Integer.parseInt(item[1]));
            Intent settings = nextScreen(tournament);
            assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
            assertEquals(item[0], settings.getStringExtra("Fragment"));
        }
        waitUntil("the open quizzes button", () -> tournament.findViewById(R.id.btnOpenQuiz).getVisibility() == View.VISIBLE);
        tapText(tournament.getWindow().getDecorView(), "Open Quizzes");
        assertEquals(AllOpenQuizes.class.getName(), nextScreen(tournament).getComponent().getClassName());
        // Open Quizzes starts AllOpenQuizes and finishes Tournament.
        assertTrue(tournament.isFinishing());
    }

    @Test
    public void aGuestIsOfferedNoOpenQuizzes() {
        signIn(0, null, 0, null, false);
        Activity tournament = launch(Tournament.class, new Intent());
        // Waiting until the pager is on page 1, the cricket page, lets the screen settle before
        // the button is checked.
        waitUntil("the cricket page", () -> ((Tournament) tournament).mPager.getCurrentItem() == 1);
        assertEquals(View.GONE, tournament.findViewById(R.id.btnOpenQuiz).getVisibility());
    }

    @Test
    public void eachTournamentPagesListChangesOnlyWhenItIsShown() {
        // Loads started through AsyncTask are held here, so the test chooses when they run.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        signIn(7, "Omar", 0, null, false);
        Tournament tournament = launch(Tournament.class, new Intent());
        Class<?>[] pages = {MyTournamentsFragment.class, RunningTournamentsCricketFragment.class, RunningTournamentsFootballFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tournament.mPager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = page(tournament, pages[i]);
            tasks.runAll();
            // The ListView's own count must agree with its adapter's right after the loads run. An
            // adapter change not yet reported to the list fails here.
            assertEquals(list.getCount(), list.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, every page shown has at least one row.
            assertTrue(list.getCount() > 0);
        }
    }

    @Test
    public void leavingTheTournamentsWhileTheyLoadPutsTheLoaderAway() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        signIn(7, "Omar", 0, null, false);
        ActivityController<Tournament> screen = Robolectric.buildActivity(Tournament.class, new Intent()).setup();
        // The loader is captured while the load is still held.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.dialogTexts().contains("Loading..."));
        // The screen pauses before the load runs. When the load finishes afterwards, the loader
        // must no longer be showing.
        screen.pause();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loader.isShowing());
    }

    @Test
    public void aTournamentTappedBeforeAnyUserIsStoredIsStored() {
        // No signIn is made here; each tap below clears the stored user itself.
        Tournament tournament = launch(Tournament.class, new Intent());
        // Each entry gives a fragment type, its pager index and a tournament that page lists.
        // Index 0 is My Tournaments.
        Object[][] taps = {{RunningTournamentsCricketFragment.class, 1, "Cricket Premier Cup"},
                {RunningTournamentsFootballFragment.class, 2, "Football Champions League"}, {MyTournamentsFragment.class, 0, "Cricket World Series"}};
        for (Object[] tap : taps) {
            // Each tap starts from an empty UserInfoModel table, with userId 7 set only in memory,
            // so the tap has to insert the stored row.
            CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).delete(UserInfoModel.class, null);
            GlobalApplication.userInfo.userId = 7L;
            tournament.mPager.setCurrentItem((Integer) tap[1]);
            waitUntil(tap[2] + " in the list", () -> row(page(tournament, (Class<?>) tap[0]), (String) tap[2]) != null);
            tapRow(page(tournament, (Class<?>) tap[0]), (String) tap[2]);
            assertEquals(Home.class.getName(), nextScreen(tournament).getComponent().getClassName());
            UserInfoModel stored = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
            // The stored row and userInfo both name the tournament tapped on this pass.
            assertEquals(tap[2], stored.tournamentName);
            assertEquals(tap[2], GlobalApplication.userInfo.tournamentName);
        }
    }
}
