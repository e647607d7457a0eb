/*
 * Decides at launch whether the app goes to the login screen, to MainActivity or to an update
 * prompt. onCreate forces an English locale, asks for missing permissions, checks local network
 * state and starts a reachability check; its onResult callback either follows a direct-login path
 * driven by two Firebase values or calls initApp. initApp copies saved credentials into Global
 * and, through routeToNextScreen, picks a random enabled link from the Realm link table, then
 * authenticates against it, refreshes the server list from it, or probes candidate URLs one by
 * one. A successful authentication saves the account data and runs GetLatestVersion, which can
 * lead to DownloadTask fetching and installing an APK. State is shared through Global statics, the
 * shared preferences file and the Realm link table, and every branch ends by starting another
 * activity and finishing this one.
 */
package tv.quavivan.pro.Activites;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.HttpConnection;

import tv.quavivan.pro.CheckInternetAvailability;
import tv.quavivan.pro.Helpers.Decrypt;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.MySingletonVolley;
import tv.quavivan.pro.Models.Realm_Valid_Link;
import tv.quavivan.pro.OnTaskCompleted;
import tv.quavivan.pro.androidapp.R;
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import tv.quavivan.pro.Helpers.StreamUtils;

public class Splash extends AppCompatActivity implements OnTaskCompleted {
    public static final int DEFAULT_CODE = 0;
    /**
     * Mirrors the "mklogin" preference; initApp and routeToNextScreen reload it, and it chooses
     * between authenticate and the login screen.
     */
    public boolean loggedIn;
    public RelativeLayout splashLayout;
    public String backgroundName;
    /**
     * Its pending callbacks and messages are dropped in onDestroy.
     */
    public Handler handler = new Handler();
    public LinearLayout loadingLayout;
    public TextView statusText;
    public ProgressBar progressBar;
    /**
     * Candidate URLs that probeServer walks through by index; each probe run replaces the list
     * with Global.buildCandidateUrls().
     */
    public ArrayList<String> serverUrls;
    /**
     * Copy of the enabled links, rebuilt on every routeToNextScreen pass so that one can be picked
     * by a random index.
     */
    public ArrayList<Realm_Valid_Link> validLinks;
    /**
     * checkPermissions requests whichever of these are not yet granted, under request code 55,
     * which onRequestPermissionsResult checks for.
     */
    public String[] requiredPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};
    /**
     * appVersion is cached by getVersionName; latestVersion and updatePath come from the
     * authentication response and drive the update dialog; serverHost and serverPort hold the
     * normalized host and port.
     */
    public String appVersion, latestVersion, updatePath, serverHost, serverPort;
    /**
     * registrationRequest is built by authenticate; currentRequest is reused by probeServer and
     * fetchServerList, so only the latest of those two is referenced here.
     */
    public StringRequest registrationRequest, currentRequest;
    /**
     * Starting index for the probe run started by initApp; while it is 0 or below, initApp
     * replaces it with the last index of the candidate list.
     */
    public int serverIndex = 0;
    /**
     * Registration endpoint built in routeToNextScreen from a randomly chosen link; authenticate
     * posts to it, and its error listener strips "/api/reg_v2.0.php" to get back to the link.
     */
    public String apiUrl;
    /**
     * Comma-separated link list produced by decrypting Global.encryptedPayload in initApp.
     */
    public String decryptedData;
    /**
     * Set in onCreate and cleared at the end of the first routeToNextScreen pass, so the re-enable
     * step there runs at most once per launch.
     */
    public boolean needsLinkRefresh = false;

    /**
     * Reads versionName from the package manager and caches it in appVersion. If the lookup throws
     * or gives null, the value cached before (possibly null) is returned instead.
     */
    public static String getVersionName(@NonNull Splash splash) {
        try {
            String name = splash.getPackageManager().getPackageInfo(splash.getPackageName(), 0).versionName;
            if (name != null) {
                splash.appVersion = name;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return splash.appVersion;
    }

    /**
     * Compares dotted version strings numerically and returns -1, 0 or 1. Equal leading parts are
     * skipped, then the first differing part is compared as integers. Example: "1.10.0" against
     * "1.9" stops at index 1 and compares 10 with 9, giving 1. A differing part that is not a
     * number makes Integer.valueOf throw, and the catch returns 0, so the two versions count as
     * equal. The split runs before the try, so a null argument is not caught.
     */
    public static int compareVersions(String v1, String v2) {
        String[] bk1Parts = v1.split("\\.");
        String[] bk2Parts = v2.split("\\.");
        int i = 0;
        try {
            while (i < bk1Parts.length && i < bk2Parts.length && bk1Parts[i].equals(bk2Parts[i])) {
                i++;
            }
            if (i < bk1Parts.length && i < bk2Parts.length) {
                return Integer.signum(Integer.valueOf(bk1Parts[i]).compareTo(Integer.valueOf(bk2Parts[i])));
            }
            // Reached when one version is a prefix of the other, so the longer one wins: "1.2"
            // against "1.2.0" compares lengths 2 and 3 and gives -1.
            return Integer.signum(bk1Parts.length - bk2Parts.length);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Callback from CheckInternetAvailability. When connected, the "mklogin_up" flag chooses
     * between the normal initApp flow and a direct login that reads Firebase values; when not
     * connected, a dialog closes the activity.
     */
    @Override
    public final void onResult(Boolean isConnected, Boolean available) {
        // Hides the spinner that onCreate showed before starting the reachability check.
        progressBar.setVisibility(View.GONE);
        if (isConnected) {
            SharedPreferences prefs = getSharedPreferences("MKProTvPref", MODE_PRIVATE);
            // Set only by the direct-login path below; once true, every later launch asks Firebase
            // again instead of calling initApp straight away.
            Boolean mklogin_up = prefs.getBoolean("mklogin_up", false);
            if (!mklogin_up) {
                initApp();
            } else {
                String line_user = prefs.getString("line_user", "");
                String line_password = prefs.getString("line_password", "");
                // Two chained single reads: "xcdirect_on" decides whether the direct path stays
                // active, then "xcdirect" supplies the host and port.
                final FirebaseDatabase database = FirebaseDatabase.getInstance();
                database.getReference("xcdirect_on").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String xcdirect = (String) dataSnapshot.getValue();
                        Log.d("XCDIRECT:", xcdirect);
                        // Any value other than "yes" (case ignored) turns the direct path off and
                        // goes back to the initApp flow.
                        if (xcdirect.equalsIgnoreCase("yes")) {
                            database.getReference("xcdirect").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    String[] xclink = ((String) dataSnapshot.getValue()).split(":");
                                    if (xclink.length > 2) {
                                        Global.authModel.host = xclink[0].trim() + ':' + xclink[1].trim();
                                        Global.authModel.port = xclink[2].trim();
                                        prefs.getString("line_host", "");
                                    } else {
                                        Global.authModel.host = prefs.getString("line_host", "");
                                        Global.authModel.port = prefs.getString("line_port", "");
                                    }
                                    Global.authModel.username = line_user;
                                    Global.authModel.password = line_password;
                                    Global.timeZoneId = "Asia/Dubai";
                                    // Saves the credentials and sets "mklogin_up" so that the next
                                    // launch takes this path again; "mklogin" is left as it was.
                                    SharedPreferences.Editor edit = getSharedPreferences("MKProTvPref", 0).edit();
                                    edit.putString("version", "1.3.0");
                                    edit.putString("activation_code", Global.authModel.username);
                                    edit.putString("line_useragent", "mkpro");
                                    edit.putString("line_host_timezone", "Asia/Dubai");
                                    edit.putString("line_user", Global.authModel.username);
                                    edit.putString("line_password", Global.authModel.password);
                                    edit.putString("line_host", Global.authModel.host);
                                    edit.putString("line_port", Global.authModel.port);
                                    edit.putBoolean("mklogin_up", true);
                                    edit.apply();
                                    // Fills Global with the same field mapping that initApp and
                                    // authenticate use, so later screens see the same layout of
                                    // values whichever path ran.
                                    Global.lineUser = Global.authModel.username;
                                    Global.password = Global.authModel.username;
                                    Global.baseUrl = Global.authModel.password;
                                    Global.defaultName = Global.authModel.userAgent;
                                    Global.userName = Global.password;
                                    Global.host = Global.authModel.host;
                                    Global.port = Global.authModel.port;
                                    serverHost = Global.authModel.host;
                                    serverPort = Global.authModel.port;
                                    if (serverHost.contains("http://")) {
                                        if (serverHost.substring(serverHost.length() - 1).equalsIgnoreCase("/"))
                                            serverHost = serverHost.substring(0, serverHost.length() - 1);
                                    } else {
                                        if (serverHost.substring(serverHost.length() - 1).equalsIgnoreCase("/")) {
                                            serverHost = serverHost.substring(0, serverHost.indexOf("/"));
                                            serverHost = StreamUtils.builderOf("http://").append(serverHost).toString();
                                        } else {
                                            serverHost = StreamUtils.builderOf("http://").append(serverHost).toString();
                                        }
                                    }
                                    // Goes straight to MainActivity, so this path skips
                                    // authentication and the version check.
                                    progressBar.setVisibility(View.GONE);
                                    Intent intent = new Intent(Splash.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        } else {
                            // Turns the flag off so that later launches also go through initApp
                            // directly.
                            SharedPreferences.Editor edit = getSharedPreferences("MKProTvPref", 0).edit();
                            edit.putBoolean("mklogin_up", false);
                            edit.apply();
                            initApp();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        } else {
            // The device reported a connected network, but the reachability check failed; OK
            // closes the activity without opening any other screen.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("No internet Connection");
            alertDialog.setMessage("MK PRO requires a working internet connection, which you don't have at the moment.");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Forces an English locale on the base context before setContentView, so the layout inflates
     * with English resources and a left-to-right direction.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before anything else so that the first routeToNextScreen pass may re-enable stored
        // links.
        needsLinkRefresh = true;
        super.onCreate(savedInstanceState);
        Locale myLocale = new Locale("en");
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        config.setLayoutDirection(myLocale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.progressBar = (ProgressBar) findViewById(R.id.loadingbar1);
        this.loadingLayout = (LinearLayout) findViewById(R.id.linearlayout_load);
        this.statusText = (TextView) findViewById(R.id.connecting_msg);
        ImageView mkimg = (ImageView) findViewById(R.id.splashlogoImgView);
        serverUrls = new ArrayList<String>();
        validLinks = new ArrayList<Realm_Valid_Link>();
        splashLayout = (RelativeLayout) findViewById(R.id.splash_relative);
        // With permissions missing, checkPermissions starts the request and returns false, and the
        // flow resumes in onRequestPermissionsResult, which calls initApp without repeating this
        // network check.
        if (checkPermissions()) {
            boolean isConnectedToInternet = false;
            try {
                // Any connected Wi-Fi, Ethernet or mobile network counts; an exception here leaves
                // the flag false and leads to the no-connection dialog.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo eth = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                if ((wifi != null && wifi.isConnected()) || (eth != null && eth.isConnected()) || (mobile != null && mobile.isConnected())) {
                    isConnectedToInternet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isConnectedToInternet) {
                this.progressBar.setVisibility(View.VISIBLE);
                // The result arrives in onResult, since this activity is passed as the
                // OnTaskCompleted callback.
                new CheckInternetAvailability(this, Boolean.FALSE).execute(new String[]{""});
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("No internet Connection");
                alertDialog.setMessage("MK PRO requires a working internet connection, which you don't have at the moment.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                alertDialog.show();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears everything queued on the handler so that nothing posted to it runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Matches the request code 55 used in checkPermissions. A single denial shows a dialog whose
     * OK button runs checkPermissions again; that call asks again and returns false while anything
     * is still missing, so initApp then waits for the next callback. An empty grantResults array
     * counts as all granted and calls initApp.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 55) {
            boolean allPermissionsGranted = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (!allPermissionsGranted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Error!");
                builder.setMessage("Please allow these Permissions to run application properly.");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (checkPermissions()) {
                            initApp();
                        }
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                return;
            }
            initApp();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 79: back from the install-permission screen with the update downloaded: install it, or say it failed.
        if (requestCode == 79) {
            // Constructing DownloadTask shows the loading layout; calling onPostExecute directly
            // downloads nothing and only repeats the install step ("File Downloaded") or the
            // failure toast ("") that goes on to MainActivity.
            new DownloadTask(this).onPostExecute(getPackageManager().canRequestPackageInstalls() ? "File Downloaded" : "");
        }
    }

    /**
     * Posts the saved account to apiUrl, so routeToNextScreen must have set apiUrl first. Empty
     * lineUser, baseUrl (which holds the saved password) or lastError (which holds the saved "mac"
     * preference) leads to the login screen without any request. On success it stores the account,
     * server and info data and hands off to GetLatestVersion; failures lead to the login screen
     * or, for network errors, back to routeToNextScreen.
     */
    public final void authenticate() {
        if (Global.lineUser.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("") || Global.lastError.equalsIgnoreCase("")) {
            Intent i = new Intent(getApplicationContext(), Login_Activity.class);
            startActivity(i);
            finish();
            return;
        }
        registrationRequest = new StringRequest(Request.Method.POST, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(@NonNull String bkPost) {
                        if (bkPost == null) {
                            authenticate();
                        } else {
                            // Drops a stray leading "a" before the data object so that such a body
                            // still parses as JSON.
                            String bk54 = bkPost.replace("a{\"data\":", "{\"data\":");
                            // A "Connection Failure" text or an empty body shows the stored
                            // "invalid_msg" and sends the user to log in.
                            if (bk54.equalsIgnoreCase("Connection Failure") || bk54.isEmpty()) {
                                SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0);
                                String invalidmsg = prefs.getString("invalid_msg", "TOKENISSUE");
                                Toast toast = Toast.makeText(Splash.this, invalidmsg, Toast.LENGTH_LONG);
                                toast.show();
                                Intent logInActivity = new Intent(getApplicationContext(), Login_Activity.class);
                                startActivity(logInActivity);
                                finish();
                            } else {
                                try {
                                    // The "data" field holds encrypted text; once decrypted it is
                                    // a JSON array whose entries 0 to 3 carry "user", "server",
                                    // "version" and "info". A missing user, server or info part
                                    // throws into the outer catch.
                                    JSONObject bkFull = new JSONObject(bk54);
                                    String bkPre = bkFull.optString("data");
                                    String bkData = Decrypt.decrypt(bkPre);
                                    JSONArray bkNewP = new JSONArray(bkData);
                                    JSONArray bkUser = ((JSONObject) bkNewP.get(0)).optJSONArray("user");
                                    JSONObject bkF = (JSONObject) bkUser.get(0);
                                    Global.authModel.status = bkF.optString("status");
                                    // The status passes when its lowercased text contains "true",
                                    // so "True" is accepted as well.
                                    if (Global.authModel.status.toLowerCase().contains("true")) {
                                        Global.authModel.username = bkF.optString("username");
                                        Global.authModel.password = bkF.optString("password");
                                        Global.authModel.userAgent = bkF.optString("useragent");
                                        JSONArray bkServer = ((JSONObject) bkNewP.get(1)).optJSONArray("server");
                                        // Global.saveXcLinks gets the whole server array, while
                                        // only its first entry supplies the host, port and stream
                                        // format here.
                                        Global.saveXcLinks(bkServer);
                                        JSONObject bkS = (JSONObject) bkServer.get(0);
                                        Global.authModel.host = bkS.optString("host");
                                        Global.authModel.port = bkS.optString("port");
                                        SharedPreferences.Editor appPrefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0).edit();
                                        appPrefs.putString("stream_format", bkS.optString("stream_format"));
                                        appPrefs.apply();
                                        JSONObject bkPat = (JSONObject) bkNewP.get(2);
                                        // The version block has its own try, so a response without
                                        // it keeps whatever path, version and settingVersion
                                        // Global.authModel already held.
                                        try {
                                            JSONArray bkVersion = bkPat.optJSONArray("version");
                                            JSONObject bkVerData = (JSONObject) bkVersion.get(0);
                                            Global.authModel.path = bkVerData.optString("path");
                                            Global.authModel.version = bkVerData.optString("version");
                                            Global.authModel.settingVersion = bkVerData.optString("settingversion");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        JSONArray bkinfo = ((JSONObject) bkNewP.get(3)).optJSONArray("info");
                                        JSONObject bkInfoData = (JSONObject) bkinfo.get(0);
                                        Global.authModel.skype = bkInfoData.optString("skype");
                                        Global.authModel.whatsapp = bkInfoData.optString("whatsapp");
                                        // optString gives "" for a missing key, so a server
                                        // without a time zone falls back to "Asia/Dubai".
                                        String tzone = bkS.optString("timezone");
                                        if (tzone == null || tzone.isEmpty())
                                            tzone = "Asia/Dubai";
                                        Global.timeZoneId = tzone;
                                        SharedPreferences.Editor editor = getSharedPreferences("MKProTvPref", 0).edit();
                                        editor.putString("status", Global.authModel.status);
                                        editor.putString("exp_date", bkF.optString("date"));
                                        editor.putString("version", "1.3.0");
                                        // Global.userName was loaded from this same key in initApp
                                        // or routeToNextScreen, so the activation code is written
                                        // back unchanged.
                                        editor.putString("activation_code", Global.userName);
                                        editor.putString("line_useragent", Global.authModel.userAgent);
                                        editor.putString("line_host_timezone", tzone);
                                        editor.putString("line_user", Global.authModel.username);
                                        editor.putString("line_password", Global.authModel.password);
                                        editor.putString("line_host", Global.authModel.host);
                                        editor.putString("line_port", Global.authModel.port);
                                        editor.putString("skype", Global.authModel.skype);
                                        editor.putString("whatsapp", Global.authModel.whatsapp);
                                        // With "mklogin" true, the next launch takes the logged-in
                                        // branch of initApp and authenticates again.
                                        editor.putBoolean("mklogin", true);
                                        editor.putString("streaming_format", bkInfoData.optString("streaming_format"));
                                        editor.putString("expire_msg", bkInfoData.optString("expire_msg"));
                                        editor.putString("disable_msg", bkInfoData.optString("disable_msg"));
                                        editor.putString("server_down_msg", bkInfoData.optString("server_down_msg"));
                                        editor.putString("invalid_msg", bkInfoData.optString("invalid_msg"));
                                        editor.apply();
                                        Global.lineUser = Global.authModel.username;
                                        Global.password = Global.authModel.username;
                                        Global.baseUrl = Global.authModel.password;
                                        Global.defaultName = Global.authModel.userAgent;
                                        Global.host = Global.authModel.host;
                                        Global.port = Global.authModel.port;
                                        latestVersion = Global.authModel.version;
                                        serverHost = Global.authModel.host;
                                        serverPort = Global.authModel.port;
                                        updatePath = Global.authModel.path;
                                        if (serverHost.contains("http://")) {
                                            if (serverHost.substring(serverHost.length() - 1).equalsIgnoreCase("/"))
                                                serverHost = serverHost.substring(0, serverHost.length() - 1);
                                        } else {
                                            if (serverHost.substring(serverHost.length() - 1).equalsIgnoreCase("/")) {
                                                serverHost = serverHost.substring(0, serverHost.indexOf("/"));
                                                serverHost = "http://" + serverHost;
                                            } else {
                                                serverHost = "http://" + serverHost;
                                            }
                                        }
                                        if (serverHost.substring(serverHost.length() - 1).equalsIgnoreCase("/"))
                                            serverHost = serverHost.substring(0, serverHost.length() - 1);
                                        // Navigation on success is left to GetLatestVersion, which
                                        // shows an update dialog or opens MainActivity.
                                        new GetLatestVersion().execute(new String[0]);
                                    } else {
                                        // A status that is not true shows the server's own "data"
                                        // message and clears "mklogin", so the next launch goes
                                        // through the login screen.
                                        Toast toast = Toast.makeText(Splash.this, bkF.optString("data"), Toast.LENGTH_LONG);
                                        toast.show();
                                        SharedPreferences.Editor editor = getSharedPreferences("MKProTvPref", 0).edit();
                                        editor.putBoolean("mklogin", false);
                                        editor.apply();
                                        Intent logInActivity = new Intent(getApplicationContext(), Login_Activity.class);
                                        startActivity(logInActivity);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0);
                                    String invalidmsg = prefs.getString("invalid_msg", "TOEKNISSUE!");
                                    Toast toast = Toast.makeText(Splash.this, invalidmsg, Toast.LENGTH_LONG);
                                    toast.show();
                                    Intent logInActivity = new Intent(getApplicationContext(), Login_Activity.class);
                                    startActivity(logInActivity);
                                    finish();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Realm realm = Realm.j();
                        // A null apiUrl gives an empty link to query for.
                        String link = apiUrl != null ? apiUrl.replace("/api/reg_v2.0.php", "") : "";

                        RealmQuery<Realm_Valid_Link> qry = realm.n(Realm_Valid_Link.class);
                        qry.c("link", link);
                        RealmResults<Realm_Valid_Link> results = qry.d();
                        realm.f();
                        results.d();
                        realm.g();

                        Splash.this.routeToNextScreen(realm);
                    }
                }) {
            @Override
            public final Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("username", Global.userName);
                params.put("imei", Global.lastError);
                params.put("mac", Global.lastError);
                params.put("deviceinfo", Global.buildDeviceInfo(getApplicationContext()));
                return params;
            }
        };
        // A 2000 ms timeout with zero retries: a slow server fails quickly into the error listener
        // instead of being retried.
        registrationRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so that every launch really reaches the server.
        registrationRequest.setShouldCache(false);
        MySingletonVolley.getInstance(this).addToRequestQueue(registrationRequest);
    }

    /**
     * Tries serverUrls at the given index through Global.buildUpdateUrl. A valid reply rewrites
     * the stored links from the server's "urls" list and routes again; an HTML page or a null body
     * moves on to index + 1. The next attempt starts from a response callback, so nothing nests on
     * the stack. When initApp starts at the last index, index + 1 is already past the end: with 3
     * candidates it starts at 2, and a failure gives 3, which is not below 3, so nothing else is
     * tried.
     */
    @SuppressLint("LongLogTag")
    public final void probeServer(final int index) {
        String apiUrl = Global.buildUpdateUrl(serverUrls.get(index));
        Log.d("bkPostRecursive", apiUrl);
        currentRequest = new StringRequest(Request.Method.POST, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(@NonNull String bkPost) {
                        boolean isServerUp = false;
                        if (bkPost != null) {
                            // Any body containing "html" (case ignored) is taken to be a web page
                            // rather than the API, and the next candidate is tried.
                            if (bkPost.toLowerCase().contains("<!DOCTYPE html>") || bkPost.toLowerCase().contains("html"))
                                isServerUp = false;
                            else
                                isServerUp = true;
                            if (isServerUp) {
                                String bk54 = bkPost.replace("a{\"data\":", "{\"data\":");
                                if (!bk54.equalsIgnoreCase("Connection Failure") && !bk54.isEmpty()) {
                                    try {
                                        JSONObject bkFull = new JSONObject(bk54);

                                        String bkPre = bkFull.optString("data");
                                        String bkDecoded = Decrypt.decrypt(bkPre);
                                        JSONArray bkNewP = new JSONArray(bkDecoded);
                                        JSONArray bkUser = ((JSONObject) bkNewP.get(0)).optJSONArray("user");
                                        JSONObject bkF = (JSONObject) bkUser.get(0);
                                        // On a true status, every url in the "urls" array of entry
                                        // 1 is written to the Realm link table as an enabled
                                        // Realm_Valid_Link.
                                        if (bkF.optString("status").toLowerCase().contains("true")) {

                                            JSONArray bkServer;

                                            Realm realm = Realm.j();

                                            realm.n(Realm_Valid_Link.class).d();
                                            bkServer = ((JSONObject) bkNewP.get(1)).optJSONArray("urls");
                                            if (bkServer.length() >= 0) {
                                                for (int i = 0; i < bkServer.length(); i++) {
                                                    String urlGet = ((JSONObject) bkServer.get(i)).optString("url");
                                                    Realm_Valid_Link realm_valid_link = new Realm_Valid_Link();
                                                    realm_valid_link.setLink(urlGet);
                                                    realm_valid_link.setEnabled(true);
                                                    realm.f();
                                                    realm.h(realm_valid_link);
                                                    realm.g();
                                                }
                                            }
                                            // Routing then chooses from the links just written.
                                            Splash.this.routeToNextScreen(realm);
                                        } else {
                                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0);
                                            String expiremsg = prefs.getString("expire_msg", "TOKENISSUE");
                                            Toast toast = Toast.makeText(Splash.this, expiremsg, Toast.LENGTH_LONG);
                                            toast.show();
                                            Intent logInActivity = new Intent(getApplicationContext(), Login_Activity.class);
                                            startActivity(logInActivity);
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0);
                                        String serverdown = prefs.getString("server_down_msg", "TOKENISSUE");
                                        Toast toast = Toast.makeText(Splash.this, serverdown, Toast.LENGTH_LONG);
                                        toast.show();
                                        Intent logInActivity = new Intent(getApplicationContext(), Login_Activity.class);
                                        startActivity(logInActivity);
                                        finish();
                                    }
                                } else {
                                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0);
                                    String expiremsg = prefs.getString("expire_msg", "TOKENISSUE!");
                                    Toast toast = Toast.makeText(Splash.this, expiremsg, Toast.LENGTH_LONG);
                                    toast.show();
                                    Intent logInActivity = new Intent(getApplicationContext(), Login_Activity.class);
                                    startActivity(logInActivity);
                                    finish();
                                }
                            } else {
                                // HTML reply: try the next candidate, or open MainActivity once
                                // the list is used up.
                                int nextIndex = index + 1;
                                if (nextIndex < serverUrls.size()) {
                                    probeServer(nextIndex);
                                } else {
                                    Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(mainActivity);
                                    finish();
                                }
                            }

                        } else {
                            // A null body is handled the same way as an HTML page.
                            int nextIndex = index + 1;
                            if (nextIndex < serverUrls.size()) {
                                probeServer(nextIndex);
                            } else {
                                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mainActivity);
                                finish();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {
                        } else if (error instanceof ServerError) {
                        } else if (error instanceof AuthFailureError) {
                        } else if (error instanceof ParseError) {
                        } else if (error instanceof NoConnectionError) {
                        } else if (error instanceof TimeoutError) {
                        }
                        // Every kind of error is treated alike: try the next candidate, or finish
                        // without opening any other screen once the list is used up.
                        int nextIndex = index + 1;
                        if (nextIndex < serverUrls.size()) {
                            probeServer(nextIndex);
                        } else {
                            finish();
                        }
                    }
                }) {
            @Override
            public final Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String activationCode = Global.userName;
                if (activationCode != null && !activationCode.isEmpty()) {
                    params.put("username", activationCode);
                } else {
                    params.put("username", "mk");
                }
                params.put("imei", Global.lastError);
                params.put("mac", Global.lastError);
                params.put("app", "mk");
                return params;
            }
        };
        currentRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        currentRequest.setShouldCache(false);
        MySingletonVolley.getInstance(this).addToRequestQueue(currentRequest);
    }

    /**
     * Returns true only when every required permission is granted. Otherwise it asks for the
     * missing ones under code 55 and returns false; the answer arrives later in
     * onRequestPermissionsResult, so callers must not continue on false.
     */
    public final boolean checkPermissions() {
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            String[] newPermissions = (String[]) permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            ActivityCompat.requestPermissions(this, newPermissions, 55);
            return false;
        }
        return true;
    }

    /**
     * Loads the saved session into Global, applies the chosen background and screen-size flag,
     * then branches. A logged-in user goes to routeToNextScreen. Otherwise, if any link is
     * enabled, one is picked at random for "appurl" and the login screen opens. With no enabled
     * link, the first run decrypts the built-in link list and later runs probe candidate URLs
     * instead.
     */
    public final void initApp() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0);
        loggedIn = prefs.getBoolean("mklogin", false);
        Global.host = prefs.getString("line_host", "");
        Global.port = prefs.getString("line_port", "");
        Global.userName = prefs.getString("activation_code", "");
        Global.lineUser = prefs.getString("line_user", "");

        Global.password = prefs.getString("line_user", "");
        Global.baseUrl = prefs.getString("line_password", "");
        Global.defaultName = prefs.getString("line_useragent", "");
        // lastError holds the saved "mac" preference, which the requests send as both "imei" and
        // "mac".
        Global.lastError = prefs.getString("mac", "");
        Global.timeZoneId = prefs.getString("line_host_timezone", "Asia/Dubai");
        SharedPreferences prefsD = getApplicationContext().getSharedPreferences("background_detail", MODE_PRIVATE);
        // The preference key is read as "bachground", so the code that writes it must use the same
        // spelling; unknown names leave the layout's own background.
        backgroundName = prefsD.getString("bachground", "");

        if (backgroundName.equalsIgnoreCase("default"))
            splashLayout.setBackgroundResource(R.drawable.bg);
        else if (backgroundName.equalsIgnoreCase("background1"))
            splashLayout.setBackgroundResource(R.drawable.bg_1);
        else if (backgroundName.equalsIgnoreCase("background2"))
            splashLayout.setBackgroundResource(R.drawable.bg_2);
        else if (backgroundName.equalsIgnoreCase("background3"))
            splashLayout.setBackgroundResource(R.drawable.bg_3);
        else if (backgroundName.equalsIgnoreCase("background4"))
            splashLayout.setBackgroundResource(R.drawable.bg_4);
        else if (backgroundName.equalsIgnoreCase("background5"))
            splashLayout.setBackgroundResource(R.drawable.bg_5);

        // screenLayout & 15 keeps the screen-size bits: 1 is small and 2 is normal, and both set
        // mobileLayout. Large and xlarge screens leave Global.mobileLayout as it was; it is not
        // set to false here.
        switch (getResources().getConfiguration().screenLayout & 15) {
            case 1:
                Global.mobileLayout = Boolean.valueOf(true);
                break;
            case 2:
                Global.mobileLayout = Boolean.valueOf(true);
                break;
            default:
                break;
        }

        // Counts routing passes; routeToNextScreen compares it against the number of enabled links
        // to stop retrying.
        Global.xcIndex = 0;
        if (loggedIn) {
            this.routeToNextScreen(Realm.j());
        } else {
            Realm realm = Realm.j();

            RealmResults<Realm_Valid_Link> initresults = realm.n(Realm_Valid_Link.class).d();
            // Builds an enabled Realm_Valid_Link for each stored link and hands it to the realm,
            // the same step routeToNextScreen uses to re-enable links.
            for (Realm_Valid_Link u : initresults) {
                Realm_Valid_Link realm_valid_link = new Realm_Valid_Link();
                realm_valid_link.link = u.getLink();
                realm_valid_link.enabled = Boolean.TRUE;
                realm.f();
                realm.h(realm_valid_link);
                realm.g();
            }
            Global.xcIndex = 0;
            RealmQuery<Realm_Valid_Link> qry = realm.n(Realm_Valid_Link.class);
            qry.a(true);
            RealmResults<Realm_Valid_Link> results = qry.d();
            if (results.size() > 0) {
                // A random pick spreads launches across the enabled links; the chosen link plus
                // "/api/appinfo.php" is stored as "appurl" before the login screen opens.
                String mychreslink = results.get(new Random().nextInt(results.size())).getLink();
                realm.close();
                String appUrl = StreamUtils.concat(mychreslink, "/api/appinfo.php");
                SharedPreferences prefs1 = getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs1.edit();
                editor.putString("appurl", appUrl);
                editor.apply();
                Intent i = new Intent(getApplicationContext(), Login_Activity.class);
                startActivity(i);
                finish();
            } else {
                realm.close();
                SharedPreferences prefs11 = getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                // "appstatus" reads as "noread" until the built-in list has been loaded, after
                // which it is "read"; if loading throws before that write, the next launch tries
                // again.
                String apread = prefs11.getString("appstatus", "noread");
                if (apread.trim().equalsIgnoreCase("noread")) {
                    try {
                        // Decodes Global.encryptedPayload from Base64 and decrypts it with
                        // Global.payloadKey in the AES256JNCryptor format; the plain text is a
                        // comma-separated list of links.
                        AES256JNCryptor cryptor = new AES256JNCryptor();
                        byte[] data = Base64.decode(Global.encryptedPayload, Base64.DEFAULT);
                        try {
                            byte[] decryptedBytes = cryptor.decryptData(data, Global.payloadKey.toCharArray());
                            decryptedData = new String(decryptedBytes);
                            Realm rlm = Realm.j();
                            try {
                                Log.d("ecryptedData:", decryptedData);
                                // Items are not trimmed, so a space after a comma stays part of
                                // that link.
                                String[] items = decryptedData.split(",");
                                for (String item : items) {
                                    System.out.println("item = " + item);
                                    String url = item;
                                    Realm_Valid_Link realm_valid_link = new Realm_Valid_Link();
                                    realm_valid_link.link = url;
                                    realm_valid_link.enabled = Boolean.TRUE;
                                    rlm.f();
                                    rlm.h(realm_valid_link);
                                    rlm.g();
                                }

                                SharedPreferences prefs1 = getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = prefs1.edit();
                                editor1.putString("appstatus", "read");
                                editor1.apply();
                                if (loggedIn) {
                                    routeToNextScreen(rlm);
                                } else {
                                    // Picks a random enabled link from the list just loaded to set
                                    // "appurl"; the login screen opens even when none is enabled.
                                    RealmQuery<Realm_Valid_Link> qry1 = rlm.n(Realm_Valid_Link.class);
                                    qry1.a(true);
                                    RealmResults<Realm_Valid_Link> results1 = qry1.d();
                                    if (results1.size() > 0) {
                                        String mychreslink1 = results1.get(new Random().nextInt(results1.size())).getLink();
                                        String appUrl = mychreslink1 + "/api/appinfo.php";
                                        SharedPreferences prefs2 = getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor2 = prefs2.edit();
                                        editor2.putString("appurl", appUrl);
                                        editor2.apply();
                                    }
                                    rlm.close();
                                    Intent i = new Intent(getApplicationContext(), Login_Activity.class);
                                    startActivity(i);
                                    finish();
                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (CryptorException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (serverUrls == null)
                        serverUrls = new ArrayList<String>();
                    serverUrls.clear();
                    // The list was just cleared, so the candidates are always rebuilt from
                    // Global.buildCandidateUrls().
                    if (serverUrls.size() == 0)
                        serverUrls = Global.buildCandidateUrls();
                    // serverIndex is 0 on a fresh activity, so it becomes the last index of the
                    // candidate list.
                    if (serverIndex <= 0)
                        serverIndex = serverUrls.size() - 1;
                    this.probeServer(serverIndex);
                }
            }
        }
    }

    /**
     * Central dispatcher, reached from initApp, probeServer, fetchServerList and the authenticate
     * error listener. It reloads the session from preferences, picks a random enabled link for
     * apiUrl and "appurl", and counts the pass in Global.xcIndex. Depending on that count and on
     * the share of enabled links, it authenticates, opens the login screen, refreshes the server
     * list, opens MainActivity with the saved host, or probes candidates. The realm passed in is
     * closed before the method returns, so callers must not use it afterwards.
     */
    public final void routeToNextScreen(Realm realm) {
        if (realm == null) {
            realm = Realm.j();
        }
        RealmQuery<Realm_Valid_Link> qry = realm.n(Realm_Valid_Link.class);
        qry.a(true);
        RealmResults<Realm_Valid_Link> resultsf = qry.d();
        if (resultsf.size() <= 0 && needsLinkRefresh) { // on the first pass, re-enable all stored links when none is enabled
            RealmResults<Realm_Valid_Link> results = realm.n(Realm_Valid_Link.class).d();
            for (Realm_Valid_Link u : results) {
                Realm_Valid_Link realm_valid_link = new Realm_Valid_Link();
                realm_valid_link.link = u.getLink();
                realm_valid_link.enabled = Boolean.TRUE;
                realm.f();
                realm.h(realm_valid_link);
                realm.g();
            }
        }
        needsLinkRefresh = false;

        // Reloaded here because authenticate or the direct-login path may have written new values
        // since initApp ran.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
        loggedIn = prefs.getBoolean("mklogin", false);
        Global.host = prefs.getString("line_host", "");
        Global.port = prefs.getString("line_port", "");
        Global.userName = prefs.getString("activation_code", "");
        Global.lineUser = prefs.getString("line_user", "");
        Global.password = prefs.getString("line_user", "");
        Global.baseUrl = prefs.getString("line_password", "");
        Global.defaultName = prefs.getString("line_useragent", "");
        Global.lastError = prefs.getString("mac", "");
        Global.timeZoneId = prefs.getString("line_host_timezone", "Asia/Dubai");

        validLinks.clear();
        qry = realm.n(Realm_Valid_Link.class);
        qry.a(true);
        RealmResults<Realm_Valid_Link> results = qry.d();
        RealmResults<Realm_Valid_Link> resultsAl = realm.n(Realm_Valid_Link.class).d();
        if (!results.isEmpty()) {
            for (Realm_Valid_Link i : results) {
                validLinks.add(i);
            }
            // nextInt(size) gives 0 to size - 1, and results is not empty here, so the index is
            // always valid.
            int index = new Random().nextInt(validLinks.size());
            String mychreslink = validLinks.get(index).getLink();
            apiUrl = Global.buildRegUrl(mychreslink);
            String appUrl = StreamUtils.concat(mychreslink, "/api/appinfo.php");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("appurl", appUrl);
            editor.apply();
            try {
                // Blocks the calling thread for half a second before continuing; an interruption
                // just ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            Global.xcIndex++;
            // Limits retries: with 2 enabled links and xcIndex reset to 0 by initApp, passes 1 to
            // 3 continue, and the 4th pass (4 > 3) stops looping through authenticate.
            if (Global.xcIndex > (results.size() + 1)) {
                // With no saved credentials at all, the candidate URLs are probed from index 0.
                if (Global.lineUser.isEmpty() && Global.password.isEmpty() && Global.host.isEmpty() && Global.port.isEmpty()) {
                    if (serverUrls == null)
                        serverUrls = new ArrayList<String>();
                    serverUrls.clear();
                    if (serverUrls.size() == 0)
                        serverUrls = Global.buildCandidateUrls();
                    probeServer(0);
                } else {
                    // Otherwise the saved host is normalized as in authenticate and MainActivity
                    // opens without contacting the server.
                    serverHost = Global.host;
                    serverPort = Global.port;
                    if (serverHost.contains("http://")) {
                        if (serverHost.substring(serverHost.length() - 1).equalsIgnoreCase("/"))
                            serverHost = serverHost.substring(0, serverHost.length() - 1);
                    } else {
                        if (serverHost.substring(serverHost.length() - 1).equalsIgnoreCase("/")) {
                            serverHost = serverHost.substring(0, serverHost.indexOf("/"));
                            serverHost = StreamUtils.builderOf("http://").append(serverHost).toString();
                        } else {
                            serverHost = StreamUtils.builderOf("http://").append(serverHost).toString();
                        }
                    }
                    if (serverHost.substring(serverHost.length() - 1).equalsIgnoreCase("/"))
                        serverHost = serverHost.substring(0, serverHost.length() - 1);
                    realm.close();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                    return;
                }
            }
            // Integer arithmetic: 10 stored links give 510 / 100 = 5, so at least 6 must be
            // enabled to authenticate. With a single stored link, 51 / 100 = 0, which always leads
            // to fetchServerList.
            int rusize = (resultsAl.size() * 51) / 100;
            if (rusize < results.size() && rusize != 0) { // more than about half of the stored links are enabled
                if (loggedIn)
                    authenticate();
                else {
                    startActivity(new Intent(getApplicationContext(), Login_Activity.class));
                    finish();
                }
            } else {
                // Too few links are enabled, so the server list is fetched again from the chosen
                // link's update URL.
                fetchServerList(Global.buildUpdateUrl(mychreslink));
            }
        } else {
            if (serverUrls == null)
                serverUrls = new ArrayList<String>();
            serverUrls.clear();
            if (serverUrls.size() == 0)
                serverUrls = Global.buildCandidateUrls();
            probeServer(0);
        }
        realm.close();

    }

    /**
     * Posts to url and, on a true status, runs a Realm.Transaction over the results of the
     * a(false) link query, writes each url from the "urls" array of entry 1 as enabled, and routes
     * again. routeToNextScreen may call this method again while the enabled share stays at 51% or
     * less; the Global.xcIndex limit ends that loop.
     */
    public final void fetchServerList(String url) {
        currentRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(@NonNull String bkPost) {
                        if (bkPost != null) {
                            try {
                                JSONObject bkFull = new JSONObject(bkPost);

                                String bkPre = bkFull.optString("data");
                                String bkDecoded = Decrypt.decrypt(bkPre);
                                JSONArray bkNewP = new JSONArray(bkDecoded);
                                JSONArray bkUser = ((JSONObject) bkNewP.get(0)).optJSONArray("user");
                                JSONObject bkF = (JSONObject) bkUser.get(0);
                                // The decrypted reply has the same layout as in probeServer: entry
                                // 0 holds "user" and entry 1 holds "urls".
                                if (bkF.optString("status").toLowerCase().contains("true")) {

                                    JSONArray bkServer;

                                    Realm realm = Realm.j();
                                    RealmQuery<Realm_Valid_Link> qry = realm.n(Realm_Valid_Link.class);
                                    qry.a(false);
                                    final RealmResults<Realm_Valid_Link> results = qry.d();
                                    realm.i(new Realm.Transaction() {
                                        @Override
                                        public void execute() {
                                            results.c();
                                        }
                                    });

                                    bkServer = ((JSONObject) bkNewP.get(1)).optJSONArray("urls");
                                    if (bkServer.length() >= 0) {
                                        for (int i = 0; i < bkServer.length(); i++) {
                                            String urlGet = ((JSONObject) bkServer.get(i)).optString("url");
                                            Realm_Valid_Link realm_valid_link = new Realm_Valid_Link();
                                            realm_valid_link.link = urlGet;
                                            realm_valid_link.enabled = Boolean.TRUE;
                                            realm.f();
                                            realm.h(realm_valid_link);
                                            realm.g();
                                        }
                                    }
                                    routeToNextScreen(realm);
                                } else {
                                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0);
                                    String expiremsg = prefs.getString("expire_msg", "TOKENISSUE!");
                                    if (!prefs.contains("expire_msg")) expiremsg = bkF.optString("data", expiremsg); // none stored yet: the server's own message
                                    Toast toast = Toast.makeText(Splash.this, expiremsg, Toast.LENGTH_LONG);
                                    toast.show();
                                    Intent logInActivity = new Intent(getApplicationContext(), Login_Activity.class);
                                    startActivity(logInActivity);
                                    finish();
                                }
                            } catch (Exception e) {
                                SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0);
                                String serverdown = prefs.getString("server_down_msg", "TOKENISSUE!");
                                Toast toast = Toast.makeText(Splash.this, serverdown, Toast.LENGTH_LONG);
                                toast.show();
                                Intent logInActivity = new Intent(getApplicationContext(), Login_Activity.class);
                                startActivity(logInActivity);
                                finish();
                            }
                        } else {
                            // A null body sends the same request to the same url again, with no
                            // count kept.
                            fetchServerList(url);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is only logged; nothing navigates away, so the splash
                        // stays on display.
                        Log.i("tv.quavivan.pro.Activites.Splash", StreamUtils.builderOf("Error :").append(error.toString()).toString());
                    }
                }) {
            @Override
            public final Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String activationCode = Global.userName;
                // Unlike probeServer, this writes "mk" into Global.userName itself, so later
                // requests send it as well.
                if (activationCode == null || activationCode.isEmpty()) {
                    Global.userName = "mk";
                }
                params.put("username", Global.userName);
                params.put("imei", Global.lastError);
                params.put("mac", Global.lastError);
                params.put("app", "mk");
                return params;
            }
        };
        currentRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        currentRequest.setShouldCache(false);
        MySingletonVolley.getInstance(this).addToRequestQueue(currentRequest);
    }

    /**
     * Reads the latest version shown on the store page and compares it with the installed one,
     * falling back to latestVersion from the authentication response when the page gives nothing.
     * A newer version leads to an update dialog; otherwise MainActivity opens.
     */
    public class GetLatestVersion extends AsyncTask {

        public String latestVersionName;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Object doInBackground(Object[] p1) {

            try {

                // Fetches Global.PLAY_STORE_URL plus the package name with jsoup, with a 1-second
                // timeout, and takes the text of the element matched by the CSS selector. If
                // nothing matches, first() gives null, the call on it throws, and the catch leaves
                // latestVersionName null.
                HttpConnection con = (HttpConnection) HttpConnection.connect(Global.PLAY_STORE_URL + getPackageName() + "&hl=en");
                con.timeout(1000);
                latestVersionName = con.get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first().text();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return latestVersionName;
        }

        @Override
        public final void onPostExecute(Object p1) {
            super.onPostExecute((String) p1);
            // A store version was found: a newer one shows a dialog that cannot be dismissed by
            // tapping outside it, and anything else opens MainActivity.
            if (p1 != null && !((String) p1).equalsIgnoreCase("")) {
                String currentVersionName = getVersionName(Splash.this);
                if (!((String) p1).equalsIgnoreCase("") && currentVersionName != null && !currentVersionName.equalsIgnoreCase("")) {
                    if (compareVersions((String) p1, currentVersionName) > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(Splash.this, R.style.Theme_AppCompat_Light_Dialog);
                                alert.setTitle("Update App!");
                                alert.setMessage("Please update app to latest version to access all features.");
                                alert.setCancelable(false);
                                alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(@NonNull DialogInterface dialog, int p2) {
                                        try {
                                            // Opens the store app through a market: URI;
                                            // ActivityNotFoundException means no app handles it,
                                            // so the store web page is opened instead.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                            finish();
                                        } catch (ActivityNotFoundException ae) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StreamUtils.builderOf("https://play.google.com/store/apps/details?id=").append(getPackageName()).toString())));
                                            finish();
                                        }
                                    }
                                });
                                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Cancel here closes the activity without opening
                                        // MainActivity.
                                        finish();
                                    }
                                });
                                alert.create().show();
                            }
                        });
                    } else {
                        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(mainActivity);
                        finish();
                    }
                } else {
                    Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainActivity);
                    finish();
                }
            } else {
                // No store version: compare against the version from the authentication response,
                // and offer the APK at updatePath instead of the store.
                if (latestVersion != null) {
                    if (compareVersions(latestVersion, getVersionName(Splash.this)) > 0) {
                        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(Splash.this, R.style.Theme_AppCompat_Light_Dialog);
                        alert.setTitle("Update Available");
                        alert.setMessage("Please update app to latest version to access all features.");
                        alert.setCancelable(false);
                        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int p2) {
                                // DownloadTask's constructor touches views, so it must be created
                                // on the main thread, as it is in this click handler.
                                new DownloadTask(Splash.this).execute(new String[]{updatePath});
                                dialog.dismiss();
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int p2) {
                                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mainActivity);
                                finish();
                                dialog.dismiss();
                            }
                        });
                        alert.create().show();
                    } else {
                        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(mainActivity);
                        finish();
                    }
                } else {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }

    }

    /**
     * Downloads the APK from the given URL to download/mk_pro_app.apk under external storage,
     * shows the progress percentage in statusText, and on success starts the package installer;
     * any other result falls back to MainActivity. Its result string drives onPostExecute, which
     * onActivityResult also calls directly.
     */
    public class DownloadTask extends AsyncTask {

        public Context context;

        public DownloadTask(Context context) {
            this.context = context;
            // The progress layout is shown as soon as the task is constructed, even when only
            // onPostExecute is called afterwards.
            loadingLayout.setVisibility(View.VISIBLE);
            statusText.setText("Please Wait...");
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Object doInBackground(@NonNull Object[] sUrl1) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // The raw Object[] parameter is really the String[] passed to execute; only its
                // first element, the update path, is used.
                URL url = new URL(((String[]) sUrl1)[0]);
                Log.d("UpdateMK:", ((String[]) sUrl1)[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 reply returns a message string, which onPostExecute treats as a
                    // failure.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // might be -1 if the server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                // The file goes under the external storage root, which relies on the storage
                // permissions requested in onCreate; the result of mkdirs is not checked.
                new File(Environment.getExternalStorageDirectory().getPath() + "/download/").mkdirs();
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/download/mk_pro_app.apk");

                byte[] data = new byte[4096];
                long total = 0;
                int count;
                // Copies the file in 4 KB chunks. The percentage uses long arithmetic so that
                // large files do not overflow: 2,000,000 of 8,000,000 bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // A cancelled task returns null instead of a result string.
                        return null;
                    }
                    total += count;
                    if (fileLength > 0)
                        // only if total length is known
                        publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
                    output.write(data, 0, count);
                }
                return "File Downloaded";
            } catch (Exception e) {
                // Any exception becomes its text, which onPostExecute treats as a failure.
                return e.toString();
            } finally {
                // When output was never opened, this block opens the target file and, if a
                // connection and an input stream exist, copies whatever input remains with the
                // same loop. A return inside finally replaces the value the try or catch returned,
                // so an IOException here turns even "File Downloaded" into a failure.
                try {
                    if (output != null) {
                        output.close();
                    } else {
                        output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/download/mk_pro_app.apk");
                        if (connection != null) {
                            int fileLength = connection.getContentLength();
                            byte[] data = new byte[4096];
                            if (input != null) {
                                long total = 0;
                                int count;
                                while ((count = input.read(data)) != -1) {
                                    // stop if the task was cancelled
                                    if (isCancelled()) {
                                        input.close();
                                        return null;
                                    }
                                    total += count;
                                    if (fileLength > 0)
                                        // only if total length is known
                                        publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
                                    output.write(data, 0, count);
                                }
                            }
                        }
                    }
                    if (input != null)
                        input.close();
                } catch (FileNotFoundException e) {
                } catch (IOException ioe) {
                    return ioe.toString();
                }
                // Runs after every outcome that reaches this point, so the connection is released
                // whether the download succeeded or not.
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        public final void onProgressUpdate(@NonNull Object[] values) {
            int val = 0;
            val = ((Integer[]) values)[0];
            if (val >= 0) {
                statusText.setText(StreamUtils.builderOf("Please Wait...").append(((Integer[]) values)[0]).append("%").toString());
            }
        }

        @Override
        public final void onPostExecute(Object p1) {
            String result = (String) p1;
            loadingLayout.setVisibility(View.GONE);
            // The pattern has no regex special characters, so only the exact text "File
            // Downloaded" starts the install.
            if (result.matches("File Downloaded")) {
                String destination = Environment.getExternalStorageDirectory() + "/download/";
                String fileName = "mk_pro_app.apk";
                Log.d("tv.quavivan.pro.Activites.Splash", "installApkProgramatically: " + destination);
                // This settings screen lets the user allow installs from this app; on Android 8
                // and later it opens under code 79 when that is not yet allowed, and
                // onActivityResult continues from there.
                final Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d("tv.quavivan.pro.Activites.Splash", "UpdateMK: called 0");

                    if (!getPackageManager().canRequestPackageInstalls()) {
                        Log.d("tv.quavivan.pro.Activites.Splash", "UpdateMK: called 1");
                        startActivityForResult(intent, 79);
                        return;
                    }
                    Log.d("tv.quavivan.pro.Activites.Splash", "UpdateMK: called 2");
                    // The FileProvider authority must match the provider declared for this
                    // package; the branch for older versions passes a fixed authority string
                    // instead of building it from getPackageName().
                    Uri apkUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", new File(StreamUtils.concat(destination, fileName)));
                    Intent installIntent = new Intent(Intent.ACTION_VIEW, apkUri);
                    installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(installIntent, 0);
                } else {
                    Log.d("tv.quavivan.pro.Activites.Splash", "UpdateMK: called 3");

                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(FileProvider.getUriForFile(context, "tv.quavivan.pro.provider", new File(StreamUtils.concat(destination, fileName))), "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(installIntent, 0);
                }
                // The splash closes as soon as the installer has been started.
                finish();
            } else {
                // Any other result shows a toast and continues to MainActivity without the update.
                Toast.makeText(Splash.this, "Sorry...Update could not be completed...Please try again", Toast.LENGTH_SHORT).show();
                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainActivity);
                finish();
            }
        }
    }

}
