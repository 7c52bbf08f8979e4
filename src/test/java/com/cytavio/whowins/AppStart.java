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

import com.cytavio.whowins.activities.Tournament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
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
        BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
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

    private static void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/screens/" + name + ".png)");
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
        AppDriver.screenshot(activity.getWindow().getDecorView(), name);
    }
}
