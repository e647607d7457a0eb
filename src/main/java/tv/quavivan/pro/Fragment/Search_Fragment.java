/*
 * Shows a searchable grid for the section named by Global.liveCategory: live channels, movies or
 * series. The rows are either fetched from the server for the current category or copied from
 * favorites stored in Realm. onCreateView picks a background from shared preferences and sets up
 * the grid. It then starts one of three Volley loaders or fills a list synchronously from Realm.
 * Each path turns its source records into search models, sorts movies and series in descending
 * order of their added or last-modified strings, and installs a fresh adapter. The text watcher
 * sends every edit to the filter of the adapter that matches the same category, and the latest
 * request is kept so onDestroyView can cancel it.
 */
package tv.quavivan.pro.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quavivan.pro.Adapter.LiveChannelsAdapter;
import tv.quavivan.pro.Adapter.TV_Series_Search_Adapter;
import tv.quavivan.pro.Adapter.Ver_CustomAdapterSearch;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.MySingletonVolley;
import tv.quavivan.pro.Helpers.RealmController;
import tv.quavivan.pro.Models.ChannelsSearchModel;
import tv.quavivan.pro.Models.MoviesSearchModel;
import tv.quavivan.pro.Models.Realm_Fvrt_Movies;
import tv.quavivan.pro.Models.Realm_Fvrt_Season;
import tv.quavivan.pro.Models.Realm_fvrt_channals;
import tv.quavivan.pro.Models.SeasoSearchModel;
import tv.quavivan.pro.androidapp.R;

import tv.quavivan.pro.Helpers.StreamUtils;

