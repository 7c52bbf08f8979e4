package com.cytavio.whowins;

import static com.cytavio.whowins.AppDriver.follow;
import static com.cytavio.whowins.AppDriver.launch;
import static com.cytavio.whowins.AppDriver.nextScreen;
import static com.cytavio.whowins.AppDriver.tapText;
import static com.cytavio.whowins.AppDriver.texts;
import static com.cytavio.whowins.AppDriver.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavio.whowins.activities.Tournament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the stand-in backend, launches the manifest's launcher as a fresh
 * install, follows Splash → Tutorial → Skip → Tournament, and prints and saves each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("Stand-in backend at " + AppDriver.backend().base());
        // Native graphics must first be used from this thread before pictures decode on loader threads.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File warmUp = File.createTempFile("warm-up", ".png");
        Files.write(warmUp.toPath(), png.toByteArray());
        BitmapFactory.decodeFile(warmUp.getPath());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        Activity splash = follow(main);
        show(splash, "1-splash");
        Activity tutorial = follow(nextScreen(splash));
        show(tutorial, "2-tutorial");
        tapText(tutorial.getWindow().getDecorView(), "Skip");
        Tournament tournament = (Tournament) follow(nextScreen(tutorial));
        waitUntil("the cricket tournaments", () -> tournament.mPager.getCurrentItem() == 1 && texts(tournament).size() > 4);
        show(tournament, "3-tournament-cricket");
        tournament.mPager.setCurrentItem(2);
        waitUntil("the football tournaments", () -> texts(tournament).contains("Football Champions League"));
        show(tournament, "4-tournament-football");
    }

    /** Prints the texts of the views that are on the screen (a pager's other pages are left out). */
    private static void printShown(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().trim().replaceAll("\\s+", " "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        // Pictures arrive from loader threads: give them a moment, then let animations end.
        long pictures = System.currentTimeMillis() + 1500;
        waitUntil("pictures", () -> System.currentTimeMillis() > pictures);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drawing settles a pager's scroll and then its tab strip, so the screen is drawn twice, then its texts read.
        AppDriver.screenshot(activity.getWindow().getDecorView(), name);
        AppDriver.screenshot(activity.getWindow().getDecorView(), name);
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/screens/" + name + ".png)");
        printShown(activity.getWindow().getDecorView());
    }
}
