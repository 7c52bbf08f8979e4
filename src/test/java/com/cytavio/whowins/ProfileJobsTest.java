/*
 * Robolectric tests that drive the profile, own-profile settings and invite screens through the
 * AppDriver helpers against the backend set up before each test, then check what the screens show,
 * which intents they start, which dialogs and toasts they raise and what the server holds
 * afterwards. Each test signs in, launches or builds an activity, taps tabs and rows, and waits
 * for the background fetches to bind their results before asserting. Some tests hold the
 * background tasks with holdTasks and release them later with workHeldTasks or finishHeldTasks.
 * This lets them look at a screen, or leave it, while its fetches are still pending.
 */
package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.finishHeldTasks;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.whowins.activities.HallOfFame;
import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.activities.InviteFriends;
import com.cytavio.whowins.activities.LeadingBoard;
import com.cytavio.whowins.activities.Settings;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.activities.UserProfile;
import com.cytavio.whowins.activities.UserProfileDetail;
import com.cytavio.whowins.dto.responsedto.InviteFriendsDto;
import com.cytavio.whowins.dto.responsedto.UserDetailsDto;
import com.cytavio.whowins.helper.EnglishNumberToWords;
import com.cytavio.whowins.helper.JSONHttpClient;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13, 14 and 15: other users' profiles with follow and journey, the own profile, inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test; the tests depend on the data it provides, such as Leo with user
        // id 3 following Arjun and being followed by Maya.
        AppDriver.backend();
    }

    /** Registers a user as another phone would (sign-in with the passcode the server gives), with a referral code. */
    private static UserDetailsDto register(String email, String referralCode) {
        UserDetailsDto dto = new UserDetailsDto();
        dto.Email = email;
        // The reply to CheckUser replaces the request object, so the referral code is set on what
        // the server returned, and SaveNewUserInfo saves that reply.
        dto = new JSONHttpClient().CheckUser(dto);
        dto.ReferalCode = referralCode;
        return new JSONHttpClient().SaveNewUserInfo(dto);
    }

    /** The texts of every row the list has been told of, shown or scrolled away (none while it is not there yet). */
    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // The null guard makes a list that has not been inflated yet yield an empty result instead
        // of throwing, so waitUntil callers can poll before a tab exists. getCount is the
        // AdapterView's own count, not the adapter's.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // Each row is built fresh with no view to recycle, so rows scrolled out of sight are
            // read too.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static void tapRow(AdapterView<?> list, String text) {
        // Blocks until the text is listed, so the search below runs only once the fetch has bound
        // its rows.
        waitUntil(text + " in the list", () -> rows(list).contains(text));
        // Rows are built again here because rows() flattens all texts and loses which position
        // each came from; the first matching position is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
    }

    private static void tab(Activity activity, String title, String expected) {
        // Tapping the title only switches tabs; the wait below is what ensures the tab's data has
        // arrived.
        tapText(activity.findViewById(R.id.tabs), title);
        waitUntil(expected + " under " + title, () -> texts(activity).contains(expected));
    }

    /** Leaves the profile and comes back to it, which fetches it again. */
    private static void reload(ActivityController<UserProfile> controller) {
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // The pager's adapter is replaced when the profile is bound again, so the old instance
        // serves as the marker of a completed refetch.
        Object before = pager.getAdapter();
        controller.pause().resume();
        // Without this wait, tab lists read right after would still show the data from before the
        // pause.
        waitUntil("the profile again", () -> pager.getAdapter() != before);
    }

    @Test
    public void profileFromLeaderboardFollowJourneyAndUnfollow() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        LeadingBoard board = launch(LeadingBoard.class, new Intent());
        tapRow(board.findViewById(R.id.lvLeadingBoardList), "Leo");
        ActivityController<UserProfile> controller = Robolectric.buildActivity(UserProfile.class, nextScreen(board)).setup();
        UserProfile profile = controller.get();

        // "FAC" appears once Leo's tournaments are bound, not only his name.
        waitUntil("Leo's profile and tournaments", () -> texts(profile).contains("Leo") && texts(profile).contains("FAC"));
        tab(profile, "Prizes", "4000");
        tapText(profile.findViewById(R.id.tabs), "Gifts");
        // Gifts are added as child views of a container rather than as adapter rows, so their
        // count is read directly.
        waitUntil("Leo's two gifts", () -> ((ViewGroup) profile.findViewById(R.id.llContainer)).getChildCount() == 2);
        tab(profile, "Followers", "Maya");
        // Arjun has not followed Leo yet; this is checked again after following and after
        // unfollowing.
        assertFalse(rows(profile.findViewById(R.id.lvFollowers)).contains("Arjun"));
        tapText(profile.findViewById(R.id.tabs), "Following");
        waitUntil("Leo following Arjun", () -> rows(profile.findViewById(R.id.lvFollowing)).contains("Arjun"));

        // A past tournament's cell opens its hall of fame for this user.
        tapText(profile.findViewById(R.id.tabs), "Hall Of Fame");
        tapRow(profile.findViewById(R.id.gvHOF), "FAC");
        Intent hof = nextScreen(profile);
        assertEquals(HallOfFame.class.getName(), hof.getComponent().getClassName());
        assertTrue(hof.getBooleanExtra("UserHallOfFame", false));
        // 3 is Leo's user id; the hall of fame opens for the profile's user, not for the signed-in
        // Arjun.
        assertEquals(3, hof.getLongExtra("USER_ID", 0));

        // The journey is offered after following: the dialog's Follow follows and opens it.
        profile.findViewById(R.id.imgTournamentJourney).performClick();
        // The journey dialog appears because Arjun does not follow Leo; its Follow button both
        // follows and starts UserProfileDetail.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Follow");
        Activity detail = follow(nextScreen(profile));
        assertEquals(UserProfileDetail.class, detail.getClass());
        ExpandableListView journey = detail.findViewById(R.id.elvUserTournamentData);
        waitUntil("the journey's tournaments", () -> rows(journey).contains("Football Autumn Cup"));
        tapRow(journey, "Football Autumn Cup");
        // Tapping the tournament row expands it, and "BLE" appears only once its matches are
        // fetched and bound.
        waitUntil("the journey's matches", () -> rows(journey).contains("BLE"));

        // Back on the profile, the follow shows in Leo's followers.
        reload(controller);
        tapText(profile.findViewById(R.id.tabs), "Followers");
        waitUntil("Arjun among the followers", () -> rows(profile.findViewById(R.id.lvFollowers)).contains("Arjun"));
        View button = profile.findViewById(R.id.imgbtnFollowUnfollow);
        // While Arjun follows Leo, the follow button carries tag 0; after the click below it turns
        // to 1.
        assertEquals(0, Integer.parseInt(button.getTag().toString()));

        button.performClick();
        // The tag changes only after the unfollow request returns, so it is awaited rather than
        // read at once.
        waitUntil("the follow button", () -> Integer.parseInt(button.getTag().toString()) == 1);
        reload(controller);
        tapText(profile.findViewById(R.id.tabs), "Followers");
        waitUntil("Arjun gone from the followers", () -> {
            List<String> followers = rows(profile.findViewById(R.id.lvFollowers));
            return followers.contains("Maya") && !followers.contains("Arjun");
        });
    }

    private static Settings ownProfile(long userId, String name) throws Exception {
        // Signs in with the given id and name so that the profile opened below belongs to that
        // registered user.
        signIn(userId, name, 1, "Cricket Premier Cup", false);
        Tournament tournament = launch(Tournament.class, new Intent());
        shadowOf(tournament).clickMenuItem(R.id.action_profile);
        // The profile menu item starts Settings; follow turns the started intent into the running
        // activity.
        Settings settings = (Settings) follow(nextScreen(tournament));
        waitUntil("the own profile", () -> texts(settings).contains(name));
        // Leaves the screen in edit mode, which save() and the field checks rely on.
        settings.findViewById(R.id.ivEditProfile).performClick();
        return settings;
    }

    private static void save(Settings settings, String name, String phone) {
        ((EditText) settings.findViewById(R.id.etUserName)).setText(name);
        ((EditText) settings.findViewById(R.id.etPhoneNumber)).setText(phone);
        // Save is searched for inside the edit container, not in the whole window.
        tapText(settings.findViewById(R.id.llContainer), "Save");
    }

    @Test
    public void ownProfileNameOnceAndAvatar() throws Exception {
        UserDetailsDto me = register("kiran@example.com", "");
        Settings settings = ownProfile(me.UserId, "kiran");
        // The own profile shows the referral code that the server assigned at registration.
        assertTrue(texts(settings).contains(me.ReferalCode));

        save(settings, "Kiran K", "9876543210");
        TextView name = settings.findViewById(R.id.tvUserName), phone = settings.findViewById(R.id.tvPhoneNumber);
        waitUntil("the saved name and phone", () -> name.isShown() && "Kiran K".equals(name.getText().toString())
                && phone.isShown() && "9876543210".equals(phone.getText().toString()));
        // The name changes once: editing again offers the phone only.
        settings.findViewById(R.id.ivEditProfile).performClick();
        // After a name change, the name field is no longer offered, even though edit mode was
        // entered again.
        assertFalse(settings.findViewById(R.id.etUserName).isShown());

        settings.findViewById(R.id.ivEditUserAvatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AdapterView<?> avatars = dialog.findViewById(R.id.gvAvatars);
        // Maps the current 1-based avatar to a position whose saved id, pick + 1, differs from it.
        // For example, AvatarId 5 gives position 5, which saves 6, and AvatarId 22 gives position
        // 0, which saves 1. This holds for ids 1 to 22.
        int pick = me.AvatarId % 22;
        avatars.performItemClick(avatars.getAdapter().getView(pick, null, avatars), pick, pick);
        tapText(dialog.getWindow().getDecorView(), "Save");
        ImageView avatar = settings.findViewById(R.id.ivUserAvatar);
        // The drawable is looked up by name, built from the word form of the saved 1-based id.
        int picked = UserProfile.getResId("avatar_" + EnglishNumberToWords.convert(pick + 1));
        waitUntil("the picked avatar", () -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == picked);
        // Confirms that the server stored the picked avatar, not only the screen.
        assertEquals(pick + 1, new JSONHttpClient().GetUserProfile().AvatarId);
    }

    @Test
    public void profileFieldRulesAndTakenName() throws Exception {
        UserDetailsDto me = register("ravi@example.com", "");
        Settings settings = ownProfile(me.UserId, "ravi");
        // The first three saves are refused by checks that run before any request, so their toasts
        // are read at once.
        save(settings, "", "12345");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        // "Sixteen chars ok" is 16 characters long and is rejected.
        save(settings, "Sixteen chars ok", "12345");
        assertEquals("Name should be less than 15 characters", ShadowToast.getTextOfLatestToast());
        // Eleven digits are refused as a phone number.
        save(settings, "Ravi", "12345678901");
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        // Maya already exists, so this refusal comes from the server, and its toast is awaited.
        save(settings, "Maya", "12345");
        waitUntil("the refusal", () -> "User name already exists".equals(ShadowToast.getTextOfLatestToast()));
        // The server still holds the registered name after all four refused saves.
        assertEquals("ravi", new JSONHttpClient().GetUserProfile().UserName);
    }

    @Test
    public void inviteThroughAShareAppAndSeeTheFriend() throws Exception {
        UserDetailsDto host = register("hosting@example.com", "");
        // Registering with the host's referral code is what puts this friend under the host's
        // Friends tab.
        register("palfriend@example.com", host.ReferalCode);
        signIn(host.UserId, host.UserName, 1, "Cricket Premier Cup", false);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.notes";
        app.activityInfo.name = "org.example.notes.Share";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "org.example.notes";
        app.activityInfo.applicationInfo.nonLocalizedLabel = "Notes";
        // Registers a fake share target for plain-text ACTION_SEND, so the app chooser has a
        // "Notes" entry to tap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);

        Home home = launch(Home.class, new Intent().putExtra("SportId", 1));
        home.findViewById(R.id.btnInvite).performClick();
        Activity invite = follow(nextScreen(home));
        AdapterView<?> apps = invite.findViewById(R.id.resolver_grid);
        tapRow(apps, "Notes");
        Intent sent = nextScreen(invite);
        // The chosen share target receives the intent directly, with the host's referral code in
        // its text.
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.Share"), sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(host.ReferalCode));

        tab(invite, "Friends", "palfriend");
        // The Friends tab shows the friend's email as well as the name.
        assertTrue(texts(invite).contains("palfriend@example.com"));
    }

    @Test
    public void rowsBoundAgainForAnotherFollowerOrDayShowTheirOwnAvatarAndPoints() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        UserProfile profile = launch(UserProfile.class, new Intent().putExtra("profileUserId", 3L));
        // Waits for the tabs to be built before switching to Followers.
        waitUntil("Leo's profile", () -> texts(profile.findViewById(R.id.tabs)).contains("Followers"));
        tab(profile, "Followers", "Maya");
        AdapterView<?> followers = profile.findViewById(R.id.lvFollowers);
        // The first follower's row is bound again for a user with no avatar yet (AvatarId 0).
        View row = followers.getAdapter().getView(0, null, followers);
        ((InviteFriendsDto.Friend) followers.getAdapter().getItem(0)).AvatarId = 0;
        // Passing the earlier row as the view to recycle makes the adapter bind that same view
        // again. The check below therefore catches an avatar left over from the first binding.
        followers.getAdapter().getView(0, row, followers);
        assertEquals(R.drawable.avatar_zero, shadowOf(((ImageView) row.findViewById(R.id.imgProfilePic)).getDrawable()).getCreatedFromResId());

        // Opens the journey directly, with a JSON list of tournaments as the extra, for user 5.
        Activity detail = launch(UserProfileDetail.class, new Intent().putExtra("TournamentJourney", true).putExtra("ProfileUserId", 5L)
                .putExtra("UserTournaments", "[{\"TournamentId\":1,\"TournamentName\":\"Cricket Premier Cup\"}]"));
        ExpandableListView journey = detail.findViewById(R.id.elvUserTournamentData);
        tapRow(journey, "Cricket Premier Cup");
        // The expandable list counts visible items: one tournament group plus its two day children
        // makes 3.
        waitUntil("Sam's two days", () -> journey.getCount() == 3);
        // The day of a won stake is bound again for a day of quizzes only, with nothing at stake.
        View day = journey.getExpandableListAdapter().getChildView(0, 0, false, null, journey);
        assertTrue(texts(day).stream().anyMatch(t -> t.startsWith("Won ")));
        // Binds child 1 into the view already bound for child 0, so stale "Won"/"Lost" text would
        // be caught.
        journey.getExpandableListAdapter().getChildView(0, 1, false, day, journey);
        assertTrue(texts(day).stream().noneMatch(t -> t.startsWith("Won ") || t.startsWith("Lost ")));
    }

    /** Opens a profile whose first tabs' fetches are held, with the profile itself shown. */
    private static ActivityController<UserProfile> openHeld(long userId) throws Exception {
        // Holds the profile's own fetch so that it starts only after the activity is set up.
        holdTasks();
        ActivityController<UserProfile> controller = Robolectric.buildActivity(UserProfile.class, new Intent().putExtra("profileUserId", userId)).setup();
        // Releases that fetch so the profile and its pager get built.
        workHeldTasks();
        // Holds again, so the tab fetches that start once the profile is shown stay pending for
        // the caller.
        holdTasks();
        waitUntil("the profile", () -> controller.get().findViewById(R.id.lvPrizes) != null);
        return controller;
    }

    @Test
    public void profileTabListsAreToldOfTheirRowsOnlyWhenTheyAreShown() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        UserProfile profile = openHeld(3).get();
        tapText(profile.findViewById(R.id.tabs), "Followers");
        AdapterView<?> prizes = profile.findViewById(R.id.lvPrizes), followers = profile.findViewById(R.id.lvFollowers),
                following = profile.findViewById(R.id.lvFollowing);
        // Runs the held tab fetches to completion while the test still controls the main looper.
        workHeldTasks();
        // The fetches have ended but their results are not shown yet: the rows the adapters give are still those the lists know.
        for (AdapterView<?> list : List.of(prizes, followers, following)) {
            // The adapter must not report more rows than its list was notified of; a mismatch is
            // what a ListView refuses when it lays out.
            assertEquals(list.getCount(), list.getAdapter().getCount());
        }
        // The results are bound later, once the main looper runs.
        waitUntil("Leo's prizes, followers and followings", () -> rows(prizes).contains("4000") && rows(followers).contains("Maya")
                && rows(following).contains("Arjun"));
    }

    @Test
    public void leavingAProfileWhileItsTabsLoadOnlineOrOfflineCrashesNothing() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        // Runs the same steps twice, once online and once with the network gone.
        for (boolean offline : new boolean[] {false, true}) {
            ActivityController<UserProfile> controller = openHeld(3);
            tapText(controller.get().findViewById(R.id.tabs), "Followers");
            if (offline) {
                goOffline();
            }
            // The held tab fetches finish only after the activity is destroyed; the test passes if
            // nothing throws.
            controller.pause().stop().destroy();
            finishHeldTasks();
        }
    }

    @Test
    public void savingTheAvatarWithoutPickingOneKeepsTheCurrentOne() throws Exception {
        UserDetailsDto me = register("meera@example.com", "");
        Settings settings = ownProfile(me.UserId, "meera");
        int current = new JSONHttpClient().GetUserProfile().AvatarId;
        settings.findViewById(R.id.ivEditUserAvatar).performClick();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save");
        // The loader closing marks the end of the update request, so the server is read only after
        // that.
        waitUntil("the update", () -> !loaderShown());
        assertEquals(current, new JSONHttpClient().GetUserProfile().AvatarId);
    }

    @Test
    public void inviteTabsSwitchedWhileTheFirstFetchRunsAndAPauseThenCloseTheScreen() throws Exception {
        UserDetailsDto host = register("tabbing@example.com", "");
        signIn(host.UserId, host.UserName, 1, "Cricket Premier Cup", false);
        // Keeps the first friends fetch pending, so the loader stays up while the tabs are
        // switched.
        holdTasks();
        InviteFriends invite = launch(InviteFriends.class, new Intent());
        View tabs = invite.findViewById(R.id.tabs);
        assertTrue(loaderShown());
        // Friends opens before any friend is known; leaving Invite after that cancels its fetch and closes the loader.
        tapText(tabs, "Friends");
        assertTrue(texts(invite).contains("No friends yet"));
        tapText(tabs, "Invite");
        tapText(tabs, "Friends");
        // Switching to Invite and back to Friends closes the loader that the pending fetch had
        // opened.
        assertFalse(loaderShown());

        // Paused while its fetch runs, the screen closes when it comes back.
        holdTasks();
        ActivityController<InviteFriends> controller = Robolectric.buildActivity(InviteFriends.class, new Intent()).setup();
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertFalse(loaderShown());
    }

    @Test
    public void aJourneyOpenedOfflineSaysSo() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        // Takes Leo's tournaments from the public profile and passes them as JSON, as the profile
        // screen would.
        String tournaments = new Gson().toJson(new JSONHttpClient().GetPublicProfileData(3).UserTournaments);
        Activity detail = launch(UserProfileDetail.class, new Intent().putExtra("TournamentJourney", true).putExtra("ProfileUserId", 3L)
                .putExtra("UserTournaments", tournaments));
        ExpandableListView journey = detail.findViewById(R.id.elvUserTournamentData);
        waitUntil("the journey's tournaments", () -> rows(journey).contains("Football Autumn Cup"));
        goOffline();
        // The journey's tournaments are already loaded online; only the match fetch started by the
        // tap runs offline.
        holdTasks();
        tapRow(journey, "Football Autumn Cup");
        workHeldTasks();
        waitUntil("the connectivity alert", () -> AppDriver.dialogTexts().contains("No internet connection. Please try again later."));
        // The alert replaces the loader; no loader is left open.
        assertFalse(loaderShown());
    }

    @Test
    public void leavingAProfileWhileItLoadsClosesTheLoader() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        List<Runnable> held = new ArrayList<>();
        // Collects the profile fetch's background work into a list that is never run, so the
        // loading dialog stays open.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<UserProfile> controller = Robolectric.buildActivity(UserProfile.class, new Intent().putExtra("profileUserId", 3L)).setup();
        // Restores the default executor so that later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(AppDriver.dialogTexts().contains("Fetching User Profile..."));
        controller.pause().stop();
        // Runs whatever the pause and stop posted to the main thread, including closing the
        // dialog, before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppDriver.dialogTexts().contains("Fetching User Profile..."));
    }
}
