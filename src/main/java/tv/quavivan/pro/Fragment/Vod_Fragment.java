/*
 * Drives a video-on-demand screen with a vertical category list on the left and a movie grid, both
 * filled from Volley requests. onCreateView restores login values into Global, resets the failover
 * counters and calls loadCategories. On success, loadCategories adds Latest Movies and Favorites
 * ahead of the server's categories and then calls loadMovies. loadMovies, loadMoviesByCategory and
 * loadFavorites all refill the one movies list and share the one movieRequest slot. Network
 * errors, and category replies that look like HTML, move the xcindex and xctries counters in
 * MKProTvPref to the next link until Global.hasXcLinkAt reports none left; a dialog then restarts
 * from the first link.
 */
package tv.quavivan.pro.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Adapter.Hor_CustomAdapter;
import tv.quavivan.pro.Adapter.Movies_Fvrt_Adapter;
import tv.quavivan.pro.Adapter.Ver_CustomAdapter;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.MySingletonVolley;
import tv.quavivan.pro.Models.MoviesSearchModel;
import tv.quavivan.pro.Models.Realm_Fvrt_Movies;
import tv.quavivan.pro.Models.VodCategoryDetail;
import tv.quavivan.pro.androidapp.R;

import tv.quavivan.pro.Helpers.StreamUtils;

public class Vod_Fragment extends Fragment {
    /**
     * Set by onCreateView to the inflated vod_fragment_layout; every other view field is looked up
     * inside it.
     */
    public View rootView;
    /**
     * movieRecycler is the movie grid, whose column count comes from the screen size bucket.
     * leftMenuRecycler is the category list with a LinearLayoutManager. Both are null until
     * onCreateView has run.
     */
    public RecyclerView movieRecycler, leftMenuRecycler;
    /**
     * Created empty in onCreateView and only appended to by loadCategories, so index 0 is the
     * first category added since the view was created.
     */
    public ArrayList<VodCategoryDetail> categories;
    /**
     * One buffer shared by all three movie loaders: each clears it and then refills it. After
     * loadMoviesByCategory or loadFavorites, Global.moviesResults is this same object.
     */
    public ArrayList<MoviesSearchModel> movies;
    public ProgressBar progressBar;
    /**
     * Each field holds only the most recent request of its kind, and a new request overwrites it.
     * Only the referenced request is cancelled, by the next movie load or by onDestroyView.
     */
    public StringRequest categoryRequest, movieRequest;
    /**
     * getActivity() and getContext() return null once the fragment is detached. Volley callbacks
     * that arrive late call these helpers, so they depend on the fragment still being attached.
     */
    public final FragmentActivity e() { return getActivity(); }
    public final Context j() { return getContext(); }

    /**
     * An empty public no-argument constructor lets the FragmentManager re-create this fragment.
     */
    public Vod_Fragment() {

    }

