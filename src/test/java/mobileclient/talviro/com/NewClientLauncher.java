package mobileclient.talviro.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the newer client as a user would: the stand-in server, then SplashScreen, which moves on
 * to the first screen. Prints that screen's texts and draws it to target/new-client-start.png.
 * Runs only when named: mvn -B test -Dtest=NewClientLauncher (see README, "Starting the newer client").
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewClientLauncher extends NewClientTest {

    @Test
    public void launch() throws Exception {
        Activity screen = loginScreen();
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen))
            System.out.println("  " + text);

        View decorView = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        File png = new File("target/new-client-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
