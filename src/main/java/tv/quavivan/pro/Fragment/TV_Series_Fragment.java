/*
 * Shows a two-pane series browser: a vertical list of series categories on the left and a grid of
 * series on the right, both filled from a player API through Volley. onCreateView restores the
 * Global connection fields from the MKProTvPref preferences when any of them is empty, resets the
 * xcindex and xctries counters, and calls loadCategories. A parsed category list puts the local
 * Favorites and Latest Series entries first, then calls loadSeries for Latest Series and
 * refreshVodActivity. loadSeries fills the grid either from the Global.seasonResults cache or from
 * the server, sorted newest-first by last_modified. On a failed request, or an HTML or null reply
 * to the category request, the loaders advance the counters, call Global.restoreXcLink and retry
 * themselves; once Global.hasXcLinkAt reports no link, they show a dialog whose OK resets the
 * counters and retries.
 */
package tv.quavivan.pro.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Adapter.TV_Series_Hor_Adapter;
import tv.quavivan.pro.Adapter.TV_Series_Ver_Adapter;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.MySingletonVolley;
import tv.quavivan.pro.Models.SeasoSearchModel;
import tv.quavivan.pro.Models.VodCategoryDetail;
import tv.quavivan.pro.androidapp.R;

/**
 * Holds the two recyclers, the list behind each, and the latest request of each kind. The
 * listeners below read and write these fields from Volley callbacks after onCreateView has set
 * them up.
 */