    /**
     * category_id2 is never put into the URL, which requests every VOD stream. It is only handed
     * on to the retries, so every retry requests the same full list again.
     */
    public final void loadMovies(String category_id2) {
        if (movieRequest != null) movieRequest.cancel(); // the list left adds none of its movies to this one's

        Global.moviesResults = Global.latestMovies; // the 50 newest (home loads them), not what a category left here
        // latestMovies holds at most 50 entries once a fetch has run. A cached list of 41 to 50
        // movies is shown without a request, while 40 or fewer triggers a full download. For
        // example, a server with 30 movies is fetched again on every call.
        if (Global.moviesResults.size() > 40) {
            Log.d("VODSpeed", " Movies are loaded already");
            // The bar is shown and hidden again in the same pass, because this branch does no
            // network work.
            progressBar.setVisibility(View.VISIBLE);

            Ver_CustomAdapter v = new Ver_CustomAdapter(Vod_Fragment.this, e(), Global.moviesResults);
            movieRecycler.setAdapter(v);
            movieRecycler.requestFocus();
            progressBar.setVisibility(View.GONE);

        } else {

            Log.d("VODSpeed", " Movies are not loaded");

            progressBar.setVisibility(View.VISIBLE);

            // movies is rebuilt from scratch. Any list that aliases it, such as
            // the list a category or Favorites is showing, is emptied too.
            movies.clear();
            StringBuilder stringBuilder = new StringBuilder();
            StreamUtils.startUrl(stringBuilder, "?username=");
            // Global.password follows "?username=", and Global.baseUrl is passed to finishUrl
            // along with the get_vod_streams action, which together complete the query.
            String url = StreamUtils.finishUrl(stringBuilder.append(Global.password).append("&password="), Global.baseUrl, "&action=get_vod_streams");

            // Volley delivers this listener on the main thread, so it can safely touch the
            // recycler and the progress bar directly.
            movieRequest = new StringRequest(Request.Method.GET, url, response -> {
                try {
                    JSONArray json_ar = new JSONArray(response);
                    for (int i = 0; i < json_ar.length(); i++) {

                        JSONObject jOb = (JSONObject) json_ar.get(i);
                        MoviesSearchModel model = new MoviesSearchModel();
                        // num is the 1-based position in the server's order, taken before the sort
                        // below reorders the list.
                        model.num = i + 1;
                        model.name = jOb.optString("name");
                        model.stream_type = jOb.optString("stream_type");
                        model.stream_id = jOb.optString("stream_id");
                        model.stream_icon = jOb.optString("stream_icon");
                        model.setAdded(jOb.optString("added"));
                        model.category_id = jOb.optString("category_id");
                        model.custom_sid = jOb.optString("custom_sid");
                        model.seriesNo = jOb.optString("series_no");
                        model.direct_source = jOb.optString("direct_source");
                        model.container_extension = jOb.optString("container_extension");
                        movies.add(model);
                    }
                    // Sorts descending by added, so the item whose added compares greatest comes
                    // first and the limit that follows keeps the newest.
                    Collections.sort(movies, (a, b) -> b.added.compareTo(a.added));

                    // Copies the first 50 sorted items into a new list. Unlike
                    // loadMoviesByCategory, later clears of movies do not empty
                    // Global.moviesResults or latestMovies.
                    Global.moviesResults = (ArrayList<MoviesSearchModel>) movies.stream().limit(50).collect(Collectors.toList());
                    // Caching the trimmed list here makes the size check above skip the network on
                    // later calls, as long as more than 40 were kept.
                    Global.latestMovies = Global.moviesResults;
                    Ver_CustomAdapter v = new Ver_CustomAdapter(Vod_Fragment.this, e(), Global.moviesResults);
                    movieRecycler.setAdapter(v);
                    movieRecycler.requestFocus();
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    try {

                        // Retries the parse with a closing bracket appended, which recovers a
                        // reply cut off just before its final "]". For example, [{"name":"A"}
                        // becomes [{"name":"A"}]. A reply broken elsewhere still fails and reaches
                        // the toast.
                        JSONArray json_ar = new JSONArray(response + "]");
                        for (int i = 0; i < json_ar.length(); i++) {

                            JSONObject jOb = (JSONObject) json_ar.get(i);
                            MoviesSearchModel model = new MoviesSearchModel();
                            model.num = i + 1;
                            model.name = jOb.optString("name");
                            model.stream_type = jOb.optString("stream_type");
                            model.stream_id = jOb.optString("stream_id");
                            model.stream_icon = jOb.optString("stream_icon");
                            model.setAdded(jOb.optString("added"));
                            model.category_id = jOb.optString("category_id");
                            model.custom_sid = jOb.optString("custom_sid");
                            model.seriesNo = jOb.optString("series_no");
                            model.direct_source = jOb.optString("direct_source");
                            model.container_extension = jOb.optString("container_extension");
                            movies.add(model);
                        }
                        // This fallback path skips the sort, so the 50 kept here are the first 50
                        // in the server's order rather than the newest.
                        Global.moviesResults = (ArrayList<MoviesSearchModel>) movies.stream().limit(50).collect(Collectors.toList());
                        Global.latestMovies = Global.moviesResults;
                        Ver_CustomAdapter v = new Ver_CustomAdapter(Vod_Fragment.this, e(), Global.moviesResults);
                        movieRecycler.setAdapter(v);
                        movieRecycler.requestFocus();
                        progressBar.setVisibility(View.GONE);

                    } catch (JSONException e2) {
                        // When both parses fail, the bar is hidden and the exception text is shown
                        // in a toast. No retry or link change happens.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(e(), e2.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, error -> {
                // xctries defaults to 0 when it has never been stored. Global.hasXcLinkAt(xctries)
                // decides whether another link is left to try.
                SharedPreferences sharedPreferences = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                int xctries = sharedPreferences.getInt("xctries", 0);
                // With no link at this count, a non-cancellable dialog shows the stored
                // server_down_msg. Otherwise the else branch moves on to the next link without
                // asking.
                if (!Global.hasXcLinkAt(xctries)) {
                    String message = sharedPreferences.getString("server_down_msg", "SERVERISSUE!");
                    androidx.appcompat.app.AlertDialog.Builder serverDownMsgAlert = new androidx.appcompat.app.AlertDialog.Builder(j(), R.style.Theme_AppCompat_Light_Dialog);
                    serverDownMsgAlert.setTitle("Network Error!");
                    serverDownMsgAlert.setMessage(message);
                    serverDownMsgAlert.setCancelable(false);
                    // OK resets both counters to 0, reloads the first link through restoreXcLink
                    // and calls loadMovies again. Each press starts a fresh pass through the
                    // links, with no cap on how many passes run.
                    serverDownMsgAlert.setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                        try {
                            // Waits 500 ms before resetting the counters. An interruption only
                            // cuts the wait short.
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {

                        }

                        SharedPreferences.Editor prefEditor = this.j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).edit();
                        prefEditor.putInt("xcindex", 0);
                        prefEditor.putInt("xctries", 0);
                        prefEditor.apply();

                        // apply() updates the in-memory preferences at once and writes to disk
                        // later, so restoreXcLink already sees the reset values.
                        Global.restoreXcLink(this.j());
                        Global.buildPlayerApiUrl();
                        String username = Global.password;
                        String password = Global.baseUrl;

                        loadMovies(category_id2);
                    });
                    serverDownMsgAlert.create().show();
                } else {
                    // Both counters move forward by one and are stored together. For example,
                    // xctries 0 and xcindex 0 become 1 and 1, and the retry then uses the link
                    // restoreXcLink loads for index 1.
                    xctries++;
                    try {
                        Thread.sleep(500);
                        int xcindex = sharedPreferences.getInt("xcindex", 0);
                        xcindex++;
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        prefEditor.putInt("xcindex", xcindex);
                        prefEditor.putInt("xctries", xctries);
                        prefEditor.apply();

                        Global.restoreXcLink(this.j());
                        Global.buildPlayerApiUrl();
                        String username = Global.password;
                        String password = Global.baseUrl;

                        // The retry re-enters loadMovies from the top. It cancels the finished
                        // movieRequest, checks the cache again and queues a new request with the
                        // URL built from the refreshed Global values.
                        loadMovies(category_id2);

                    } catch (InterruptedException ex) {
                        // Do second retry with next link
                        xctries = sharedPreferences.getInt("xctries", 0);
                        if (Global.hasXcLinkAt(xctries)) {
                            xctries++;
                            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("xcindex", xctries);
                            prefEditor.apply();
                        }
                        Global.restoreXcLink(this.j());
                        Global.buildPlayerApiUrl();
                        String username = Global.password;
                        String password = Global.baseUrl;

                        loadMovies(category_id2);
                    }
                }
            });
            // The request goes onto the app-wide queue that MySingletonVolley returns for this
            // activity.
            MySingletonVolley.getInstance(e()).addToRequestQueue(movieRequest);
        }
    }

