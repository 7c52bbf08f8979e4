package com.cytavio.whowins;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.helper.GlobalApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.qbusict.cupboard.CupboardFactory;
import standin.backend.Backend;

/** Drives the app under Robolectric against the stand-in backend, as a user on a phone would. */
public final class AppDriver {
    private static final String RUNNING = "standin.backend.running";
    private static Backend backend;
    private static final List<Runnable> HELD = new ArrayList<>();

    private AppDriver() {
    }

    /**
     * Starts the stand-in backend afresh for each test class, at the address of the server setting
     * ("whowins.server", which the build sets to a free port), and gives the device an id as a phone has.
     */
    public static synchronized Backend backend() throws Exception {
        // Each Robolectric sandbox loads its own copy of the stand-in, so the running one is found by a property.
        String testClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName();
        Object running = System.getProperties().get(RUNNING);
        if (running != backend || !testClass.equals(System.getProperty(RUNNING + ".for"))) {
            if (running != null) {
                running.getClass().getMethod("stop").invoke(running);
            }
            String server = System.getProperty("whowins.server");
            backend = Backend.start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
            System.getProperties().put(RUNNING, backend);
            System.setProperty(RUNNING + ".for", testClass);
        }
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("358240051111110");
        return backend;
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From now on the screens' background tasks wait, started but not run, until workHeldTasks. */
    public static void holdTasks() {
        HELD.clear();
        ShadowPausedAsyncTask.overrideExecutor(HELD::add);
    }

    /**
     * Runs the held tasks' background work, each on a worker thread as the pool would, and lets later
     * tasks run as usual; their results wait on the main thread until it next idles.
     */
    public static void workHeldTasks() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null);
        while (!HELD.isEmpty()) {
            work(HELD.remove(0));
        }
    }

    /** Runs the held tasks one after another, each to its end on the main thread, as the pool does. */
    public static void finishHeldTasks() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null);
        while (!HELD.isEmpty()) {
            work(HELD.remove(0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void work(Runnable task) throws InterruptedException {
        List<Throwable> failures = new ArrayList<>();
        Thread worker = new Thread(task);
        worker.setUncaughtExceptionHandler((t, e) -> failures.add(e));
        worker.start();
        worker.join();
        if (!failures.isEmpty()) {
            throw new AssertionError("a background task failed", failures.get(0));
        }
    }

    /** Whether a loader (the app's progress dialog) is on screen. */
    public static boolean loaderShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** Takes the phone's network away. */
    public static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Waits for the activity to start another screen and returns its intent. */
    public static Intent nextScreen(Activity from) {
        waitUntil("a screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the screen that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Stores a signed-in user in the app's database, as a returning user has. */
    public static UserInfoModel signIn(long userId, String userName, int tournamentId, String tournamentName, boolean joined) {
        UserInfoModel user = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if (user == null) {
            user = new UserInfoModel();
        }
        user.userId = userId;
        user.userName = userName;
        user.tournamentId = tournamentId;
        user.tournamentName = tournamentName;
        user.isUserJoined = joined;
        CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(user);
        GlobalApplication.userInfo = user;
        return user;
    }

    /** The texts of the shown views under the root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog on top, or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the view that shows the text (a list row by its list's item click). */
    public static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("no view shows \"" + text + "\" in " + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves a PNG of the screen under target/screens/. */
    public static File screenshot(View root, String name) throws Exception {
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
