/*
 * Drives a settings screen that shows the account name, expiry date and app version, and lets the
 * user pick a background, change passwords, open locked channels, log out, and download or check
 * for app updates. The reset-request row starts a chain: refreshValidLinks() reads stored
 * Realm_Valid_Link records and, when some exist, picks one at random and asks it for a
 * verification code through requestResetCode(). When none exist it walks the candidate hosts from
 * Global with fetchLinksFromHost(), whose successful reply stores fresh links and calls
 * refreshValidLinks() again. Volley listeners and AsyncTask callbacks deliver the network replies
 * and write to the shared fields hostUrls, validLinks, verificationUrl and the two request fields.
 * onCreateView() must run first, since it assigns the views and the activity field that these
 * callbacks use.
 */
package tv.quavivan.pro.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.HttpConnection;

import tv.quavivan.pro.Adapter.Setting_Recycler_Adapter;
import tv.quavivan.pro.Helpers.Decrypt;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.MySingletonVolley;
import tv.quavivan.pro.Models.Realm_Valid_Link;
import tv.quavivan.pro.androidapp.R;

public class Setting_Fragment extends Fragment {
    public View rootView;
    public TextView activationCodeText;
    public TextView expireDateText;
    public TextView appVersionText;
    /**
     * Read from "exp_date" in the "MKProTvPref" preferences; an absent key gives "" rather than
     * null.
     */
    public String expireDate;
    public RecyclerView settingRecycler;
    public LinearLayout loadingLayout;
    public TextView connectingMsgText;
    public RelativeLayout resetRequestLayout;
    public RelativeLayout checkUpdateLayout;
    public Button setPassButton;
    public Button lockChannelButton;
    public Button logoutButton;

    public ArrayList<Integer> iconResIds;
    public ArrayList<String> iconNames;

    public String oldPassword, newPassword, confirmPassword, verificationCode, parentalPassword;
    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public EditText codeInput;
    public Button submitButton;
    public boolean dialogOpen = false;
    public String currentVersion;

    public static final int DEFAULT_INDEX = 0;

    public RelativeLayout backgroundLayout;
    public RelativeLayout playstoreUpdateLayout;
    public FragmentActivity activity;
    /**
     * Candidate hosts, filled from Global.buildCandidateUrls() only while empty;
     * fetchLinksFromHost() indexes into this list from the end down to 0.
     */
    public ArrayList<String> hostUrls;
    /**
     * Rebuilt on each refreshValidLinks() call; the random pick for verificationUrl comes from
     * this list.
     */
    public ArrayList<Realm_Valid_Link> validLinks;
    /**
     * The chosen link plus "/api/reg_ver.php"; the error listener in requestResetCode() strips
     * that suffix again to find the stored link.
     */
    public String verificationUrl = "";
    /**
     * Starting index for fetchLinksFromHost(); while it is 0 or less, refreshValidLinks() resets
     * it to the last candidate, so with this initial 0 the first walk begins at the end of
     * hostUrls.
     */
    public int urlIndex = 0;

    /**
     * Holds the latest request from either fetch method; each new request replaces this reference
     * once it is built.
     */
    public StringRequest validationRequest;
    public StringRequest codeRequest;

    // Short names for the Fragment members these calls use: getActivity() and getContext().
    public final FragmentActivity e() { return getActivity(); }
    public final Context j() { return getContext(); }