    /**
     * attempt is passed on as attempt + 1 only by the error-listener retries. Retries caused by an
     * HTML body restart it at 0. The stop condition is hasXcLinkAt, not this count.
     */
    public final void loadCategories(String cat_url, int attempt) {
        // Computed once, so both retry paths in the error listener pass the same value, one higher
        // than this call received.
        int nextAttempt = attempt + 1;
        categoryRequest = new StringRequest(Request.Method.GET, cat_url, response -> {
            // A missing body, or any body holding an "<html" tag in any case, is treated as a server
            // page rather than JSON and sends the request to the next link.
            if (response == null || response.toLowerCase().contains("<!DOCTYPE html>") || response.toLowerCase().contains("<html")) {
                SharedPreferences sharedPreferences = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                // Unlike the error listener, the default here is 1. With nothing stored, the first
                // check asks whether a link exists at index 1.
                int xctries = sharedPreferences.getInt("xctries", 1); // Check before retry
                if (!Global.hasXcLinkAt(xctries)) {
                    Context con = this.j();
                    androidx.appcompat.app.AlertDialog.Builder serverDownMsgAlert = new androidx.appcompat.app.AlertDialog.Builder(con, R.style.Theme_AppCompat_Light_Dialog);

                    String message = sharedPreferences.getString("server_down_msg", "SERVERISSUE!");

                    serverDownMsgAlert.setTitle("Maintenance Activity Underway!");
                    serverDownMsgAlert.setMessage(message);

                    // Set up the buttons
                    serverDownMsgAlert.setCancelable(false);
                    // OK resets xcindex to 0 and xctries to 1, matching this branch's default. It
                    // then rebuilds the category URL from the restored Global values and starts
                    // again with attempt 0.
                    serverDownMsgAlert.setPositiveButton("OK", (dialog, which) -> {
                        // User clicked OK button
                        dialog.dismiss();

                        SharedPreferences.Editor prefEditor = this.j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).edit();
                        prefEditor.putInt("xcindex", 0);
                        prefEditor.putInt("xctries", 1);
                        prefEditor.apply();

                        Global.restoreXcLink(this.j());
                        StringBuilder stringBuilderCategory = new StringBuilder();
                        StreamUtils.startUrl(stringBuilderCategory, "?username=");
                        String new_cat_url = StreamUtils.finishUrl(stringBuilderCategory.append(Global.password).append("&password="), Global.baseUrl, "&action=get_vod_categories");

                        loadCategories(new_cat_url, 0);
                    });

                    serverDownMsgAlert.create().show();
                } else {
                    // As in the error listener, both counters advance by one before the link is
                    // reloaded.
                    xctries++;
                    try {
                        Thread.sleep(500);

                        int xcindex = sharedPreferences.getInt("xcindex", 0);
                        xcindex++;
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        prefEditor.putInt("xcindex", xcindex);
                        prefEditor.putInt("xctries", xctries);
                        prefEditor.apply();

                        Global.restoreXcLink(this.j());
                        // This URL is built by plain concatenation on Global.buildPlayerApiUrl()'s
                        // return value, while the other retry paths go through StreamUtils. Both
                        // put Global.password after username= and Global.baseUrl after password=.
                        String new_cat_url = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_vod_categories";

                        loadCategories(new_cat_url, 0);

                    } catch (InterruptedException ex) {
                        // Do second retry with next link
                        try {
                            // On interruption, a second 500 ms wait runs before the counters are
                            // read again. A further interruption skips only that wait.
                            Thread.sleep(500); //Add a delay before next retry call

                        } catch (InterruptedException ex2) {

                        }

                        // xcindex is written as one past the stored xctries, and only if a link
                        // exists there. xctries is left unchanged in this path.
                        xctries = sharedPreferences.getInt("xctries", 0);
                        if (Global.hasXcLinkAt(xctries)) {
                            xctries++;
                            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("xcindex", xctries);
                            prefEditor.apply();
                        }
                        Global.restoreXcLink(this.j());
                        StringBuilder stringBuilderCategory = new StringBuilder();
                        StreamUtils.startUrl(stringBuilderCategory, "?username=");
                        String new_cat_url = StreamUtils.finishUrl(stringBuilderCategory.append(Global.password).append("&password="), Global.baseUrl, "&action=get_vod_categories");
                        loadCategories(new_cat_url, 0);
                    }
                }
            } else {
                // A body holding "user_info" is shown as an error using the stored expire_msg.
                // There is no retry and no change of link, and the lists stay empty.
                if (response.contains("user_info")) {
                    FragmentActivity fa = this.e();

                    AlertDialog alertDialog = new AlertDialog.Builder(fa).create();
                    SharedPreferences sharedPreferences = this.j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
                    String message = sharedPreferences.getString("expire_msg", "TOKENISSUE!");
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(message);
                    // The neutral button only dismisses the dialog, so nothing reloads after this
                    // error.
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            (dialog, which) -> {
                                dialog.dismiss();
                            });


                    alertDialog.show();
                } else {
                    try {
                        JSONArray json_ar = new JSONArray(response);
//Add Favorites Category
                        for (int i = -2; i < json_ar.length(); i++) {

                            VodCategoryDetail vodCategoryDetail = new VodCategoryDetail();
                            if (i == -1) {
                                vodCategoryDetail.categoryName = "Favorites";
                                vodCategoryDetail.categoryId = "-1";
                                categories.add(vodCategoryDetail); //Add to start of category List
                            } else if (i == -2) {
                                vodCategoryDetail.categoryName = "Latest Movies";
                                vodCategoryDetail.categoryId = "-2";
                                categories.add(vodCategoryDetail); //Add to start of category List

                            } else {
                                // From i = 0 on, each entry copies category_id and category_name
                                // from the server object. A missing key becomes the empty string
                                // through optString.
                                JSONObject jOb = (JSONObject) json_ar.get(i);
                                vodCategoryDetail.categoryId = jOb.optString("category_id");
                                vodCategoryDetail.categoryName = jOb.optString("category_name");
                                categories.add(vodCategoryDetail);
                            }
                        }
                        // The adapter gets the fragment itself, so selections in the left list can
                        // call back into this fragment.
                        Hor_CustomAdapter v = new Hor_CustomAdapter(categories, Vod_Fragment.this);
                        leftMenuRecycler.setAdapter(v);

                        // Always true on this path, since the two fixed entries were just added.
                        // On a freshly created list, get(0) is Latest Movies with id "-2".
                        if (categories.size() > 1) {
                            // loadMovies ignores the id it is given and shows the cached or newly
                            // fetched newest 50, which is what Latest Movies lists.
                            loadMovies(categories.get(0).categoryId);
                            // Marks the screen as showing movies. onResume reloads favourites only
                            // when liveCategory is "fvrtmovies", so this stops that reload.
                            Global.liveCategory = "movies";
                            Global.vodCategoryDetail = categories.get(0);

                            // Runs after Global.vodCategoryDetail is set, so the host activity's
                            // refresh sees the selected category.
                            refreshHostActivity();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        try {
                            // The repaired parse adds no Latest Movies or Favorites entries, so
                            // index 0 is a server category. It is loaded through
                            // loadMoviesByCategory rather than loadMovies.
                            JSONArray json_ar = new JSONArray(response + "]");
                            for (int i = 0; i < json_ar.length(); i++) {

                                JSONObject jOb = (JSONObject) json_ar.get(i);
                                VodCategoryDetail vodCategoryDetail = new VodCategoryDetail();
                                vodCategoryDetail.categoryId = jOb.optString("category_id");
                                vodCategoryDetail.categoryName = jOb.optString("category_name");
                                categories.add(vodCategoryDetail);
                            }
                            Hor_CustomAdapter v = new Hor_CustomAdapter(categories, Vod_Fragment.this);
                            leftMenuRecycler.setAdapter(v);

                            // On this path the check needs at least two server categories on a
                            // fresh list. With only one, the left list fills but no movies are
                            // requested.
                            if (categories.size() > 1) {
                                loadMoviesByCategory(categories.get(0).categoryId);

                                Global.liveCategory = "movies";
                                Global.vodCategoryDetail = categories.get(0);
                                refreshHostActivity();
                            }
                        } catch (JSONException e2) {
                            // If even the repaired body fails to parse, only a toast appears. The
                            // progress bar shown by onCreateView stays visible.
                            e2.printStackTrace();
                            Toast.makeText(e(), e2.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        }, error -> {
            SharedPreferences sharedPreferences = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
            // The error listener uses default 0, while the HTML branch above uses 1, so the two
            // paths can first test different link indexes.
            int xctries = sharedPreferences.getInt("xctries", 0);
            if (!Global.hasXcLinkAt(xctries)) {
                Context con = this.j();
                androidx.appcompat.app.AlertDialog.Builder serverDownMsgAlert = new androidx.appcompat.app.AlertDialog.Builder(con, R.style.Theme_AppCompat_Light_Dialog);
                String message = sharedPreferences.getString("server_down_msg", "SERVERISSUE!");
                serverDownMsgAlert.setTitle("Maintenance Activity Underway!");
                serverDownMsgAlert.setMessage(message);

                // Set up the buttons
                serverDownMsgAlert.setCancelable(false);
                // OK waits 500 ms, resets both counters to 0, rebuilds the category URL and
                // restarts with attempt 0. The attempt count therefore starts over whenever the
                // user confirms.
                serverDownMsgAlert.setPositiveButton("OK", (dialog, which) -> {
                    // User clicked OK button
                    dialog.dismiss();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {

                    }
                    SharedPreferences.Editor prefEditor = this.j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).edit();
                    prefEditor.putInt("xcindex", 0);
                    prefEditor.putInt("xctries", 0);
                    prefEditor.apply();

                    Global.restoreXcLink(this.j());
                    StringBuilder stringBuilderCategory = new StringBuilder();
                    StreamUtils.startUrl(stringBuilderCategory, "?username=");
                    String new_cat_url = StreamUtils.finishUrl(stringBuilderCategory.append(Global.password).append("&password="), Global.baseUrl, "&action=get_vod_categories");
                    loadCategories(new_cat_url, 0);
                });

                serverDownMsgAlert.create().show();
            } else {
                // Only here and in the interrupt path below does the attempt count grow, because
                // both pass nextAttempt. The actual stop comes from hasXcLinkAt running out of
                // links.
                xctries++;
                try {
                    Thread.sleep(500);

                    int xcindex = sharedPreferences.getInt("xcindex", 0);
                    xcindex++;
                    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                    prefEditor.putInt("xcindex", xcindex);
                    prefEditor.putInt("xctries", xctries);
                    prefEditor.apply();

                    Global.restoreXcLink(this.j());
                    String username, password;
                    username = Global.password;
                    password = Global.baseUrl;
                    // username takes Global.password and password takes Global.baseUrl, as above,
                    // around the refreshed player API base.
                    String new_cat_url = Global.buildPlayerApiUrl() + "?username=" + username + "&password=" + password + "&action=get_vod_categories";

                    loadCategories(new_cat_url, nextAttempt);

                } catch (InterruptedException ex) {
                    // Do second retry with next link
                    xctries = sharedPreferences.getInt("xctries", 0);
                    if (Global.hasXcLinkAt(xctries)) {
                        xctries++;
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        prefEditor.putInt("xcindex", xctries);
                        prefEditor.apply();
                    }
                    Global.restoreXcLink(this.j());
                    StringBuilder stringBuilderCategory = new StringBuilder();
                    StreamUtils.startUrl(stringBuilderCategory, "?username=");
                    String new_cat_url = StreamUtils.finishUrl(stringBuilderCategory.append(Global.password).append("&password="), Global.baseUrl, "&action=get_vod_categories");
                    loadCategories(new_cat_url, nextAttempt);
                }
            }
        });

        // Queued on the shared Volley queue. The reply arrives later on the main thread, after
        // onCreateView has already returned the view.
        MySingletonVolley.getInstance(e()).addToRequestQueue(categoryRequest);
    }

    /**
     * Shows the bar and empties movies before the request is sent, so the grid's current adapter,
     * which may hold this same list, sees it empty until the reply arrives.
     */
    public final void loadMoviesByCategory(String category_id) {
        progressBar.setVisibility(View.VISIBLE);
        if (movieRequest != null) movieRequest.cancel(); // as in loadMovies
        movies.clear();
        StringBuilder stringBuilder = new StringBuilder();
        StreamUtils.startUrl(stringBuilder, "?username=");
        stringBuilder.append(Global.password);
        stringBuilder.append("&password=");
        stringBuilder.append(Global.baseUrl);
        // Unlike loadMovies, the category id is added to the query, so only that category's
        // streams are returned.
        stringBuilder.append("&action=get_vod_streams&category_id=");
        stringBuilder.append(category_id);


        // Built directly from the StringBuilder with no finishUrl step, unlike loadMovies, so the
        // query is the fixed parts plus Global.password, Global.baseUrl and the id.
        String url = stringBuilder.toString();

        movieRequest = new StringRequest(Request.Method.GET, url, response -> {

            try {
                JSONArray json_ar = new JSONArray(response);
                for (int i = 0; i < json_ar.length(); i++) {

                    JSONObject jOb = (JSONObject) json_ar.get(i);
                    MoviesSearchModel model = new MoviesSearchModel();
                    // As in loadMovies, num is the 1-based position in the server's reply.
                    model.num = i + 1;
                    model.name = jOb.optString("name");
                    model.stream_type = jOb.optString("stream_type");
                    model.stream_id = jOb.optString("stream_id");
                    model.stream_icon = jOb.optString("stream_icon");
                    model.setAdded(jOb.optString("added"));
                    model.category_id = jOb.optString("category_id");
                    model.custom_sid = jOb.optString("custom_sid");
                    model.seriesNo = jOb.optString("series_no");
                    model.direct_source = jOb.optString("direct_source");
                    model.container_extension = jOb.optString("container_extension");
                    movies.add(model);
                }
                // Uses the reverse of MoviesSearchModel's own natural order. The fallback path
                // below sorts by added instead, so the two paths can order the same items
                // differently.
                Collections.sort(movies, Collections.reverseOrder());
                // Global.moviesResults becomes the same list object as movies, not a copy. Later
                // clears of movies also empty it; loadMovies' size check reads Global.latestMovies.
                Global.moviesResults = movies;
                // The adapter holds the same list object as movies and Global.moviesResults, so a
                // later clear by any loader empties what this grid shows.
                Ver_CustomAdapter v = new Ver_CustomAdapter(Vod_Fragment.this, e(), movies);
                movieRecycler.setAdapter(v);
                movieRecycler.requestFocus();
                progressBar.setVisibility(View.GONE);

            } catch (JSONException e1) {
                e1.printStackTrace();
                try {

                    // As in loadMovies, a closing bracket is appended to recover a reply cut off
                    // before its final "]".
                    JSONArray json_ar = new JSONArray(response + "]");
                    for (int i = 0; i < json_ar.length(); i++) {

                        JSONObject jOb = (JSONObject) json_ar.get(i);
                        MoviesSearchModel model = new MoviesSearchModel();
                        model.num = i + 1;
                        model.name = jOb.optString("name");
                        model.stream_type = jOb.optString("stream_type");
                        model.stream_id = jOb.optString("stream_id");
                        model.stream_icon = jOb.optString("stream_icon");
                        model.setAdded(jOb.optString("added"));
                        model.category_id = jOb.optString("category_id");
                        model.custom_sid = jOb.optString("custom_sid");
                        model.seriesNo = jOb.optString("series_no");
                        model.direct_source = jOb.optString("direct_source");
                        model.container_extension = jOb.optString("container_extension");
                        movies.add(model);
                    }
                    // Descending by added, so the item whose added compares greatest is listed
                    // first.
                    Collections.sort(movies, (a, b) -> b.added.compareTo(a.added));
                    Global.moviesResults = movies;
                    Ver_CustomAdapter v = new Ver_CustomAdapter(Vod_Fragment.this, e(), movies);
                    movieRecycler.setAdapter(v);
                    movieRecycler.requestFocus();
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e2) {
                    // When both parses fail, the bar is hidden and the error is shown in a toast,
                    // with no retry.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(e(), e2.toString(), Toast.LENGTH_SHORT).show();
                }
            }

        }, error -> {
            SharedPreferences sharedPreferences = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
            int xctries = sharedPreferences.getInt("xctries", 0);
            // Same failover as loadMovies: no link at xctries shows the server_down_msg dialog,
            // while a remaining link advances the counters and retries.
            if (!Global.hasXcLinkAt(xctries)) {
                String message = sharedPreferences.getString("server_down_msg", "SERVERISSUE!");
                androidx.appcompat.app.AlertDialog.Builder serverDownMsgAlert = new androidx.appcompat.app.AlertDialog.Builder(j(), R.style.Theme_AppCompat_Light_Dialog);
                serverDownMsgAlert.setTitle("Network Error!");
                serverDownMsgAlert.setMessage(message);
                serverDownMsgAlert.setCancelable(false);
                // OK waits 500 ms, resets both counters to 0, reloads the first link and requests
                // the same category again.
                serverDownMsgAlert.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {

                    }

                    SharedPreferences.Editor prefEditor = this.j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).edit();
                    prefEditor.putInt("xcindex", 0);
                    prefEditor.putInt("xctries", 0);
                    prefEditor.apply();

                    Global.restoreXcLink(this.j());
                    Global.buildPlayerApiUrl();
                    String username = Global.password;
                    String password = Global.baseUrl;

                    loadMoviesByCategory(category_id);
                });
                serverDownMsgAlert.create().show();
            } else {
                // Both counters advance by one, then the same category is requested on the next
                // link.
                xctries++;
                try {
                    Thread.sleep(500);
                    int xcindex = sharedPreferences.getInt("xcindex", 0);
                    xcindex++;
                    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                    prefEditor.putInt("xcindex", xcindex);
                    prefEditor.putInt("xctries", xctries);
                    prefEditor.apply();

                    Global.restoreXcLink(this.j());
                    Global.buildPlayerApiUrl();
                    String username = Global.password;
                    String password = Global.baseUrl;

                    loadMoviesByCategory(category_id);

                } catch (InterruptedException ex) {
                    // Do second retry with next link
                    xctries = sharedPreferences.getInt("xctries", 0);
                    if (Global.hasXcLinkAt(xctries)) {
                        xctries++;
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        prefEditor.putInt("xcindex", xctries);
                        prefEditor.apply();
                    }
                    Global.restoreXcLink(this.j());
                    Global.buildPlayerApiUrl();
                    String username = Global.password;
                    String password = Global.baseUrl;

                    loadMoviesByCategory(category_id);
                }
            }
        });
        // Queued on the shared Volley queue. Until the reply arrives, the grid shows the emptied
        // movies list.
        MySingletonVolley.getInstance(e()).addToRequestQueue(movieRequest);
    }

