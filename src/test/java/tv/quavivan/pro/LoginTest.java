/*
 * Opens the log-in screen with no intent and taps each log-in button while its required field is
 * still empty. It checks the error put on that field, then that the shared preferences hold no
 * stored mac and no login flag, and that the screen stays open.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;

import tv.quavivan.pro.Activites.Login_Activity;
import tv.quavivan.pro.androidapp.R;

/** The log-in screen refuses an empty field and stores nothing then. */
public class LoginTest extends AppTest {

    @Test
    public void emptyFieldsAreRefusedWithAnErrorOnThatField() {
        Login_Activity login = open(Login_Activity.class, null);
        // No field has been filled yet, so the code button must flag the activation code field.
        login.findViewById(R.id.login_code).performClick();
        assertEquals("Activation Code required", ((EditText) login.findViewById(R.id.code)).getError().toString());

        ((EditText) login.findViewById(R.id.username)).setText("demo");
        // Only the username is filled, so the line log-in must stop at the empty password.
        login.findViewById(R.id.login_line).performClick();
        assertEquals("Password required", ((EditText) login.findViewById(R.id.password)).getError().toString());

        SharedPreferences prefs = app.getSharedPreferences("MKProTvPref", 0);
        assertNull(prefs.getString("mac", null));
        assertFalse(prefs.getBoolean("mklogin_up", false));
        assertFalse(login.isFinishing());
    }
}
