/*
 * Drives a first launch under Robolectric: Splash, Login_Activity (fields filled, line-login
 * button clicked), Splash again, then MainActivity, each opened by AppTest's open with what
 * nextScreen gives for the screen before. show prints each screen's texts on the way and save
 * draws the home screen to a PNG. The final checks want the server address to equal
 * Global.STANDIN_URL and server.log() to contain the /firebase/xcdirect.json read.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import tv.quavivan.pro.Activites.Login_Activity;
import tv.quavivan.pro.Activites.MainActivity;
import tv.quavivan.pro.Activites.Splash;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.androidapp.R;

/**
 * The start, as a user's first launch goes: Splash, the log-in screen, a line login, and home. It prints
 * each screen's class and texts and saves a picture of the last screen in target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void firstLaunchLogsInWithALineAndReachesHome() throws Exception {
        Splash splash = open(Splash.class, null);
        show(splash);
        Login_Activity login = open(Login_Activity.class, nextScreen(splash, Login_Activity.class));
        show(login);
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.login_line).performClick();

        // The test expects the login to lead back through Splash rather than straight to
        // MainActivity.
        splash = open(Splash.class, nextScreen(login, Splash.class));
        show(splash);
        MainActivity home = open(MainActivity.class, nextScreen(splash, MainActivity.class));
        show(home);
        assertEquals(Global.STANDIN_URL, Global.getServerAddress());
        assertTrue(server.log().contains("/firebase/xcdirect.json"));
        save(home, "home.png");
    }

    private static void show(Activity screen) {
        System.out.println("screen " + screen.getClass().getSimpleName() + ": "
                + texts(screen.getWindow().getDecorView()));
    }

    private static void save(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Each side is at least 1 pixel, since createBitmap throws for a zero width or height,
        // which a view not yet laid out reports.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // Real pixels come from the class's NATIVE graphics mode; Robolectric's legacy mode draws
        // nothing into the bitmap.
        root.draw(new Canvas(picture));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture " + new File(dir, name).getPath());
    }
}