    /**
     * Runs without the network: it cancels any pending movie reply, so a late reply cannot
     * overwrite the favourites, then rebuilds movies from local storage.
     */
    public final void loadFavorites() {
        if (movieRequest != null) movieRequest.cancel(); // as in loadMovies
        movies.clear();
        // Each element yielded by this Realm call chain is copied field by field into a new
        // MoviesSearchModel, so the grid does not hold the Realm records themselves.
        for (Realm_Fvrt_Movies element : Realm.j().n(Realm_Fvrt_Movies.class).d()) {
            MoviesSearchModel md = new MoviesSearchModel();
            md.name = element.getName();
            // num comes from the stored record, not from the position in this list as in the
            // network loaders.
            md.num = element.getNum();
            md.stream_type = element.getStream_type();
            md.stream_id = element.getStream_id();
            md.stream_icon = element.getStream_icon();
            md.setAdded(element.getAdded());
            md.category_id = element.getCategory_id();
            md.custom_sid = element.getCustom_sid();
            md.seriesNo = element.getSeriesNo();
            md.direct_source = element.getDirect_source();
            md.container_extension = element.getContainer_extension();
            movies.add(md);
        }
        // Descending by added, so the most recently added favourite appears first. An empty store
        // leaves an empty grid.
        Collections.sort(movies, (a, b) -> b.added.compareTo(a.added));

        // As in loadMoviesByCategory, Global.moviesResults becomes this same list object, not a
        // copy.
        Global.moviesResults = movies;
        // A different adapter from the other loaders, and it is given no reference to this
        // fragment.
        Movies_Fvrt_Adapter v = new Movies_Fvrt_Adapter(e(), movies);
        movieRecycler.setAdapter(v);
        movieRecycler.requestFocus();
        // loadFavorites never shows the bar. It hides any bar that an earlier, now cancelled, load
        // left visible.
        progressBar.setVisibility(View.GONE);
    }

