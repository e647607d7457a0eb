/*
 * Collects either an activation code or a line username and password, checks only that the needed
 * fields are not blank after trimming, and writes them into one preferences file. Both buttons go
 * through store, which adds the device identifier, saves, starts Splash and closes this screen, so
 * no server is contacted from here.
 */
package tv.quavivan.pro.Activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import tv.quavivan.pro.androidapp.R;

/**
 * Log-in screen that Splash opens whenever the user has to log in. It stores either an activation
 * code or a line username and password in the "MKProTvPref" preferences, with the device's
 * identifier as "mac", and hands back to Splash, which routes on: the code goes to the activation
 * server, the line login through the Firebase "xcdirect" values to MainActivity.
 */
public class Login_Activity extends AppCompatActivity {
    /**
     * Set from the layout in onCreate and null until then.
     */
    public EditText codeInput, usernameInput, passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        codeInput = (EditText) findViewById(R.id.code);
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        Button codeButton = (Button) findViewById(R.id.login_code);
        Button lineButton = (Button) findViewById(R.id.login_line);

        codeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String code = codeInput.getText().toString().trim();
                // matches("") is true only for the empty string, so after trim a code made only of
                // spaces is refused too; the return keeps store from running and leaves the screen
                // open.
                if (code.matches("")) {
                    codeInput.setError("Activation Code required");
                    codeInput.requestFocus();
                    return;
                }
                // Splash sends a stored code to the activation server once "mklogin" is set.
                store(prefs().edit().putString("activation_code", code).putBoolean("mklogin", true)
                        .putBoolean("mklogin_up", false));
            }
        });

        lineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String user = usernameInput.getText().toString().trim();
                String pass = passwordInput.getText().toString().trim();
                // The username is checked first, so with both fields empty only its error shows
                // and takes focus.
                if (user.matches("")) {
                    usernameInput.setError("Username required");
                    usernameInput.requestFocus();
                } else if (pass.matches("")) {
                    passwordInput.setError("Password required");
                    passwordInput.requestFocus();
                } else {
                    // Of the flags only mklogin_up changes here; mklogin and activation_code keep
                    // whatever an earlier code login stored.
                    store(prefs().edit().putString("line_user", user).putString("line_password", pass)
                            .putBoolean("mklogin_up", true));
                }
            }
        });
    }

    /**
     * Global.restoreXcLink and AppTest.lineLogin open the same file name, so it has to change
     * everywhere at once.
     */
    public final SharedPreferences prefs() {
        return getSharedPreferences("MKProTvPref", MODE_PRIVATE);
    }

    /** Adds the device's identifier as "mac", then hands back to Splash. */
    public final void store(SharedPreferences.Editor editor) {
        // ANDROID_ID can be null; it is then stored as empty text, so "mac" is never null.
        String mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // values when Splash starts in the same process.
        editor.putString("mac", mac == null ? "" : mac).apply();
        startActivity(new Intent(getApplicationContext(), Splash.class));
        // finish keeps this screen off the back stack beneath the new Splash.
        finish();
    }
}
