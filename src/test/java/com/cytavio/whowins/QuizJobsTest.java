/*
 * Drives the quiz screens under Robolectric against the fake server that backend() prepares before
 * each test, with a user set by signIn. Tests launch an activity, tap on-screen texts, take the
 * intent a screen started with nextScreen and launch it with follow, then poll with waitUntil
 * until the asynchronous fetches show their rows. Rows are found by casting adapter items to
 * QuizDetailsDto or MatchHistoryDto and comparing ids. Reflection reaches a question fragment's
 * private fields, both to move its countdown's end time and to tell whether its AsyncTask fields
 * have finished. Toasts, the latest dialog and GlobalApplication.userInfo are shared static state
 * that the assertions read after each step.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.whowins.CustomViews.MyZoomableImageView;
import com.cytavio.whowins.activities.AllOpenQuizes;
import com.cytavio.whowins.activities.QuizAnswer;
import com.cytavio.whowins.activities.QuizDetails;
import com.cytavio.whowins.activities.QuizHistory;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.MatchHistoryDto;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.fragments.quizfragments.QuizFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.qbusict.cupboard.CupboardFactory;

/** Job 9, quizzes: the lists, answering each quiz type, the finished view, a match's history, all open quizzes. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from the server data this call sets up; the stake test reaches the same
        // server's store through it to change an account's points.
        backend();
    }

    @Test
    public void joinedUserAnswersEachTypeAndSeesThemAnswered() throws Exception {
        // The final true signs the user in as joined; the join-prompt test passes false to reach
        // the prompt instead.
        signIn(6, "Nina", 1, "Cricket Premier Cup", true);
        QuizDetails details = launch(QuizDetails.class, new Intent());

        // open waits for quiz 11 in the open list, taps its row and follows the started QuizAnswer
        // until its option shows; submit then follows the way back to a new QuizDetails, so
        // details is replaced after every answer.
        QuizAnswer quiz = open(details, R.id.lvQuestionList, 11, "R. Nair");
        details = submit(quiz, "R. Nair");

        quiz = open(details, R.id.lvQuestionList, 12, "No");
        // Quiz 12 is the double-or-nothing type, which refuses to submit without a stake; 100
        // stays under the 201 that the stake-check test finds too high.
        stake(quiz, "100");
        details = submit(quiz, "No");

        quiz = open(details, R.id.lvQuestionList, 13, "20");
        details = submit(quiz, "20");

        quiz = open(details, R.id.lvQuestionList, 14, "City Ground");
        ImageView picture = quiz.findViewById(R.id.ivQuestionImage);
        // The picture arrives asynchronously, so the tap waits until the ImageView holds a
        // drawable; tapping earlier would zoom nothing.
        waitUntil("the picture", () -> picture.getDrawable() != null);
        picture.performClick();
        // The tap shows a dialog whose content view's first child is the zoomable image; a
        // non-null drawable there proves the picture was handed on.
        ViewGroup zoomed = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertNotNull(((MyZoomableImageView) zoomed.getChildAt(0)).getDrawable());
        // Closing the zoom dialog first means it is no longer showing when shown() later checks
        // the latest dialog for an OK button.
        ShadowDialog.getLatestDialog().dismiss();
        details = submit(quiz, "City Ground");

        quiz = open(details, R.id.lvQuestionList, 15, "IND");
        details = submit(quiz, "IND");

        ListView open = details.findViewById(R.id.lvQuestionList);
        // Quiz 16 stays unanswered, so seeing it means the open list has been fetched again after
        // the last submit.
        waitUntil("the quizzes left", () -> position(open, 16) >= 0);
        // Switching to the Answered tab starts that tab's fetch; its list view is looked up only
        // afterwards.
        tapText(root(details), "Answered");
        ListView answered = details.findViewById(R.id.lvAnsweredQuiz);
        waitUntil("the answered quizzes", () -> position(answered, 11) >= 0);
        // position returns -1 for an absent id, so each of 11 to 15 must be among the answered
        // rows and gone from the open ones.
        for (long id = 11; id <= 15; id++) {
            assertTrue(position(answered, id) >= 0 && position(open, id) < 0);
        }
    }

    @Test
    public void matchHistoryShowsAttemptedAndMissedAndOpensTheFinishedQuiz() throws Exception {
        signIn(4, "Priya", 1, "Cricket Premier Cup", true);
        QuizDetails details = launch(QuizDetails.class, new Intent());
        tapText(root(details), "History");
        ListView matches = details.findViewById(R.id.lvQuizHistoryList);
        // matchPosition compares MatchHistoryDto.MatchId, and the History tab fills its list only
        // after its fetch, hence the wait.
        waitUntil("match 104 in the history", () -> matchPosition(matches, 104) >= 0);
        int position = matchPosition(matches, 104);
        // No row view is passed: the click relies on the position and on the match id given as the
        // row id.
        matches.performItemClick(null, position, 104);
        // nextScreen hands back the intent the details screen started; its MatchName extra is
        // checked before follow launches QuizHistory from it.
        Intent toHistory = nextScreen(details);
        assertEquals("India vs England", toHistory.getStringExtra("MatchName"));
        QuizHistory history = (QuizHistory) follow(toHistory);

        // Quiz 17 sits in the missed list; the finished view marks IND as correct, not the ENG
        // option it shows.
        QuizAnswer missed = open(history, R.id.lvMissedQuestionList, 17, "ENG");
        assertEquals("IND", correctOption(missed));
        // The asterisk marks the user's own answer; for quiz 18 that answer is also the one marked
        // correct, and the screen reports the points won.
        QuizAnswer won = open(history, R.id.lvAttemptedUserQuiz, 18, "No*");
        assertEquals("No*", correctOption(won));
        assertTrue(texts(root(won)).contains("You won 160 points."));
    }

    @Test
    public void finishedViewMarksTheUsersAnswerAndTheCorrectOneOnceScored() throws Exception {
        signIn(2, "Maya", 1, "Cricket Premier Cup", true);
        // finished launches with IsQuizFinished and no end time; quiz 17 has been scored, so a
        // correct option is marked.
        QuizAnswer closed = finished(17, 1, "ENG*");
        assertEquals("IND", correctOption(closed));
        // Quiz 11 has no result yet, so no row carries the correct colour and correctOption
        // returns null.
        QuizAnswer stillOpen = finished(11, 1, "R. Nair*");
        assertNull(correctOption(stillOpen));
    }

    @Test
    public void doubleOrNothingStakeIsCheckedBeforeSubmitting() throws Exception {
        signIn(3, "Leo", 1, "Cricket Premier Cup", true);
        QuizAnswer quiz = quiz(12, 2, "Yes");
        // The checks come one per submit: no option chosen, then an option with an empty stake,
        // then a stake of 201 above the quiz's maximum.
        tapText(root(quiz), "Submit");
        assertEquals("Please select an answer", ShadowToast.getTextOfLatestToast());
        tapText(root(quiz), "Yes");
        tapText(root(quiz), "Submit");
        assertEquals("Please put some points on stake", ShadowToast.getTextOfLatestToast());
        stake(quiz, "201");
        tapText(root(quiz), "Submit");
        assertEquals("You can not put on stake more points than maximum allowed points", ShadowToast.getTextOfLatestToast());

        // A second user in tournament 3 whose account is cut to 120 points, so a stake of 150 is
        // refused for lack of available points.
        signIn(8, "Zoe", 3, "Football Champions League", true);
        AppDriver.backend().store.account(8, 3).availablePoints = 120;
        quiz = quiz(32, 2, "Yes");
        tapText(root(quiz), "Yes");
        stake(quiz, "150");
        tapText(root(quiz), "Submit");
        assertEquals("You can not put on stake more points than your available points", ShadowToast.getTextOfLatestToast());
        // After every refused submit the quiz started no screen; it stays open.
        assertNull(shadowOf(quiz).peekNextStartedActivity());
    }

    @Test
    public void doubleOrNothingAsksToJoinOrToSignIn() throws Exception {
        // Signed in but not joined: the submit raises the membership prompt instead of a toast.
        signIn(7, "Omar", 1, "Cricket Premier Cup", false);
        QuizAnswer quiz = quiz(12, 2, "Yes");
        tapText(root(quiz), "Yes");
        stake(quiz, "50");
        tapText(root(quiz), "Submit");
        assertTrue(texts(dialogRoot()).contains("You need to be a member of this tournament. Do you wish to join ?"));

        // With id 0 and an empty name the prompt changes to one that names the tournament.
        signIn(0, "", 1, "Cricket Premier Cup", false);
        quiz = quiz(12, 2, "Yes");
        tapText(root(quiz), "Yes");
        stake(quiz, "50");
        tapText(root(quiz), "Submit");
        assertTrue(texts(dialogRoot()).contains("Please join Cricket Premier Cup to answer this quiz. Join now?"));
    }

    @Test
    public void timedQuizTicksForThirtySecondsThenCloses() throws Exception {
        signIn(5, "Sam", 3, "Football Champions League", true);
        // Type 5 is the timed quiz; shown() first confirms its warning dialog with OK.
        QuizAnswer quiz = quiz(33, 5, "90 minutes");
        // The question is the activity's first fragment; its private quizEndTime holds the
        // wall-clock millisecond at which its countdown ends.
        Fragment question = quiz.getSupportFragmentManager().getFragments().get(0);
        Field end = field(question, "quizEndTime");
        // Some time passes between launch and this read, so the test expects anything above 25 s
        // and up to 30 s rather than exactly 30000.
        long left = end.getLong(question) - System.currentTimeMillis();
        assertTrue(left > 25000 && left <= 30000);
        // Five seconds of looper time run the per-second ticks, each of which plays the clock tick
        // through the fragment's spool SoundPool.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(shadowOf((SoundPool) field(question, "spool").get(question)).wasResourcePlayed(R.raw.clock_tick));
        assertFalse(quiz.isFinishing());
        // The countdown reads the wall clock, which the looper's clock does not move: its end is moved instead.
        end.setLong(question, end.getLong(question) - 30000);
        // With the end moved 30 s back it is already past, so one more second of ticks finishes
        // the activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void openQuizzesOfEveryTournamentFromTheTournamentScreen() throws Exception {
        signIn(6, "Nina", 1, "Cricket Premier Cup", true);
        Tournament tournament = launch(Tournament.class, new Intent());
        // Page 0 of the tournament pager carries the Open Quizzes button, which appears only once
        // that page has drawn.
        tournament.mPager.setCurrentItem(0);
        waitUntil("the Open Quizzes button", () -> texts(root(tournament)).contains("Open Quizzes"));
        tapText(root(tournament), "Open Quizzes");
        AllOpenQuizes all = (AllOpenQuizes) follow(nextScreen(tournament));
        ListView list = all.findViewById(R.id.lvQuestionList);
        waitUntil("quiz 16", () -> position(list, 16) >= 0);
        // The list gathers quizzes across tournaments: 16 belongs to the tournament the user
        // joined, 34 to the football one the other tests use.
        assertTrue(position(list, 21) >= 0 && position(list, 34) >= 0);
        QuizAnswer quiz = open(all, R.id.lvQuestionList, 16, "NZL");
        tapText(root(quiz), "NZL");
        tapText(root(quiz), "Submit");
        // Submitting from an open-quizzes list returns to AllOpenQuizes rather than to
        // QuizDetails.
        assertEquals(AllOpenQuizes.class.getName(), nextScreen(quiz).getComponent().getClassName());
    }

    /**
     * Launches the quiz as still open, ending an hour from now, and waits for the given text to
     * show.
     */
    private static QuizAnswer quiz(long quizId, int typeId, String shown) {
        return shown(launch(QuizAnswer.class, new Intent().putExtra("QuizId", quizId).putExtra("QuizTypeId", typeId)
                .putExtra("EndDateTime", System.currentTimeMillis() + 3600000L)), shown);
    }

    /**
     * Launches the quiz in its finished view; no end time is passed.
     */
    private static QuizAnswer finished(long quizId, int typeId, String shown) {
        return shown(launch(QuizAnswer.class, new Intent().putExtra("QuizId", quizId).putExtra("QuizTypeId", typeId)
                .putExtra("IsQuizFinished", true)), shown);
    }

    /** Confirms a timed quiz's warning, if shown, and waits for the text to show. */
    private static QuizAnswer shown(QuizAnswer quiz, String shown) {
        // dialogRoot yields an empty view when no dialog shows, so texts finds no OK and nothing
        // is tapped.
        if (texts(dialogRoot()).contains("OK")) {
            tapText(dialogRoot(), "OK");
        }
        waitUntil(shown, () -> texts(root(quiz)).contains(shown));
        return quiz;
    }

    /** The option the finished view marks as correct (its row in green), or null. */
    private static String correctOption(Activity quiz) {
        // Each child of llAnswerContainer is one option row, checked in order until one matches.
        ViewGroup options = quiz.findViewById(R.id.llAnswerContainer);
        for (int i = 0; i < options.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) options.getChildAt(i);
            // Only a plain ColorDrawable background equal to that exact ARGB value counts; any
            // other drawable or colour is passed over.
            if (row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == 0xff27ae60) {
                // The row's first child holds the option, and its first text is the one returned.
                return texts(row.getChildAt(0)).get(0);
            }
        }
        return null;
    }

    private static Field field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // by the fragment's own class, not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static int matchPosition(ListView view, int matchId) {
        // Scans every adapter item; -1 means the match is not among the rows the list knows.
        for (int i = 0; i < view.getCount(); i++) {
            if (((MatchHistoryDto) view.getAdapter().getItem(i)).MatchId == matchId) {
                return i;
            }
        }
        return -1;
    }

    private static View root(Activity activity) {
        // The decor view covers the whole window, so texts and tapText reach every view on the
        // screen.
        return activity.getWindow().getDecorView();
    }

    private static View dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none: an empty new View comes back, so text searches
        // on it find nothing.
        return dialog == null || !dialog.isShowing() ? new View(RuntimeEnvironment.getApplication()) : dialog.getWindow().getDecorView();
    }

    /**
     * Only the text is set; the limits on the stake are checked by the quiz when Submit is tapped.
     */
    private static void stake(Activity quiz, String points) {
        ((EditText) quiz.findViewById(R.id.etPointsBet)).setText(points);
    }

    /** Opens the quiz of the list as a tap on its row and waits for the option to show. */
    private static QuizAnswer open(Activity list, int listId, long quizId, String option) throws Exception {
        // The wait covers the list's fetch, after which the position is read again for the click.
        ListView view = list.findViewById(listId);
        waitUntil("quiz " + quizId, () -> position(view, quizId) >= 0);
        int position = position(view, quizId);
        // A real row view from the adapter is passed so any listener reading the row's views has
        // one; the row id passed is the quiz id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, quizId);
        return shown((QuizAnswer) follow(nextScreen(list)), option);
    }

    /** The quiz's position among the rows the list has been told of, which change only once the task's list is filled. */
    private static int position(ListView view, long quizId) {
        // Each item is cast to QuizDetailsDto, so the list must hold quiz rows; -1 when no QuizId
        // matches.
        for (int i = 0; i < view.getCount(); i++) {
            if (((QuizDetailsDto) view.getAdapter().getItem(i)).QuizId == quizId) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the option, submits and follows the way back to the quiz list. */
    private static QuizDetails submit(QuizAnswer quiz, String option) throws Exception {
        // The option is tapped before Submit, since submitting with none only raises a toast.
        tapText(root(quiz), option);
        tapText(root(quiz), "Submit");
        // The started intent is followed, and the cast holds because this path returns to
        // QuizDetails.
        return (QuizDetails) follow(nextScreen(quiz));
    }

    /**
     * Parallel arrays: index i gives one open quiz of tournament 3 with its type and an option
     * text it shows, so loops can cover every type.
     */
    private static final long[] OPEN_QUIZ_IDS = {31, 32, 33, 34, 35};
    private static final int[] OPEN_QUIZ_TYPES = {1, 2, 5, 6, 7};
    private static final String[] OPEN_QUIZ_OPTIONS = {"RVC", "Yes", "90 minutes", "Lion Park", "GRW"};

    @Test
    public void countdownStopsWhileTheScreenIsAwayAndTicksAgainOnReturn() throws Exception {
        signIn(1, "Arjun", 3, "Football Champions League", true);
        for (int i = 0; i < OPEN_QUIZ_IDS.length; i++) {
            // A controller, rather than launch, lets the test pause, stop and restart the very
            // same activity.
            ActivityController<QuizAnswer> controller = Robolectric.buildActivity(QuizAnswer.class, new Intent().putExtra("QuizId", OPEN_QUIZ_IDS[i])
                    .putExtra("QuizTypeId", OPEN_QUIZ_TYPES[i]).putExtra("EndDateTime", System.currentTimeMillis() + 3600000L)).setup();
            QuizAnswer quiz = shown(controller.get(), OPEN_QUIZ_OPTIONS[i]);
            Fragment question = quiz.getSupportFragmentManager().getFragments().get(0);
            TextView timer = quiz.findViewById(R.id.tvTimer);
            // Waits for the first countdown text and for the question's requests to finish, so no
            // late task acts after the pause.
            waitUntil("the countdown and the question's requests", () -> timer.length() > 0 && settled(question));
            // While stopped, the end is set to now, so any tick that still ran would finish the
            // quiz.
            controller.pause().stop();
            field(question, "quizEndTime").setLong(question, System.currentTimeMillis());
            // Two seconds of looper time pass with the screen away; it must still be open.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertFalse("type " + OPEN_QUIZ_TYPES[i] + " ticked while away", quiz.isFinishing());
            // Back on screen, the ticks resume and the first one sees the end already passed.
            controller.restart().start().resume();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue("type " + OPEN_QUIZ_TYPES[i] + " did not tick again", quiz.isFinishing());
        }
    }

    @Test
    public void countdownKeepsTheQuizOpenWhileWholeDaysRemain() throws Exception {
        signIn(1, "Arjun", 3, "Football Champions League", true);
        // Types 1 and 7 are checked, each launched to end an hour ahead.
        QuizAnswer[] quizzes = {quiz(31, 1, "RVC"), quiz(35, 7, "GRW")};
        for (QuizAnswer quiz : quizzes) {
            Fragment question = quiz.getSupportFragmentManager().getFragments().get(0);
            // Whole days and under a second: the hours, minutes and seconds all read zero.
            field(question, "quizEndTime").setLong(question, System.currentTimeMillis() + 24 * 86400000L + 900);
            // One tick runs on the new end time; the quiz must stay open, and the timer shows only
            // days.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(quiz.isFinishing());
            assertTrue(((TextView) quiz.findViewById(R.id.tvTimer)).getText().toString().endsWith(" days left"));
        }
    }

    @Test
    public void failedOrOfflineJoinLeavesTheUserOutWithNoPromptOrLoaderLeft() throws Exception {
        // The active network is kept so it can be put back after each offline round.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        for (int i = 0; i < OPEN_QUIZ_IDS.length; i++) {
            // A user the server does not know: its join fails.
            signIn(90, "Ivy", 3, "Football Champions League", false);
            QuizAnswer quiz = quiz(OPEN_QUIZ_IDS[i], OPEN_QUIZ_TYPES[i], OPEN_QUIZ_OPTIONS[i]);
            Fragment question = quiz.getSupportFragmentManager().getFragments().get(0);
            // The question's own fetches must finish first, so the later wait measures the join
            // alone.
            waitUntil("the question's requests", () -> settled(question));
            tapText(root(quiz), OPEN_QUIZ_OPTIONS[i]);
            tapText(root(quiz), "Submit");
            // The join prompt is held to check afterwards that it closed.
            Dialog join = ShadowDialog.getLatestDialog();
            tapText(dialogRoot(), "Yes");
            waitUntil("the join", () -> settled(question));
            // A failed join toasts an error, leaves userInfo not joined, and closes both the
            // prompt and the loader.
            assertEquals("There was some problem plz try again later", ShadowToast.getTextOfLatestToast());
            assertFalse(GlobalApplication.userInfo.isUserJoined);
            assertFalse(join.isShowing() || loaderShown());

            // Submitting again brings the prompt back; the network is dropped before Yes so this
            // join runs offline.
            tapText(root(quiz), "Submit");
            shadowOf(connectivity).setActiveNetworkInfo(null);
            tapText(dialogRoot(), "Yes");
            waitUntil("the offline join", () -> settled(question));
            assertFalse("type " + OPEN_QUIZ_TYPES[i] + " left its loader", loaderShown());
            // The offline attempt leaves an OK dialog, which is closed before the network is
            // restored for the next type.
            tapText(dialogRoot(), "OK");
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void pictureQuizWithNoDetailsLeavesNoLoader() throws Exception {
        signIn(1, "Arjun", 3, "Football Champions League", true);
        // Types 6 and 7 show pictures; quiz 99 is not among the ids the other tests open.
        for (int type : new int[] {6, 7}) {
            QuizAnswer quiz = launch(QuizAnswer.class, new Intent().putExtra("QuizId", 99L).putExtra("QuizTypeId", type)
                    .putExtra("EndDateTime", System.currentTimeMillis() + 3600000L));
            // No option text can be awaited here, so the wait is for the Submit button.
            shown(quiz, "Submit");
            Fragment question = quiz.getSupportFragmentManager().getFragments().get(0);
            waitUntil("the quiz's details", () -> settled(question));
            assertFalse("type " + type + " left its loader", loaderShown());
        }
    }

    @Test
    public void leavingWhileThePictureLoadsClosesCleanly() throws Exception {
        signIn(1, "Arjun", 3, "Football Champions League", true);
        ActivityController<QuizAnswer> controller = Robolectric.buildActivity(QuizAnswer.class, new Intent().putExtra("QuizId", 34L)
                .putExtra("QuizTypeId", 6).putExtra("EndDateTime", System.currentTimeMillis() + 3600000L)).setup();
        // left holds the serial executor until the screen is destroyed; downloaded counts down
        // once every task queued before it has run.
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch downloaded = new CountDownLatch(1);
        // Background tasks run one at a time: the picture's download, started once the details
        // are shown, waits behind this until the screen is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // This blocking task takes the one serial slot, so tasks queued after it wait.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        TextView text = controller.get().findViewById(R.id.tvQuestion);
        waitUntil("the question", () -> text.length() > 0);
        // Queued behind the download, so its count-down means the download's background part has
        // ended.
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        // The screen is destroyed before the blocker is released, so the download completes with
        // no screen left.
        controller.pause().stop().destroy();
        left.countDown();
        assertTrue(downloaded.await(20, TimeUnit.SECONDS));
        // Idling delivers the download's result to the destroyed screen; the test passes if that
        // throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether none of the question's requests is still running. */
    private static boolean settled(Fragment question) {
        try {
            // Every declared field is read; a null field fails instanceof and is skipped.
            for (Field field : question.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                // Any AsyncTask field not FINISHED, including one never run, means requests are
                // still pending.
                if (field.get(question) instanceof AsyncTask && ((AsyncTask<?, ?, ?>) field.get(question)).getStatus() != AsyncTask.Status.FINISHED) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            // Wrapped as an unchecked error so the waitUntil lambdas that call this need no catch.
            throw new AssertionError(e);
        }
    }

    @Test
    public void newQuizzesCountDownAgainAfterComingBackAndLeaveOnceEnded() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        ActivityController<QuizDetails> controller = Robolectric.buildActivity(QuizDetails.class, new Intent()).setup();
        ListView open = controller.get().findViewById(R.id.lvQuestionList);
        waitUntil("quizzes 11 and 16", () -> position(open, 11) >= 0 && position(open, 16) >= 0);
        // Pausing and resuming checks that the list's countdown runs again after coming back.
        controller.pause().resume();
        // Quiz 11 now ends at its start, quiz 16 in 25 days; the countdown reads the wall clock each second.
        ((QuizDetailsDto) open.getAdapter().getItem(position(open, 11))).Duration = 0;
        QuizDetailsDto later = (QuizDetailsDto) open.getAdapter().getItem(position(open, 16));
        // Duration is in minutes: those elapsed since the start, plus 36000 for 25 days, plus 1.
        // Started 90 minutes ago, that gives 36091, ending 25 days and up to a minute from now, so
        // the row reads 25 days.
        later.Duration = (int) ((System.currentTimeMillis() - later.StartDateTime.getTime()) / 60000) + 25 * 24 * 60 + 1;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Quiz 11's end now equals its start, already past, so one tick drops its row.
        assertTrue(position(open, 11) < 0);
        assertTrue(texts(open.getAdapter().getView(position(open, 16), null, open)).contains("25 days left"));
    }

    @Test
    public void leavingTheQuizTabWhileItFetchesClosesItsLoader() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        QuizDetails details = launch(QuizDetails.class, new Intent());
        ListView open = details.findViewById(R.id.lvQuestionList);
        waitUntil("quiz 11", () -> position(open, 11) >= 0);
        ViewPager pager = details.findViewById(R.id.pager);
        // Leaving the tab and coming back starts a new fetch, which shows a ProgressDialog.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader instanceof ProgressDialog && loader.isShowing());
        // Leaving again before that fetch is done must close its loader.
        pager.setCurrentItem(1);
        waitUntil("the loader closed", () -> !loader.isShowing());
    }

    @Test
    public void tabsThatFoundNothingHideTheirEmptyNoteOnceQuizzesCome() throws Exception {
        // Tournament 9 has no quizzes, so every tab's fetch finds nothing and shows its empty
        // note.
        signIn(4, "Priya", 9, "No Such Cup", true);
        QuizDetails details = launch(QuizDetails.class, new Intent());
        String[] tabs = {"Quiz", "Answered", "History"};
        int[] lists = {R.id.lvQuestionList, R.id.lvAnsweredQuiz, R.id.lvQuizHistoryList};
        for (int i = 0; i < 3; i++) {
            visit(details, tabs[i], lists[i], true);
        }
        // Signing into tournament 1 in the same activity, each tab's next visit must find rows and
        // hide the note.
        signIn(4, "Priya", 1, "Cricket Premier Cup", true);
        for (int i = 0; i < 3; i++) {
            visit(details, tabs[i], lists[i], false);
        }
    }

    @Test
    public void quizRowsBoundAgainForAnotherQuizShowItsAnswerAndPoints() throws Exception {
        signIn(4, "Priya", 1, "Cricket Premier Cup", true);
        QuizDetails details = launch(QuizDetails.class, new Intent());
        // Only the tab strip is searched, so an "Answered" text elsewhere cannot be tapped.
        tapText(details.findViewById(R.id.tabs), "Answered");
        ListView answered = details.findViewById(R.id.lvAnsweredQuiz);
        waitUntil("quiz 12 answered", () -> position(answered, 12) >= 0);
        // The row shown for a picture quiz (type 7) is bound again for the double-or-nothing one.
        QuizDetailsDto stake = (QuizDetailsDto) answered.getAdapter().getItem(position(answered, 12));
        // The row is built as type 7, then the item returns to type 2 and the row is passed back
        // as convertView.
        stake.QuizTypeId = 7;
        View row = answered.getAdapter().getView(position(answered, 12), null, answered);
        stake.QuizTypeId = 2;
        assertTrue(texts(answered.getAdapter().getView(position(answered, 12), row, answered)).contains("Your Answer : Yes"));

        // Match 104 holds quiz 18, which the user answered correctly.
        QuizHistory history = launch(QuizHistory.class, new Intent().putExtra("MatchId", 104).putExtra("MatchName", "India vs England"));
        ListView attempted = history.findViewById(R.id.lvAttemptedUserQuiz);
        waitUntil("quiz 18 attempted", () -> position(attempted, 18) >= 0);
        // The row shown for a right answer is bound again for a wrong one, whose points show.
        row = attempted.getAdapter().getView(position(attempted, 18), null, attempted);
        ((QuizDetailsDto) attempted.getAdapter().getItem(position(attempted, 18))).UserAnswer = "Yes";
        attempted.getAdapter().getView(position(attempted, 18), row, attempted);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvPoints).getVisibility());
    }

    /** Shows the tab, waits for its fetch to show the empty note (or rows), and checks the other is hidden. */
    private static void visit(QuizDetails details, String tab, int listId, boolean empty) {
        tapText(details.findViewById(R.id.tabs), tab);
        ListView list = details.findViewById(listId);
        // The note is sought in the list's parent, so each tab finds its own empty note.
        View note = ((View) list.getParent()).findViewById(R.id.llEmptyRecord);
        waitUntil(tab + (empty ? " empty" : " rows"), () -> empty ? note.getVisibility() == View.VISIBLE : list.getCount() > 0);
        assertEquals(empty ? View.GONE : View.VISIBLE, list.getVisibility());
        assertEquals(empty ? View.VISIBLE : View.GONE, note.getVisibility());
    }

    @Test
    public void openQuizzesFillOnTheUiThreadDropAnEndedQuizAndCloseTheLoaderWhenLeft() throws Exception {
        signIn(7, "Omar", 1, "Cricket Premier Cup", true);
        List<Runnable> held = new ArrayList<>();
        // The held executor only collects the task's runnable, so the fetch's background part runs
        // when the test chooses; null restores normal running for later tasks.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<AllOpenQuizes> controller = Robolectric.buildActivity(AllOpenQuizes.class, new Intent()).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        AllOpenQuizes all = controller.get();
        ListView list = all.findViewById(R.id.lvQuestionList);
        // The first held runnable runs on a worker thread, as a background fetch would, and join
        // waits for it.
        Thread worker = new Thread(held.get(0));
        worker.start();
        worker.join();
        // The list the adapter shows changes only on the UI thread, as the list view is told of it.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // Left before the fetch is shown: the loader closes, and coming back fetches again.
        assertTrue(AppDriver.dialogTexts().contains("Fetching quiz..."));
        // Idling after the pause runs the main-thread work that closes the loader.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppDriver.dialogTexts().contains("Fetching quiz..."));
        controller.resume();
        waitUntil("quiz 16", () -> position(list, 16) >= 0);

        QuizDetailsDto quiz = (QuizDetailsDto) list.getAdapter().getItem(position(list, 16));
        // The start moves back by the full Duration plus 1 ms, so quiz 16 ended just now and the
        // next tick drops it, while 21 stays.
        quiz.StartDateTime = new Date(System.currentTimeMillis() - quiz.Duration * 60000L - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(position(list, 16) < 0 && position(list, 21) >= 0);

        // With every stored user row gone, opening quiz 21 must store the user again, and that
        // stored row must show them as joined.
        CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).delete(UserInfoModel.class, null);
        open(all, R.id.lvQuestionList, 21, "SAF");
        assertTrue(CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get().isUserJoined);
    }

    @Test
    public void turnedQuizScreenKeepsOneQuizTab() throws Exception {
        signIn(7, "Omar", 1, "Cricket Premier Cup", true);
        ActivityController<QuizDetails> controller = Robolectric.buildActivity(QuizDetails.class, new Intent()).setup();
        // recreate rebuilds the activity as on a turn; the count proves the rebuilt screen did not
        // add a second QuizFragment beside the restored one.
        controller.recreate();
        QuizDetails details = controller.get();
        waitUntil("quiz 11", () -> position(details.findViewById(R.id.lvQuestionList), 11) >= 0);
        int quizTabs = 0;
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            quizTabs += tab instanceof QuizFragment ? 1 : 0;
        }
        assertEquals(1, quizTabs);
    }
}