    /** Back from the player, whose heart may have removed one, Favorites shows the favourites left. */
    @Override
    public void onResume() {
        super.onResume();
        // movieRecycler is null until onCreateView has run, so the check keeps a resume without a
        // view from touching it.
        if ("fvrtmovies".equals(Global.liveCategory) && movieRecycler != null) loadFavorites();
    }

    /** Replies still due for the view left behind are dropped: they would fill it through a gone host. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled Volley request never delivers to its listeners, so no callback later calls
        // e() or j() on a detached fragment.
        if (categoryRequest != null) categoryRequest.cancel();
        if (movieRequest != null) movieRequest.cancel();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {

        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.vod_fragment_layout, container, false);

        // Both lists are new for each view, so categories and movies from an earlier view of this
        // fragment are dropped.
        categories = new ArrayList<>();

        movies = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.loadingbar1);

        leftMenuRecycler = rootView.findViewById(R.id.leftmenurecycler);
        movieRecycler = rootView.findViewById(R.id.vertical_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(e());
        leftMenuRecycler.setLayoutManager(layoutManager);

        int screenSizeBucket = Global.getScreenSizeBucket(e());
        // The grid's column count is the value Global.getScreenSizeBucket returns for this
        // activity.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(e(), screenSizeBucket);
        movieRecycler.setLayoutManager(gridLayoutManager);
        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences sharedPreferences = j().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
        // If any one of the six Global values is empty, all eight are reloaded from MKProTvPref.
        // Key names map as they stand: line_user into Global.password, line_password into
        // Global.baseUrl, mac into Global.lastError. The timezone falls back to "Asia/Dubai".
        if (Global.host.isEmpty() || Global.port.isEmpty() || Global.password.isEmpty() || Global.baseUrl.isEmpty() || Global.defaultName.isEmpty() || Global.userName.isEmpty()) {
            Global.host = sharedPreferences.getString("line_host", "");
            Global.port = sharedPreferences.getString("line_port", "");
            Global.userName = sharedPreferences.getString("activation_code", "");
            Global.password = sharedPreferences.getString("line_user", "");
            Global.baseUrl = sharedPreferences.getString("line_password", "");
            Global.defaultName = sharedPreferences.getString("line_useragent", "");
            Global.lastError = sharedPreferences.getString("mac", "");
            Global.timeZoneId = sharedPreferences.getString("line_host_timezone", "Asia/Dubai");
        }
        // Each new view starts failover from the first link by setting both counters to 0 before
        // the first request.
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putInt("xcindex", 0);
        prefEditor.putInt("xctries", 0);
        prefEditor.apply();
        StringBuilder stringBuilderCategory = new StringBuilder();
        StreamUtils.startUrl(stringBuilderCategory, "?username=");
        stringBuilderCategory.append(Global.password);
        stringBuilderCategory.append("&password=");
        stringBuilderCategory.append(Global.baseUrl);
        // The first request is built by plain appends, without finishUrl, in the same order used
        // elsewhere: Global.password after username= and Global.baseUrl after password=.
        stringBuilderCategory.append("&action=get_vod_categories");

        String cat_url = stringBuilderCategory.toString();
        // Starts the load chain with attempt 0. The view is returned right away and filled later
        // by the callbacks.
        loadCategories(cat_url, 0);

        return rootView;
    }

    public final void refreshHostActivity() {
        // The cast requires the host activity to be a Vod_Activity; any other host throws a
        // ClassCastException here.
        Vod_Activity hostActivity = (Vod_Activity) this.e();
        hostActivity.refreshCategory();
    }
}
