package com.cytavio.whowins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import com.cytavio.whowins.activities.Login;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class T4ShotTmpTest {
    @Test
    public void shot() throws Exception {
        AppDriver.backend();
        AppDriver.signIn(0, null, 1, "Cricket Premier Cup", false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        Login login = AppDriver.launch(Login.class, new Intent().putExtra("TournamentId", 1));
        AppDriver.screenshot(login.getWindow().getDecorView(), "t4-login");
        ((EditText) login.findViewById(R.id.etEmail)).setText("shot" + System.nanoTime() + "@example.com");
        AppDriver.tapText(login.getWindow().getDecorView(), "Login");
        AppDriver.waitUntil("confirm", () -> login.findViewById(R.id.etPasscode) != null && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        AppDriver.screenshot(login.getWindow().getDecorView(), "t4-confirm");
    }
}