public class TV_Series_Fragment extends Fragment {
    /**
     * leftMenuRecycler shows the categories through TV_Series_Hor_Adapter; verticalRecycler is the
     * series grid fed by TV_Series_Ver_Adapter.
     */
    public RecyclerView leftMenuRecycler, verticalRecycler;
    /**
     * Positions matter: index 0 is the local Favorites entry (id -2), index 1 is Latest Series (id
     * -1), and server categories follow from index 2.
     */
    public ArrayList<VodCategoryDetail> categories;
    public View rootView;
    public ProgressBar loadingBar;
    /**
     * Cleared at the start of every loadSeries call and refilled by each series response before
     * sorting.
     */
    public ArrayList<SeasoSearchModel> seriesList;
    /**
     * seriesRequest is kept so that the next loadSeries call can cancel it; categoryRequest is
     * reassigned on every loadCategories call, retries included.
     */
    public StringRequest categoryRequest, seriesRequest;
    /**
     * Returns the host activity via getActivity(), which is null while the fragment is detached.
     * It is used as the Volley, adapter and toast context and is cast in refreshVodActivity.
     */
    public final androidx.fragment.app.FragmentActivity e() { return getActivity(); }
    /**
     * Returns getContext(); every preferences read or write and the AppCompat dialogs go through
     * it.
     */
    public final Context j() { return getContext(); }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.vod_fragment_layout, container, false);
        categories = new ArrayList<>();
        seriesList = new ArrayList<>();
        loadingBar = rootView.findViewById(R.id.loadingbar1);

        leftMenuRecycler = rootView.findViewById(R.id.leftmenurecycler);
        verticalRecycler = rootView.findViewById(R.id.vertical_recycler);

        LinearLayoutManager leftMenuLayoutManager = new LinearLayoutManager(e(), LinearLayoutManager.VERTICAL, false);
        leftMenuRecycler.setLayoutManager(leftMenuLayoutManager);

        // The grid's column count is whatever Global.getScreenSizeBucket returns for the host
        // activity.
        int gridColumnCount = Global.getScreenSizeBucket(e());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(e(),gridColumnCount);
        verticalRecycler.setLayoutManager(gridLayoutManager);

        // The bar is hidden only when a series list reaches the grid. A user_info reply, a failed
        // category parse or a pending dialog leaves it showing.
        loadingBar.setVisibility(View.VISIBLE);

        // If even one of the six connection fields is empty, all eight Global fields below are
        // reloaded together from preferences, overwriting non-empty ones too. Keys that were never
        // stored give empty strings, except the time zone, which falls back to Asia/Dubai.
        SharedPreferences prefs = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
        if (Global.host.isEmpty() ||
                Global.port.isEmpty() ||
                Global.password.isEmpty() ||
                Global.baseUrl.isEmpty() ||
                Global.defaultName.isEmpty() ||
                Global.userName.isEmpty()) {

            Global.host = prefs.getString("line_host", "");
            Global.port = prefs.getString("line_port", "");
            Global.userName = prefs.getString("activation_code", "");
            Global.password = prefs.getString("line_user", "");
            Global.baseUrl = prefs.getString("line_password", "");
            Global.defaultName = prefs.getString("line_useragent", "");
            Global.lastError = prefs.getString("mac", "");
            Global.timeZoneId = prefs.getString("line_host_timezone", "Asia/Dubai");
        }

        // Zeroing both counters makes each creation of this view start link rotation from index 0.
        // apply() writes to disk later but updates the in-memory preferences at once, so the
        // listeners' getInt calls already see 0.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("xcindex", 0);
        editor.putInt("xctries", 0);
        editor.apply();

        // The query is built by plain concatenation with no encoding. It sends Global.password as
        // the username parameter and Global.baseUrl as the password parameter, exactly as stored.
        String catserieulr = Global.buildPlayerApiUrl() + "?username=" + Global.password +
                "&password=" + Global.baseUrl +
                "&action=get_series_categories";

        // The tries count starts at 0 here and is only ever passed on, never checked.
        loadCategories(catserieulr, 0);

        return rootView;
    }

    /**
     * Queues a GET for url through the shared Volley queue and returns at once; all work happens
     * in the two listeners. tries is only forwarded, plus one, by the error listener's retries,
     * while the response listener's retries restart it at 0.
     */
    public final void loadCategories(String url, int tries)

    {
        // Handles any reply that Volley delivers as a string, including HTML pages, which the
        // check below sends to link switching.
        Response.Listener<String> categorieslistener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is lowercased before both checks. Any body holding an "<html" tag
                        // in any case goes to the link-switching branch below rather than being
                        // parsed. A null body goes there too.
                        if (response != null &&
                                !response.toLowerCase().contains("<!DOCTYPE html>") &&
                                        !response.toLowerCase().contains("<html"))
                         {
                             // A body containing user_info anywhere is treated as an account
                             // reply, not a category list. It shows the stored expire_msg, or the
                             // TOKENISSUE default, and loads no categories or series.
                             if (response.contains("user_info")) {
                                 SharedPreferences prefs = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                                 String expire_msg = prefs.getString("expire_msg", "TOKENISSUE");

                                 AlertDialog alertDialog = new AlertDialog.Builder(e()).create();
                                 alertDialog.setTitle("Error");
                                 alertDialog.setMessage(expire_msg);
                                 alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                         new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                }
                                         });
                                 // Nothing is retried after this dialog, so the screen stays with
                                 // an empty menu and the loading bar visible.
                                 alertDialog.show();
                             } else {

                                 JSONArray categoriesarr = null;
                                 JSONObject obj = null;
                                 try {
                                     categoriesarr = new JSONArray(response);
                                     // Starting at -2 lets one loop add Favorites (-2) and Latest
                                     // Series (-1) before server item 0. For a 3-element array the
                                     // loop runs 5 times and leaves the server items at list
                                     // indexes 2, 3 and 4.
                                     for (int i = -2; i < categoriesarr.length(); i++) {
                                         if (i == -2) {
                                             VodCategoryDetail dcat = new VodCategoryDetail();
                                             dcat.categoryId = "-2";
                                             dcat.categoryName = "Favorites";
                                             categories.add(dcat);
                                         }
                                         else if (i == -1) {
                                             VodCategoryDetail dcat = new VodCategoryDetail();
                                             dcat.categoryId = "-1";
                                             dcat.categoryName = "Latest Series";
                                             categories.add(dcat);
                                         }

                                         else {
                                             VodCategoryDetail dcat = new VodCategoryDetail();
                                             // Each element must be a JSON object. The cast throws
                                             // ClassCastException otherwise, and the JSONException
                                             // handlers below do not catch that.
                                             obj = (JSONObject) categoriesarr.get(i);
                                             // optString returns an empty string when the key is
                                             // absent, so a category without category_id gets the
                                             // id "".
                                             dcat.categoryId = obj.optString("category_id");
                                             dcat.categoryName = obj.optString("category_name");
                                             categories.add(dcat);
                                         }
                                     }
                                     // A new adapter is built over the whole list after it is
                                     // filled, rather than notifying an existing one.
                                     TV_Series_Hor_Adapter videoAdapter = new TV_Series_Hor_Adapter(categories, TV_Series_Fragment.this);
                                     leftMenuRecycler.setAdapter(videoAdapter);
                                     // Both local entries are added on every pass through the
                                     // loop, so the size is at least 2 here and index 1 (Latest
                                     // Series, id -1) is the category loaded first.
                                     if (categories.size() > 1) {
                                         loadingBar.setVisibility(View.VISIBLE);
                                         loadSeries(categories.get(1).categoryId);//load vod list not category
                                         // Global.liveCategory and Global.vodCategoryDetail are
                                         // set before refreshVodActivity runs, so the activity's
                                         // refreshCategory is called after both hold the Latest
                                         // Series values.
                                         Global.liveCategory = "tv_series";
                                         Global.vodCategoryDetail = categories.get(1);
                                         refreshVodActivity();
                                     }
                                 } catch (JSONException jsone) {
                                     jsone.printStackTrace();
                                      try {
                                         // Retries the parse with a closing bracket appended. A
                                         // body such as [{"category_id":"5"} becomes
                                         // [{"category_id":"5"}] and parses. The first attempt can
                                         // only have thrown inside the JSONArray constructor,
                                         // before anything was added, so the list is not filled
                                         // twice.
                                         response = response + "]";
                                         categoriesarr = new JSONArray(response);
                                         // The two local entries come first here too, so index 1
                                         // is "Latest Series" as on the first parse.
                                         VodCategoryDetail favorites = new VodCategoryDetail();
                                         favorites.categoryId = "-2";
                                         favorites.categoryName = "Favorites";
                                         categories.add(favorites);
                                         VodCategoryDetail latest = new VodCategoryDetail();
                                         latest.categoryId = "-1";
                                         latest.categoryName = "Latest Series";
                                         categories.add(latest);
                                         for (int i = 0; i < categoriesarr.length(); i++) {
                                             obj = (JSONObject) categoriesarr.get(i);
                                             VodCategoryDetail dcat = new VodCategoryDetail();
                                             dcat.categoryId = obj.optString("category_id");
                                             dcat.categoryName = obj.optString("category_name");
                                             categories.add(dcat);
                                         }
                                         TV_Series_Hor_Adapter videoAdapter = new TV_Series_Hor_Adapter(categories, TV_Series_Fragment.this);
                                         leftMenuRecycler.setAdapter(videoAdapter);
                                         if (categories.size() > 1) {
                                             loadingBar.setVisibility(View.VISIBLE);
                                             loadSeries(categories.get(1).categoryId);//load vod list not category
                                             Global.liveCategory = "tv_series";
                                             Global.vodCategoryDetail = categories.get(1);
                                             refreshVodActivity();
                                         }
                                     }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                        // If the patched body still fails, the error text is shown
                                        // as a toast, and there is no retry and no link switch.
                                        Toast.makeText(e(), e.toString(), Toast.LENGTH_SHORT).show();
                                     }
                                 }
                             }
                         } else {
                             // Reached for a null body or one containing <html. It is handled like
                             // a failed request: the next link is tried while Global.hasXcLinkAt
                             // allows it.
                             SharedPreferences prefs = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                             // The default of 1 differs from the error listener's 0, but it only
                             // matters if the key is missing, because onCreateView always writes 0
                             // first.
                             int xctries = prefs.getInt("xctries", 1);

                             if (Global.hasXcLinkAt(xctries)) {
                                 int tryN = xctries + 1;

                                 try {
                                     // Volley delivers responses on the main thread, so this 500
                                     // ms sleep holds the UI before the retry starts.
                                     Thread.sleep(500);

                                     // Both counters move up by one; for example, the 0 and 0
                                     // written by onCreateView become 1 and 1.
                                     // Global.restoreXcLink is then called before the URL is
                                     // rebuilt from the Global fields, so the retry uses whatever
                                     // that call set.
                                     int xcIndex = prefs.getInt("xcindex", 0) + 1;
                                     SharedPreferences.Editor e = prefs.edit();
                                     e.putInt("xcindex", xcIndex);
                                     e.putInt("xctries", tryN);
                                     e.apply();
                                     Global.restoreXcLink(j());

                                     String catserieulr = Global.buildPlayerApiUrl() + "?username=" + Global.password +
                                             "&password=" + Global.baseUrl +
                                             "&action=get_series_categories";

                                     // This retry passes 0 for tries, not tries + 1.
                                     loadCategories(catserieulr, 0);
                                 } catch (InterruptedException ignored) {
                                     // Runs only if the first sleep was interrupted, before the
                                     // counters were written. xctries stays as it was, and xcindex
                                     // becomes xctries + 1 when a link exists at that count.
                                     try {
                                         Thread.sleep(500);
                                     } catch (InterruptedException ignored1) {
                                     }

                                     int nextTry = prefs.getInt("xctries", 0);
                                     if (Global.hasXcLinkAt(nextTry)) {
                                         SharedPreferences.Editor e = prefs.edit();
                                         e.putInt("xcindex", nextTry + 1);
                                         e.apply();
                                     }

                                     Global.restoreXcLink(j());

                                     String catserieulr = Global.buildPlayerApiUrl() + "?username=" + Global.password +
                                             "&password=" + Global.baseUrl +
                                             "&action=get_series_categories";

                                     loadCategories(catserieulr, 0);
                                 }
                             } else {
                                 // No link exists for the stored count, so rotation stops until
                                 // the user confirms with OK.
                                 androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(j(), R.style.Theme_AppCompat_Light_Dialog);
                                 String msg = prefs.getString("server_down_msg", "SERVERISSUE!");
                                 builder.setTitle("Maintenance Activity Underway!");
                                 // message text, dialog not cancelable
                                 builder.setMessage(msg);
                                 builder.setCancelable(false);
                                 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int id) {
                                             dialog.dismiss();

                                             // OK restarts from link index 0 but sets xctries to
                                             // 1, unlike the error listener's reset to 0. The next
                                             // HTML reply therefore first checks hasXcLinkAt(1).
                                             SharedPreferences.Editor e = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).edit();
                                             e.putInt("xcindex", 0);
                                             e.putInt("xctries", 1);
                                             e.apply();
                                             Global.restoreXcLink(j());

                                             String catserieulr = Global.buildPlayerApiUrl() + "?username=" + Global.password +
                                                     "&password=" + Global.baseUrl +
                                                     "&action=get_series_categories";

                                             loadCategories(catserieulr, 0);
                                     }
                                 });
                                 androidx.appcompat.app.AlertDialog alert = builder.create();
                                 alert.show();

                            }
                        }
                    }
                };

        // Volley calls this for requests that fail outright, such as no connection, a timeout or
        // an error status, rather than for bodies it received.
        Response.ErrorListener categorieslistenererr = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SharedPreferences prefs = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                        // With the 0 written by onCreateView, the first failure checks
                        // hasXcLinkAt(0), then 1, 2 and so on until no link is reported.
                        int xctries = prefs.getInt("xctries", 0);

                        if (Global.hasXcLinkAt(xctries)) {
                            int tryN = xctries + 1;

                            try {
                                Thread.sleep(500);

                                int xcIndex = prefs.getInt("xcindex", 0) + 1;
                                SharedPreferences.Editor e = prefs.edit();
                                e.putInt("xcindex", xcIndex);
                                e.putInt("xctries", tryN);
                                e.apply();
                                Global.restoreXcLink(j());

                                String catserieulr = Global.buildPlayerApiUrl() + "?username=" + Global.password +
                                        "&password=" + Global.baseUrl +
                                        "&action=get_series_categories";

                                // tries + 1 counts consecutive error retries from this listener.
                                loadCategories(catserieulr, tries + 1);
                            } catch (InterruptedException ignored) {
                                // Interrupted before the counters were written: xctries is left
                                // unchanged and xcindex is set to xctries + 1 when a link exists
                                // there. This path has no second sleep.
                                int nextTry = prefs.getInt("xctries", 0);
                                if (Global.hasXcLinkAt(nextTry)) {
                                    SharedPreferences.Editor e = prefs.edit();
                                    e.putInt("xcindex", nextTry + 1);
                                    e.apply();
                                }

                                Global.restoreXcLink(j());

                                String catserieulr = Global.buildPlayerApiUrl() + "?username=" + Global.password +
                                        "&password=" + Global.baseUrl +
                                        "&action=get_series_categories";

                                loadCategories(catserieulr, tries + 1);
                            }
                        } else {
                            // Once links run out, the dialog blocks until OK, which is the only
                            // way to restart.
                            String msg = prefs.getString("server_down_msg", "SERVERISSUE!");
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(j(), R.style.Theme_AppCompat_Light_Dialog);
                            builder.setTitle("Maintenance Activity Underway!");
                            // message text, dialog not cancelable
                            builder.setMessage(msg);
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    try {
                                        // After OK, the UI thread waits 500 ms, both counters go
                                        // back to 0, and the whole category load starts over from
                                        // the first link.
                                        Thread.sleep(500);
                                    } catch (InterruptedException ignored) {
                                    }

                                    SharedPreferences.Editor e = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).edit();
                                    e.putInt("xcindex", 0);
                                    e.putInt("xctries", 0);
                                    e.apply();
                                    Global.restoreXcLink(j());

                                    String catserieulr = Global.buildPlayerApiUrl() + "?username=" + Global.password +
                                            "&password=" + Global.baseUrl +
                                            "&action=get_series_categories";

                                    loadCategories(catserieulr, 0);
                                }
                            });
                            androidx.appcompat.app.AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                };
         categoryRequest = new StringRequest(
                Request.Method.GET,
                url,
                categorieslistener,
                categorieslistenererr
        );
        MySingletonVolley.getInstance(e()).addToRequestQueue(categoryRequest);
    }
    /**
     * Shows one category's series in the grid. Id -1 uses the Global.seasonResults cache when it
     * has entries and otherwise fetches every series; any other id fetches that category alone.
     * category_id must be non-null because equals is called on it.
     */
    public final void loadSeries( String category_id)

    {
            loadingBar.setVisibility(View.VISIBLE);
            if (seriesRequest != null) seriesRequest.cancel(); // the category asked for before is not shown after this one
            // Clearing before the request keeps a new response from being appended to the previous
            // category's entries; Volley does not deliver a cancelled request's response.
            seriesList.clear();
            if (category_id.equals("-1")) {
                // When the cache is empty, Global.latestSeries is used in its place; if that is
                // also empty, the server fetch below runs.
                if (Global.seasonResults.isEmpty()) Global.seasonResults = Global.latestSeries; // the 50 newest, loaded at home
                if (Global.seasonResults.size() > 0) {

                Log.d("SeriesSpeed", " Series are loaded already");
                loadingBar.setVisibility(View.VISIBLE);
                // The adapter is given Global.seasonResults directly, the same list object the
                // cache holds.
                TV_Series_Ver_Adapter verticalrecyclarAdapter = new TV_Series_Ver_Adapter(TV_Series_Fragment.this,e(), Global.seasonResults);
                verticalRecycler.setAdapter(verticalrecyclarAdapter);
                loadingBar.setVisibility(View.GONE);
                // Focus moves to the grid once it has content.
                verticalRecycler.requestFocus();
                } else {
                    Log.d("SeriesSpeed", " Series are not loaded already");
                    // No category_id parameter, so the server returns every series and the cache
                    // is built from the whole catalogue.
                    String seriesurl = Global.buildPlayerApiUrl() + "?username=" + Global.password +
                            "&password=" + Global.baseUrl +
                            "&action=get_series";

                    Response.Listener<String> serieslistener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONArray serieslistrr = null;
                            JSONObject serieobj = null;
                            try {
                                // The whole body must be a JSON array; the fallback below patches
                                // a missing closing bracket.
                                serieslistrr = new JSONArray(response);
                                for (int i = 0; i < serieslistrr.length(); i++) {
                                    serieobj = (JSONObject) serieslistrr.get(i);
                                    SeasoSearchModel dserie = new SeasoSearchModel();

                                    // num is the 1-based position in server order, set before
                                    // sorting, so after the sort it need not match the position in
                                    // the list.
                                    dserie.num = i + 1;
                                    dserie.name = serieobj.optString("name");
                                    // optInt gives 0 when series_id is missing or not numeric.
                                    dserie.seriesId = serieobj.optInt("series_id");
                                    dserie.cover = serieobj.optString("cover");
                                    dserie.plot = serieobj.optString("plot");
                                    dserie.cast = serieobj.optString("cast");
                                    dserie.director = serieobj.optString("director");
                                    dserie.genre = serieobj.optString("genre");
                                    dserie.releaseDate = serieobj.optString("releaseDate");
                                    dserie.lastModified = serieobj.optString("last_modified");
                                    dserie.rating = serieobj.optString("rating");
                                    dserie.rating5Based = serieobj.optString("rating_5based");
                                    try {
                                        // Takes the first backdrop_path entry. A missing key makes
                                        // optJSONArray return null, and the resulting
                                        // NullPointerException, or the JSONException from an empty
                                        // array, is caught and the path set to a single space.
                                        dserie.backdropPath = serieobj.optJSONArray("backdrop_path").get(0).toString();
                                    } catch (Exception ee) {
                                        dserie.backdropPath = " ";
                                    }
                                    dserie.youtubeTrailer = serieobj.optString("youtube_trailer");
                                    dserie.episodeRunTime = serieobj.optString("episode_run_time");
                                    dserie.categoryId = serieobj.optString("category_id");

                                    seriesList.add(dserie);
                                }
                                // Sorts by last_modified as strings, largest first. Equal-length
                                // digit strings order numerically ("1700000000" before
                                // "1600000000"), a missing value ("") goes last, and "9" would
                                // sort before "10".
                                Collections.sort(seriesList, new Comparator<SeasoSearchModel>() {
                                    @Override
                                    public int compare(SeasoSearchModel voObj1, SeasoSearchModel voObj2) {
                                        return voObj2.lastModified.compareTo(voObj1.lastModified);
                                    }
                                });
                                // The cache keeps only the first 50 entries after the newest-first
                                // sort. This first display shows just those 50, as later visits
                                // to "Latest Series" do.
                                Global.seasonResults = (ArrayList<SeasoSearchModel>) seriesList.stream().limit(50).collect(Collectors.toList());

                                TV_Series_Ver_Adapter verticalrecyclarAdapter = new TV_Series_Ver_Adapter(TV_Series_Fragment.this,e(), Global.seasonResults);
                                verticalRecycler.setAdapter(verticalrecyclarAdapter);
                                verticalRecycler.requestFocus();
                                loadingBar.setVisibility(View.GONE);


                            } catch (JSONException e) {
                                e.printStackTrace();
                                  try {
                                    // As with the categories, only the JSONArray constructor can
                                    // have thrown, so seriesList is still empty when the patched
                                    // body is parsed.
                                    response = response + "]";
                                    serieslistrr = new JSONArray(response);
                                    for (int i = 0; i < serieslistrr.length(); i++) {
                                        serieobj = (JSONObject) serieslistrr.get(i);
                                        SeasoSearchModel dserie = new SeasoSearchModel();

                                        dserie.num = i + 1;
                                        dserie.name = serieobj.optString("name");
                                        dserie.seriesId = serieobj.optInt("series_id");
                                        dserie.cover = serieobj.optString("cover");
                                        dserie.plot = serieobj.optString("plot");
                                        dserie.cast = serieobj.optString("cast");
                                        dserie.director = serieobj.optString("director");
                                        dserie.genre = serieobj.optString("genre");
                                        dserie.releaseDate = serieobj.optString("releaseDate");
                                        dserie.lastModified = serieobj.optString("last_modified");
                                        dserie.rating = serieobj.optString("rating");
                                        dserie.rating5Based = serieobj.optString("rating_5based");
                                        try {
                                            dserie.backdropPath = serieobj.optJSONArray("backdrop_path").get(0).toString();
                                        } catch (Exception ee) {
                                            dserie.backdropPath = " ";
                                        }
                                        dserie.youtubeTrailer = serieobj.optString("youtube_trailer");
                                        dserie.episodeRunTime = serieobj.optString("episode_run_time");
                                        dserie.categoryId = serieobj.optString("category_id");

                                        seriesList.add(dserie);
                                    }

                                     Collections.sort(seriesList, new Comparator<SeasoSearchModel>() {
                                         @Override
                                         public int compare(SeasoSearchModel voObj1, SeasoSearchModel voObj2) {
                                             return voObj2.lastModified.compareTo(voObj1.lastModified);
                                         }
                                     });
                                      // Same 50-entry cap as the first parse, so a later visit to
                                      // Latest Series shows the same entries.
                                      Global.seasonResults = (ArrayList<SeasoSearchModel>) seriesList.stream().limit(50).collect(Collectors.toList());
                                     TV_Series_Ver_Adapter verticalrecyclarAdapter = new TV_Series_Ver_Adapter(TV_Series_Fragment.this,e(), Global.seasonResults);
                                    verticalRecycler.setAdapter(verticalrecyclarAdapter);
                                    verticalRecycler.requestFocus();
                                    loadingBar.setVisibility(View.GONE);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    // A failed patched parse leaves the grid unchanged and the
                                    // loading bar visible.
                                    Toast.makeText(e(), ex.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    };

                    // Failure of the all-series request: the link rotation is the same as in
                    // loadCategories, but it retries this method instead.
                    Response.ErrorListener serieslistenererr = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            SharedPreferences prefs = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                            int xctries = prefs.getInt("xctries", 0);

                            if (Global.hasXcLinkAt(xctries)) {
                                int tryN = xctries + 1;

                                try {
                                    Thread.sleep(500);

                                    int xcIndex = prefs.getInt("xcindex", 0) + 1;
                                    SharedPreferences.Editor e = prefs.edit();
                                    e.putInt("xcindex", xcIndex);
                                    e.putInt("xctries", tryN);
                                    e.apply();
                                    Global.restoreXcLink(j());

                                    // The retry re-enters loadSeries, which cancels the failed
                                    // request, clears the list and checks the cache again before
                                    // building a new URL from the Global fields.
                                    loadSeries(category_id); // retry with next index
                                } catch (InterruptedException ignored) {
                                    // Interrupted before the counters were written, so only
                                    // xcindex may change, to xctries + 1.
                                    int nextTry = prefs.getInt("xctries", 0);
                                    if (Global.hasXcLinkAt(nextTry)) {
                                        SharedPreferences.Editor e = prefs.edit();
                                        e.putInt("xcindex", nextTry + 1);
                                        e.apply();
                                    }

                                    Global.restoreXcLink(j());
                                    loadSeries(category_id); // retry with updated link
                                }
                            } else {
                                // With no link for the stored count, the dialog stays until OK.
                                String msg = prefs.getString("server_down_msg", "SERVERISSUE!");
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(j(), R.style.Theme_AppCompat_Light_Dialog);
                                builder.setTitle("Network Error!");
                                // message text, dialog not cancelable
                                builder.setMessage(msg);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException ignored) {
                                        }

                                        // OK resets both counters to 0 and reloads the same
                                        // category from the first link.
                                        SharedPreferences.Editor e = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).edit();
                                        e.putInt("xcindex", 0);
                                        e.putInt("xctries", 0);
                                        e.apply();
                                        Global.restoreXcLink(j());
                                        loadSeries(category_id);
                                    }
                                });
                                androidx.appcompat.app.AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    };

                     seriesRequest = new StringRequest(
                            Request.Method.GET,
                            seriesurl,
                            serieslistener,
                            serieslistenererr
                    );
                    MySingletonVolley.getInstance(e()).addToRequestQueue(seriesRequest);
                }
            }
            else {
                // The category id is appended to the query unencoded, as received from the
                // category list.
                String seriesurl = Global.buildPlayerApiUrl() + "?username=" + Global.password +
                        "&password=" + Global.baseUrl +
                        "&action=get_series&category_id=" + category_id;

                Response.Listener<String> serieslistener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray serieslistrr = null;
                        JSONObject serieobj = null;
                        try {
                            // Same parsing as the all-series path, but the result is never cached.
                            serieslistrr = new JSONArray(response);
                            for (int i = 0; i < serieslistrr.length(); i++) {
                                serieobj = (JSONObject) serieslistrr.get(i);
                                SeasoSearchModel dserie = new SeasoSearchModel();

                                dserie.num = i + 1;
                                dserie.name = serieobj.optString("name");
                                dserie.seriesId = serieobj.optInt("series_id");
                                dserie.cover = serieobj.optString("cover");
                                dserie.plot = serieobj.optString("plot");
                                dserie.cast = serieobj.optString("cast");
                                dserie.director = serieobj.optString("director");
                                dserie.genre = serieobj.optString("genre");
                                dserie.releaseDate = serieobj.optString("releaseDate");
                                dserie.lastModified = serieobj.optString("last_modified");
                                dserie.rating = serieobj.optString("rating");
                                dserie.rating5Based = serieobj.optString("rating_5based");
                                try {
                                    dserie.backdropPath = serieobj.optJSONArray("backdrop_path").get(0).toString();
                                } catch (Exception ee) {
                                    dserie.backdropPath = " ";
                                }
                                dserie.youtubeTrailer = serieobj.optString("youtube_trailer");
                                dserie.episodeRunTime = serieobj.optString("episode_run_time");
                                dserie.categoryId = serieobj.optString("category_id");

                                seriesList.add(dserie);
                            }
                            Collections.sort(seriesList, new Comparator<SeasoSearchModel>() {
                                @Override
                                public int compare(SeasoSearchModel voObj1, SeasoSearchModel voObj2) {
                                    return voObj2.lastModified.compareTo(voObj1.lastModified); // To compare string values
                                }
                            });

                            // Shows the full sorted list with no 50-entry cap.
                            // Global.seasonResults is not touched, so the Latest Series cache
                            // survives switching categories.
                            TV_Series_Ver_Adapter verticalrecyclarAdapter = new TV_Series_Ver_Adapter(TV_Series_Fragment.this,e(), seriesList);
                            verticalRecycler.setAdapter(verticalrecyclarAdapter);
                            verticalRecycler.requestFocus();
                            loadingBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();


                            try {
                                // Same bracket fallback as above; seriesList is still empty when
                                // this parse runs.
                                response = response + "]";
                                serieslistrr = new JSONArray(response);
                                for (int i = 0; i < serieslistrr.length(); i++) {
                                    serieobj = (JSONObject) serieslistrr.get(i);
                                    SeasoSearchModel dserie = new SeasoSearchModel();

                                    dserie.num = i + 1;
                                    dserie.name = serieobj.optString("name");
                                    dserie.seriesId = serieobj.optInt("series_id");
                                    dserie.cover = serieobj.optString("cover");
                                    dserie.plot = serieobj.optString("plot");
                                    dserie.cast = serieobj.optString("cast");
                                    dserie.director = serieobj.optString("director");
                                    dserie.genre = serieobj.optString("genre");
                                    dserie.releaseDate = serieobj.optString("releaseDate");
                                    dserie.lastModified = serieobj.optString("last_modified");
                                    dserie.rating = serieobj.optString("rating");
                                    dserie.rating5Based = serieobj.optString("rating_5based");
                                    try {
                                        dserie.backdropPath = serieobj.optJSONArray("backdrop_path").get(0).toString();
                                    } catch (Exception ee) {
                                        dserie.backdropPath = " ";
                                    }
                                    dserie.youtubeTrailer = serieobj.optString("youtube_trailer");
                                    dserie.episodeRunTime = serieobj.optString("episode_run_time");
                                    dserie.categoryId = serieobj.optString("category_id");

                                    seriesList.add(dserie);
                                }
                                Collections.sort(seriesList, new Comparator<SeasoSearchModel>() {
                                    @Override
                                    public int compare(SeasoSearchModel voObj1, SeasoSearchModel voObj2) {
                                        return voObj2.lastModified.compareTo(voObj1.lastModified); // To compare string values
                                    }
                                });
                                TV_Series_Ver_Adapter verticalrecyclarAdapter = new TV_Series_Ver_Adapter(TV_Series_Fragment.this,e(), seriesList);
                                verticalRecycler.setAdapter(verticalrecyclarAdapter);
                                verticalRecycler.requestFocus();
                                loadingBar.setVisibility(View.GONE);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                // A failed patched parse leaves the grid unchanged and the loading
                                // bar visible.
                                Toast.makeText(e(), ex.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };

                // Same rotation as the all-series error listener, retrying this category id.
                Response.ErrorListener serieslistenererr = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SharedPreferences prefs = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                        int xctries = prefs.getInt("xctries", 0);

                        if (Global.hasXcLinkAt(xctries)) {
                            int tryN = xctries + 1;

                            try {
                                Thread.sleep(500);

                                int xcIndex = prefs.getInt("xcindex", 0) + 1;
                                SharedPreferences.Editor e = prefs.edit();
                                e.putInt("xcindex", xcIndex);
                                e.putInt("xctries", tryN);
                                e.apply();
                                Global.restoreXcLink(j());

                                // Each retry is a full loadSeries call, so a previous request is
                                // cancelled and the URL is rebuilt after restoreXcLink.
                                loadSeries(category_id); // retry with next index
                            } catch (InterruptedException ignored) {
                                int nextTry = prefs.getInt("xctries", 0);
                                if (Global.hasXcLinkAt(nextTry)) {
                                    SharedPreferences.Editor e = prefs.edit();
                                    e.putInt("xcindex", nextTry + 1);
                                    e.apply();
                                }

                                Global.restoreXcLink(j());
                                loadSeries(category_id); // retry with updated link
                            }
                        } else {
                            String msg = prefs.getString("server_down_msg", "SERVERISSUE!");
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(j(), R.style.Theme_AppCompat_Light_Dialog);
                            builder.setTitle("Network Error!");
                            // message text, dialog not cancelable
                            builder.setMessage(msg);
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ignored) {
                                    }

                                    SharedPreferences.Editor e = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).edit();
                                    e.putInt("xcindex", 0);
                                    e.putInt("xctries", 0);
                                    e.apply();
                                    Global.restoreXcLink(j());
                                    // After OK, rotation restarts from index 0 for this same
                                    // category.
                                    loadSeries(category_id);
                                }
                            });
                            androidx.appcompat.app.AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                };
                 seriesRequest = new StringRequest(
                        Request.Method.GET,
                        seriesurl,
                        serieslistener,
                        serieslistenererr
                );
                MySingletonVolley.getInstance(e()).addToRequestQueue(seriesRequest);
            }
    }

    /**
     * Requires the host activity to be a Vod_Activity, or the cast throws ClassCastException.
     * While detached, e() returns null, and the refreshCategory call then throws
     * NullPointerException.
     */
    public final void refreshVodActivity(){
        Vod_Activity vodActivity = (Vod_Activity)e();
        vodActivity.refreshCategory();
    }

}
