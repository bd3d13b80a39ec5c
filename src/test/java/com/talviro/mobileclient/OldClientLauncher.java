package com.talviro.mobileclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calronor.mobileclient.activity.LogInActivity;
import com.calronor.mobileclient.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the older client as its launcher icon does (README, "Starting the older client"):
 * mvn -B test -Dtest=OldClientLauncher
 * The stand-in server runs in-process; the splash screen moves on, and the first screen's texts go
 * to the console and its picture to target/old-client-login.png. Skipped without.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OldClientLauncher {

    @Test
    public void launch() throws Exception {
        OldClient.server();
        try {
            SplashScreen splash = OldClient.launch();
            show(splash, "old-client-splash.png");
            show(OldClient.logInScreen(splash), "old-client-login.png");
        } finally {
            OldClient.stopServer();
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getName() + " (" + file + ")\n" + OldClient.texts(activity));
    }
}
