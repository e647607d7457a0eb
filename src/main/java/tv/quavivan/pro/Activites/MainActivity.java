/*
 * Runs the home screen of the player. On creation it forces the English locale, applies a stored
 * background, copies the saved line settings from the "MKProTvPref" preferences into Global, shows
 * a subscription-expiry notice, and starts the VOD and series catalogue requests; onResume repeats
 * the settings and background read so that changes made on other screens appear. loadVodStreams
 * and loadSeries each build a URL from Global.lineUser and Global.linePassword, parse the JSON
 * array reply into model lists, sort them in descending order and publish the first 50 to
 * Global.latestMovies or Global.latestSeries. On network errors both share the "xctries"/"xcindex"
 * counters: while Global.hasXcLinkAt allows it they advance the index, call Global.restoreXcLink
 * and queue themselves again; otherwise a dialog lets the user reset the counters and start over.
 */
package tv.quavivan.pro.Activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.MySingletonVolley;
import tv.quavivan.pro.Models.MoviesSearchModel;
import tv.quavivan.pro.Models.SeasoSearchModel;
import tv.quavivan.pro.androidapp.R;

import tv.quavivan.pro.Helpers.StreamUtils;

/**
 * The menu buttons open Vod_Activity, the catalogue requests run in the background, and both load
 * methods can be called again from their own error handlers to retry.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The view fields are bound once in onCreate, and onResume relies on them already being set,
     * so onResume must not run before onCreate has finished.
     */
    public RelativeLayout videoButton, liveTvButton, tvSeriesButton, settingsButton;
    public TextView macText, emailText, whatsappText, expiryText, versionText;
    /**
     * Holds the background choice read from the "background_detail" preferences under the key
     * "bachground". An empty or unknown value leaves the layout's own background in place.
     */
    public String backgroundName;
    public RelativeLayout rootLayout;
    /**
     * Both lists are cleared at the start of each load and refilled only when a response parses,
     * so they are empty while a request is in flight. Only the first 50 entries are copied to
     * Global.
     */
    public ArrayList<MoviesSearchModel> moviesList;
    public ArrayList<SeasoSearchModel> seriesList;

    /**
     * The requests and URLs are rebuilt on every call of loadVodStreams or loadSeries, including
     * the retries from the error handlers. The fields keep only the most recent ones.
     */
    public StringRequest vodRequest, seriesRequest;
    public String vodUrl = "";
    public String seriesUrl = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The English locale is forced into the base context's resources before setContentView, so
        // the inflated layout and its strings resolve against English resources whatever the
        // device language.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        config.setLayoutDirection(locale);
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);
        // The full-screen flag hides the status bar for the whole time the home screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        //BackGround Set
        rootLayout = findViewById(R.id.activity_main_relative);
        SharedPreferences backgroundSharedPref = getApplicationContext().getSharedPreferences("background_detail", Context.MODE_PRIVATE);

        backgroundName = backgroundSharedPref.getString("bachground", "");
        // Only "default" and "background1" to "background3" are matched here, case-insensitively.
        // onResume, which runs right after onCreate, also matches "background4" and "background5".
        if (backgroundName.equalsIgnoreCase("default")) {
            rootLayout.setBackgroundResource(R.drawable.bg);
        } else if (backgroundName.equalsIgnoreCase("background1")) {
            rootLayout.setBackgroundResource(R.drawable.bg_1);
        } else if (backgroundName.equalsIgnoreCase("background2")) {
            rootLayout.setBackgroundResource(R.drawable.bg_2);
        } else if (backgroundName.equalsIgnoreCase("background3")) {
            rootLayout.setBackgroundResource(R.drawable.bg_3);
        }


        moviesList = new ArrayList<>();
        seriesList = new ArrayList<>();

        videoButton = findViewById(R.id.video_btn);
        liveTvButton = findViewById(R.id.livetv_btn);
        tvSeriesButton = findViewById(R.id.tvseries_btn);
        settingsButton = findViewById(R.id.settings_btn);
        emailText = findViewById(R.id.email);
        whatsappText = findViewById(R.id.whatsapp);
        macText = findViewById(R.id.mac_text);
        versionText = findViewById(R.id.version_text);
        expiryText = findViewById(R.id.txtexpiry);


        /* EXPIRY DATA*/
        SharedPreferences sharedPrefs = getSharedPreferences("MKProTvPref", MODE_PRIVATE);
        String line_user = sharedPrefs.getString("line_user", "");
        String line_pass = sharedPrefs.getString("line_password", "");
        String whatsapp = sharedPrefs.getString("whatsapp", "");
        Global.lineHost = sharedPrefs.getString("line_host", "");
        Global.linePort = sharedPrefs.getString("line_port", "");
        Global.activationCode = sharedPrefs.getString("activation_code", "");
        Global.lineUser = sharedPrefs.getString("line_user", "");
        Global.linePassword = sharedPrefs.getString("line_password", "");
        Global.lineUserAgent = sharedPrefs.getString("line_useragent", "");
        Global.mac = sharedPrefs.getString("mac", "");
        // When no timezone has been stored, "Asia/Dubai" is used as the default. The expiry
        // arithmetic below does not use this value: both dates are parsed in the device's default
        // timezone.
        Global.lineHostTimezone = sharedPrefs.getString("line_host_timezone", "Asia/Dubai");
        String storedMacAddress = Global.mac;

        PackageInfo packageInfo = null;
        String versionName = "";

        Calendar now = Calendar.getInstance();


        String exp_date = sharedPrefs.getString("exp_date", "");

        long secDIff = 0;
        long dayDIff = 0;
        Date presentDate;
        Date ExpDate;

        // Get the current date and time
        String presentDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The current time is formatted and then parsed back with the same pattern, which drops
        // the milliseconds. Both dates in the subtraction therefore have whole-second precision.
        SimpleDateFormat simpleDateFormat;


        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            presentDate = simpleDateFormat.parse(presentDateStr);
        } catch (ParseException e) {
            presentDate = null;
        }

        try {
            // A missing or malformed "exp_date" leaves ExpDate null. secDIff then stays 0, which
            // would fall into the "less than 24 hours" message, so the notice is hidden below.
            ExpDate = simpleDateFormat.parse(exp_date);
        } catch (ParseException e) {
            ExpDate = null;
        }

        if (ExpDate != null) {
            // For example, a stored expiry 277200 seconds (3 days and 5 hours) ahead gives secDIff
            // 277200, and 277200 / 86400 is 3 after the long division.
            long milliSecDiff = ExpDate.getTime() - presentDate.getTime();
            secDIff = milliSecDiff / 1000;
        }

        // Whole days left (integer division)
        dayDIff = (int) Math.ceil(secDIff / 86400);

        // The thresholds work on the whole-day count. More than 5 days hides the notice, 2 to 5
        // shows the count (3 gives "will expire in 3 days."), 1 shows "tomorrow", 0 shows "less
        // than 24 hours", and any negative count shows "expired". Because the division truncates
        // toward zero, an expiry 3600 seconds in the past still gives 0. Only at 86400 or more
        // seconds past does the count turn negative.
        try {
            if (dayDIff > 5) {
                expiryText.setVisibility(View.GONE);
            } else {
                expiryText.setVisibility(View.VISIBLE);

                if (dayDIff == 1) {
                    expiryText.setText("Your subscription will expire tomorrow!");
                } else if (dayDIff == 0) {
                    expiryText.setText("Your subscription will expire in less than 24 hours!");
                } else if (dayDIff < 0) {
                    expiryText.setText("Your Subscription is expired!");
                } else {
                    expiryText.setText("Your subscription will expire in " + String.valueOf(dayDIff) + " days.");
                }
            }
            if (ExpDate == null) expiryText.setVisibility(View.GONE); // no (readable) expiry date stored: no notice
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The package's own version name fills the "V." label. The same text is set again further
        // down together with the other account labels.
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String installedVersion = packageInfo.versionName;
        if (installedVersion != null) {
            versionText.setText("V." + installedVersion);
            versionName = installedVersion;
        }

        // The stored line user and password are also placed on Global.account, alongside the
        // Global.lineUser and Global.linePassword fields set above.
        Global.account.setUsername(line_user);
        Global.account.setPassword(line_pass);
        emailText.setText("EMAIL : support@mediaapp.example");
        whatsappText.setText("WA : " + whatsapp);
        macText.setText("MAC : " + storedMacAddress);
        versionText.setText("V." + versionName);


        //loading all stuff on main activity
        Log.d("SeriesSpeed", "HERE 164" + seriesUrl);

        // Both catalogue requests are queued at once and finish in any order. The buttons are
        // usable before either response arrives, so Global.latestMovies and Global.latestSeries
        // may still hold older or no data when Vod_Activity opens.
        loadVodStreams();
        loadSeries();


        // Each menu button opens the same Vod_Activity. Only the "types" extra ("movies",
        // "livetv", "tvseries" or "setting") tells it which section to show.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(MainActivity.this, Vod_Activity.class);
                next.putExtra("types", "movies");
                startActivity(next);
            }
        });
        liveTvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(MainActivity.this, Vod_Activity.class);
                next.putExtra("types", "livetv");
                startActivity(next);
            }
        });

        tvSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(MainActivity.this, Vod_Activity.class);
                next.putExtra("types", "tvseries");
                startActivity(next);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(MainActivity.this, Vod_Activity.class);
                next.putExtra("types", "setting");
                startActivity(next);
            }
        });

    }


    @Override
    public final void onResume() {
        super.onResume();


        /* EXPIRY DATA*/
        SharedPreferences sharedPrefs = getSharedPreferences("MKProTvPref", MODE_PRIVATE);
        String line_user = sharedPrefs.getString("line_user", "");
        String line_pass = sharedPrefs.getString("line_password", "");
        String whatsapp = sharedPrefs.getString("whatsapp", "");
        Global.lineHost = sharedPrefs.getString("line_host", "");
        Global.linePort = sharedPrefs.getString("line_port", "");
        Global.activationCode = sharedPrefs.getString("activation_code", "");
        Global.lineUser = sharedPrefs.getString("line_user", "");
        Global.linePassword = sharedPrefs.getString("line_password", "");
        Global.lineUserAgent = sharedPrefs.getString("line_useragent", "");
        Global.mac = sharedPrefs.getString("mac", "");
        Global.lineHostTimezone = sharedPrefs.getString("line_host_timezone", "Asia/Dubai");
        String storedMacAddress = Global.mac;

        PackageInfo packageInfo = null;
        String versionName = "";

        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package has no version name, versionName is reset to "" and the label then reads
        // just "V.".
        versionName = packageInfo.versionName;
        if (versionName != null) {
            versionText.setText("V." + versionName);
        } else {
            versionName = "";
        }

        Global.account.setUsername(line_user);
        Global.account.setPassword(line_pass);
        emailText.setText("EMAIL : support@mediaapp.example");
        whatsappText.setText("WA : " + whatsapp);
        macText.setText("MAC : " + storedMacAddress);
        versionText.setText("V." + versionName);


        SharedPreferences backgroundSharedPref = getApplicationContext().getSharedPreferences("background_detail", Context.MODE_PRIVATE);

        backgroundName = backgroundSharedPref.getString("bachground", "");
        // This chain also knows "background4" and "background5", which onCreate does not. A name
        // matching none of the branches keeps whatever background the layout currently has.
        if (backgroundName.equalsIgnoreCase("default")) {
            rootLayout.setBackgroundResource(R.drawable.bg);
        } else if (backgroundName.equalsIgnoreCase("background1")) {
            rootLayout.setBackgroundResource(R.drawable.bg_1);
        } else if (backgroundName.equalsIgnoreCase("background2")) {
            rootLayout.setBackgroundResource(R.drawable.bg_2);
        } else if (backgroundName.equalsIgnoreCase("background3")) {
            rootLayout.setBackgroundResource(R.drawable.bg_3);
        } else if (backgroundName.equalsIgnoreCase("background4")) {
            rootLayout.setBackgroundResource(R.drawable.bg_4);
        } else if (backgroundName.equalsIgnoreCase("background5")) {
            rootLayout.setBackgroundResource(R.drawable.bg_5);
        }

    }


    /**
     * Fetches the VOD list for the current line credentials and publishes the top 50 entries, in
     * descending natural order of MoviesSearchModel, to Global.latestMovies. The error handler may
     * call this method again, so it must be safe to re-enter: that is why the list is cleared
     * first.
     */
    public final void loadVodStreams() {

        Log.d("SeriesSpeed VODSpeed", "Starting Loading " );
        // Clearing here keeps a retry from appending a second copy of the catalogue to entries
        // left over from an earlier response.
        moviesList.clear();
        StringBuilder urlBuilder = new StringBuilder();
        // The query is username, then password, then action=get_vod_streams, assembled onto
        // whatever prefix StreamUtils.startUrl writes into the builder. The string returned by
        // appendToString becomes the request URL.
        StreamUtils.startUrl(urlBuilder, "?username=");
        vodUrl = StreamUtils.appendToString(urlBuilder.append(Global.lineUser).append("&password="), Global.linePassword, "&action=get_vod_streams");

        Log.d("SeriesSpeed VODSpeed", "URL: <hidden>");


        // Volley passes the whole reply body as one string to the response listener, or the
        // failure to the error listener. Nothing happens until the request is added to the queue
        // at the end of this method.
        vodRequest = new StringRequest(Request.Method.GET, vodUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {


                Log.d("VODSpeed", "Movies Json  Recieved ");
                // parsing string from server response as JSON array
                try {

                    // The body must be a top-level JSON array. A body that does not parse throws
                    // here, before any entry has been added, and control moves to the recovery
                    // path in the catch block.
                    JSONArray jsonArray = new JSONArray(s);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        MoviesSearchModel moviesSearchModel = new MoviesSearchModel();
                        // num records the 1-based position in the server's order, for example 1
                        // for the first element, before the sort below reorders the list.
                        moviesSearchModel.num = (i + 1);
                        // optString gives "" for a missing key, so every string field is non-null
                        // even when the server omits it.
                        moviesSearchModel.name = jsonObject.optString("name");
                        moviesSearchModel.stream_type = jsonObject.optString("stream_type");
                        moviesSearchModel.stream_id = jsonObject.optString("stream_id");
                        moviesSearchModel.stream_icon = jsonObject.optString("stream_icon");

                        // Only "added" goes through a setter; the other fields are assigned
                        // directly.
                        moviesSearchModel.setAdded(jsonObject.optString("added"));
                        moviesSearchModel.category_id = jsonObject.optString("category_id");
                        moviesSearchModel.custom_sid = jsonObject.optString("custom_sid");

                        moviesSearchModel.seriesNo = jsonObject.optString("series_no");
                        moviesSearchModel.direct_source = jsonObject.optString("direct_source");

                        moviesSearchModel.container_extension = jsonObject.optString("container_extension");

                        moviesList.add(moviesSearchModel);

                    }


                      // reverseOrder inverts MoviesSearchModel's own compareTo, so the entries
                      // that compare greatest come first and are the ones kept by the limit below.
                      Collections.sort(moviesList, Collections.reverseOrder());

                    Log.d("VODSpeed", " Top 50 Movies selcted case 1 " );

                    // limit(50) keeps at most the first 50 sorted entries. A catalogue of 30 gives
                    // all 30, and an empty array gives an empty list.
                    Global.latestMovies = (ArrayList<MoviesSearchModel>) moviesList.stream().limit(50).collect(Collectors.toList());


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Appending "]" recovers a body that was cut off just before its closing
                    // bracket, for example "[{...},{...}". If this second parse also fails, the
                    // exception is swallowed: moviesList stays empty and Global.latestMovies keeps
                    // its previous value.
                    String jsonstr = s + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(jsonstr);
                        for (int i = 0; i < jsonArray.length(); i++) {


                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            MoviesSearchModel moviesSearchModel = new MoviesSearchModel();
                            // The recovery loop fills each model exactly as the main loop does, so
                            // entries from a repaired body look the same to the rest of the app.
                            moviesSearchModel.num = (i + 1);
                            moviesSearchModel.name = jsonObject.optString("name");
                            moviesSearchModel.stream_type = jsonObject.optString("stream_type");
                            moviesSearchModel.stream_id = jsonObject.optString("stream_id");
                            moviesSearchModel.stream_icon = jsonObject.optString("stream_icon");

                            moviesSearchModel.setAdded(jsonObject.optString("added"));
                            moviesSearchModel.category_id = jsonObject.optString("category_id");
                            moviesSearchModel.custom_sid = jsonObject.optString("custom_sid");
                            moviesSearchModel.seriesNo = jsonObject.optString("series_no");
                            moviesSearchModel.direct_source = jsonObject.optString("direct_source");
                            moviesSearchModel.container_extension = jsonObject.optString("container_extension");


                            moviesList.add(moviesSearchModel);
                        }

                        // The sort and the 50-entry cut are the same as on the normal path.
                        Collections.sort(moviesList, Collections.reverseOrder());
                        Global.latestMovies = (ArrayList<MoviesSearchModel>) moviesList.stream().limit(50).collect(Collectors.toList());


                    } catch (JSONException ex) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Any Volley failure ends up here, including a timeout or a non-success status.
                Log.d("VODSpeed", " went to error case " );

                // "xctries" and "xcindex" are shared with loadSeries. Failures from either request
                // count against the same retry budget decided by Global.hasXcLinkAt.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                // xctries counts how many link switches have already been spent; 0 when the key
                // has never been written.
                int xctries = prefs.getInt("xctries", 0);
                // If hasXcLinkAt accepts the current count, the handler moves on to the next link.
                // Otherwise it shows the dialog below.
                if (Global.hasXcLinkAt(xctries)) {
                    xctries++;
                    try {
                        // The 500 ms pause runs before the next link is tried. It also delays the
                        // rest of this handler by that amount.
                        Thread.sleep(500L);
                        // Example: with "xcindex" 0 and "xctries" 0, one failure writes 1 and 1.
                        // If the series request then also fails, it reads these values and writes
                        // 2 and 2, so two failures against one link move the index forward twice.
                        int xcindex = prefs.getInt("xcindex", 0);
                        xcindex++;
                        SharedPreferences.Editor prefs_editor = prefs.edit();
                        prefs_editor.putInt("xcindex", xcindex);
                        prefs_editor.putInt("xctries", xctries);
                        // apply() updates the in-memory preferences immediately.
                        // Global.restoreXcLink, called next with the application context,
                        // therefore already sees the advanced "xcindex".
                        prefs_editor.apply();
                        Global.restoreXcLink(getApplicationContext());
                        Global.refreshCredentials();
                        // The retry calls this method again and queues a new request. The chain
                        // stops only when hasXcLinkAt refuses the count or a request succeeds.
                        loadVodStreams();
                    } catch (InterruptedException e) {
                        // When the pause is interrupted, the counters advance only if hasXcLinkAt
                        // still accepts the freshly read count. The link is restored and the
                        // request retried either way.
                        int tries = prefs.getInt("xctries", 0);
                        if (Global.hasXcLinkAt(tries)) {
                            tries++;
                            SharedPreferences.Editor pref_editor = prefs.edit();
                            pref_editor.putInt("xcindex", prefs.getInt("xcindex", 0) + 1);
                            pref_editor.putInt("xctries", tries);
                            pref_editor.apply();
                        }
                        Global.restoreXcLink(getApplicationContext());
                        Global.refreshCredentials();
                        loadVodStreams();
                    }
                } else {
                    // The dialog text comes from the stored "server_down_msg", or "SERVERISSUE!"
                    // when none has been saved.
                    String message = prefs.getString("server_down_msg", "SERVERISSUE!");
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                    aDialog.setTitle("Network Error!");
                    aDialog.setMessage(message);
                    // The dialog cannot be cancelled, so OK is the only way out of it, and OK
                    // starts a new attempt.
                    aDialog.setCancelable(false);
                    aDialog.setPositiveButton("OK", (dialog, i) -> {
                        dialog.dismiss();
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                        }
                        // Resetting both counters to 0 (mode 0 is MODE_PRIVATE) gives the retry
                        // chain its full budget again, starting from index 0.
                        SharedPreferences.Editor e = getApplicationContext().getSharedPreferences("MKProTvPref", 0).edit();
                        e.putInt("xcindex", 0);
                        e.putInt("xctries", 0);
                        e.apply();

                        Global.restoreXcLink(getApplicationContext());

                        Global.refreshCredentials();

                        // This call starts the whole cycle again: the dialog appears again only
                        // after the links have again run out.
                        loadVodStreams();

                    });
                    AlertDialog ad = aDialog.create();
                    ad.show();
                }


            }
        });

        // The request is handed to the app-wide Volley queue held by MySingletonVolley, obtained
        // with the application context rather than this activity.
        MySingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(vodRequest);


    }

    /**
     * Fetches the series list for the current line credentials, sorts it by "last_modified" in
     * descending order and publishes the top 50 to Global.latestSeries. On error it uses the same
     * shared retry counters as loadVodStreams.
     */
    public final void loadSeries() {

        // Clearing here keeps a retry from duplicating entries, as in loadVodStreams.
        seriesList.clear();

        //Series URL

        StringBuilder urlBuilder = new StringBuilder();
        StreamUtils.startUrl(urlBuilder, "?username=");
        // The URL matches the VOD one except that the action is get_series.
        seriesUrl = StreamUtils.appendToString(urlBuilder.append(Global.lineUser).append("&password="), Global.linePassword, "&action=get_series");

        Log.d("SeriesSpeed", "416 Series URL=<hidden>");


        seriesRequest = new StringRequest(Request.Method.GET, seriesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    Log.d("SeriesSpeed", " Json Recieved" );
                    // As with the VOD list, the whole body must be a JSON array. A parse failure
                    // throws before any entry is added.
                    JSONArray jsonArray = new JSONArray(s);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        SeasoSearchModel seasoSearchModel = new SeasoSearchModel();
                        seasoSearchModel.num = (i + 1);
                        seasoSearchModel.name = jsonObject.optString("name");
                        // optInt gives 0 when "series_id" is missing or not numeric.
                        seasoSearchModel.seriesId = jsonObject.optInt("series_id");
                        seasoSearchModel.cover = jsonObject.optString("cover");
                        seasoSearchModel.plot = jsonObject.optString("plot");
                        seasoSearchModel.cast = jsonObject.optString("cast");
                        seasoSearchModel.director = jsonObject.optString("director");
                        seasoSearchModel.genre = jsonObject.optString("genre");
                        seasoSearchModel.releaseDate = jsonObject.optString("releaseDate");
                        seasoSearchModel.lastModified = jsonObject.optString("last_modified");
                        seasoSearchModel.rating = jsonObject.optString("rating");
                        seasoSearchModel.rating5Based = jsonObject.optString("rating_5based");
                        seasoSearchModel.youtubeTrailer = jsonObject.optString("youtube_trailer");
                        seasoSearchModel.episodeRunTime = jsonObject.optString("episode_run_time");
                        seasoSearchModel.categoryId = jsonObject.optString("category_id");

                        try {
                            // Only the first backdrop URL is kept. A missing "backdrop_path" or an
                            // empty array raises an exception inside this try, and the catch then
                            // stores a single space instead.
                            String Backdrop_Series_Url = jsonObject.optJSONArray("backdrop_path").get(0).toString();
                            seasoSearchModel.backdropPath = Backdrop_Series_Url;
                        } catch (Exception e) {
                            seasoSearchModel.backdropPath = " ";
                        }


                        seriesList.add(seasoSearchModel);

                    }

                    // The comparison is on strings, not numbers. Stamps of equal length sort like
                    // numbers ("1690000000" before "1680000000"), and an entry without
                    // "last_modified" has "" and sorts last.
                    Collections.sort(seriesList, new Comparator<SeasoSearchModel>() {
                        public int compare(SeasoSearchModel obj1, SeasoSearchModel obj2) {
                            // ## Descending order by last_modified
                            return obj2.lastModified.compareTo(obj1.lastModified);
                        }
                    });

                    Log.d("SeriesSpeed", " top 50 selected" );

                    // At most 50 series are published. The full sorted list stays in seriesList.
                    Global.latestSeries = (ArrayList<SeasoSearchModel>) seriesList.stream().limit(50).collect(Collectors.toList());


                } catch (JSONException e) {
                    Log.d("SeriesSpeed", StreamUtils.builderOf("Error ").append(e.toString()).toString());
                    e.printStackTrace();
                    // The same "]" repair as in loadVodStreams. Its failure is only logged,
                    // leaving seriesList empty and Global.latestSeries unchanged.
                    String jsonstr = s + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(jsonstr);
                        for (int i = 0; i < jsonArray.length(); i++) {


                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            SeasoSearchModel seasoSearchModel = new SeasoSearchModel();
                            seasoSearchModel.num = (i + 1);
                            seasoSearchModel.name = jsonObject.optString("name");
                            // The recovery loop fills each model exactly as the main loop does.
                            seasoSearchModel.seriesId = jsonObject.optInt("series_id");
                            seasoSearchModel.cover = jsonObject.optString("cover");
                            seasoSearchModel.plot = jsonObject.optString("plot");
                            seasoSearchModel.cast = jsonObject.optString("cast");
                            seasoSearchModel.director = jsonObject.optString("director");
                            seasoSearchModel.genre = jsonObject.optString("genre");
                            seasoSearchModel.releaseDate = jsonObject.optString("releaseDate");
                            seasoSearchModel.lastModified = jsonObject.optString("last_modified");
                            seasoSearchModel.rating = jsonObject.optString("rating");
                            seasoSearchModel.rating5Based = jsonObject.optString("rating_5based");
                            seasoSearchModel.youtubeTrailer = jsonObject.optString("youtube_trailer");
                            seasoSearchModel.episodeRunTime = jsonObject.optString("episode_run_time");
                            seasoSearchModel.categoryId = jsonObject.optString("category_id");


                            try {
                                String Backdrop_Series_Url = jsonObject.optJSONArray("backdrop_path").get(0).toString();
                                seasoSearchModel.backdropPath = Backdrop_Series_Url;
                            } catch (Exception e1) {
                                seasoSearchModel.backdropPath = " ";
                            }

                            seriesList.add(seasoSearchModel);
                        }

                        Collections.sort(seriesList, new Comparator<SeasoSearchModel>() {
                            public int compare(SeasoSearchModel obj1, SeasoSearchModel obj2) {
                                // ## Descending order by last_modified
                                return obj2.lastModified.compareTo(obj1.lastModified);
                            }
                        });

                        Global.latestSeries = (ArrayList<SeasoSearchModel>) seriesList.stream().limit(50).collect(Collectors.toList());


                    } catch (JSONException ex) {
                        Log.d("SeriesSpeed", StreamUtils.builderOf("Error 2 ").append(ex.toString()).toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Logs the Volley error and then follows the same retry rules as the VOD handler,
                // working on the same "xctries" and "xcindex" keys.
                Log.d("SeriesSpeed", StreamUtils.builderOf("Error 3 ").append(volleyError.toString()).toString());
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                int xctries = prefs.getInt("xctries", 0);
                // Because this count is shared with loadVodStreams, VOD failures also use up the
                // budget that hasXcLinkAt allows for series retries, and the reverse.
                if (Global.hasXcLinkAt(xctries)) {
                    xctries++;
                    try {
                        Thread.sleep(500L);
                        int xcindex = prefs.getInt("xcindex", 0);
                        xcindex++;
                        SharedPreferences.Editor prefs_editor = prefs.edit();
                        prefs_editor.putInt("xcindex", xcindex);
                        prefs_editor.putInt("xctries", xctries);
                        // apply() makes the new "xcindex" visible immediately to
                        // Global.restoreXcLink below.
                        prefs_editor.apply();
                        // Unlike the VOD handler, this path calls Global.restoreXcLink but not
                        // Global.refreshCredentials before retrying.
                        Global.restoreXcLink(getApplicationContext());
                        loadSeries();
                    } catch (InterruptedException e) {
                        // When interrupted, the counters advance only if the budget still allows
                        // it, but the retry happens regardless.
                        int tries = prefs.getInt("xctries", 0);
                        if (Global.hasXcLinkAt(tries)) {
                            tries++;
                            SharedPreferences.Editor pref_editor = prefs.edit();
                            pref_editor.putInt("xcindex", prefs.getInt("xcindex", 0) + 1);
                            pref_editor.putInt("xctries", tries);
                            pref_editor.apply();
                        }
                        Global.restoreXcLink(getApplicationContext());
                        loadSeries();
                    }
                } else {
                    // The same non-cancellable server-down dialog as for VOD, using the same
                    // stored message.
                    String message = prefs.getString("server_down_msg", "SERVERISSUE!");
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                    aDialog.setTitle("Network Error!");
                    aDialog.setMessage(message);
                    aDialog.setCancelable(false);
                    aDialog.setPositiveButton("OK", (dialog, i) -> {
                        dialog.dismiss();
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                        }
                        // OK resets the shared counters to 0. That also resets the budget for any
                        // VOD retries that are still pending.
                        SharedPreferences.Editor e = getApplicationContext().getSharedPreferences("MKProTvPref", 0).edit();
                        e.putInt("xcindex", 0);
                        e.putInt("xctries", 0);
                        e.apply();

                        Global.restoreXcLink(getApplicationContext());

                        loadSeries();

                    });
                    AlertDialog ad = aDialog.create();
                    ad.show();
                }
            }
        });

        // Queued on the same singleton queue as the VOD request, so the two requests are in flight
        // at the same time.
        MySingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(seriesRequest);


    }


}