    /**
     * Compares dotted version strings part by part as integers and returns -1, 0 or 1 by sign. It
     * skips the prefix of textually equal parts, then compares the first differing pair
     * numerically: "1.2.10" vs "1.2.9" stops at index 2 and gives 1 because 10 > 9, where a string
     * comparison would order them the other way. When one list runs out first the longer one is
     * greater, so "1.2" vs "1.2.0" gives -1. A part that is not an integer throws inside the try
     * and the method returns 0.
     */
    public static int compareVersions(String versionA, String versionB) {
        String[] partsA = versionA.split("\\.");
        String[] partsB = versionB.split("\\.");
        int i = 0;
        try {
            while (i < partsA.length && i < partsB.length && partsA[i].equals(partsB[i])) {
                i++;
            }

            if (i < partsA.length && i < partsB.length) {
                // "02" and "2" differ as text but compare equal here, so "1.02" vs "1.2" gives 0.
                int diff = Integer.valueOf(partsA[i]).compareTo(Integer.valueOf(partsB[i]));
                return Integer.signum(diff);
            }

            return Integer.signum(partsA.length - partsB.length);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Posts to urlWith, normally the verificationUrl built by refreshValidLinks(), and shows the
     * returned code in a dialog. The reply is JSON whose "data" string goes through
     * Decrypt.decrypt() and must parse as an array; its first element holds a "user" array, and
     * that array's first object carries "code", "status" and "data". Any parse failure, such as a
     * missing "user" array, is caught and only printed, so no dialog appears.
     */
    public final void requestResetCode(String urlWith) {
        codeRequest = new StringRequest(Request.Method.POST, urlWith, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null body re-sends the same POST to the same URL.
                if (response == null) {
                    requestResetCode(urlWith);
                    return;
                }
                // Either marker ends handling here, with no dialog and no further request.
                if (response.equalsIgnoreCase("Connection Failure") || response.isEmpty()) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    String decrypt = Decrypt.decrypt(object.optString("data"));
                    JSONArray jSONArray = new JSONArray(decrypt);
                    JSONObject object2 = (JSONObject) jSONArray.get(0);
                    JSONArray jSONArray2 = object2.optJSONArray("user");
                    JSONObject jSONObject = (JSONObject) jSONArray2.get(0);
                    String vercode = jSONObject.optString("code");
                    Log.d("VeriCode:", vercode);
                    // The builder uses the activity field saved in onCreateView() rather than
                    // calling e() when the reply arrives.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Reset Code Verification");
                    builder.setMessage("you verification code is : " + vercode);
                    if (!jSONObject.optString("status").toLowerCase().contains("true")) builder.setMessage(jSONObject.optString("data")); // a refusal: the server's message
                    builder.setPositiveButton("OK", null);
                    builder.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On a network error, derives the host from verificationUrl: "X/api/reg_ver.php"
            // becomes "X", the same string refreshValidLinks() took from a stored link. It then
            // runs the Realm_Valid_Link query with c("link", baseHost), makes the calls that
            // follow on the instance and its results, and closes the instance. Finally it calls
            // refreshValidLinks() to choose a link again and queue a new code request.
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("RoundedDrawable", "Error :" + volleyError.toString());
                Realm defaultInstance = Realm.j();
                String baseHost = verificationUrl != null
                        ? verificationUrl.replace("/api/reg_ver.php", "") : "";

                RealmQuery<Realm_Valid_Link> query = defaultInstance.n(Realm_Valid_Link.class);
                query.c("link", baseHost);
                RealmResults<Realm_Valid_Link> results = query.d();
                defaultInstance.f();
                results.d();
                defaultInstance.g();
                defaultInstance.close();
                refreshValidLinks();
            }
        });

        MySingletonVolley.getInstance(j()).addToRequestQueue(codeRequest);
    }

