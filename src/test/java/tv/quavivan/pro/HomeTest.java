/*
 * Seeds the preferences a finished login leaves, then opens the home screen. It checks the texts
 * home shows, the section each home button starts, and the path from log-out in Settings back to
 * the log-in screen. storedLogin builds on lineLogin, and each test adds its own keys before
 * committing, so the values are written before the activity reads them. inHours makes expiry dates
 * relative to the current clock.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.quavivan.pro.Activites.Login_Activity;
import tv.quavivan.pro.Activites.MainActivity;
import tv.quavivan.pro.Activites.Splash;
import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.androidapp.R;

/** Home (job 5) and the log-out from Settings that sends the next start to the log-in screen. */
public class HomeTest extends AppTest {

    /** What a login stores (Splash), with what only an accepted activation adds: WhatsApp and expiry date. */
    private SharedPreferences.Editor storedLogin() {
        // Returns the editor uncommitted so callers can add keys and commit once.
        return lineLogin(app).putString("appstatus", "read");
    }

    /**
     * Formats now plus the given hours in the yyyy-MM-dd HH:mm:ss form that exp_date is stored in.
     */
    private static String inHours(long hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + hours * 3600_000L));
    }

    /**
     * The expiry is set 73 hours ahead (3 * 24 + 1). The extra hour keeps more than three full
     * days left while the test runs, so the notice reads 3 days.
     */
    @Test
    public void homeShowsWhatsAppMacVersionAndTheExpiryNotice() {
        // Behind the licence: the activation reply stores "whatsapp" and "exp_date".
        storedLogin().putString("whatsapp", "+971 50 000 0000").putString("exp_date", inHours(3 * 24 + 1)).commit();
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        // containsAll below ignores order and lets any other texts on the screen pass.
        List<String> seen = texts(home.getWindow().getDecorView());
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("WA : +971 50 000 0000", "MAC : a1b2c3d4e5f60718",
                "V.1.0", "Your subscription will expire in 3 days.")));
    }

    @Test
    public void withoutAStoredExpiryDateHomeShowsNoNotice() {
        storedLogin().commit();
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        // Without exp_date the notice view is GONE, and no text anywhere mentions expiry.
        assertEquals(View.GONE, home.findViewById(R.id.txtexpiry).getVisibility());
        assertTrue(texts(home.getWindow().getDecorView()).stream().noneMatch(t -> t.contains("expire")));
    }

    @Test
    public void eachHomeButtonOpensItsSection() {
        storedLogin().commit();
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        List<String> sections = new ArrayList<>();
        // Each click starts a section from the same home screen, and the launched intent's types
        // extra tells which section. settings_btn is expected to send setting, in the singular.
        for (int button : new int[]{R.id.livetv_btn, R.id.video_btn, R.id.tvseries_btn, R.id.settings_btn}) {
            home.findViewById(button).performClick();
            sections.add(nextScreen(home, Vod_Activity.class).getStringExtra("types"));
        }
        assertEquals(Arrays.asList("livetv", "movies", "tvseries", "setting"), sections);
    }

    @Test
    public void loggingOutInSettingsSendsTheNextStartToLogin() {
        storedLogin().commit();
        // Splash with a stored login goes straight to home, so the test follows the real start-up
        // chain instead of opening home directly.
        Splash splash = open(Splash.class, null);
        MainActivity home = open(MainActivity.class, nextScreen(splash, MainActivity.class));
        home.findViewById(R.id.settings_btn).performClick();
        Vod_Activity settings = open(Vod_Activity.class, nextScreen(home, Vod_Activity.class));
        settings.findViewById(R.id.logout_btn).performClick();
        // The log-out button raises a confirmation dialog, and the log-out runs from its positive
        // button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("LOG OUT!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the test checks that
        // settings is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());

        // A fresh Splash now routes to Login_Activity, showing that log-out removed what Splash
        // needs to skip log-in.
        Splash next = open(Splash.class, null);
        open(Login_Activity.class, nextScreen(next, Login_Activity.class));
    }
}
