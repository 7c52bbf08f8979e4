/*
 * Drives the chat screen in Robolectric against the backend that AppDriver.backend() provides. It
 * checks saved history, live messages between the app's hub connection and a second SignalR
 * connection, the prompts Send raises for guests and for users who have not joined, a resend after
 * a lost call, and a refused or offline join. Each test signs a user in with AppDriver.signIn
 * before launching a screen. It then waits on conditions instead of fixed delays, because history
 * and hub calls finish off the main thread. tearDown stops every connection a test opened, so none
 * carries into the next test.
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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cytavio.whowins.activities.ChatDetails;
import com.cytavio.whowins.activities.Home;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.dto.responsedto.ChatDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.HubConnectionFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/** Job 12, the tournament chat: history, live messages over the hub between two users, send and its prompts. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Second connection acting as another user's phone. It is kept in a field so tearDown can stop
     * it even when a test fails partway.
     */
    private HubConnection maya;

    @Before
    public void setUp() throws Exception {
        // Called before each test only for its effect; the returned backend is not kept in this
        // class.
        AppDriver.backend();
    }

    @After
    public void tearDown() {
        // Null in every test except the live chat one, which is the only test that opens a second
        // connection.
        if (maya != null) {
            maya.stop();
        }
        // The app's shared connection exists only once a chat screen has connected, so it may be
        // null here; stopping it keeps its group membership and callbacks out of later tests.
        if (HubConnectionFactory.getInstance().getHubConnection() != null) {
            HubConnectionFactory.getInstance().getHubConnection().stop();
        }
    }

    @Test
    public void twoJoinedUsersChatLiveAndMessagesAreSaved() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        // Chat is reached the way a user reaches it, from the tournament dashboard, rather than by
        // launching ChatDetails directly.
        Activity home = launch(Home.class, new Intent().putExtra("SportId", 1));
        tapText(home.getWindow().getDecorView(), "Chat");
        Activity chat = follow(nextScreen(home));
        // History is fetched in the background, so the list must be polled until the seeded
        // message appears.
        waitUntil("the saved history", () -> shown(chat).contains("Not with Australia in this form."));
        assertTrue(texts(chat).contains("Cricket Premier Cup"));

        // Maya, on a second phone, in the same tournament's group.
        maya = new HubConnection(GlobalApplication.ChatServer);
        HubProxy mayaHub = maya.createHubProxy("ChatHub");
        List<String> mayaSees = new CopyOnWriteArrayList<>();
        // Each hub message carries its arguments in the "A" array; the handler keeps the
        // ChatMessage field of the first argument, so mayaSees holds only message texts. A
        // copy-on-write list is used because the callback runs on the connection's thread while
        // the test reads the list.
        maya.received(json -> mayaSees.add(json.getAsJsonObject().getAsJsonArray("A").get(0).getAsJsonObject().get("ChatMessage").getAsString()));
        await(maya.start());
        // The group name is the tournament id as a string, so Maya receives what is sent to
        // tournament 1's group.
        await(mayaHub.invoke("JoinGroup", "1"));
        // The screen joins its group once connected; waiting on the same call through its proxy makes sure it has.
        await(HubConnectionFactory.getInstance().getChatHub().invoke("JoinGroup", "1"));

        ChatDetailsDto fromMaya = new ChatDetailsDto();
        fromMaya.ChatUserId = 2;
        fromMaya.ChatUserName = "Maya";
        fromMaya.ChatMessage = "Who opens for India?";
        fromMaya.TournamentId = 1;
        // Not awaited; the wait below on Arjun's screen is the real check that the hub delivered
        // it to the group.
        mayaHub.invoke("send", fromMaya);
        waitUntil("Maya's message on Arjun's screen", () -> shown(chat).contains("Who opens for India?"));

        ((EditText) chat.findViewById(R.id.edtMessage)).setText("Rohit and Gill, of course");
        tapText(chat.getWindow().getDecorView(), "Send");
        waitUntil("Arjun's message on Maya's phone", () -> mayaSees.contains("Rohit and Gill, of course"));
        // The sender's own message must come back through the group broadcast to appear in his
        // list.
        waitUntil("Arjun's message on his own screen, through the hub", () -> shown(chat).contains("Rohit and Gill, of course"));
        waitUntil("the box emptied", () -> ((EditText) chat.findViewById(R.id.edtMessage)).getText().length() == 0);

        chat.finish();
        // Reopening builds a fresh ChatDetails, so the message can only come from the saved
        // history, not from the earlier screen's list.
        Activity again = follow(new Intent(home, ChatDetails.class));
        waitUntil("the saved message after reopening", () -> shown(again).contains("Rohit and Gill, of course"));
    }

    @Test
    public void guestPressingSendIsAskedToSignIn() throws Exception {
        signIn(0, null, 1, "Cricket Premier Cup", false);
        Activity chat = launch(ChatDetails.class, new Intent());
        // Send is tapped only after the loading panel is gone, so the screen has its tournament
        // state before deciding what to ask.
        waitUntil("the history loaded", () -> chat.findViewById(R.id.rlLoadingPanel).getVisibility() == View.GONE);
        tapText(chat.getWindow().getDecorView(), "Send");
        // An empty box is checked before membership, so no dialog of any kind is raised.
        assertNull("an empty message asks nothing", ShadowDialog.getLatestDialog());

        ((EditText) chat.findViewById(R.id.edtMessage)).setText("Hello");
        tapText(chat.getWindow().getDecorView(), "Send");
        // Passing dialogTexts() as the message shows every open dialog's text if the prompt is
        // missing.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Please join Cricket Premier Cup to chat with other players. Join now?"));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        Intent login = nextScreen(chat);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The tournament id is forwarded to Login so that signing in can lead back to this
        // tournament.
        assertEquals(1, login.getIntExtra("TournamentId", 0));
    }

    @Test
    public void userWhoHasNotJoinedIsAskedToJoinAndNothingIsSent() throws Exception {
        signIn(8, "Zoe", 1, "Cricket Premier Cup", false);
        Activity chat = launch(ChatDetails.class, new Intent());
        waitUntil("the history loaded", () -> chat.findViewById(R.id.rlLoadingPanel).getVisibility() == View.GONE);
        ((EditText) chat.findViewById(R.id.edtMessage)).setText("Can I play?");
        tapText(chat.getWindow().getDecorView(), "Send");
        // A signed-in user who has not joined gets a different prompt from the guest's.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("You need to be a member of this tournament. Do you wish to join ?"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapText(dialog, "No");
        assertTrue(dialogTexts().isEmpty());
        // After No, the typed text stays in the box, which shows nothing was sent.
        assertEquals("Can I play?", ((EditText) chat.findViewById(R.id.edtMessage)).getText().toString());
    }

    /** The messages in the chat list. */
    private static List<String> shown(Activity chat) {
        // Reads only the chat list, so the screen's title and input box are not counted as
        // messages.
        return texts(chat.findViewById(R.id.lvChatMessage));
    }

    /**
     * Turns the future's completion callback into a flag that waitUntil can poll. Hub calls are
     * then waited on like any screen condition, without blocking the thread that completes them.
     */
    private static void await(SignalRFuture<Void> future) {
        AtomicBoolean done = new AtomicBoolean();
        future.done(v -> done.set(true));
        waitUntil("the hub", done::get);
    }

    @Test
    public void aSendLostOnTheNetworkCanBeSentAgain() throws Exception {
        signIn(1, "Arjun", 1, "Cricket Premier Cup", true);
        // Background tasks are held from before launch, so the history fetch cannot finish until
        // workHeldTasks runs it.
        holdTasks();
        Activity chat = launch(ChatDetails.class, new Intent());
        ListView messages = chat.findViewById(R.id.lvChatMessage);
        workHeldTasks();
        // The history has come but is not shown yet: the rows the adapter gives are still those the list knows.
        assertEquals(messages.getCount(), messages.getAdapter().getCount());
        waitUntil("the saved history", () -> shown(chat).contains("Not with Australia in this form."));
        // Ensures the screen's connection has joined group 1 before the send below.
        await(HubConnectionFactory.getInstance().getChatHub().invoke("JoinGroup", "1"));

        AtomicBoolean lost = new AtomicBoolean();
        // Replaces the SignalR platform component for the rest of the test. The first URL ending
        // in /invoke fails with an IOException and every other URL opens normally.
        Platform.loadPlatformComponent(new AndroidPlatformComponent() {
            @Override
            public HttpURLConnection open(String url) throws IOException {
                // compareAndSet makes the failure one-shot. The first invoke finds lost false,
                // sets it true and throws; any later invoke finds it true and goes to super.open.
                if (url.endsWith("/invoke") && lost.compareAndSet(false, true)) {
                    throw new IOException("network unreachable");
                }
                return super.open(url);
            }
        });
        ((EditText) chat.findViewById(R.id.edtMessage)).setText("Anyone watching?");
        tapText(chat.getWindow().getDecorView(), "Send");
        // Hub calls go out one after another, so this one ends after the lost send has been reported.
        await(HubConnectionFactory.getInstance().getChatHub().invoke("JoinGroup", "1"));
        assertTrue(lost.get());
        // The second tap relies on the text still being in the box after the failed send; the
        // message then shows only if this send reaches the hub.
        tapText(chat.getWindow().getDecorView(), "Send");
        waitUntil("the message sent again, through the hub", () -> shown(chat).contains("Anyone watching?"));
    }

    @Test
    public void aRefusedOrOfflineJoinLeavesTheUserOutAndClosesTheLoader() throws Exception {
        // The tournament record in the backend store is changed in place, so its end date is saved
        // first and restored in finally for the other tests.
        Store.Tournament cup = AppDriver.backend().store.tournaments.get(1);
        Date end = cup.endDate;
        // Epoch time puts the end date in the past.
        cup.endDate = new Date(0);
        try {
            signIn(8, "Zoe", 1, "Cricket Premier Cup", false);
            Activity chat = launch(ChatDetails.class, new Intent());
            waitUntil("the history loaded", () -> chat.findViewById(R.id.rlLoadingPanel).getVisibility() == View.GONE);
            ((EditText) chat.findViewById(R.id.edtMessage)).setText("Can I play?");
            tapText(chat.getWindow().getDecorView(), "Send");
            View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            tapText(ask, "Yes");
            // The tournament has ended, so the server refuses the join.
            waitUntil("the refusal", () -> "There was some problem plz try again later".equals(ShadowToast.getTextOfLatestToast()) && !loaderShown());
            tapText(ask, "No");
            tapText(chat.getWindow().getDecorView(), "Send");
            // The refused join left Zoe out, so Send asks again.
            assertTrue(dialogTexts().toString(), dialogTexts().contains("You need to be a member of this tournament. Do you wish to join ?"));

            goOffline();
            // With the network off, Yes must end in the connectivity alert without starting the
            // loader.
            tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
            waitUntil("the connectivity alert", () -> dialogTexts().contains("No internet connection. Please try again later."));
            assertFalse(loaderShown());
        } finally {
            cup.endDate = end;
        }
    }
}