    /**
     * Maps a stored background name to a drawable; the accepted names are the same strings that
     * onCreateView() puts into iconNames. Matching ignores case, and any other value, such as the
     * "" default when nothing was saved, leaves the layout's own background in place.
     */
    public final void applyBackground(String value) {
        if (value.equalsIgnoreCase("default")) {
            backgroundLayout.setBackgroundResource(R.drawable.bg);
        } else if (value.equalsIgnoreCase("background1")) {
            backgroundLayout.setBackgroundResource(R.drawable.bg_1);
        } else if (value.equalsIgnoreCase("background2")) {
            backgroundLayout.setBackgroundResource(R.drawable.bg_2);
        } else if (value.equalsIgnoreCase("background3")) {
            backgroundLayout.setBackgroundResource(R.drawable.bg_3);
        } else if (value.equalsIgnoreCase("background4")) {
            backgroundLayout.setBackgroundResource(R.drawable.bg_4);
        } else if (value.equalsIgnoreCase("background5")) {
            backgroundLayout.setBackgroundResource(R.drawable.bg_5);
        }
        View host = activity.findViewById(R.id.vod_fragment_relative); // the section host, behind the other sections
        // newDrawable() gives the host view its own Drawable built from the same constant state,
        // because one Drawable instance reports to a single view callback and sharing it between
        // two views can break redraws.
        if (host != null) host.setBackground(backgroundLayout.getBackground().getConstantState().newDrawable());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewParent, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to viewParent
        // itself.
        rootView = inflater.inflate(R.layout.setting_layout, viewParent, false);
        backgroundLayout = rootView.findViewById(R.id.relative_layout);
        // Saved so that later callbacks, such as the code dialog in requestResetCode() and the
        // host lookup in applyBackground(), use this activity.
        activity = e();

        // The background choice lives in the "background_detail" preferences under the key
        // "bachground"; mode 0 is private mode.
        SharedPreferences pref = e().getSharedPreferences("background_detail", 0);
        String value = pref.getString("bachground", "");
        applyBackground(value);

        hostUrls = new ArrayList<>();

        validLinks = new ArrayList<>();

        activationCodeText = (TextView) rootView.findViewById(R.id.activation_code);
        expireDateText = (TextView) rootView.findViewById(R.id.expire_date);
        appVersionText = (TextView) rootView.findViewById(R.id.app_version);

        iconResIds = new ArrayList<>();
        iconNames = new ArrayList<>();
        settingRecycler = (RecyclerView) rootView.findViewById(R.id.setting_recycler);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_load);
        connectingMsgText = (TextView) rootView.findViewById(R.id.connecting_msg);
        checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.check_update);
        playstoreUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.playstore_update);
        resetRequestLayout = (RelativeLayout) rootView.findViewById(R.id.reset_rqst);
        setPassButton = (Button) rootView.findViewById(R.id.set_pass_btn);
        lockChannelButton = (Button) rootView.findViewById(R.id.lock_channal_btn);
        logoutButton = (Button) rootView.findViewById(R.id.logout_btn);

        // The same preferences file whose login flags the logout handler below clears.
        SharedPreferences prefs = e().getSharedPreferences("MKProTvPref", 0);
        expireDate = prefs.getString("exp_date", "");
        Log.d("expdate", expireDate);

        String status = prefs.getString("status", "");

        // The reset-request row starts the chain in refreshValidLinks(); an exception thrown
        // before a request is queued is printed and ignored, and the screen stays as it is.
        resetRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    refreshValidLinks();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Constructing DownloadTask shows the loading overlay at once; execute() then
                    // runs the download off the main thread.
                    new DownloadTask().execute(new String[]{Global.STANDIN_URL + "/api/download.php?app_code=005_005"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        playstoreUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Fetches the published version in the background and compares it with
                    // currentVersion when done.
                    new GetLatestVersion().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click inflates a new dialog and reassigns the five input fields, so the
                // submit listener reads the views of the dialog currently shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(e(), R.style.AlertDialogCustom);
                View view1 = e().getLayoutInflater().inflate(R.layout.change_password_layout, null);
                oldPasswordInput = (EditText) view1.findViewById(R.id.old_pass);
                newPasswordInput = (EditText) view1.findViewById(R.id.new_pass);
                confirmPasswordInput = (EditText) view1.findViewById(R.id.confirm_pass);
                codeInput = (EditText) view1.findViewById(R.id.code);
                submitButton = (Button) view1.findViewById(R.id.submit_btn);
                builder.setView(view1);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String oldPass = oldPasswordInput.getText().toString();
                        String newPass = newPasswordInput.getText().toString();
                        String confPass = confirmPasswordInput.getText().toString();
                        String code = codeInput.getText().toString();

                        // matches("") is true only for empty text. The fields are checked in
                        // order, so only the first empty one gets an error and focus: with both
                        // the old password and the code empty, only the old password field is
                        // marked.
                        if (oldPass.matches("")) {
                            oldPasswordInput.setError("Old Password required");
                            oldPasswordInput.requestFocus();
                        } else if (newPass.matches("")) {
                            newPasswordInput.setError("New Password required");
                            newPasswordInput.requestFocus();
                        } else if (confPass.matches("")) {
                            confirmPasswordInput.setError("Confirm Password required");
                            confirmPasswordInput.requestFocus();
                        } else if (code.matches("")) {
                            codeInput.setError("Verification Code required");
                            codeInput.requestFocus();
                        }
                        else // the dialog stays open while a field is empty
                        dialog.dismiss();
                    }
                });
            }
        });

        lockChannelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The same dialog pattern as the password dialog, but built from local views, so
                // nothing here touches the password input fields.
                AlertDialog.Builder builder = new AlertDialog.Builder(e(), R.style.AlertDialogCustom);
                View view1 = e().getLayoutInflater().inflate(R.layout.parental_pass_layout, null);
                EditText parentalPass = (EditText) view1.findViewById(R.id.parental_pass);
                Button unlockBut = (Button) view1.findViewById(R.id.unlock_btn);
                RecyclerView recyclerView = (RecyclerView) view1.findViewById(R.id.catagory_list);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(e(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);

                builder.setView(view1);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();

                unlockBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String pass = parentalPass.getText().toString();
                        // An empty code keeps the dialog open; any non-empty code opens the locked
                        // channel screen.
                        if (pass.matches("")) {
                            parentalPass.setError("Code required");
                            parentalPass.requestFocus();
                            return; // the dialog stays open for the code
                        }
                        startActivity(new Intent(e(), tv.quavivan.pro.Activites.LockChannal.class)); // a code given opens the locked channels
                        dialog.dismiss();
                    }
                });
            }
        });

        // Global.userName fills the activation-code label.
        activationCodeText.setText(Global.userName);
        // An absent "exp_date" gives "" from getString above, which shows as empty text.
        if (expireDate != null) {
            expireDateText.setText(expireDate);
        }

        // Reads versionName for this package. currentVersion stays null when versionName is null
        // or the lookup throws, and GetLatestVersion then reports no update.
        try {
            PackageManager packageManager = e().getPackageManager();
            String packageName = e().getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            String version = packageInfo.versionName;
            if (version != null) {
                currentVersion = version;
                appVersionText.setText(version);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Five columns: the six background entries below lay out as one full row of five and a
        // second row of one.
        GridLayoutManager layoutManager = new GridLayoutManager(e(), 5);
        settingRecycler.setLayoutManager(layoutManager);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // YES sets the login flags to false with apply(), which writes to disk
                // asynchronously, then finishes the host activity; No only cancels the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(e(), R.style.AlertDialogCustom);
                builder.setTitle("LOG OUT!");
                builder.setMessage("Do you want to exit this Application");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences pref = e().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("isLogedIn", false);
                        editor.putBoolean("mklogin", false).putBoolean("mklogin_up", false); // what Splash routes on
                        editor.apply();

                        e().finish();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        // The adapter gets this fragment along with the two lists, which are filled right after in
        // matching order, so entry k of iconResIds is the drawable that applyBackground() sets for
        // entry k of iconNames.
        Setting_Recycler_Adapter settingAdapter = new Setting_Recycler_Adapter(e(), iconResIds, iconNames, Setting_Fragment.this);
        settingRecycler.setAdapter(settingAdapter);

        iconResIds.add(R.drawable.bg);
        iconNames.add("default");
        iconResIds.add(R.drawable.bg_1);
        iconNames.add("background1");
        iconResIds.add(R.drawable.bg_2);
        iconNames.add("background2");
        iconResIds.add(R.drawable.bg_3);
        iconNames.add("background3");
        iconResIds.add(R.drawable.bg_4);
        iconNames.add("background4");
        iconResIds.add(R.drawable.bg_5);
        iconNames.add("background5");

        return rootView;
    }

    /**
     * Checks the Play Store listing for a newer version. doInBackground() fetches the public
     * listing page for this package with jsoup and reads the version text from a fixed CSS path
     * into latestVersion. onPostExecute() then compares that text with currentVersion through
     * compareVersions() and opens the store page only when the listing is newer.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetLatestVersion extends AsyncTask<String, String, String> {
        public String latestVersion;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint({"WrongThread"})
        public final String doInBackground(String... strArr) {
            try {
                // timeout(1000) is in milliseconds, so a page slower than one second fails into
                // the catch and latestVersion stays null.
                HttpConnection connection = (HttpConnection) HttpConnection.connect(Global.PLAY_STORE_URL + e().getPackageName() + "&hl=en");
                connection.timeout(1000);
                latestVersion = connection.get().select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first().text();
            } catch (Exception e) { // no network, or a page without the version (first() null)
                e.printStackTrace();
            }
            return latestVersion;
        }

        @Override
        public final void onPostExecute(String playStoreVersion) {
            super.onPostExecute(playStoreVersion);
            // null covers both a failed fetch and a missing element.
            if (playStoreVersion == null || playStoreVersion.equalsIgnoreCase("")) {
                Toast.makeText(e(), "Not Available on playstore", Toast.LENGTH_SHORT).show();
                return;
            }

            if (playStoreVersion.equalsIgnoreCase("") || currentVersion == null || currentVersion.equalsIgnoreCase("")) {
                Toast.makeText(e(), "Update Not Available", Toast.LENGTH_SHORT).show();
            } else {
                // Only a strictly newer listing opens the store: "2.1" against a current "2.0"
                // gives 1, while equal or unparsable versions give 0 and show "Update Not
                // Available".
                if (compareVersions(playStoreVersion, currentVersion) > 0) {
                    e().runOnUiThread(new Runnable() {
                        public void run() {
                            // The market scheme opens the store app; NO_HISTORY keeps the store
                            // screen out of the back stack.
                            Uri uri = Uri.parse("market://details?id=" + e().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles the market scheme, startActivity throws
                                // ActivityNotFoundException and the same listing opens as a web
                                // page instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + e().getPackageName())));
                            }
                        }
                    });
                } else {
                    Toast.makeText(e(), "Update Not Available", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Downloads the APK to "/MKPro/app-release.apk" under external storage, shows the progress in
     * connectingMsgText, then launches the package installer on the file. The result string drives
     * onPostExecute(): exactly "File Downloaded" means success, and any other text is shown in an
     * error toast.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs on the thread that creates the task, here the click handler on the main thread,
         * which is why it may touch views; doInBackground() may not.
         */
        public DownloadTask() {
            loadingLayout.setVisibility(View.VISIBLE);
            connectingMsgText.setText("Please Wait...");
        }

        @Override
        public final String doInBackground(String... url) {
            InputStream inputStream = null;
            OutputStream fileOutputStream = null;
            HttpURLConnection httpURLConnection = null;
            try {
                URL url2 = new URL(url[0]);
                httpURLConnection = (HttpURLConnection) url2.openConnection();
                httpURLConnection.connect();
                // Any status other than 200 returns a message string, which onPostExecute() shows
                // as, for example, "Error: Server returned HTTP 404 Not Found".
                if (httpURLConnection.getResponseCode() != 200) {
                    return "Server returned HTTP " + httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage();
                }
                // getContentLength() is -1 when the server sends no length, which turns off the
                // percentage below.
                int contentLength = httpURLConnection.getContentLength();

                inputStream = httpURLConnection.getInputStream();
                (new File(Environment.getExternalStorageDirectory().getPath() + "/MKPro/")).mkdirs();
                fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/MKPro/app-release.apk");
                byte bArr[] = new byte[4096];
                long downloaded = 0;
                // Reads up to 4096 bytes per pass until read() returns -1 at the end of the
                // stream.
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read == -1) {
                        break;
                    } else if (isCancelled()) {
                        inputStream.close();
                        return null;
                    } else {
                        downloaded += read;
                        if (contentLength > 0) {
                            // downloaded is a long, so downloaded * 100 cannot overflow: for a
                            // 5,000,000-byte file after 1,250,000 bytes it gives 125,000,000 /
                            // 5,000,000 = 25.
                            publishProgress((int) (downloaded * 100 / contentLength));
                        }
                        fileOutputStream.write(bArr, 0, read);
                    }
                }
                return "File Downloaded";
            } catch (Exception e3) {
                return e3.toString();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    } else {
                        // No output file was opened: copy whatever input remains into a new file
                        OutputStream retryStream = inputStream == null ? null : new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/MKPro/app-release.apk");
                        if (httpURLConnection != null) {
                            int contentLength = httpURLConnection.getContentLength();
                            byte bArr[] = new byte[4096];
                            if (inputStream != null) {
                                long downloaded = 0;
                                while (true) {
                                    int read = inputStream.read(bArr);
                                    if (read == -1) {
                                        break;
                                    }
                                    if (isCancelled()) {
                                        inputStream.close();
                                        return null;
                                    }
                                    downloaded += read;
                                    if (contentLength > 0) {
                                        publishProgress((int) (downloaded * 100 / contentLength));
                                    }
                                    retryStream.write(bArr, 0, read);
                                }
                            }
                        }
                        if (retryStream != null) retryStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (FileNotFoundException e4) {
                    e4.printStackTrace();
                } catch (IOException e5) {
                    return e5.toString();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }

        @Override
        public final void onProgressUpdate(Integer... numArr) {
            // Only non-negative percentages update the text, appended to the prefix set in the
            // constructor, so 25 shows "Please Wait...25%".
            if (numArr[0] >= 0) {
                connectingMsgText.setText("Please Wait..." + numArr[0] + "%");
            }
        }

        @Override
        public final void onPostExecute(String result) {
            // The overlay is hidden for both success and error.
            loadingLayout.setVisibility(View.GONE);
            if (result.matches("File Downloaded")) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
                // The same path the download wrote to; the file URI with the APK MIME type targets
                // the system installer.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/MKPro/", "app-release.apk");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                // The toast shows the returned text, such as a server status line or an
                // exception's toString().
                Toast.makeText(e(), "Error: " + result, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fetches a link list from one URL. When the decrypted reply reports a status containing
     * "true", it stores each of the "urls" it carries as a Realm_Valid_Link and then calls
     * refreshValidLinks(). The decrypted text is a JSON array: element 0 holds the "user" array
     * with "status", and element 1 holds "urls", whose objects each have a "url". The status is
     * also written to Global.authModel.status, so other code that reads that field sees this
     * reply's value.
     */
    public final void fetchLinksFromUrl(String urlWith) {
        validationRequest = new StringRequest(Request.Method.GET, urlWith, new Response.Listener<String>() {
            public void onResponse(String response) {
                // A null body re-issues the same GET to the same URL.
                if (response == null) {
                    fetchLinksFromUrl(urlWith);
                    return;
                } else {

                    try {
                        JSONObject object = new JSONObject(response);
                        String encryptedData = object.optString("data");
                        String decrypt = Decrypt.decrypt(encryptedData);
                        JSONArray jSONArray = new JSONArray(decrypt);
                        JSONObject object2 = (JSONObject) jSONArray.get(0);
                        JSONArray jSONArray2 = object2.optJSONArray("user");
                        JSONObject jSONObject = (JSONObject) jSONArray2.get(0);
                        Global.authModel.status = jSONObject.optString("status");
                        jSONObject.optString("data");

                        // The check ignores case and matches any status that contains "true"; any
                        // other status leaves Realm and validLinks untouched.
                        if (Global.authModel.status.toLowerCase().contains("true")) {
                            Realm defaultInstance = Realm.j();
                            defaultInstance.n(Realm_Valid_Link.class).d();
                            ///for validation of links
                            JSONObject object5 = (JSONObject) jSONArray.get(1);
                            JSONArray jsonArrayValidLinks = object5.optJSONArray("urls");
                            if (jsonArrayValidLinks.length() >= 0) {
                                for (int j = 0; j < jsonArrayValidLinks.length(); j++) {
                                    JSONObject object2v2 = (JSONObject) jsonArrayValidLinks.get(j);
                                    String valuelink = object2v2.optString("url");
                                    Realm_Valid_Link realm_valid_links = new Realm_Valid_Link();
                                    realm_valid_links.setLink(valuelink);
                                    // Every received link is stored with valid set to true, and
                                    // each insert sits in its own f(), h(), g() sequence on the
                                    // instance.
                                    realm_valid_links.setValid(true);
                                    defaultInstance.f();
                                    defaultInstance.h(realm_valid_links);
                                    defaultInstance.g();
                                }
                            }
                            defaultInstance.close();
                            // refreshValidLinks() opens its own instance after this one is closed,
                            // reads Realm_Valid_Link again and goes on to the code request.
                            refreshValidLinks();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            // A network error ends this path: there is no retry and no fallback host.
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        MySingletonVolley.getInstance(j()).addToRequestQueue(validationRequest);

    }

    /**
     * Tries the candidate hosts in hostUrls, starting at index and moving down one on each null
     * reply or network error. With three hosts and index 2, a failure at 2 tries 1, then 0, and
     * the call with -1 returns without sending anything. A "Connection Failure" or empty reply
     * stops the walk at that host without trying the next one. A reply whose status contains
     * "true" stores its "urls" and passes control back to refreshValidLinks(); the reply format is
     * the same as in fetchLinksFromUrl().
     */
    public final void fetchLinksFromHost(int index) {
        if (index < 0) return; // every link, from the last to the first, has been tried
        // Global.buildUpdateUrl() turns the bare host into the request URL, the same call
        // refreshValidLinks() applies to a stored link.
        String url = Global.buildUpdateUrl(hostUrls.get(index));

        validationRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                if (response == null) {
                    fetchLinksFromHost(index - 1);
                    return;
                }
                if (response.equalsIgnoreCase("Connection Failure") || response.isEmpty()) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(response);
                    String encryptedData = object.optString("data");
                    String decrypt = Decrypt.decrypt(encryptedData);
                    JSONArray jSONArray = new JSONArray(decrypt);
                    JSONObject object2 = (JSONObject) jSONArray.get(0);
                    JSONArray jSONArray2 = object2.optJSONArray("user");
                    JSONObject jSONObject = (JSONObject) jSONArray2.get(0);

                    Global.authModel.status = jSONObject.optString("status");
                    jSONObject.optString("data");

                    if (Global.authModel.status.toLowerCase().contains("true")) {
                        Realm defaultInstance = Realm.j();
                        defaultInstance.n(Realm_Valid_Link.class).d();
                        ///for validation of links
                        JSONObject object5 = (JSONObject) jSONArray.get(1);
                        JSONArray jsonArrayValidLinks = object5.optJSONArray("urls");
                        if (jsonArrayValidLinks.length() >= 0) {
                            for (int j = 0; j < jsonArrayValidLinks.length(); j++) {
                                JSONObject object2v2 = (JSONObject) jsonArrayValidLinks.get(j);
                                String valuelink = object2v2.optString("url");
                                Realm_Valid_Link realm_valid_links = new Realm_Valid_Link();
                                realm_valid_links.setLink(valuelink);
                                realm_valid_links.setValid(true);
                                defaultInstance.f();
                                defaultInstance.h(realm_valid_links);
                                defaultInstance.g();
                            }
                        }
                        defaultInstance.close();
                        refreshValidLinks();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                // Each listener keeps the index its request was built with, so every retry steps
                // exactly one below the host that just failed.
                fetchLinksFromHost(index - 1);
                Log.i("RoundedDrawable", "Error :" + volleyError.toString());
            }
        });

        MySingletonVolley.getInstance(j()).addToRequestQueue(validationRequest);
    }

    /**
     * The central step of the reset-code chain. It reloads validLinks from the Realm_Valid_Link
     * query with a(true); when that yields links it picks one, builds verificationUrl from it and
     * calls requestResetCode(). When it yields none, it fills hostUrls from Global if needed and
     * calls fetchLinksFromHost(), whose success calls back here. Both the error path of
     * requestResetCode() and the fetch paths re-enter this method, so callers should expect more
     * requests to be queued after it returns.
     */
    public final void refreshValidLinks() {
        validLinks.clear();

        Realm defaultInstance = Realm.j();
        io.realm.RealmQuery<Realm_Valid_Link> query = defaultInstance.n(Realm_Valid_Link.class);
        query.a(Boolean.valueOf(true));
        RealmResults<Realm_Valid_Link> validLinksResult = query.d();
        if (!validLinksResult.isEmpty()) {
            for (Realm_Valid_Link obj : validLinksResult) {
                validLinks.add(obj);
            }
            ///validate update and reset_password link
            int randomLinkIndex = new Random().nextInt(validLinks.size());
            String selectedLink = validLinks.get(randomLinkIndex).getLink();
            // A stored link "X" becomes "X/api/reg_ver.php"; the error listener in
            // requestResetCode() strips the suffix back to "X".
            verificationUrl = selectedLink + "/api/reg_ver.php";

            int updateCheckThreshold = (validLinksResult.size() * 50) / 100;

            if (updateCheckThreshold >= validLinksResult.size()) {
                String updateUrl = Global.buildUpdateUrl(selectedLink);
                fetchLinksFromUrl(updateUrl);
            }
            requestResetCode(verificationUrl);
        } else {
            // hostUrls is rebuilt only while it is empty, so the candidates from Global load once
            // per fragment view and are reused on later walks.
            if (hostUrls == null) hostUrls = new ArrayList<>();
            if (hostUrls.size() == 0) {
                hostUrls = Global.buildCandidateUrls();
            }

            // urlIndex starts at 0, so it becomes size-1 and the walk starts at the last
            // candidate. An empty hostUrls gives -1 here, and fetchLinksFromHost() returns at
            // once.
            if (urlIndex <= 0)
                urlIndex = hostUrls.size() - 1;

            fetchLinksFromHost(urlIndex);
        }
        defaultInstance.close();
    }
}