public class Search_Fragment extends Fragment {
    public View rootView;
    /**
     * Value read from the background_detail preferences; only the six names checked in
     * onCreateView change the layout background, and any other value leaves the background from
     * the layout file.
     */
    public String background;
    /**
     * Built in onCreateView with a span count taken from Global.getScreenSizeBucket, so the number
     * of columns follows the screen size bucket and not the category.
     */
    public GridLayoutManager gridLayoutManager;
    public RelativeLayout searchLayout;
    public RecyclerView recyclerView;
    /**
     * Each adapter stays null until its list is ready, which for server categories means until the
     * reply has been parsed; the text watcher checks for null before filtering, so typing before
     * then does nothing.
     */
    public LiveChannelsAdapter liveChannelsAdapter;
    public Ver_CustomAdapterSearch moviesAdapter;
    public TV_Series_Search_Adapter seriesAdapter;
    public static final String className = Search_Fragment.class.getName();
    /**
     * Holds only the most recent request, because each loader overwrites it; that is the one
     * onDestroyView cancels.
     */
    public StringRequest request;
    public ProgressBar loadingBar;
    /**
     * Backing lists handed to the adapters; they are created anew in every onCreateView and
     * cleared again at the start of each load, so a rebuilt view never starts with rows left over
     * from the previous one.
     */
    public ArrayList<ChannelsSearchModel> channels;
    public ArrayList<MoviesSearchModel> movies;
    public ArrayList<SeasoSearchModel> seasons;
    /**
     * Filled only in the favorite live TV branch, with the Realm records themselves, alongside the
     * converted entries in channels.
     */
    public ArrayList<Realm_fvrt_channals> favoriteChannels;
    /**
     * Short accessor for the host activity, used as the Context for preferences, adapters, toasts
     * and the Volley queue; getActivity() returns null while the fragment is not attached to an
     * activity.
     */
    public final androidx.fragment.app.FragmentActivity e() { return getActivity(); }
    /**
     * Listener attached to the search field; it changes nothing itself and only passes the
     * finished text to the current adapter's filter.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        // The two callbacks before and during an edit only log the text; filtering is left to
        // afterTextChanged so it runs once per change on the final text.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAg", s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TAg", s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Routes the query by category: livetv and fvrtlivetv filter channels, movies,
            // fvrtmovies and latestmovies filter movies, and tv_series and fvrtseason filter
            // series. A category outside these seven ignores the text.
            if (Global.liveCategory.equalsIgnoreCase("livetv")) {
                // The adapter can still be null while a server load is in flight, or after a reply
                // failed to parse.
                if (liveChannelsAdapter != null) {
                    liveChannelsAdapter.getFilter().filter(s);
                }
            } else if (Global.liveCategory.equalsIgnoreCase("movies")) {
                if (moviesAdapter != null) {
                    moviesAdapter.getFilter().filter(s);
                }
            } else if (Global.liveCategory.equalsIgnoreCase("tv_series")) {
                if (seriesAdapter != null) {
                    seriesAdapter.getFilter().filter(s);
                }
            } else if (Global.liveCategory.equalsIgnoreCase("fvrtlivetv")) {
                if (liveChannelsAdapter != null) {
                    liveChannelsAdapter.getFilter().filter(s);
                }
            } else if (Global.liveCategory.equalsIgnoreCase("fvrtmovies")) {
                if (moviesAdapter != null) {
                    moviesAdapter.getFilter().filter(s);
                }
            } else if (Global.liveCategory.equalsIgnoreCase("fvrtseason")) {
                if (seriesAdapter != null) {
                    seriesAdapter.getFilter().filter(s);
                }
            } else if (Global.liveCategory.equalsIgnoreCase("latestmovies")) {
                if (moviesAdapter != null) {
                    moviesAdapter.getFilter().filter(s);
                }
            }

        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // The background choice is read before the views are filled; with no stored value the
        // default is an empty string, which matches none of the names below.
        rootView = inflater.inflate(R.layout.search_frag_layout, container, false);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_layout);
        SharedPreferences shared = e().getSharedPreferences("background_detail", Context.MODE_PRIVATE);
        background = (shared.getString("bachground", ""));
        // Comparisons ignore case, so "Background3" and "background3" select the same drawable.
        if (background.equalsIgnoreCase("default")) {
            searchLayout.setBackgroundResource(R.drawable.bg);
        } else if (background.equalsIgnoreCase("background1")) {
            searchLayout.setBackgroundResource(R.drawable.bg_1);
        } else if (background.equalsIgnoreCase("background2")) {
            searchLayout.setBackgroundResource(R.drawable.bg_2);
        } else if (background.equalsIgnoreCase("background3")) {
            searchLayout.setBackgroundResource(R.drawable.bg_3);
        } else if (background.equalsIgnoreCase("background4")) {
            searchLayout.setBackgroundResource(R.drawable.bg_4);
        } else if (background.equalsIgnoreCase("background5")) {
            searchLayout.setBackgroundResource(R.drawable.bg_5);
        }


        EditText myFilter = (EditText) rootView.findViewById(R.id.search);
        myFilter.setSaveEnabled(false); // Search rebuilt for another section starts with an empty query

        // The watcher is attached before any adapter exists; until one does, its null checks make
        // edits no-ops.
        myFilter.addTextChangedListener(textWatcher);
        // Fresh lists for this view; the network and Realm paths below fill them before an adapter
        // is installed.
        channels = new ArrayList<>();
        movies = new ArrayList<>();
        seasons = new ArrayList<>();
        favoriteChannels = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.search_recycler);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loadingbar1);
        // Used as the span count: a bucket of 3 gives a grid three items wide, for channels and
        // for other categories alike.
        final int screenSizeBucket =  Global.getScreenSizeBucket(e());
        if (Global.liveCategory.equalsIgnoreCase("livetv") || Global.liveCategory.equalsIgnoreCase("fvrtlivetv")) {
            gridLayoutManager = new GridLayoutManager(e(), screenSizeBucket);
        } else {
            gridLayoutManager = new GridLayoutManager(e(), screenSizeBucket);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        // The live TV, movie and series categories take their id from Global.vodCategoryDetail, the
        // category the section shows. That object must be set before this fragment is
        // shown.
        if (Global.liveCategory.equalsIgnoreCase("livetv")) {
            // The four server branches only start a request; the grid stays empty and the loading
            // bar stays visible until the Volley reply builds the adapter.
            loadingBar.setVisibility(View.VISIBLE);
            final String category_id = Global.vodCategoryDetail.categoryId;
            loadChannels(category_id);
        } else if (Global.liveCategory.equalsIgnoreCase("movies")) {
            loadingBar.setVisibility(View.VISIBLE);
            final String category_id = Global.vodCategoryDetail.categoryId;
            loadMovies(category_id);
        } else if (Global.liveCategory.equalsIgnoreCase("latestmovies")) {
            loadingBar.setVisibility(View.VISIBLE);
            final String category_id = Global.vodCategoryDetail.categoryId;
            loadMovies(category_id);
        } else if (Global.liveCategory.equalsIgnoreCase("tv_series")) {
            loadingBar.setVisibility(View.VISIBLE);
            final String category_id = Global.vodCategoryDetail.categoryId;
            loadSeries(category_id);
        } else if (Global.liveCategory.equalsIgnoreCase("fvrtlivetv")) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            // Favorite live TV is filled synchronously from Realm, so the adapter exists before
            // onCreateView returns and the search field works at once.
            favoriteChannels.clear();
            channels.clear();
            Activity activity = e();
            // RealmController.instance is created on first use, so this branch also works when no
            // other screen has created it yet.
            if (RealmController.instance == null) {
                activity.getApplication();
                RealmController.instance = new RealmController();
            }
            // Each stored favorite is kept in favoriteChannels and mirrored field by field into a
            // ChannelsSearchModel, the type LiveChannelsAdapter takes. Live TV and favorite live
            // TV therefore share one adapter and one filter. These rows are not sorted here.
            for (Realm_fvrt_channals favorite : RealmController.instance.realm.n(Realm_fvrt_channals.class).d()) {
                favoriteChannels.add(favorite);
                ChannelsSearchModel channel = new ChannelsSearchModel();
                channel.name = favorite.getName();
                channel.num = favorite.getNum();
                channel.streamType = favorite.getStreamType();
                channel.streamId = favorite.getStreamId();
                channel.streamIcon = favorite.getStreamIcon();
                channel.epgChannelId = favorite.getEpgChannelId();
                channel.added = favorite.getAdded();
                channel.categoryId = favorite.getCategoryId();
                channel.customSid = favorite.getCustomSid();
                channel.tvArchive = favorite.getTvArchive();
                channel.directSource = favorite.getDirectSource();
                channel.tvArchiveDuration = favorite.getTvArchiveDuration();
                this.channels.add(channel);


            }
            // The adapter gets the same channels list the loop just filled, and the loading bar is
            // hidden in the same pass.
            liveChannelsAdapter = new LiveChannelsAdapter(e(), channels);
            recyclerView.setAdapter(liveChannelsAdapter);
            loadingBar.setVisibility(View.GONE);
        } else if (Global.liveCategory.equalsIgnoreCase("fvrtmovies")) {
            loadingBar.setVisibility(View.VISIBLE);
            movies.clear();
            // Favorite movies are copied into plain MoviesSearchModel objects before realm.close()
            // below, since objects read from a Realm cannot be used once it is closed.
            final Realm realm = Realm.j();
            for (Realm_Fvrt_Movies movie : realm.n(Realm_Fvrt_Movies.class).d()) {
                MoviesSearchModel more = new MoviesSearchModel();
                more.name = movie.getName();
                more.num = movie.getNum();
                more.stream_type = movie.getStream_type();
                more.stream_id = movie.getStream_id();
                more.stream_icon = movie.getStream_icon();
                more.setAdded(movie.getAdded());
                more.category_id = movie.getCategory_id();
                more.custom_sid = movie.getCustom_sid();
                more.seriesNo = movie.getSeriesNo();
                more.direct_source = movie.getDirect_source();
                more.container_extension = movie.getContainer_extension();
                this.movies.add(more);
            }
            realm.close();
            // Sorts by the added string in descending character order; for equal-length digit
            // strings such as "1700000000" and "1650000000" the larger value comes first.
            Collections.sort(this.movies, new Comparator<MoviesSearchModel>() {
                @Override
                public int compare(final MoviesSearchModel object1, final MoviesSearchModel object2) {
                    return object2.added.compareTo(object1.added);
                }
            });
            // The fragment itself is passed along with the activity, as in the network movie path,
            // so both sources build the adapter the same way.
            moviesAdapter = new Ver_CustomAdapterSearch(this, e(), this.movies);
            recyclerView.setAdapter(moviesAdapter);
            loadingBar.setVisibility(View.GONE);
        } else if (Global.liveCategory.equalsIgnoreCase("fvrtseason")) {
            loadingBar.setVisibility(View.VISIBLE);
            seasons.clear();
            // Favorite series are read the same way as favorite movies: copied into
            // SeasoSearchModel, then the Realm is closed before the list is sorted and shown.
            final Realm realm = Realm.j();
            for (Realm_Fvrt_Season sea : realm.n(Realm_Fvrt_Season.class).d()) {
                SeasoSearchModel model = new SeasoSearchModel();
                model.num = sea.getNum();
                model.name = sea.getName();
                model.seriesId = sea.getSeriesId();
                model.cover = sea.getCover();
                model.plot = sea.getPlot();
                model.cast = sea.getCast();
                model.director = sea.getDirector();
                model.genre = sea.getGenre();
                model.releaseDate = sea.getReleaseDate();
                model.lastModified = sea.getLastModified();
                model.rating = sea.getRating();
                model.rating5Based = sea.getRating5Based();
                model.youtubeTrailer = sea.getYoutubeTrailer();
                model.episodeRunTime = sea.getEpisodeRunTime();
                model.categoryId = sea.getCategoryId();
                model.backdropPath = sea.getBackdropPath();
                seasons.add(model);
            }
            realm.close();
            // Orders series by lastModified in descending character order, the same rule as the
            // server series path, so favorites and search results list in the same order.
            Collections.sort(seasons, new Comparator<SeasoSearchModel>() {
                @Override
                public int compare(final SeasoSearchModel object1, final SeasoSearchModel object2) {
                    return object2.lastModified.compareTo(object1.lastModified);
                }
            });
            seriesAdapter = new TV_Series_Search_Adapter(this, e(), seasons);
            recyclerView.setAdapter(seriesAdapter);
            loadingBar.setVisibility(View.GONE);
        }
        return rootView;
    }


    /** A reply still due for the view left behind is dropped: it would fill the rebuilt one or a gone host. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) request.cancel();
    }

    /**
     * Fetches the live streams of one category, turns each JSON object into a ChannelsSearchModel
     * with a cleaned name, and installs a new LiveChannelsAdapter. The list is cleared first so a
     * repeated call does not append to old rows.
     */
    private void loadChannels(String category_id) {
        channels.clear();
        loadingBar.setVisibility(View.VISIBLE);
        StringBuilder builder = new StringBuilder();
        // The query is the base URL from StreamUtils followed by two Global values, the
        // get_live_streams action and the category id; for category 12 the URL ends in
        // &action=get_live_streams&category_id=12.
        StreamUtils.appendBaseUrl(builder, "?username=");
        String url = builder.append(Global.password).append("&password=").append(Global.baseUrl)
                .append("&action=get_live_streams&category_id=").append(category_id).toString();
        // Volley calls both listeners on the main thread, so they can touch the RecyclerView and
        // loading bar directly.
        request = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON array of objects; if it is not, the exception jumps
                    // to the retry below before any channel is added.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        ChannelsSearchModel channelsModel = new ChannelsSearchModel();
                        // Only the first matching rule applies. "AB: News" keeps the text after
                        // the first colon, " News" with its leading space, and "++++ Sports ++++"
                        // loses every "++++", leaving " Sports ".
                        if (object.optString("name").contains(":")) {
                            channelsModel.name = object.optString("name").substring(object.optString("name").indexOf(":") + 1);
                        } else if (object.optString("name").contains("++++")) {
                            channelsModel.name = object.optString("name").replace("++++", "");
                        } else if (object.optString("name").contains("=====")) {
                            channelsModel.name = object.optString("name").replace("=====", "");
                        } else {
                            channelsModel.name = object.optString("name");
                        }
                        // Numbers are 1-based positions in the server reply: the third object gets
                        // num 3.
                        channelsModel.num = (i + 1);
                        // optString returns an empty string for a missing key, so no model field
                        // read here is null.
                        channelsModel.streamType = object.optString("stream_type");
                        channelsModel.streamId = object.optString("stream_id");
                        channelsModel.streamIcon = object.optString("stream_icon");
                        channelsModel.epgChannelId = object.optString("epg_channel_id");
                        channelsModel.added = object.optString("added");
                        channelsModel.categoryId = object.optString("category_id");
                        channelsModel.customSid = object.optString("custom_sid");
                        channelsModel.tvArchive = object.optString("tv_archive");
                        channelsModel.directSource = object.optString("direct_source");
                        channelsModel.tvArchiveDuration = object.optString("tv_archive_duration");
                        channels.add(channelsModel);
                    }
                    // A new adapter is built for every load rather than refreshing the old one,
                    // and the text watcher then filters this instance.
                    liveChannelsAdapter = new LiveChannelsAdapter(e(), channels);
                    recyclerView.setAdapter(liveChannelsAdapter);
                    loadingBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Retry parsing with a closing bracket appended
                    try {
                        // Covers a body cut off before its closing bracket: "[{...},{...}" parses
                        // once "]" is appended. Any other malformed body fails again and ends in
                        // the toast below.
                        JSONArray jsonArray = new JSONArray(response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            ChannelsSearchModel channelsModel = new ChannelsSearchModel();
                            if (object.optString("name").contains(":")) {
                                channelsModel.name = object.optString("name").substring(object.optString("name").indexOf(":") + 1);
                            } else if (object.optString("name").contains("++++")) {
                                channelsModel.name = object.optString("name").replace("++++", "");
                            } else if (object.optString("name").contains("=====")) {
                                channelsModel.name = object.optString("name").replace("=====", "");
                            } else {
                                channelsModel.name = object.optString("name");
                            }
                            channelsModel.num = (i + 1);
                            channelsModel.streamType = object.optString("stream_type");
                            channelsModel.streamId = object.optString("stream_id");
                            channelsModel.streamIcon = object.optString("stream_icon");
                            channelsModel.epgChannelId = object.optString("epg_channel_id");
                            channelsModel.added = object.optString("added");
                            channelsModel.categoryId = object.optString("category_id");
                            channelsModel.customSid = object.optString("custom_sid");
                            channelsModel.tvArchive = object.optString("tv_archive");
                            channelsModel.directSource = object.optString("direct_source");
                            channelsModel.tvArchiveDuration = object.optString("tv_archive_duration");
                            channels.add(channelsModel);
                        }
                        liveChannelsAdapter = new LiveChannelsAdapter(e(), channels);
                        recyclerView.setAdapter(liveChannelsAdapter);
                        loadingBar.setVisibility(View.GONE);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // The toast shows the parse exception's text to the user; the grid keeps
                        // no adapter, so search stays inert.
                        Toast.makeText(e(), e1.toString(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // className, the fragment's full class name, is the log tag; the user only sees
                // the generic message.
                Log.i(className, StreamUtils.newBuilder("Error :").append(error.toString()).toString());
                Toast.makeText(e(), "Could not connect to server", Toast.LENGTH_LONG).show();

            }
        });
        // The request goes through the app-wide Volley singleton, which runs it off the main
        // thread and delivers the reply back to the listeners above.
        MySingletonVolley.getInstance(e()).addToRequestQueue(request);
    }

    /**
     * Fetches the VOD streams of a category and shows them newest first. It is public, unlike the
     * other two loaders, and serves both the movies and latestmovies categories.
     */
    public final void loadMovies(String category_id) {
        if (category_id.startsWith("-")) category_id = ""; // "Latest Movies" (-2): all movies, newest first
        loadingBar.setVisibility(View.VISIBLE);
        movies.clear();
        StringBuilder builder = new StringBuilder();
        StreamUtils.appendBaseUrl(builder, "?username=");
        String url = builder.append(Global.password).append("&password=").append(Global.baseUrl)
                .append("&action=get_vod_streams&category_id=").append(category_id).toString();
        request = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        MoviesSearchModel more = new MoviesSearchModel();
                        // num records the position in the server reply before sorting, so after
                        // the sort the displayed order and num can differ; the tenth object keeps
                        // num 10 wherever it lands.
                        more.num = (i + 1);
                        more.name = object.optString("name");
                        more.stream_type = object.optString("stream_type");
                        more.stream_id = object.optString("stream_id");
                        more.stream_icon = object.optString("stream_icon");
                        more.setAdded(object.optString("added"));
                        more.category_id = object.optString("category_id");
                        more.custom_sid = object.optString("custom_sid");
                        more.seriesNo = object.optString("series_no");
                        more.direct_source = object.optString("direct_source");
                        more.container_extension = object.optString("container_extension");
                        movies.add(more);
                    }
                    // Equal-length digit strings in added compare like numbers, so "1650000000"
                    // follows "1700000000"; an empty added string sorts after every non-empty one.
                    Collections.sort(movies, new Comparator<MoviesSearchModel>() {
                        @Override
      public int compare(final MoviesSearchModel object1, final MoviesSearchModel object2) {
                            return object2.added.compareTo(object1.added);
                        }
                    });
                    moviesAdapter = new Ver_CustomAdapterSearch(Search_Fragment.this, e(), movies);
                    recyclerView.setAdapter(moviesAdapter);
                    loadingBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Retry parsing with a closing bracket appended
                    try {
                        // Same bracket-appending retry as for channels; the rows are rebuilt,
                        // sorted and shown exactly as in the first attempt.
                        JSONArray jsonArray = new JSONArray(response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            MoviesSearchModel more = new MoviesSearchModel();
                            more.num = (i + 1);
                            more.name = object.optString("name");
                            more.stream_type = object.optString("stream_type");
                            more.stream_id = object.optString("stream_id");
                            more.stream_icon = object.optString("stream_icon");
                            more.setAdded(object.optString("added"));
                            more.category_id = object.optString("category_id");
                            more.custom_sid = object.optString("custom_sid");
                            more.seriesNo = object.optString("series_no");
                            more.direct_source = object.optString("direct_source");
                            more.container_extension = object.optString("container_extension");
                            movies.add(more);
                        }
                        Collections.sort(movies, new Comparator<MoviesSearchModel>() {

                            @Override
                        public int compare(final MoviesSearchModel object1, final MoviesSearchModel object2) {
                                return object2.added.compareTo(object1.added);
                            }
                        });
                        moviesAdapter = new Ver_CustomAdapterSearch(Search_Fragment.this, e(), movies);
                        recyclerView.setAdapter(moviesAdapter);
                        loadingBar.setVisibility(View.GONE);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(e(), e1.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(e(), "Could not connect to server", Toast.LENGTH_LONG).show();

            }
        });
        MySingletonVolley.getInstance(e()).addToRequestQueue(request);
    }

    /**
     * Fetches the series of a category with the get_series action, fills seasons, sorts it by
     * last_modified and installs a TV_Series_Search_Adapter. A negative id is rewritten as shown
     * so the whole list is requested.
     */
    private void loadSeries(String category_id) {
        if (category_id.startsWith("-")) category_id = ""; // "Latest Series" (-1): all series, newest first
        loadingBar.setVisibility(View.VISIBLE);
        seasons.clear();
        StringBuilder builder = new StringBuilder();
        StreamUtils.appendBaseUrl(builder, "?username=");
        String url = builder.append(Global.password).append("&password=").append(Global.baseUrl)
                .append("&action=get_series&category_id=").append(category_id).toString();
        request = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        SeasoSearchModel myjson = new SeasoSearchModel();
                        myjson.num = (i + 1);
                        myjson.name = object.optString("name");
                        // optInt yields 0 when series_id is missing or not a number, so such
                        // entries all share series id 0.
                        myjson.seriesId = object.optInt("series_id");
                        myjson.cover = object.optString("cover");
                        myjson.plot = object.optString("plot");
                        myjson.cast = object.optString("cast");
                        myjson.director = object.optString("director");
                        myjson.genre = object.optString("genre");
                        myjson.releaseDate = object.optString("releaseDate");
                        myjson.lastModified = object.optString("last_modified");
                        myjson.rating = object.optString("rating");
                        myjson.rating5Based = object.optString("rating_5based");
                        myjson.youtubeTrailer = object.optString("youtube_trailer");
                        myjson.episodeRunTime = object.optString("episode_run_time");
                        myjson.categoryId = object.optString("category_id");
                        // backdrop_path is expected to be an array whose first entry is kept. A
                        // missing key makes optJSONArray return null, and an empty array fails on
                        // get(0); both land in the catch and store a single space.
                        try {
                            myjson.backdropPath = object.optJSONArray("backdrop_path").get(0).toString();
                        } catch (Exception e) {
                            myjson.backdropPath = " ";
                        }
                        seasons.add(myjson);
                    }
                    // Descending order of the last_modified strings: "1700000000" comes before
                    // "1650000000", and entries without the key, stored as "", go last.
                    Collections.sort(seasons, new Comparator<SeasoSearchModel>() {
                        @Override
                        public int compare(final SeasoSearchModel object1, final SeasoSearchModel object2) {
                            return object2.lastModified.compareTo(object1.lastModified);
                        }
                    });
                    seriesAdapter = new TV_Series_Search_Adapter(Search_Fragment.this, e(), seasons);
                    recyclerView.setAdapter(seriesAdapter);
                    loadingBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Retry parsing with a closing bracket appended
                    try {
                        // Second attempt with "]" appended, repeating the per-object mapping, sort
                        // and adapter setup of the first pass.
                        JSONArray jsonArray = new JSONArray(response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            SeasoSearchModel myjson = new SeasoSearchModel();
                            myjson.num = (i + 1);
                            myjson.name = object.optString("name");
                            myjson.seriesId = object.optInt("series_id");
                            myjson.cover = object.optString("cover");
                            myjson.plot = object.optString("plot");
                            myjson.cast = object.optString("cast");
                            myjson.director = object.optString("director");
                            myjson.genre = object.optString("genre");
                            myjson.releaseDate = object.optString("releaseDate");
                            myjson.lastModified = object.optString("last_modified");
                            myjson.rating = object.optString("rating");
                            myjson.rating5Based = object.optString("rating_5based");
                            myjson.youtubeTrailer = object.optString("youtube_trailer");
                            myjson.episodeRunTime = object.optString("episode_run_time");
                            myjson.categoryId = object.optString("category_id");
                            try {
                                myjson.backdropPath = object.optJSONArray("backdrop_path").get(0).toString();
                            } catch (Exception e1) {
                                myjson.backdropPath = " ";
                            }
                            seasons.add(myjson);
                        }
                        Collections.sort(seasons, new Comparator<SeasoSearchModel>() {
                            @Override
                            public int compare(final SeasoSearchModel object1, final SeasoSearchModel object2) {
                                return object2.lastModified.compareTo(object1.lastModified);
                            }
                        });
                        seriesAdapter = new TV_Series_Search_Adapter(Search_Fragment.this, e(), seasons);
                        recyclerView.setAdapter(seriesAdapter);
                        loadingBar.setVisibility(View.GONE);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // After both parses fail the exception text is shown as a toast, and
                        // seriesAdapter keeps whatever value it already had.
                        Toast.makeText(e(), e1.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(className, StreamUtils.newBuilder("Error :").append(error.toString()).toString());
                Toast.makeText(e(), "Could not connect to server", Toast.LENGTH_LONG).show();

            }
        });
        MySingletonVolley.getInstance(e()).addToRequestQueue(request);
    }

}
