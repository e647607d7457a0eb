/*
 * Drives the settings screen in Robolectric and checks what its buttons leave visible outside it:
 * texts in the layout, the background resource on later screens, the install intent and the
 * downloaded file, toasts, alert dialogs and the request paths in server.log(). Every test first
 * calls settings(), which opens the "setting" section and waits for the "setting_frag" fragment.
 * Two helpers read results back: picture() turns a background into the resource id its bitmap was
 * created from, and message() reads the body text of a platform alert.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tv.quavivan.pro.Activites.MainActivity;
import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Fragment.Setting_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.Realm_Valid_Link;
import tv.quavivan.pro.androidapp.R;

/** Settings (jobs 19 and 20): account, background, update, Play Store check, reset code and the dialogs. */
public class SettingsTest extends AppTest {

    @Test
    public void settingsShowTheAccountAndThePickedBackgroundReachesEveryScreen() {
        // The expiry date is written before the screen opens, so the account panel can read it
        // when it is created; the assertion below expects it verbatim next to "demo" and "1.0".
        app.getSharedPreferences("MKProTvPref", 0).edit().putString("exp_date", "2031-05-06 07:08:09").commit();
        Vod_Activity screen = settings();
        List<String> seen = texts(screen.findViewById(R.id.relative_layout));
        assertTrue(seen.toString(), seen.containsAll(List.of("demo", "2031-05-06 07:08:09", "1.0")));

        RecyclerView pictures = screen.findViewById(R.id.setting_recycler);
        // The pictures arrive asynchronously, and clicking before all six children exist would
        // find no child at index 3. That child is expected to map to bg_3.
        waitFor("the backgrounds", () -> pictures.getChildCount() == 6);
        pictures.getChildAt(3).performClick();
        assertEquals(R.drawable.bg_3, picture(screen.findViewById(R.id.relative_layout)));
        // Switching to the live TV section inside the same activity must reuse the picked
        // background, checked on vod_fragment_relative.
        screen.findViewById(R.id.live_tv_vod).performClick();
        assertEquals(R.drawable.bg_3, picture(screen.findViewById(R.id.vod_fragment_relative)));

        // A new section activity and then home are opened from scratch. They can only show bg_3 if
        // the choice was kept, not just applied to the current views.
        Vod_Activity again = SearchTest.openSection(app, "livetv");
        assertEquals(R.drawable.bg_3, picture(again.findViewById(R.id.vod_fragment_relative)));
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(R.drawable.bg_3, picture(home.findViewById(R.id.activity_main_relative)));
    }

    @Test
    public void checkUpdateDownloadsFromThisMachineAndAsksToInstall() throws Exception {
        Vod_Activity screen = settings();
        screen.findViewById(R.id.check_update).performClick();
        // The one-slot array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes each intent as it returns it, so calling it again would give the next one or
        // null.
        Intent[] started = new Intent[1];
        waitFor("the install request", () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file named by the intent's data path must hold exactly the body the local server
        // sent, so the download wrote it unchanged.
        assertEquals("stand-in update file, not an installable package 9.9.9",
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
        // The download must carry the app code as a query parameter. The check searches the whole
        // log, so other requests made by the screen do not matter.
        assertTrue(server.log().toString(), server.log().contains("/api/download.php?app_code=005_005"));
    }

    @Test
    public void playStoreCheckWithoutNetworkSaysItIsNotAvailable() {
        Vod_Activity screen = settings();
        screen.findViewById(R.id.playstore_update).performClick();
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Not Available on playstore", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetCodeRequestShowsTheActivationServersRefusal() {
        // An enabled stored link sends the reset request to the activation server; without one,
        // the next test shows the built-in list being walked instead.
        storeLink(Global.STANDIN_URL); // as the first launch stores the built-in links
        Vod_Activity screen = settings();
        screen.findViewById(R.id.reset_rqst).performClick();
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(server.log().contains("/api/reg_ver.php"));
        assertEquals("Reset code refused: this device is not activated.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void resetCodeWithoutStoredLinksWalksTheBuiltInLinksFromTheLastToTheFirst() {
        Vod_Activity screen = settings();
        Setting_Fragment settings = (Setting_Fragment) screen.getSupportFragmentManager().findFragmentByTag("setting_frag");
        // hostUrls is replaced after the fragment exists and before the click. The last entry, a
        // closed local port, is tried first; it fails, so the walk falls back to the first entry,
        // which the server answers at update_v2.0.php.
        settings.hostUrls = new ArrayList<>(List.of(Global.STANDIN_URL, "http://127.0.0.1:1")); // the last one is down
        screen.findViewById(R.id.reset_rqst).performClick();
        waitFor("the first link", () -> server.log().contains("/api/update_v2.0.php"));
        // No dialog means the flow stops once the server list is refused and never reaches the
        // reset code request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the server list is refused: no reset code to ask for
    }

    @Test
    public void passwordAndParentalDialogsKeepTheirErrorInViewOnAnEmptyField() {
        Vod_Activity screen = settings();
        screen.findViewById(R.id.set_pass_btn).performClick();
        // The dialog is read right after the click, so the click must show it synchronously.
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.old_pass)).setText("old");
        // With only the old password filled in, submit must keep the dialog open and put the error
        // on new_pass, the next empty field.
        password.findViewById(R.id.submit_btn).performClick();
        assertTrue(password.isShowing());
        assertEquals("New Password required", ((EditText) password.findViewById(R.id.new_pass)).getError().toString());
        for (int id : new int[]{R.id.new_pass, R.id.confirm_pass, R.id.code}) {
            ((EditText) password.findViewById(id)).setText("x");
        }
        // Once the three remaining fields hold any text, submit passes its checks and dismisses
        // the dialog.
        password.findViewById(R.id.submit_btn).performClick();
        assertFalse(password.isShowing());

        screen.findViewById(R.id.lock_channal_btn).performClick();
        AlertDialog parental = ShadowAlertDialog.getLatestAlertDialog();
        // An unlock with an empty code must keep the parental dialog up and set its error on
        // parental_pass.
        parental.findViewById(R.id.unlock_btn).performClick();
        assertTrue(parental.isShowing());
        assertEquals("Code required", ((EditText) parental.findViewById(R.id.parental_pass)).getError().toString());
    }

    /** Settings opened as home's Settings button does, for a logged-in line user. */
    private Vod_Activity settings() {
        Vod_Activity screen = SearchTest.openSection(app, "setting");
        // openSection returns as soon as the activity exists, but the fragment may attach later,
        // so callers only get the screen once "setting_frag" is shown.
        waitFor("Settings", () -> SearchTest.shownFragment(screen, "setting_frag"));
        return screen;
    }

    private static void storeLink(String link) {
        // The row is built as the first launch stores a built-in link: a link plus the enabled
        // flag.
        Realm_Valid_Link stored = new Realm_Valid_Link();
        stored.setLink(link);
        stored.setEnabled(true);
        Realm.getDefaultInstance().copyToRealm(stored);
    }

    /** The resource of the picture a view shows as its background. */
    private static int picture(View view) {
        // Robolectric's bitmap shadow records the resource the bitmap was decoded from. The cast
        // requires the background to be a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return shadowOf(((BitmapDrawable) view.getBackground()).getBitmap()).getCreatedFromResId();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the platform AlertDialog's body view, so this reads the message
        // text and not the title.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
