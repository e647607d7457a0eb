/*
 * Fetches a player API's live TV categories and, for the chosen category, its channels over
 * Volley, and shows them in two RecyclerViews: a vertical category list and a channel grid.
 * onCreateView fills the Global connection fields from the "MKProTvPref" preferences when any is
 * empty, sets the xcindex and xctries counters to 0 and starts loadCategories. A usable category
 * reply selects the first server category and calls loadStreams for it. Both loaders retry the
 * same way on a failed or unusable reply: they raise xcindex and xctries in preferences, call
 * Global.restoreXcLink and send the request again. Once Global.hasXcLinkAt reports nothing for the
 * current try count, a dialog that can't be cancelled waits for OK, then resets the counters and
 * starts over. Both pending requests are kept in fields, so a new category or onDestroyView can
 * cancel them.
 */
package tv.quavivan.pro.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Adapter.CategoryAdapter;
import tv.quavivan.pro.Adapter.LiveChannelsAdapter;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.MySingletonVolley;
import tv.quavivan.pro.Models.ChannelsSearchModel;
import tv.quavivan.pro.Models.Realm_fvrt_channals;
import tv.quavivan.pro.Models.VodCategoryDetail;
import tv.quavivan.pro.androidapp.R;

/**
 * The lists, views and requests live in public fields that are only created in onCreateView, so
 * neither loader may run before the view exists. The host must be a Vod_Activity whenever
 * refreshHeader runs, because that method casts to it.
 */
public class Live_Fragment extends Fragment {

    public View rootView;
    /**
     * categoryRecycler gets a vertical LinearLayoutManager and a CategoryAdapter. channelRecycler
     * gets a grid whose column count comes from Global.getScreenSizeBucket.
     */
    public RecyclerView categoryRecycler,channelRecycler;
    /**
     * Categories in display order: index 0 is the Favorites entry with id "-1" that loadCategories
     * adds itself, then server categories in reply order, without the one named "For Adults".
     * Nothing in this class clears it; only onCreateView replaces it with a new list.
     */
    public ArrayList<VodCategoryDetail> categories;
    /**
     * Cleared at the start of each loadStreams call and then filled from its reply. The same list
     * object goes to the LiveChannelsAdapter and to Global.channelResults, so clearing it empties
     * what they show too.
     */
    public ArrayList<ChannelsSearchModel> channels;
    public ArrayList<Realm_fvrt_channals> favorites;
    /**
     * Every retry overwrites this field with its new request, so it always points at the latest
     * category request, the one onDestroyView cancels.
     */
    public StringRequest categoryRequest;
    /**
     * Cancelled by the next loadStreams call and by onDestroyView.
     */
    public StringRequest streamRequest;
    /**
     * Made visible when loading starts and hidden only after a channel reply was parsed. After a
     * failed parse or an error dialog it stays visible.
     */
    public ProgressBar loadingBar;
    /**
     * e() returns the host activity. It is used for the Volley queue, the adapters, Toasts and the
     * "lock_channal" preferences, and it returns null while the fragment is not attached.
     */
    public final androidx.fragment.app.FragmentActivity e() { return getActivity(); }
    /**
     * j() returns the fragment's context, which the preference reads and the AppCompat dialogs
     * use. Like e(), it is null while the fragment is not attached.
     */
    public final Context j() { return getContext(); }

    /** Shows the chosen category in the host's header (Live TV opens with that line hidden). */
    public final void refreshHeader() {
        ((Vod_Activity) e()).categoryText.setVisibility(View.VISIBLE);
        ((Vod_Activity) e()).refreshCategory();
    }

