/*
 * Tests the Splash start flow: routing to log-in or home from stored preferences and Realm links,
 * the no-network and denied-permission dialogs, the activation refusal, and the update download
 * and install. Started activities are drained from both the activity's and the application's
 * shadow into two parallel lists. intents holds each intent, and screens holds its short class
 * name, or its action when it has no component. reach() polls until a named screen has appeared,
 * settle() lets work run for 1.5 s and then drains again, and forget() clears both lists so a test
 * sees only what follows firstLaunch(). Later tests call Splash's fields and methods directly to
 * check single rules.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import tv.quavivan.pro.Activites.Login_Activity;
import tv.quavivan.pro.Activites.MainActivity;
import tv.quavivan.pro.Activites.Splash;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.Realm_Valid_Link;
import tv.quavivan.pro.androidapp.R;

/** The start (jobs 1-4): Splash's routing, the activation refusal, the start's dialogs and the update. */
public class SplashTest extends AppTest {

    /** Every screen started so far, by the screens waited on or by the app, in order. */
    private final List<String> screens = new ArrayList<>();
    /**
     * Runs parallel to screens: the same index is the same intent. reach() and the install tests
     * rely on this to get back the intent for a name.
     */
    private final List<Intent> intents = new ArrayList<>();

    private void collect(Activity from) {
        // getNextStartedActivity removes each intent it returns, so both loops drain their queues.
        // Intents started through the application context land on app's shadow, not the
        // activity's, which is why both are read.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            keep(i);
        }
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            keep(i);
        }
    }

    private void keep(Intent i) {
        intents.add(i);
        // The regex strips everything up to the last dot, so "...Activites.Login_Activity" becomes
        // "Login_Activity". Implicit intents, such as the install or settings screens, are
        // recorded under their action instead.
        screens.add(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    private void forget() {
        screens.clear();
        intents.clear();
    }

    /** Waits until the screen has started the given screen; returns its (last) intent. */
    private Intent reach(Activity from, Class<? extends Activity> screen) {
        waitFor(screen.getSimpleName(), () -> {
            collect(from);
            return screens.contains(screen.getSimpleName());
        });
        // lastIndexOf picks the latest intent when the same screen was started more than once.
        return intents.get(screens.lastIndexOf(screen.getSimpleName()));
    }

    /** Lets the app's requests and tasks run out for a while (to see what else it starts). */
    private void settle(Activity from) {
        // The condition only turns true after 1500 ms, so waitFor keeps polling for that long.
        // collect() afterwards picks up anything started in that window.
        long end = System.currentTimeMillis() + 1500;
        waitFor("quiet", () -> System.currentTimeMillis() > end);
        collect(from);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
    }

    /** A first launch: Splash reads the built-in server list and opens the log-in screen (then forgotten). */
    private Splash firstLaunch() {
        Splash splash = open(Splash.class, null);
        // The lists are cleared after this, so assertions in the calling test see only screens
        // started afterwards.
        reach(splash, Login_Activity.class);
        forget();
        return splash;
    }

    @Test
    public void anActivationCodeIsRefusedWithTheServersMessageAndLoginOpensAgain() {
        firstLaunch();
        Login_Activity login = open(Login_Activity.class, new Intent(app, Login_Activity.class));
        ((EditText) login.findViewById(R.id.code)).setText("ABC123");
        login.findViewById(R.id.login_code).performClick();
        // The log-in screen restarts Splash with an intent. Opening Splash with that same intent
        // replays the relaunch that follows a code entry.
        Splash splash = open(Splash.class, reach(login, Splash.class));

        reach(splash, Login_Activity.class);
        settle(splash);
        assertEquals("Server list refused for code ABC123.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.log().contains("/api/update_v2.0.php"));
        // Because firstLaunch() cleared the lists, exactly this pair must appear: log-in started
        // Splash, and Splash returned to log-in.
        assertEquals(Arrays.asList("Splash", "Login_Activity"), screens);
        // A refused code must leave no line login or status behind, or the next start would route
        // as if activated.
        assertFalse(prefs().contains("line_user"));
        assertFalse(prefs().contains("status"));
    }

    @Test
    public void aSecondStartWithAStoredLineLoginGoesStraightHome() {
        lineLogin(app).putString("appstatus", "read").commit();
        Splash splash = open(Splash.class, null);
        reach(splash, MainActivity.class);
        settle(splash);
        assertEquals(Arrays.asList("MainActivity"), screens);
        // Exactly these two requests, in this order: a stored line login starts without any
        // activation or server-list request.
        assertEquals(Arrays.asList("/firebase/xcdirect_on.json", "/firebase/xcdirect.json"), server.log());
        // The server address comes from the stored login alone.
        assertEquals(Global.STANDIN_URL, Global.getServerAddress());
    }

    @Test
    public void withoutANetworkTheStartSaysSoAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three network types are marked disconnected, so no fallback type can count as
        // online.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Splash splash = open(Splash.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet Connection", shadowOf(dialog).getTitle().toString());
        // The neutral button closes the app; idling the main looper runs the finish it posts.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Nothing may be requested before a network is found.
        assertTrue(server.log().isEmpty());
    }

    @Test
    public void aBoxWithoutWifiOnEthernetStartsAsWithWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi info is null and only Ethernet is connected; the start must treat this as online
        // and route home as usual.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        lineLogin(app).putString("appstatus", "read").commit();
        reach(open(Splash.class, null), MainActivity.class);
    }

    @Test
    public void deniedPermissionsShowErrorAndAreAskedAgain() {
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
        shadowOf(app).denyPermissions(permissions);
        Splash splash = open(Splash.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // 55 is the request code Splash uses. The result is fed in by hand because Robolectric
        // does not answer permission requests itself.
        assertEquals(55, asked.requestCode);
        int[] denied = new int[permissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(55, asked.requestedPermissions, denied);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // A different request object shows the permissions were asked again after the positive
        // button, with the same list.
        assertNotSame(asked, again);
        assertEquals(Arrays.asList(permissions), Arrays.asList(again.requestedPermissions));
        assertTrue(server.log().isEmpty());
    }

    /** Behind the licence: a started Splash given what an accepted activation reply sets (newer version, update
     * path) and asking, as the reply does next, for the Play Store's version (none here), then Update tapped. */
    private Splash updateOffered(String path) {
        try { // FileProvider keeps its roots for the class loader: drop those naming an earlier test's storage
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of letting it run with cached roots.
            throw new AssertionError(e);
        }
        Splash splash = firstLaunch();
        // 9.9.9 compares newer than the app's version (see versionsCompareNumberByNumber), so the
        // update dialog is offered.
        splash.latestVersion = "9.9.9";
        splash.updatePath = Global.STANDIN_URL + path;
        splash.new GetLatestVersion().execute(new String[0]);
        // Polls for the dialog whose texts include "Update Available", because another dialog may
        // be the latest one until then.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Update Available"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return splash;
    }

    @Test
    public void anUpdateAtStartIsDownloadedAndInstalled() throws Exception {
        // With install requests allowed, the install intent follows the download directly, with no
        // settings screen first.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Splash splash = updateOffered("/update/app.apk");
        waitFor("the install", () -> {
            collect(splash);
            return screens.contains(Intent.ACTION_VIEW);
        });
        Intent install = intents.get(screens.indexOf(Intent.ACTION_VIEW));
        // The content URI comes from the provider's authority with download/mk_pro_app.apk. This
        // matches the file under external storage checked below.
        assertEquals("content://tv.quavivan.pro.androidapp.provider/download/mk_pro_app.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without this flag the installer could not read the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Environment.getExternalStorageDirectory(), "download/mk_pro_app.apk");
        assertEquals("stand-in update file, not an installable package 9.9.9",
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertTrue(server.log().contains("/update/app.apk"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anUpdateWaitingForTheInstallPermissionIsInstalledOnceItIsGranted() {
        // With install requests refused, Splash must first open the unknown-sources settings
        // screen.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        Splash splash = updateOffered("/update/app.apk");
        waitFor("the install permission screen", () -> {
            collect(splash);
            return screens.contains(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        });
        Intent ask = intents.get(screens.indexOf(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result is CANCELED, yet the install still follows once the package manager allows
        // it. Splash therefore rechecks the permission rather than trusting the result code.
        shadowOf(splash).receiveResult(ask, Activity.RESULT_CANCELED, null);
        waitFor("the install", () -> {
            collect(splash);
            return screens.contains(Intent.ACTION_VIEW);
        });
        assertEquals("application/vnd.android.package-archive", intents.get(screens.indexOf(Intent.ACTION_VIEW)).getType());
    }

    @Test
    public void aFailedUpdateTellsTheUserOnceAndGoesHome() {
        // A path whose download fails: the flow must fall through to home.
        Splash splash = updateOffered("/update/missing.apk");
        reach(splash, MainActivity.class);
        settle(splash);
        assertEquals("Sorry...Update could not be completed...Please try again", ShadowToast.getTextOfLatestToast());
        // Exactly one toast in the whole test, so the failure is reported once, not once per step.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("MainActivity"), screens);
    }

    // ---- the rules the start rests on ----

    @Test
    public void versionsCompareNumberByNumber() {
        // Segments compare as numbers: "1.10" vs "1.9" gives 10 > 9, so 1. In "1.0" vs "1.0.1" the
        // shorter one is lower, so -1. Results are exactly -1, 0 or 1.
        assertEquals(1, Splash.compareVersions("9.9.9", "1.0"));
        assertEquals(1, Splash.compareVersions("1.10", "1.9"));
        assertEquals(-1, Splash.compareVersions("1.0", "1.0.1"));
        assertEquals(0, Splash.compareVersions("1.0", "1.0"));
    }

    @Test
    public void theServerProbeGoesOnToTheLastCandidate() {
        Splash splash = firstLaunch();
        // Cleared so the log holds only the probe's requests.
        server.clearLog();
        // The first candidate under /gone fails, so probeServer(0) must move on to index 1 and not
        // stop.
        splash.serverUrls = new ArrayList<>(Arrays.asList(Global.STANDIN_URL + "/gone", Global.STANDIN_URL));
        splash.probeServer(0);
        reach(splash, Login_Activity.class);
        // The order proves the candidates are tried one after another, from index 0.
        assertEquals(Arrays.asList("/gone/api/update_v2.0.php", "/api/update_v2.0.php"), server.log());
    }

    @Test
    public void aStoredServerAddressEndingInASlashKeepsItsHost() {
        Splash splash = firstLaunch();
        // lineLogin stores line_host, which is read back below.
        lineLogin(app).commit();
        String host = prefs().getString("line_host", "");
        prefs().edit().putString("line_host", host + "/").commit();
        Global.xcIndex = 5; // every stored link tried: the stored line's own server is taken
        splash.routeToNextScreen(null);
        // The trailing slash is dropped, so serverHost equals the host as stored before the slash
        // was added.
        assertEquals(host, splash.serverHost);
    }

    @Test
    public void aStoredCodeWithoutItsLineGoesToLoginWithoutAskingTheServer() {
        // Two enabled server links route a stored activation code to authenticate(); without the line
        // an accepted activation stores, it must go back to the log-in screen and send nothing.
        Realm realm = Realm.getDefaultInstance();
        for (String link : new String[]{Global.STANDIN_URL, Global.STANDIN_URL + "/"}) {
            Realm_Valid_Link stored = new Realm_Valid_Link();
            stored.setLink(link);
            stored.setEnabled(true);
            // Each link is copied in its own transaction.
            realm.beginTransaction();
            realm.copyToRealm(stored);
            realm.commitTransaction();
        }
        // An activation code, the login flag, a mac and appstatus are stored, but no line-login
        // keys.
        prefs().edit().putString("activation_code", "ABC123").putBoolean("mklogin", true)
                .putString("mac", "a1b2c3d4e5f60718").putString("appstatus", "read").commit();
        Splash splash = open(Splash.class, null);
        reach(splash, Login_Activity.class);
        settle(splash);
        assertEquals(Arrays.asList("Login_Activity"), screens);
        // No registration request may be sent when the line is missing.
        assertTrue(server.log().stream().noneMatch(l -> l.contains("reg_v2.0.php")));
    }
}
