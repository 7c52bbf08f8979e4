/*
 * Checks where SplashActivity sends a user. With only the backend set up, it opens Tutorial, and
 * Skip leads to Tournament, whose pages list the backend's cricket and then football tournaments.
 * After AppDriver.signIn, Splash opens Tournament directly and finishes.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.follow;
import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.nextScreen;
import static com.cytavio.whowins.AppDriver.signIn;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.texts;
import static com.cytavio.whowins.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cytavio.whowins.activities.SplashActivity;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.activities.Tutorial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1, the start: Splash routes a new user through the tutorial and a returning one to the tournaments. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // Only the backend is prepared here, so no user is signed in unless a test calls signIn.
        AppDriver.backend();
    }

    @Test
    public void freshInstallShowsTutorialThenTheTournaments() throws Exception {
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent toTutorial = nextScreen(splash);
        assertEquals(Tutorial.class.getName(), toTutorial.getComponent().getClassName());

        Activity tutorial = follow(toTutorial);
        tapText(tutorial.getWindow().getDecorView(), "Skip");
        // Skip leads on from the tutorial, and follow opens that next screen as a Tournament.
        Tournament tournament = (Tournament) follow(nextScreen(tutorial));

        waitUntil("the cricket tournaments", () -> texts(tournament).contains("Cricket Premier Cup"));
        // Pager page 2 lists football; the cricket page, shown first, is checked before the
        // switch.
        tournament.mPager.setCurrentItem(2);
        waitUntil("the football tournaments", () -> texts(tournament).contains("Football Champions League"));
    }

    @Test
    public void returningUserGoesStraightToTournament() throws Exception {
        // The signed-in state is set before Splash launches, which makes it skip the tutorial.
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(Tournament.class.getName(), nextScreen(splash).getComponent().getClassName());
        // Besides opening Tournament, Splash finishes itself.
        assertTrue(splash.isFinishing());
    }
}