    /**
     * Requests the category list from url, and the reply takes one of three paths. Usable JSON
     * builds the list and selects a category. A body containing "user_info" shows a dialog and
     * stops. An empty, "[]" or HTML body moves on through the retry counters, just as a Volley
     * error does. attempt is only used to work out the value handed to the automatic retries.
     */
    public final void loadCategories(final String url, final int attempt) {
        // automatic retries pass the next attempt number, dialog-triggered reloads start again at 0
        final int nextAttempt = attempt + 1;
        // Both listeners may call loadCategories again, so each failure leads to a new request
        // that replaces categoryRequest rather than a loop inside this call.
        categoryRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body counts as unusable when it is null, empty, exactly "[]", or
                        // contains "<html" once lowercased. Those go to the retry branch at the
                        // bottom instead of being parsed, while any non-empty JSON array passes.
                        if (response != null && !response.isEmpty() && !response.equals("[]") && !response.toLowerCase().contains("<!DOCTYPE html>") && !response.toLowerCase().contains("<html") ) {
                            // A body that mentions "user_info" anywhere is not parsed as
                            // categories. It shows the saved "expire_msg" text (default
                            // "TOKENISSUE1") in an OK dialog, with no retry and no list built, and
                            // loadingBar stays visible.
                            if (response.contains("user_info")) {
                                SharedPreferences loginPreferences = j().getSharedPreferences("MKProTvPref", 0);
                                final String msg = loginPreferences.getString("expire_msg", "TOKENISSUE1");
                                Context context = e();
                                // This one uses the platform AlertDialog built on the host
                                // activity, while the retry dialogs below use the AppCompat
                                // builder on j().
                                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.setTitle("Error");
                                alertDialog.setMessage(msg);
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();

                            } else try {
                                JSONArray jsonArr2 = new JSONArray(response);
                                // Starting at -1 puts the Favorites entry with id "-1" ahead of
                                // every server item, so it is always at index 0. Example:
                                // [{"category_id":"5","category_name":"News"},{"category_id":"9","category_name":"For
                                // Adults"}] gives [Favorites(-1), News(5)], and "9" is stored
                                // under category_id in "lock_channal".
                                for (int i = -1; i < jsonArr2.length(); i++) {
                                    VodCategoryDetail categoryDetail = new VodCategoryDetail();
                                    if (i == -1) {
                                        categoryDetail.categoryId = "-1";
                                        categoryDetail.categoryName = "Favorites";
                                        categories.add(categoryDetail);
                                    } else {
                                        JSONObject jsonObject = (JSONObject) jsonArr2.get(i);
                                        categoryDetail.categoryId = jsonObject.optString("category_id");
                                        categoryDetail.categoryName = jsonObject.optString("category_name");
                                        // The whole name is compared, ignoring case. A matching
                                        // category is left out of the list and its id overwrites
                                        // the stored one, so with several matches the last one
                                        // wins. apply() updates the in-memory preferences at once
                                        // and writes to disk later.
                                        if (categoryDetail.categoryName.equalsIgnoreCase("For Adults")) {
                                            SharedPreferences preferences = e().getSharedPreferences("lock_channal", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editors = preferences.edit();
                                            editors.putString("category_id", categoryDetail.categoryId);
                                            editors.apply();
                                        } else {
                                            categories.add(categoryDetail);
                                        }
                                    }
                                }
                                // Each successful parse sets a new adapter over the whole
                                // categories list, replacing any earlier adapter.
                                CategoryAdapter categoryAdapter = new CategoryAdapter(categories, Live_Fragment.this);
                                categoryRecycler.setAdapter(categoryAdapter);
                                // More than one entry means at least one server category besides
                                // Favorites. The first of them, at index 1, is then selected: its
                                // channels load, Global.liveCategory and Global.vodCategoryDetail
                                // are set, and refreshHeader shows it. With only Favorites, no
                                // channels are requested.
                                if (categories.size() > 1) {
                                    loadingBar.setVisibility(View.VISIBLE);
                                    loadStreams(categories.get(1).categoryId);
                                    Global.liveCategory = "livetv";
                                    Global.vodCategoryDetail = categories.get(1);
                                    refreshHeader();
                                }
                            } catch (final JSONException e) {
                                e.printStackTrace();
                                try {
                                    JSONArray jsonArr2 = new JSONArray(response+"]");
                                    VodCategoryDetail favoritesDetail = new VodCategoryDetail();
                                    favoritesDetail.categoryId = "-1";
                                    favoritesDetail.categoryName = "Favorites";
                                    categories.add(favoritesDetail);
// Iterating through each element of jsonArray using for loop
                                    for (int i = 0; i < jsonArr2.length(); i++) {
                                        VodCategoryDetail categoryDetail = new VodCategoryDetail();
                                        JSONObject jsonObject = (JSONObject) jsonArr2.get(i);
                                        categoryDetail.categoryId = jsonObject.optString("category_id");
                                        categoryDetail.categoryName = jsonObject.optString("category_name");
                                        if (categoryDetail.categoryName.equalsIgnoreCase("For Adults")) {
                                            SharedPreferences preferences = e().getSharedPreferences("lock_channal", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editors = preferences.edit();
                                            editors.putString("category_id", categoryDetail.categoryId);
                                            editors.apply();
                                        } else {
                                            categories.add(categoryDetail);
                                        }
                                    }
                                    CategoryAdapter categoryAdapter = new CategoryAdapter(categories, Live_Fragment.this);
                                    categoryRecycler.setAdapter(categoryAdapter);
                                    if (categories.size() > 1) {
                                        loadingBar.setVisibility(View.VISIBLE);
                                        loadStreams(categories.get(1).categoryId);
                                        Global.liveCategory = "livetv";
                                        Global.vodCategoryDetail = categories.get(1);
                                        refreshHeader();
                                    }
                                } catch (final JSONException e2) {
                                    e2.printStackTrace();
                                    Toast.makeText(e(), e2.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // An unusable body is handled like a network failure: the stored try
                            // count decides between another try and the maintenance dialog.
                            SharedPreferences loginPreferencess = j().getSharedPreferences("MKProTvPref", 0);
                            // A missing key reads as 1 here. onCreateView writes 0 before the
                            // first request, so the default only applies when the key is absent.
                            int i = loginPreferencess.getInt("xctries", 1);
                            // When Global.hasXcLinkAt has nothing for the current try count, the
                            // retries are over. A dialog that can't be dismissed without OK takes
                            // over, and nothing more is requested until it is pressed.
                            if (!Global.hasXcLinkAt(i)) {
                                Context context = j();
                                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
                                alertDialog.setTitle("Maintenance Activity Underway!");
                                alertDialog.setMessage("Services will be resumed soon!");
                                alertDialog.setCancelable(false);
                                alertDialog.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // On OK, xcindex goes back to 0 and xctries to 1,
                                                // Global.restoreXcLink runs, and the category
                                                // request is sent again at attempt 0, so the
                                                // counting starts over.
                                                SharedPreferences loginPreferencess = j().getSharedPreferences("MKProTvPref", 0);
                                                SharedPreferences.Editor editor = loginPreferencess.edit();
                                                int index = 0;
                                                editor.putInt("xcindex", index);
                                                editor.putInt("xctries", 1);
                                                editor.apply();
                                                Global.restoreXcLink(j());
                                                // The URL is rebuilt from Global after
                                                // restoreXcLink, so it uses whatever values that
                                                // call left. The query sends Global.password as
                                                // username and Global.baseUrl as password, with
                                                // action get_live_categories.
                                                String newurl = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_live_categories";
                                                loadCategories(newurl, 0);
                                            }
                                        });
                                androidx.appcompat.app.AlertDialog alert = alertDialog.create();
                                alert.show();
                            } else {
                                // Each unusable reply raises both counters by one. Example:
                                // xctries 1 and xcindex 0 become 2 and 1, then the next request
                                // goes out with nextAttempt, until hasXcLinkAt fails for the
                                // stored count.
                                i = i + 1;
                                try {
                                    // Waits 500 ms on the calling thread before retrying. Volley
                                    // delivers listener callbacks on the main thread by default,
                                    // so the wait runs there.
                                    Thread.sleep(500);
                                    int index = loginPreferencess.getInt("xcindex", 0);
                                    index++;
                                    SharedPreferences.Editor editor = loginPreferencess.edit();
                                    editor.putInt("xcindex", index);
                                    editor.putInt("xctries", i);
                                    editor.apply();
                                    Global.restoreXcLink(j());
                                    String newurl = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_live_categories";
                                    loadCategories(newurl, nextAttempt);
                                } catch (InterruptedException interruptedException) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException interruptedException2) {
                                    }
                                    i = loginPreferencess.getInt("xctries", 0);
                                    if (Global.hasXcLinkAt(i)) {
                                        i++;
                                        SharedPreferences.Editor editor = loginPreferencess.edit();
                                        editor.putInt("xcindex", loginPreferencess.getInt("xcindex", 0) + 1);
                                        editor.putInt("xctries", i);
                                        editor.apply();
                                    }
                                    Global.restoreXcLink(j());
                                    String newurl = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_live_categories";
                                    loadCategories(newurl, nextAttempt);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Volley errors, such as a timeout, no connection or an error status, use the
                    // same retry steps. Here a missing xctries reads as 0, and the dialog text
                    // comes from the saved "server_down_msg" (default "SERVERISSUE!").
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        SharedPreferences loginPreferencess = j().getSharedPreferences("MKProTvPref", 0);
                        int i = loginPreferencess.getInt("xctries", 0);
                        if (!Global.hasXcLinkAt(i)) {
                            String stdown_msg = loginPreferencess.getString("server_down_msg", "SERVERISSUE!");
                            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(j(), R.style.Theme_AppCompat_Light_Dialog);
                            alertDialog.setTitle("Maintenance Activity Underway!");
                            alertDialog.setMessage(stdown_msg);
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException interruptedException2) {
                                            }
                                            SharedPreferences loginPreferencess = j().getSharedPreferences("MKProTvPref", 0);
                                            SharedPreferences.Editor editor = loginPreferencess.edit();
                                            int index = 0;
                                            // Unlike the unusable-body dialog, which restarts
                                            // xctries at 1, this OK resets both counters to 0
                                            // before the category load starts again at attempt 0.
                                            int i = index;
                                            editor.putInt("xcindex", index);
                                            editor.putInt("xctries", i);
                                            editor.apply();
                                            Global.restoreXcLink(j());
                                            String newurl = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_live_categories";
                                            loadCategories(newurl, 0);
                                        }
                                    });
                            androidx.appcompat.app.AlertDialog alert = alertDialog.create();
                            alert.show();
                        } else {
                            // Same step as for an unusable body: xcindex and xctries each go up by
                            // one, e.g. 0 and 0 become 1 and 1, and then the request is sent again
                            // with nextAttempt.
                            i = i + 1;
                            try {
                                Thread.sleep(500);
                                int index = loginPreferencess.getInt("xcindex", 0);
                                SharedPreferences.Editor editor = loginPreferencess.edit();
                                editor.putInt("xcindex", index + 1);
                                editor.putInt("xctries", i);
                                editor.apply();
                                Global.restoreXcLink(j());
                                String newurl = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_live_categories";
                                loadCategories(newurl, nextAttempt);
                            } catch (InterruptedException interruptedException) {
                                // The pause was interrupted. Unlike the response-listener path,
                                // there is no second pause before the counters are reread and the
                                // request is retried.
                                i = loginPreferencess.getInt("xctries", 0);
                                if (Global.hasXcLinkAt(i)) {
                                    i++;
                                    SharedPreferences.Editor editor = loginPreferencess.edit();
                                    editor.putInt("xcindex", loginPreferencess.getInt("xcindex", 0) + 1);
                                    editor.putInt("xctries", i);
                                    editor.apply();
                                }
                                Global.restoreXcLink(j());
                                String newurl = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_live_categories";
                                loadCategories(newurl, nextAttempt);
                            }
                        }
                    }
                });
        // The request goes onto the shared Volley queue obtained through the host activity. This
        // method returns at once, and the listeners above run when the reply arrives.
        MySingletonVolley.getInstance(e()).addToRequestQueue(categoryRequest);

    }
    /**
     * Loads the channels of category catID into the grid. loadCategories calls it for the first
     * server category, and its own retries call it again with the same catID. Each call rebuilds
     * the URL from Global, so a retry picks up the state left by restoreXcLink.
     */
    public final void loadStreams(final String catID)
    {
        loadingBar.setVisibility(View.VISIBLE);
        if (streamRequest != null) streamRequest.cancel(); // the category left adds none of its channels to this one's
        // Cleared before the request, so the list holds only this reply. Until the reply arrives,
        // Global.channelResults and the current adapter, which hold this same list, see it empty.
        channels.clear();
        // Sends the same credential pair as the category request, with action get_live_streams and
        // catID added as category_id.
        String requesturl= Global.buildPlayerApiUrl()+"?username="+Global.password+"&password="+Global.baseUrl+"&action=get_live_streams&category_id="+catID;
        streamRequest = new StringRequest(Request.Method.GET, requesturl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Every array element becomes one ChannelsSearchModel. optString
                            // returns "" for a missing key, so absent fields become empty strings
                            // rather than null.
                            JSONArray jsonArr = new JSONArray(response);
// Iterating through each element of jsonArray using for loop
                            for (int i = 0; i < jsonArr.length(); i++) {
                                ChannelsSearchModel channelsDetails = new ChannelsSearchModel();
                                JSONObject jsonObject = (JSONObject) jsonArr.get(i);
                                // Only the first matching cleanup rule applies. With a colon, the
                                // text after the first colon is kept, so "UK: News" becomes "
                                // News" with the leading space. Otherwise every "++++" is removed,
                                // and failing that every "=====". A name with both a colon and
                                // "++++" keeps its pluses.
                                if (jsonObject.optString("name").contains(":")) {
                                    channelsDetails.name = jsonObject.optString("name").substring(jsonObject.optString("name").indexOf(":") + 1);
                                } else if (jsonObject.optString("name").contains("++++")) {
                                    channelsDetails.name = jsonObject.optString("name").replace("++++", "");
                                } else if (jsonObject.optString("name").contains("=====")) {
                                    channelsDetails.name = jsonObject.optString("name").replace("=====", "");
                                } else {
                                    channelsDetails.name = jsonObject.optString("name");
                                }
                                // num is the 1-based position in this reply, e.g. the third
                                // element gets 3, not a number sent by the server.
                                channelsDetails.num = i + 1;
                                channelsDetails.streamType = jsonObject.optString("stream_type");
                                channelsDetails.streamId = jsonObject.optString("stream_id");
                                channelsDetails.streamIcon = jsonObject.optString("stream_icon");
                                channelsDetails.epgChannelId = jsonObject.optString("epg_channel_id");
                                channelsDetails.added = jsonObject.optString("added");
                                channelsDetails.categoryId = jsonObject.optString("category_id");
                                channelsDetails.customSid = jsonObject.optString("custom_sid");
                                channelsDetails.tvArchive = jsonObject.optString("tv_archive");
                                channelsDetails.directSource = jsonObject.optString("direct_source");
                                channelsDetails.tvArchiveDuration = jsonObject.optString("tv_archive_duration");
                                channels.add(channelsDetails);
                            }
                            // Order after a successful parse: a new adapter over the same channels
                            // list, Global.channelsLoading set false, the adapter set and focus
                            // requested on the grid, the bar hidden, and Global.channelResults
                            // pointed at the same list object.
                            LiveChannelsAdapter channelsAdapter = new LiveChannelsAdapter(e(), channels);
                            Global.channelsLoading = false;
                            channelRecycler.setAdapter(channelsAdapter);
                            channelRecycler.requestFocus();
                            loadingBar.setVisibility(View.GONE);
                            Global.channelResults = channels;
                        } catch (final Exception e) {
                            e.printStackTrace();
                            try {
                                JSONArray jsonArr = new JSONArray(response + "]");
// Iterating through each element of jsonArray using for loop
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    ChannelsSearchModel channelsDetails = new ChannelsSearchModel();
                                    JSONObject jsonObject = (JSONObject) jsonArr.get(i);
                                    if (jsonObject.optString("name").contains(":")) {
                                        channelsDetails.name = jsonObject.optString("name").substring(jsonObject.optString("name").indexOf(":") + 1);
                                    } else if (jsonObject.optString("name").contains("++++")) {
                                        channelsDetails.name = jsonObject.optString("name").replace("++++", "");
                                    } else if (jsonObject.optString("name").contains("=====")) {
                                        channelsDetails.name = jsonObject.optString("name").replace("=====", "");
                                    } else {
                                        channelsDetails.name = jsonObject.optString("name");
                                    }
                                    channelsDetails.num = i + 1;
                                    channelsDetails.streamType = jsonObject.optString("stream_type");
                                    channelsDetails.streamId = jsonObject.optString("stream_id");
                                    channelsDetails.streamIcon = jsonObject.optString("stream_icon");
                                    channelsDetails.epgChannelId = jsonObject.optString("epg_channel_id");
                                    channelsDetails.added = jsonObject.optString("added");
                                    channelsDetails.categoryId = jsonObject.optString("category_id");
                                    channelsDetails.customSid = jsonObject.optString("custom_sid");
                                    channelsDetails.tvArchive = jsonObject.optString("tv_archive");
                                    channelsDetails.directSource = jsonObject.optString("direct_source");
                                    channelsDetails.tvArchiveDuration = jsonObject.optString("tv_archive_duration");
                                    channels.add(channelsDetails);
                                }

                                LiveChannelsAdapter channelsAdapter = new LiveChannelsAdapter(e(), channels);
                                Global.channelsLoading = false;
                                channelRecycler.setAdapter(channelsAdapter);
                                channelRecycler.requestFocus();
                                loadingBar.setVisibility(View.GONE);
                                Global.channelResults = channels;

                            } catch (final Exception e2) {
                                e2.printStackTrace();
                                Toast.makeText(e(), e2.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError e) {
                        // Same retry steps as the category error listener, under a "Network
                        // Error!" title. Every path calls loadStreams with the same catID, so the
                        // channel request is sent for the same category again.
                        SharedPreferences loginPreferencess = j().getSharedPreferences("MKProTvPref", 0);
                        int i = loginPreferencess.getInt("xctries", 0);
                        if (!Global.hasXcLinkAt(i)) {
                            String stdown_msg = loginPreferencess.getString("server_down_msg", "SERVERISSUE!");
                            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(j(), R.style.Theme_AppCompat_Light_Dialog);
                            alertDialog.setTitle("Network Error!");
                            alertDialog.setMessage(stdown_msg);
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException interruptedException2) {
                                            }
                                            SharedPreferences loginPreferencess = j().getSharedPreferences("MKProTvPref", 0);
                                            SharedPreferences.Editor editor = loginPreferencess.edit();
                                            // On OK, both counters reset to 0, restoreXcLink runs,
                                            // and loadStreams starts over for the same category.
                                            int index = 0;
                                            editor.putInt("xcindex", index);
                                            editor.putInt("xctries", 0);
                                            editor.apply();
                                            Global.restoreXcLink(j());
                                            String newurl = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_live_streams&category_id=" + catID;
                                            loadStreams(catID);
                                        }
                                    });
                            androidx.appcompat.app.AlertDialog alert = alertDialog.create();
                            alert.show();
                        } else {
                            // Both counters go up by one as for categories. loadStreams then
                            // builds its own URL, so the retry is sent after restoreXcLink has
                            // run.
                            i = i + 1;
                            try {
                                Thread.sleep(500);
                                int index = loginPreferencess.getInt("xcindex", 0);
                                SharedPreferences.Editor editor = loginPreferencess.edit();
                                editor.putInt("xcindex", index + 1);
                                editor.putInt("xctries", i);
                                editor.apply();
                                Global.restoreXcLink(j());
                                String newurl = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_live_streams&category_id=" + catID;
                                loadStreams(catID);
                            } catch (InterruptedException interruptedException) {
                                // The pause was interrupted. With no further pause, the counters
                                // are raised only if hasXcLinkAt holds for the reread count, and
                                // the retry is sent either way.
                                i = loginPreferencess.getInt("xctries", 0);
                                if (Global.hasXcLinkAt(i)) {
                                    i++;
                                    SharedPreferences.Editor editors = loginPreferencess.edit();
                                    editors.putInt("xcindex", loginPreferencess.getInt("xcindex", 0) + 1);
                                    editors.putInt("xctries", i);
                                    editors.apply();
                                }
                                Global.restoreXcLink(j());
                                String newurl = Global.buildPlayerApiUrl() + "?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_live_streams&category_id=" + catID;
                                loadStreams(catID);
                            }
                        }
                    }
                });
        // Any earlier stream request was already cancelled at the top of this method, so only this
        // one can fill the grid.
        MySingletonVolley.getInstance(e()).addToRequestQueue(streamRequest);
    }

    /** Replies still due for the view left behind are dropped: they would fill it through a gone host. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Volley delivers neither listener for a cancelled request, so no retry, dialog or adapter
        // update follows from these. Dialogs already showing are not affected.
        if (categoryRequest != null) categoryRequest.cancel();
        if (streamRequest != null) streamRequest.cancel();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // Each new view gets fresh lists and views, so a recreated fragment starts with empty
        // categories and channels and loads them again.
        rootView=inflater.inflate(R.layout.vod_fragment_layout,container,false);
        categories=new ArrayList<>();
        channels=new ArrayList<>();
        favorites=new ArrayList<>();

        categoryRecycler=rootView.findViewById(R.id.leftmenurecycler);
        channelRecycler=rootView.findViewById(R.id.vertical_recycler);
        loadingBar=rootView.findViewById(R.id.loadingbar1);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(e(), LinearLayoutManager.VERTICAL, false);
        categoryRecycler.setLayoutManager(layoutManager);
        // The grid's column count is whatever Global.getScreenSizeBucket returns for the host
        // activity.
        int screenSizeBucket=Global.getScreenSizeBucket(e());

        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(e(),screenSizeBucket);
        channelRecycler.setLayoutManager(gridLayoutManager);
        loadingBar.setVisibility(View.VISIBLE);


        SharedPreferences sharedPreferences = j().getSharedPreferences("MKProTvPref",0);
        // If any of the six connection fields is empty, all of them are reloaded from preferences,
        // together with Global.mac and Global.hostTimezone (which has a fixed default). If all six
        // are set, preferences are not read. "line_user" goes into Global.password and
        // "line_password" into Global.baseUrl, and the request URLs send them as username and
        // password.
        if(Global.lineHost.isEmpty() || Global.linePort.isEmpty() || Global.password.isEmpty() || Global.baseUrl.isEmpty() || Global.userAgent.isEmpty() || Global.activationCode.isEmpty()) {
            Global.lineHost = sharedPreferences.getString("line_host", "");
            Global.linePort = sharedPreferences.getString("line_port", "");
            Global.activationCode = sharedPreferences.getString("activation_code", "");

            Global.password = sharedPreferences.getString("line_user", "");
            Global.baseUrl = sharedPreferences.getString("line_password", "");
            Global.userAgent = sharedPreferences.getString("line_useragent", "");
            Global.mac = sharedPreferences.getString("mac", "");
            Global.hostTimezone= sharedPreferences.getString("line_host_timezone", "Asia/Dubai");
        }

        // Both retry counters reset to 0 each time the view is created, so the retries start from
        // the first index. The same 0 then serves as the first attempt number.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int index = 0;
        editor.putInt("xcindex", index);
        editor.putInt("xctries", index);
        editor.apply();

        // The first category request. Everything after it happens in the listeners, and the view
        // is returned before any reply arrives.
        String requesturl= Global.buildPlayerApiUrl()+"?username="+Global.password+"&password="+Global.baseUrl+"&action=get_live_categories";
        loadCategories(requesturl, index);
       return rootView;
    }
}
