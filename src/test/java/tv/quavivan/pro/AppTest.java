/*
 * Base class for Robolectric tests. Before each test it starts the local HTTP server, clears the
 * default Realm, resets Global's statics, grants permissions and fixes the device identifier, so
 * every test begins from the same device state. Subclasses then seed preferences with lineLogin,
 * open screens with open, and use waitFor, replyDue and nextScreen to run the main looper while
 * network replies arrive on other threads. texts collects what is visible, so assertions check the
 * screen as a user would see it.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import tv.quavivan.pro.Helpers.Global;

/** Shared set-up for the jobs' tests: the stand-in server, a fresh store and Global, and a user's device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so it lasts across tests: the first reset records each plain static's starting value
     * here, and later resets put it back.
     */
    private static final Map<Field, Object> GLOBAL_START = new HashMap<>();
    protected StandInServer server;
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        server = StandInServer.start();
        // Clearing the log leaves only this test's requests in it for checks.
        server.clearLog();
        Realm.getDefaultInstance().deleteAll();
        resetGlobal();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        // Login_Activity.store reads this value into "mac", and lineLogin stores the same one, so
        // both login paths agree.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Global's statics outlive a test in Robolectric's sandbox: put back the values they start with. */
    private static void resetGlobal() throws Exception {
        for (Field f : Global.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // Only public statics are reset; private ones such as xcLinks keep what the previous
            // test left.
            if (!Modifier.isStatic(m) || !Modifier.isPublic(m)) continue;
            // Final Strings are constants and are skipped; the other finals are holder objects
            // whose public fields are each set to empty text, so every public field of such a
            // holder must be a String or the set throws.
            if (Modifier.isFinal(m)) {
                Object holder = f.get(null);
                if (holder instanceof String) continue;
                for (Field inner : holder.getClass().getFields()) inner.set(holder, "");
            } else if (f.getType() == ArrayList.class) {
                f.set(null, new ArrayList<>());
            } else if (GLOBAL_START.containsKey(f)) {
                f.set(null, GLOBAL_START.get(f));
            } else {
                GLOBAL_START.put(f, f.get(null));
            }
        }
    }

    /** What Splash stores after a line login (Splash.onResult), with the device's "mac" from Login_Activity:
     * demo on the stand-in server. The caller adds to it and saves it. */
    public static SharedPreferences.Editor lineLogin(Context context) {
        URI standin = URI.create(Global.STANDIN_URL);
        return context.getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).edit().putString("version", "1.3.0")
                .putString("activation_code", "demo").putString("line_useragent", "mkpro")
                .putString("line_host_timezone", "Asia/Dubai").putString("line_user", "demo")
                .putString("line_password", "demo123").putString("line_host", standin.getScheme() + "://" + standin.getHost())
                .putString("line_port", String.valueOf(standin.getPort())).putString("mac", "a1b2c3d4e5f60718")
                .putBoolean("mklogin_up", true);
    }

    /** Runs the main looper, with the clock moving, until the condition holds (about 20 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Robolectric's clock moves only with the looper, so the real time is counted in sleeps.
        boolean met = condition.getAsBoolean();
        // The condition is tried once before the loop, so one that already holds returns without
        // idling; otherwise each round adds 100 ms of looper time and a 10 ms real sleep, for at
        // most 2000 rounds.
        for (int i = 0; i < 2000 && !met; i++) {
            // Idling runs the tasks and timers due in that 100 ms window, including the response
            // callbacks Volley posts to the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives network threads time to finish a reply before the next
                // check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            met = condition.getAsBoolean();
        }
        // The message names what never happened, so a timeout shows which wait failed.
        assertTrue("timed out waiting for " + what, met);
    }

    /** Lets the looper run until a reply the server holds back (StandInServer.delay) has come. */
    public static void replyDue() {
        // Wall-clock time, not looper time: 3000 ms must pass for real while waitFor keeps running
        // the looper.
        long due = System.currentTimeMillis() + 3000;
        waitFor("the held reply", () -> System.currentTimeMillis() > due);
    }

    /** Waits for the next screen that the given screen (or the app) starts and returns its intent. */
    public Intent nextScreen(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            // Drains the started intents, skipping those for other classes; a skipped intent is
            // consumed, so a later call cannot find it.
            for (Intent i = started(from); i != null; i = started(from)) {
                if (i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    private Intent started(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Intents started through the application context, as Login_Activity.store does, are
        // recorded on the application and not on the activity, hence the second source.
        return i != null ? i : shadowOf(app).getNextStartedActivity();
    }

    /** Opens the screen the intent names, as Android would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, post-create, resume and visible; the idle
        // afterwards runs the work it posted during those steps.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty text is skipped; buttons and edit fields are TextViews, so their labels and typed
        // text are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first over children in index order, which gives layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
