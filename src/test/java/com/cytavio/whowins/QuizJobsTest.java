package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytavio.whowins.CustomViews.MyZoomableImageView;
import com.cytavio.whowins.activities.AllOpenQuizes;
import com.cytavio.whowins.activities.QuizAnswer;
import com.cytavio.whowins.activities.QuizDetails;
import com.cytavio.whowins.activities.QuizHistory;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.dto.responsedto.MatchHistoryDto;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.fragments.quizfragments.QuizFragment;
import com.cytavio.whowins.helper.GlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.qbusict.cupboard.CupboardFactory;

/** Job 9, quizzes: the lists, answering each quiz type, the finished view, a match's history, all open quizzes. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {
    @Before
    public void setUp() throws Exception {
        backend();
    }

    @Test
    public void joinedUserAnswersEachTypeAndSeesThemAnswered() throws Exception {
        signIn(6, "Nina", 1, "Cricket Premier Cup", true);
        QuizDetails details = launch(QuizDetails.class, new Intent());

        QuizAnswer quiz = open(details, R.id.lvQuestionList, 11, "R. Nair");
        details = submit(quiz, "R. Nair");

        quiz = open(details, R.id.lvQuestionList, 12, "No");
        stake(quiz, "100");
        details = submit(quiz, "No");

        quiz = open(details, R.id.lvQuestionList, 13, "20");
        details = submit(quiz, "20");

        quiz = open(details, R.id.lvQuestionList, 14, "City Ground");
        ImageView picture = quiz.findViewById(R.id.ivQuestionImage);
        waitUntil("the picture", () -> picture.getDrawable() != null);
        picture.performClick();
        ViewGroup zoomed = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertNotNull(((MyZoomableImageView) zoomed.getChildAt(0)).getDrawable());
        ShadowDialog.getLatestDialog().dismiss();
        details = submit(quiz, "City Ground");

        quiz = open(details, R.id.lvQuestionList, 15, "IND");
        details = submit(quiz, "IND");

        ListView open = details.findViewById(R.id.lvQuestionList);
        waitUntil("the quizzes left", () -> position(open, 16) >= 0);
        tapText(root(details), "Answered");
        ListView answered = details.findViewById(R.id.lvAnsweredQuiz);
        waitUntil("the answered quizzes", () -> position(answered, 11) >= 0);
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
        waitUntil("match 104 in the history", () -> matchPosition(matches, 104) >= 0);
        int position = matchPosition(matches, 104);
        matches.performItemClick(null, position, 104);
        Intent toHistory = nextScreen(details);
        assertEquals("India vs England", toHistory.getStringExtra("MatchName"));
        QuizHistory history = (QuizHistory) follow(toHistory);

        QuizAnswer missed = open(history, R.id.lvMissedQuestionList, 17, "ENG");
        assertEquals("IND", correctOption(missed));
        QuizAnswer won = open(history, R.id.lvAttemptedUserQuiz, 18, "No*");
        assertEquals("No*", correctOption(won));
        assertTrue(texts(root(won)).contains("You won 160 points."));
    }

    @Test
    public void finishedViewMarksTheUsersAnswerAndTheCorrectOneOnceScored() throws Exception {
        signIn(2, "Maya", 1, "Cricket Premier Cup", true);
        QuizAnswer closed = finished(17, 1, "ENG*");
        assertEquals("IND", correctOption(closed));
        QuizAnswer stillOpen = finished(11, 1, "R. Nair*");
        assertNull(correctOption(stillOpen));
    }

    @Test
    public void doubleOrNothingStakeIsCheckedBeforeSubmitting() throws Exception {
        signIn(3, "Leo", 1, "Cricket Premier Cup", true);
        QuizAnswer quiz = quiz(12, 2, "Yes");
        tapText(root(quiz), "Submit");
        assertEquals("Please select an answer", ShadowToast.getTextOfLatestToast());
        tapText(root(quiz), "Yes");
        tapText(root(quiz), "Submit");
        assertEquals("Please put some points on stake", ShadowToast.getTextOfLatestToast());
        stake(quiz, "201");
        tapText(root(quiz), "Submit");
        assertEquals("You can not put on stake more points than maximum allowed points", ShadowToast.getTextOfLatestToast());

        signIn(8, "Zoe", 3, "Football Champions League", true);
        AppDriver.backend().store.account(8, 3).availablePoints = 120;
        quiz = quiz(32, 2, "Yes");
        tapText(root(quiz), "Yes");
        stake(quiz, "150");
        tapText(root(quiz), "Submit");
        assertEquals("You can not put on stake more points than your available points", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(quiz).peekNextStartedActivity());
    }

    @Test
    public void doubleOrNothingAsksToJoinOrToSignIn() throws Exception {
        signIn(7, "Omar", 1, "Cricket Premier Cup", false);
        QuizAnswer quiz = quiz(12, 2, "Yes");
        tapText(root(quiz), "Yes");
        stake(quiz, "50");
        tapText(root(quiz), "Submit");
        assertTrue(texts(dialogRoot()).contains("You need to be a member of this tournament. Do you wish to join ?"));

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
        QuizAnswer quiz = quiz(33, 5, "90 minutes");
        Fragment question = quiz.getSupportFragmentManager().getFragments().get(0);
        Field end = field(question, "quizEndTime");
        long left = end.getLong(question) - System.currentTimeMillis();
        assertTrue(left > 25000 && left <= 30000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(shadowOf((SoundPool) field(question, "spool").get(question)).wasResourcePlayed(R.raw.clock_tick));
        assertFalse(quiz.isFinishing());
        // The countdown reads the wall clock, which the looper's clock does not move: its end is moved instead.
        end.setLong(question, end.getLong(question) - 30000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void openQuizzesOfEveryTournamentFromTheTournamentScreen() throws Exception {
        signIn(6, "Nina", 1, "Cricket Premier Cup", true);
        Tournament tournament = launch(Tournament.class, new Intent());
        tournament.mPager.setCurrentItem(0);
        waitUntil("the Open Quizzes button", () -> texts(root(tournament)).contains("Open Quizzes"));
        tapText(root(tournament), "Open Quizzes");
        AllOpenQuizes all = (AllOpenQuizes) follow(nextScreen(tournament));
        ListView list = all.findViewById(R.id.lvQuestionList);
        waitUntil("quiz 16", () -> position(list, 16) >= 0);
        assertTrue(position(list, 21) >= 0 && position(list, 34) >= 0);
        QuizAnswer quiz = open(all, R.id.lvQuestionList, 16, "NZL");
        tapText(root(quiz), "NZL");
        tapText(root(quiz), "Submit");
        assertEquals(AllOpenQuizes.class.getName(), nextScreen(quiz).getComponent().getClassName());
    }

    private static QuizAnswer quiz(long quizId, int typeId, String shown) {
        return shown(launch(QuizAnswer.class, new Intent().putExtra("QuizId", quizId).putExtra("QuizTypeId", typeId)
                .putExtra("EndDateTime", System.currentTimeMillis() + 3600000L)), shown);
    }

    private static QuizAnswer finished(long quizId, int typeId, String shown) {
        return shown(launch(QuizAnswer.class, new Intent().putExtra("QuizId", quizId).putExtra("QuizTypeId", typeId)
                .putExtra("IsQuizFinished", true)), shown);
    }

    /** Confirms a timed quiz's warning, if shown, and waits for the text to show. */
    private static QuizAnswer shown(QuizAnswer quiz, String shown) {
        if (texts(dialogRoot()).contains("OK")) {
            tapText(dialogRoot(), "OK");
        }
        waitUntil(shown, () -> texts(root(quiz)).contains(shown));
        return quiz;
    }

    /** The option the finished view marks as correct (its row in green), or null. */
    private static String correctOption(Activity quiz) {
        ViewGroup options = quiz.findViewById(R.id.llAnswerContainer);
        for (int i = 0; i < options.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) options.getChildAt(i);
            if (row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == 0xff27ae60) {
                return texts(row.getChildAt(0)).get(0);
            }
        }
        return null;
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static int matchPosition(ListView view, int matchId) {
        for (int i = 0; i < view.getCount(); i++) {
            if (((MatchHistoryDto) view.getAdapter().getItem(i)).MatchId == matchId) {
                return i;
            }
        }
        return -1;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new View(RuntimeEnvironment.getApplication()) : dialog.getWindow().getDecorView();
    }

    private static void stake(Activity quiz, String points) {
        ((EditText) quiz.findViewById(R.id.etPointsBet)).setText(points);
    }

    /** Opens the quiz of the list as a tap on its row and waits for the option to show. */
    private static QuizAnswer open(Activity list, int listId, long quizId, String option) throws Exception {
        ListView view = list.findViewById(listId);
        waitUntil("quiz " + quizId, () -> position(view, quizId) >= 0);
        int position = position(view, quizId);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, quizId);
        return shown((QuizAnswer) follow(nextScreen(list)), option);
    }

    /** The quiz's position among the rows the list has been told of, which change only once the task's list is filled. */
    private static int position(ListView view, long quizId) {
        for (int i = 0; i < view.getCount(); i++) {
            if (((QuizDetailsDto) view.getAdapter().getItem(i)).QuizId == quizId) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the option, submits and follows the way back to the quiz list. */
    private static QuizDetails submit(QuizAnswer quiz, String option) throws Exception {
        tapText(root(quiz), option);
        tapText(root(quiz), "Submit");
        return (QuizDetails) follow(nextScreen(quiz));
    }

    @Test
    public void openQuizzesFillOnTheUiThreadDropAnEndedQuizAndCloseTheLoaderWhenLeft() throws Exception {
        signIn(7, "Omar", 1, "Cricket Premier Cup", true);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<AllOpenQuizes> controller = Robolectric.buildActivity(AllOpenQuizes.class, new Intent()).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        AllOpenQuizes all = controller.get();
        ListView list = all.findViewById(R.id.lvQuestionList);
        Thread worker = new Thread(held.get(0));
        worker.start();
        worker.join();
        // The list the adapter shows changes only on the UI thread, as the list view is told of it.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // Left before the fetch is shown: the loader closes, and coming back fetches again.
        assertTrue(AppDriver.dialogTexts().contains("Fetching quiz..."));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppDriver.dialogTexts().contains("Fetching quiz..."));
        controller.resume();
        waitUntil("quiz 16", () -> position(list, 16) >= 0);

        QuizDetailsDto quiz = (QuizDetailsDto) list.getAdapter().getItem(position(list, 16));
        quiz.StartDateTime = new Date(System.currentTimeMillis() - quiz.Duration * 60000L - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(position(list, 16) < 0 && position(list, 21) >= 0);

        CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).delete(UserInfoModel.class, null);
        open(all, R.id.lvQuestionList, 21, "SAF");
        assertTrue(CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get().isUserJoined);
    }

    @Test
    public void turnedQuizScreenKeepsOneQuizTab() throws Exception {
        signIn(7, "Omar", 1, "Cricket Premier Cup", true);
        ActivityController<QuizDetails> controller = Robolectric.buildActivity(QuizDetails.class, new Intent()).setup();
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
