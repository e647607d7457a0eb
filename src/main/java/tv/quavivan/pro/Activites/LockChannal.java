/*
 * Shows the channels of one live category in a six-column grid. onCreate forces English, picks a
 * saved background and builds the category URL, then calls loadCategories. loadCategories looks in
 * the category list for "For Adults", stores that category's id in the "lock_channal" preferences
 * and passes the id to loadChannels. loadChannels turns each stream into a ChannelsSearchModel,
 * binds the list to a LiveChannelsAdapter and publishes it through Global.
 * Global.lockedChannelsShown is set true once channels are shown and is reset in onDestroy.
 */
package tv.quavivan.pro.Activites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quavivan.pro.Adapter.LiveChannelsAdapter;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.MySingletonVolley;
import tv.quavivan.pro.Models.ChannelsSearchModel;
import tv.quavivan.pro.androidapp.R;

import tv.quavivan.pro.Helpers.StreamUtils;

public class LockChannal extends AppCompatActivity {
    public static final int INITIAL_INDEX = 0;
    public LiveChannelsAdapter adapter;
    /**
     * Filled by loadChannels; the adapter and Global.channelResults hold this same list object.
     */
    public ArrayList<ChannelsSearchModel> channels;
    public StringRequest channelRequest;
    public RecyclerView channelList;
    public StringRequest categoryApi;
    /**
     * The id used for the channel request: the stored "category_id", or "3" when none has been
     * stored.
     */
    public String categoryId;
    /**
     * Starts as the category-list URL; loadChannels overwrites it with the channel-list URL, so a
     * loadCategories call made after that requests channels.
     */
    public String categoryUrl;
    public String backgroundName;
    public ProgressBar loadingBar;
    public RelativeLayout rootLayout;

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets English and its left-to-right layout direction on the base context before the
        // layout is inflated, so resources and text direction do not follow the device locale.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_lock_channal);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.rootLayout = (RelativeLayout) findViewById(R.id.lock_chan_layout);
        // Background choice saved under the key "bachground"; an empty or unmatched value fits no
        // branch below and leaves the layout's own background.
        String background = getApplicationContext().getSharedPreferences("background_detail", 0).getString("bachground", "");
        this.backgroundName = background;
        if (background.equalsIgnoreCase("default")) {
            this.rootLayout.setBackgroundResource(R.drawable.bg);
        } else if (this.backgroundName.equalsIgnoreCase("background1")) {
            this.rootLayout.setBackgroundResource(R.drawable.bg_1);
        } else if (this.backgroundName.equalsIgnoreCase("background2")) {
            this.rootLayout.setBackgroundResource(R.drawable.bg_2);
        } else if (this.backgroundName.equalsIgnoreCase("background3")) {
            this.rootLayout.setBackgroundResource(R.drawable.bg_3);
        } else if (this.backgroundName.equalsIgnoreCase("background4")) {
            this.rootLayout.setBackgroundResource(R.drawable.bg_4);
        } else if (this.backgroundName.equalsIgnoreCase("background5")) {
            this.rootLayout.setBackgroundResource(R.drawable.bg_5);
        }
        this.channels = new ArrayList<>();
        this.loadingBar = (ProgressBar) findViewById(R.id.loadingbar1);
        this.channelList = (RecyclerView) findViewById(R.id.lock_recycler);
        // Always six columns, whatever the screen width.
        this.channelList.setLayoutManager(new GridLayoutManager(this, 6));
        StringBuilder builder = new StringBuilder();
        // The URL joins StreamUtils output with Global values in a fixed order; loadChannels
        // builds its URL the same way, so a change to the query must be made in both places.
        StreamUtils.appendTo(builder, "?username=");
        builder.append(Global.password);
        builder.append("&password=");
        this.categoryUrl = StreamUtils.appendAndBuild(builder, Global.baseUrl, "&action=get_live_categories");
        // The grid gets content only after this request and the channel request that follows it
        // both succeed.
        loadCategories();
    }

    public final void loadCategories() {
        // Volley delivers both callbacks on the main thread.
        this.categoryApi = new StringRequest(Request.Method.GET, this.categoryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null body falls through to the end of the method, which sends the same request
                // again, with no limit on repeats.
                if (response != null) {
                    // A body containing "user_info" is taken as an account response rather than a
                    // category list, and goes to the error dialog below.
                    if (!response.contains("user_info")) {
                        try {
                            JSONArray categories = new JSONArray(response);
                            for (int i = 0; i < categories.length(); i++) {
                                JSONObject category = (JSONObject) categories.get(i);
                                // Only the first match is stored; the name is trimmed and compared
                                // ignoring case, so " for adults " matches and "Adults" does not.
                                if (category.optString("category_name").trim().equalsIgnoreCase("For Adults")) {
                                    SharedPreferences.Editor editor = LockChannal.this.getSharedPreferences("lock_channal", 0).edit();
                                    editor.putString("category_id", category.optString("category_id"));
                                    // apply writes to disk in the background but updates the
                                    // in-memory preferences at once, so the read below already
                                    // sees the new id.
                                    editor.apply();
                                    break;
                                }
                            }
                            // If no category matched, this returns the id stored on an earlier
                            // run, or "3" if none was ever stored.
                            SharedPreferences preferences = LockChannal.this.getApplicationContext().getSharedPreferences("lock_channal", 0);
                            LockChannal.this.categoryId = preferences.getString("category_id", "3");
                            LockChannal activity = LockChannal.this;
                            activity.loadChannels(activity.categoryId);
                            return;
                        } catch (JSONException unused) {
                            // A body that is not a JSON array still loads channels, using the
                            // stored or default id.
                            SharedPreferences preferences = LockChannal.this.getApplicationContext().getSharedPreferences("lock_channal", 0);
                            LockChannal.this.categoryId = preferences.getString("category_id", "3");
                            LockChannal activity = LockChannal.this;
                            activity.loadChannels(activity.categoryId);
                            return;
                        }
                    }
                    final AlertDialog dialog = new AlertDialog.Builder(LockChannal.this).create();
                    // The message comes from the "MKProTvPref" preferences and falls back to
                    // "TOKENISSUE"; the loading bar stays visible on this path.
                    String message = LockChannal.this.getApplicationContext().getSharedPreferences("MKProTvPref", 0).getString("expire_msg", "TOKENISSUE");
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    // -3 is DialogInterface.BUTTON_NEUTRAL, and this single button only closes the
                    // dialog.
                    dialog.setButton(-3, "OK", new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                LockChannal.this.loadCategories();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure the user gets a toast and the bar is hidden;
                // nothing retries, so the grid stays empty.
                Toast.makeText(LockChannal.this, "Error occur :", Toast.LENGTH_LONG).show();
                LockChannal.this.loadingBar.setVisibility(View.GONE);
            }
        });
        MySingletonVolley.getInstance(this).addToRequestQueue(this.categoryApi);
    }

    public final void loadChannels(String category) {
        // Cleared first so that a repeated call does not add to the previous result.
        this.channels.clear();
        StringBuilder builder = new StringBuilder();
        StreamUtils.appendTo(builder, "?username=");
        builder.append(Global.password);
        builder.append("&password=");
        builder.append(Global.baseUrl);
        builder.append("&action=get_live_streams&category_id=");
        builder.append(category);
        String url = this.categoryUrl = builder.toString();
        this.channelRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        ChannelsSearchModel model = new ChannelsSearchModel();
                        // Only one cleanup rule applies, checked in this order: keep the text
                        // after the first colon, else remove "++++", else remove "=====". For
                        // example, "UK: News" becomes " News" with its leading space kept, and
                        // "A:B:C" becomes "B:C".
                        if (object.optString("name").contains(":")) {
                            model.name = object.optString("name").substring(object.optString("name").indexOf(":") + 1);
                        } else if (object.optString("name").contains("++++")) {
                            model.name = object.optString("name").replace("++++", "");
                        } else if (object.optString("name").contains("=====")) {
                            model.name = object.optString("name").replace("=====", "");
                        } else {
                            model.name = object.optString("name");
                        }
                        // A 1-based position in response order; the third entry gets 3.
                        model.num = i + 1;
                        // Every field is copied as a string, and optString gives "" for a missing
                        // key.
                        model.streamType = object.optString("stream_type");
                        model.streamId = object.optString("stream_id");
                        model.streamIcon = object.optString("stream_icon");
                        model.epgChannelId = object.optString("epg_channel_id");
                        model.added = object.optString("added");
                        model.categoryId = object.optString("category_id");
                        model.customSid = object.optString("custom_sid");
                        model.tvArchive = object.optString("tv_archive");
                        model.directSource = object.optString("direct_source");
                        model.tvArchiveDuration = object.optString("tv_archive_duration");
                        LockChannal.this.channels.add(model);
                    }
                    LockChannal activity = LockChannal.this;
                    // A new adapter is built on each load rather than the old one being updated.
                    activity.adapter = new LiveChannelsAdapter(activity, activity.channels);
                    activity.channelList.setAdapter(activity.adapter);
                    // Set only after a successful parse.
                    Global.lockedChannelsShown = Boolean.TRUE;
                    // This shares the list rather than copying it, so the clear at the start of
                    // loadChannels also empties Global.channelResults.
                    Global.channelResults = activity.channels;
                    // GONE hides the bar and frees its layout space.
                    activity.loadingBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse again with a closing bracket appended, for responses cut off at the end.
                    try {
                        JSONArray array = new JSONArray(response + "]");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            ChannelsSearchModel model = new ChannelsSearchModel();
                            // The same conversion as the first attempt; when fields change, keep
                            // both loops in step.
                            if (object.optString("name").contains(":")) {
                                model.name = object.optString("name").substring(object.optString("name").indexOf(":") + 1);
                            } else if (object.optString("name").contains("++++")) {
                                model.name = object.optString("name").replace("++++", "");
                            } else if (object.optString("name").contains("=====")) {
                                model.name = object.optString("name").replace("=====", "");
                            } else {
                                model.name = object.optString("name");
                            }
                            model.num = i + 1;
                            model.streamType = object.optString("stream_type");
                            model.streamId = object.optString("stream_id");
                            model.streamIcon = object.optString("stream_icon");
                            model.epgChannelId = object.optString("epg_channel_id");
                            model.added = object.optString("added");
                            model.categoryId = object.optString("category_id");
                            model.customSid = object.optString("custom_sid");
                            model.tvArchive = object.optString("tv_archive");
                            model.directSource = object.optString("direct_source");
                            model.tvArchiveDuration = object.optString("tv_archive_duration");
                            LockChannal.this.channels.add(model);
                        }
                        LockChannal activity = LockChannal.this;
                        activity.adapter = new LiveChannelsAdapter(activity, activity.channels);
                        activity.channelList.setAdapter(activity.adapter);
                        Global.lockedChannelsShown = Boolean.TRUE;
                        Global.channelResults = activity.channels;
                        activity.loadingBar.setVisibility(View.GONE);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        // Both parses failed: the exception text is shown, and the adapter is not
                        // replaced.
                        Toast.makeText(LockChannal.this, e2.toString(), Toast.LENGTH_SHORT).show();
                        LockChannal.this.loadingBar.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As with the category request: a toast, the bar hidden, and no retry.
                Toast.makeText(LockChannal.this, "Error occur :", Toast.LENGTH_LONG).show();
                LockChannal.this.loadingBar.setVisibility(View.GONE);
            }
        });
        MySingletonVolley.getInstance(this).addToRequestQueue(this.channelRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the locked channels: Live TV's favourites work again.
        Global.lockedChannelsShown = false;
    }
}
