/*
 * Drives the Login screen end to end under Robolectric. Each test enters an email and a device id
 * through emailSent, reads the passcode that the backend's Store recorded for that email, and
 * hands it, with an optional referral code, to submit. The assertions then compare what the app
 * kept, in GlobalApplication.userInfo and the stored UserInfoModel row, with the Store's own
 * fields, such as registered and referredBy. Emails built from System.nanoTime make userByEmail
 * find the user this test created. turnWhileRunning holds the task a tap starts, so the screen can
 * be recreated between a request and its reply.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.follow;
import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.nextScreen;
import static com.cytavio.whowins.AppDriver.signIn;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.helper.GlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import standin.backend.Backend;
import standin.backend.Store;

/** Job 4, sign in: email, the passcode the server sent, an optional referral code, and back signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The backend returned by AppDriver.backend(); its store is read for the passcodes, referral
     * codes and user records that the app's requests produced.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        // Every test begins from the state this signIn call sets up, and the guest test relies on
        // Home then showing rlGuest with its Join.
        signIn(0, null, 1, "Cricket Premier Cup", false);
    }

    @Test
    public void guestJoinsFromHomeAndReturnsSignedInAndJoined() throws Exception {
        // Home is built with a controller rather than launch, so that this same Home can be
        // stopped and restarted around the sign-in.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, new Intent().putExtra("SportId", 1)).setup();
        Home home = controller.get();
        waitUntil("the guest's Join", () -> home.findViewById(R.id.rlGuest).getVisibility() == View.VISIBLE);
        tapText(home.getWindow().getDecorView(), "Join");
        // The Join tap must carry the tournament over to Login, here tournament 1 from setUp.
        Intent toLogin = nextScreen(home);
        assertEquals(1, toLogin.getIntExtra("TournamentId", 0));
        // Home is stopped, as it is while another screen covers it, so that restart() below runs
        // the path of a screen coming back.
        controller.pause().stop();

        String email = "guest" + System.nanoTime() + "@example.com";
        // Each test uses its own device id. The referral test shows that a second new user on an
        // id already used is offered no referral code.
        Login login = emailSent((Login) follow(toLogin), email, "358240050000001");
        Store.User user = backend.store.userByEmail(email);
        // The correct passcode is sent with an empty referral code, so this sign-in takes no
        // referral.
        submit(login, user.passCode, "");
        // The reply arrives after the tap returns, so the test waits for Login to finish before it
        // reads userInfo.
        waitUntil("the sign-in to finish", login::isFinishing);
        assertEquals(user.userId, (long) GlobalApplication.userInfo.userId);
        assertEquals(user.userName, GlobalApplication.userInfo.userName);

        controller.restart().resume();
        waitUntil("the points of the joined user", () -> home.findViewById(R.id.llPoints).getVisibility() == View.VISIBLE);
        // A user who has just joined shows exactly Store.JOIN_POINTS as available points.
        assertEquals(String.valueOf(Store.JOIN_POINTS), ((TextView) home.findViewById(R.id.tvAvailablePointsValue)).getText().toString());
        assertTrue(user.registered);
    }

    @Test
    public void passcodeMustBeGivenAndMatchTheOneSentOrResent() throws Exception {
        String email = "code" + System.nanoTime() + "@example.com";
        Login login = emailSent(launch(Login.class, new Intent().putExtra("TournamentId", 1)), email, "358240050000002");
        // An empty passcode is refused with the enter_passcode toast. submit clears old toasts
        // first, so the latest toast belongs to this tap.
        submit(login, "", "");
        assertEquals(login.getString(R.string.enter_passcode), ShadowToast.getTextOfLatestToast());
        // A wrong passcode gives the incorrect_passcode toast and no sign-in.
        submit(login, "000000", "");
        assertEquals(login.getString(R.string.incorrect_passcode), ShadowToast.getTextOfLatestToast());

        Store.User user = backend.store.userByEmail(email);
        // The code is captured before the resend, so the check below can show that Resend OTP
        // leaves the same passcode in the Store.
        String sent = user.passCode;
        tapText(login.getWindow().getDecorView(), "Resend OTP");
        // The resend is done once its progress dialog has closed.
        waitUntil("the resend", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(sent, user.passCode);
        // Neither the refused passcodes nor the resend finish Login or mark the user registered.
        assertFalse(login.isFinishing() || user.registered);
        // The passcode sent first still signs the user in after the resend.
        submit(login, sent, "");
        waitUntil("the sign-in to finish", login::isFinishing);
        assertTrue(user.registered);
    }

    @Test
    public void secondUserSignsInWithTheFirstOnesReferralCode() throws Exception {
        String first = "first" + System.nanoTime() + "@example.com";
        Login login = emailSent(launch(Login.class, new Intent()), first, "358240050000003");
        submit(login, backend.store.userByEmail(first).passCode, "");
        waitUntil("the first sign-in", login::isFinishing);
        // The first user is read back after signing in, so the test has the referral code the
        // backend gave that user.
        Store.User referrer = backend.store.userByEmail(first);

        // A second new user on the same phone is offered no referral code.
        login = emailSent(launch(Login.class, new Intent()), "same" + System.nanoTime() + "@example.com", "358240050000003");
        assertEquals(View.GONE, login.findViewById(R.id.llReferral).getVisibility());

        String second = "second" + System.nanoTime() + "@example.com";
        // A fresh device id gets the referral field. With activity_for_result set, Login is
        // expected to finish with RESULT_OK, as checked at the end.
        Login prompt = emailSent(launch(Login.class, new Intent().putExtra("activity_for_result", true)), second, "358240050000004");
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.llReferral).getVisibility());
        Store.User user = backend.store.userByEmail(second);
        // NOSUCH1 is given as a referral code no user holds. Even with the right passcode, the
        // sign-in is refused with incorrect_referral_code.
        submit(prompt, user.passCode, "NOSUCH1");
        // The referral check answers after the tap returns. submit reset the toasts, so a non-null
        // toast marks its reply.
        waitUntil("the referral check", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(prompt.getString(R.string.incorrect_referral_code), ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isFinishing() || user.registered);

        submit(prompt, user.passCode, referrer.referralCode);
        waitUntil("the second sign-in", prompt::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        // referredBy links the second user to the first user's id.
        assertEquals(referrer.userId, user.referredBy);
        assertEquals(user.userId, (long) GlobalApplication.userInfo.userId);
    }

    @Test
    public void termsLinkOpensTheTermsPageAndBackReturnsToTheEmail() {
        Login login = launch(Login.class, new Intent());
        tapText(login.getWindow().getDecorView(), "Terms and Conditions");
        // The link shows the terms page in Login's own wvHtml.
        assertTrue(shadowOf((WebView) login.findViewById(R.id.wvHtml)).getLastLoadedUrl().endsWith("termsandconditions.html"));
        login.onBackPressed();
        // Idling the main looper runs the work queued by the back press before the email field is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.etEmail).isShown());
    }

    /** Enters the email on the phone with the device id and waits for the passcode screen. */
    private static Login emailSent(Login login, String email, String deviceId) {
        // The device id is set before the Login tap, so the request for this email is made with
        // it.
        shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        tapText(login.getWindow().getDecorView(), "Login");
        // emailSent returns only once etPasscode exists, so callers can submit at once.
        waitUntil("the passcode screen", () -> login.findViewById(R.id.etPasscode) != null);
        return login;
    }

    private static void submit(Login login, String passcode, String referralCode) {
        // Clearing toasts first makes getTextOfLatestToast reflect this submission only, and null
        // until a new toast appears.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.etPasscode)).setText(passcode);
        ((EditText) login.findViewById(R.id.etReferralCode)).setText(referralCode);
        tapText(login.getWindow().getDecorView(), "Submit");
    }

    @Test
    public void aFirstSignInIsSavedWhenNoUserRowIsStoredYet() throws Exception {
        // Deleting every UserInfoModel row leaves no stored user, so this sign-in has to insert a
        // row rather than update one.
        CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).delete(UserInfoModel.class, null);
        String email = "norow" + System.nanoTime() + "@example.com";
        Login login = emailSent(launch(Login.class, new Intent()), email, "358240050000005");
        Store.User user = backend.store.userByEmail(email);
        submit(login, user.passCode, "");
        waitUntil("the sign-in to finish", login::isFinishing);
        // get() returns the first row. With the table emptied above, that is the row the sign-in
        // wrote.
        UserInfoModel stored = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        assertEquals(user.userId, (long) stored.userId);
        assertEquals(user.userName, stored.userName);
    }

    @Test
    public void backingOutAndSigningInWithAnotherEmailConfirmsTheOtherUser() throws Exception {
        Login login = emailSent(launch(Login.class, new Intent()), "left" + System.nanoTime() + "@example.com", "358240050000006");
        // Back from the passcode screen returns Login to the email step, which is idled before a
        // new email is entered.
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        String email = "other" + System.nanoTime() + "@example.com";
        // The same Login and device id are reused. The user confirmed must be the second email's,
        // not the one left behind.
        emailSent(login, email, "358240050000006");
        Store.User user = backend.store.userByEmail(email);
        submit(login, user.passCode, "");
        waitUntil("the sign-in to finish", login::isFinishing);
        assertTrue(user.registered);
        assertEquals(user.userId, (long) GlobalApplication.userInfo.userId);
    }

    @Test
    public void aRootedPhoneIsOfferedNoReferralCode() throws Exception {
        // IsDeviceRooted is a static flag, so the finally block resets it before other tests run.
        GlobalApplication.IsDeviceRooted = true;
        try {
            Login login = emailSent(launch(Login.class, new Intent()), "rooted" + System.nanoTime() + "@example.com", "358240050000007");
            // A rooted phone still gets the first-time login text, yet no referral field.
            assertEquals(login.getString(R.string.first_time_login), ((TextView) login.findViewById(R.id.tvLoginText)).getText().toString());
            assertEquals(View.GONE, login.findViewById(R.id.llReferral).getVisibility());
        } finally {
            GlobalApplication.IsDeviceRooted = false;
        }
    }

    @Test
    public void turningThePhoneKeepsOneScreenAndDropsTheRepliesOfTheTurnedScreen() throws Exception {
        // A controller is used so the screen can be recreated, as on a turn, in the middle of a
        // request.
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class, new Intent()).setup();
        String email = "turn" + System.nanoTime() + "@example.com";
        ((EditText) controller.get().findViewById(R.id.etEmail)).setText(email);
        // The Login tap's request is held across the turn. Its reply lands on the old screen and
        // must not add a second step to the new one.
        turnWhileRunning(controller, () -> tapText(controller.get().getWindow().getDecorView(), "Login"));
        ViewGroup container = controller.get().findViewById(R.id.llContainer);
        // A single child in llContainer, with the email field shown, means the recreated screen is
        // still on the email step.
        assertEquals(1, container.getChildCount());
        assertTrue(controller.get().findViewById(R.id.etEmail).isShown());

        // controller.get() is now the recreated Login, so the email is entered again on it.
        Login login = emailSent(controller.get(), email, "358240050000008");
        Store.User user = backend.store.userByEmail(email);
        // The submit is made on the screen from before the turn. Its reply is dropped, so the new
        // screen stays open and needs its own submit.
        turnWhileRunning(controller, () -> submit(login, user.passCode, ""));
        Login turned = controller.get();
        assertFalse(turned.isFinishing());
        submit(turned, user.passCode, "");
        waitUntil("the sign-in to finish", turned::isFinishing);
        assertEquals(user.userId, (long) GlobalApplication.userInfo.userId);
    }

    /** Turns the phone while the task that the tap starts runs, and lets that task finish after. */
    private static void turnWhileRunning(ActivityController<Login> controller, Runnable tap) throws Exception {
        // Queuing tasks in a list instead of running them lets recreate() happen after a task is
        // started but before it runs.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tap.run();
        // The default executor is restored before recreate, so tasks from the new screen run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.recreate();
        // Only the first held task is run, on a thread of its own. join waits for its background
        // part, and idling the main looper then delivers its result.
        Thread worker = new Thread(held.get(0));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
