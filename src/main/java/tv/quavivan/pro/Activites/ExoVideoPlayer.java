/*
 * Full-screen playback activity for a movie or a series episode. onCreate reads the intent extras
 * and the stored step sizes, builds or takes the stream URL, and marks the heart button from the
 * favourites kept in Realm. It then hands the URL to playUrl, which creates the ExoPlayer and an
 * OkHttp-backed media source chosen from the URL's last path segment, while progressUpdater feeds
 * the seek bar and time labels every 500 ms. Step buttons build up seconds that seekCommitter
 * applies once presses stop, D-pad left and right seek through seekBy, and hideControlsRunnable
 * hides the controls when idle. onPause releases the player and onResume rebuilds it from
 * currentUrl.
 */
package tv.quavivan.pro.Activites;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Assertions;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import tv.quavivan.pro.Adapter.MoviesAdapter;
import tv.quavivan.pro.ExoTrackClass;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.MoviesSearchModel;
import tv.quavivan.pro.Models.Realm_Fvrt_Movies;
import tv.quavivan.pro.Models.Realm_Fvrt_Season;
import tv.quavivan.pro.androidapp.R;

public class ExoVideoPlayer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnKeyListener {

    /**
     * Also used by PlayerEventListener as the tag for its log lines.
     */
    static final String TAG = "ExoVideoPlayer";
    public PlayerView playerView;
    /**
     * Kept on the activity so PlayerEventListener can read the mapped track info after the first
     * frame; replaced each time playUrl builds a new player.
     */
    public DefaultTrackSelector trackSelector;
    /**
     * Null until playUrl first runs, and null again once onPause or onDestroy releases it;
     * progressUpdater stops rescheduling when it finds null, and the play button ignores presses
     * then.
     */
    public ExoPlayer player;
    public SeekBar progressSeekBar;
    public ImageView playButton, aspectRatioButton, favoriteButton, forwardButton, rewindButton, listButton, infoButton;
    public RelativeLayout searchLayout, controlsLayout;
    public RelativeLayout infoLayout;
    public String containerExtension;
    public String streamId;
    public String contentType;
    /**
     * Read from the isfvrtmovie extra with a default of true; while true, the heart button for a
     * movie only takes its removal path and never adds.
     */
    public boolean isFavoriteMovie;
    public String finalUrl;
    public EditText searchField;
    /**
     * Position in the aspect-ratio cycle, 0 to 5. It starts at 3 to match the fill resize mode
     * that playUrl sets, so the first press moves to 4 and shows "16:9".
     */
    public int aspectMode = 3;
    public MoviesAdapter moviesAdapter;
    public ListView playerListView;
    /**
     * The three track lists are rebuilt by PlayerEventListener.onRenderedFirstFrame for each new
     * source and stay null until the first source renders a frame.
     */
    public ArrayList<ExoTrackClass> audioTracks;
    public ArrayList<ExoTrackClass> textTracks;
    public ArrayList<ExoTrackClass> videoTracks;

    public TextView currentDurationLabel, totalDurationLabel;

    /**
     * Carries progressUpdater and hideControlsRunnable; it is created with the activity on the
     * main thread, so posted work runs there and may touch views.
     */
    public Handler uiHandler = new Handler();

    /**
     * Only scheduleHintHide posts to this handler.
     */
    public Handler hintHandler = new Handler();

    // Seek accumulated with the forward / backward buttons (seconds)
    public boolean rewindPending = false;
    /**
     * forwardSeconds grows by forwardStep on each forward press and backwardSeconds falls by
     * backwardStep on each rewind press. Both stay in seconds until seekCommitter turns the
     * pending one into milliseconds and then zeroes both. The Pending flags tell seekCommitter
     * which total to apply, and a press on either button clears the other flag and total.
     */
    public boolean forwardPending = false;
    public int forwardSeconds;
    public int forwardStep;
    public int backwardSeconds;
    public int backwardStep;
    public TextView seekHintText;


    /**
     * Uptime of the latest step-button press; seekCommitter commits only once more than 2000 ms
     * have passed since it.
     */
    public long lastSeekTouchTime;
    /**
     * Set when seekCommitter commits and cleared when a new run of presses starts; while it is
     * false, an early seekCommitter check reposts itself.
     */
    public boolean hintCancelled = false;


    // Favourites stored in Realm

    public RealmResults<Realm_Fvrt_Movies> favoriteMovies;
    public RealmResults<Realm_Fvrt_Season> favoriteSeasons;
    public Realm realm;
    public ProgressBar loadingBar;

    /**
     * Last URL handed to playUrl, which onResume replays after onPause has released the player. It
     * stays empty when the type extra matches neither branch, so nothing is replayed then.
     */
    public String currentUrl = "";

    public ExoVideoPlayer() {
        // Set here, before onCreate, so the favourite queries in onCreate can use it.
        realm = Realm.j();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Forces English resources and layout direction on this context before setContentView, so
        // the inflated layout uses them.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.exo_activity_player);
        SharedPreferences prefs = getSharedPreferences("appdata", MODE_PRIVATE);
        String fwd = prefs.getString("forward", "60");
        String bwd = prefs.getString("backward", "60");
        // Step sizes are stored as strings, and "30" gives 30 seconds per press. If either value
        // fails to parse, both fall back to 60, even the one that parsed.
        try {
            forwardStep = Integer.valueOf(fwd);
            backwardStep = Integer.valueOf(bwd);
        } catch (Exception e) {
            forwardStep = 60;
            backwardStep = 60;
        }
        loadingBar = findViewById(R.id.progressBar11);
        playerView = findViewById(R.id.playerView);
        // The built-in controller is turned off because controlsLayout and its buttons take its
        // place; key events on the player view go to onKey.
        playerView.setUseController(false);
        playerView.setOnKeyListener(this);
        forwardButton = findViewById(R.id.btnforward);
        rewindButton = findViewById(R.id.btnrewind);
        searchField = findViewById(R.id.searchEdit);
        infoButton = findViewById(R.id.btninfo);
        searchLayout = findViewById(R.id.searchlayout);
        listButton = findViewById(R.id.btnlist);
        favoriteButton = findViewById(R.id.fvrt_btn);
        aspectRatioButton = findViewById(R.id.aspectration);
        playerListView = findViewById(R.id.player_recycler);
        progressSeekBar = findViewById(R.id.progressBar);
        playButton = findViewById(R.id.btnPly);
        infoLayout = findViewById(R.id.infolayout);
        seekHintText = findViewById(R.id.sec_forward);

        currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = findViewById(R.id.songTotalDurationLabel);

        controlsLayout = findViewById(R.id.player_controls_layout);
        TableLayout hlsSelection = findViewById(R.id.hud_view);
        seekHintText.setVisibility(View.GONE);
        progressSeekBar.setOnSeekBarChangeListener(this);
        // Kept out of D-pad focus; the bar is moved by touch through onProgressChanged and by
        // progressUpdater.
        progressSeekBar.setFocusable(false);

        // Starts as the pause icon because playUrl sets playWhenReady to true.
        playButton.setImageResource(R.drawable.pause_selector);

        // The type extra must be present, since a null value makes equalsIgnoreCase throw below.
        containerExtension = getIntent().getStringExtra("Container_extension");
        streamId = getIntent().getStringExtra("stream_id");
        contentType = getIntent().getStringExtra("type");
        finalUrl = getIntent().getStringExtra("finalUrl");
        isFavoriteMovie = getIntent().getBooleanExtra("isfvrtmovie", true);

        if (contentType.equalsIgnoreCase("movies")) {

            // Both branches run the same stream_id lookup and keep its result in favoriteMovies,
            // which the heart button reads later; an empty result shows the unfilled heart.
            if (!isFavoriteMovie) {
                RealmQuery<Realm_Fvrt_Movies> realmQuery = realm.n(Realm_Fvrt_Movies.class);
                realmQuery.c("stream_id", streamId);
                favoriteMovies = realmQuery.d();
                if (favoriteMovies.isEmpty()) {
                    favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
                } else {
                    favoriteButton.setImageResource(R.drawable.fill_heart_selector);
                }
            } else {
                RealmQuery<Realm_Fvrt_Movies> realmQuery = realm.n(Realm_Fvrt_Movies.class);
                realmQuery.c("stream_id", streamId);
                favoriteMovies = realmQuery.d();
                if (favoriteMovies.isEmpty()) {
                    favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
                } else {
                    favoriteButton.setImageResource(R.drawable.fill_heart_selector);
                }
            }

            // For stream_id "123" with extension "mkv" the URL ends in "/123.mkv", and that last
            // segment sends playUrl down the progressive branch.
            String movieUrl = Global.getServerAddress() + "/movie/" + Global.password + "/" + Global.baseUrl + "/" + streamId + "." + containerExtension;
            Log.d(TAG, movieUrl);
            currentUrl = movieUrl;
            playUrl(currentUrl);
            // Starts the progress loop, which reposts itself every 500 ms while a player exists.
            uiHandler.postDelayed(progressUpdater, 500);


        } else if (contentType.equalsIgnoreCase("tvseries")) {
            // Series favourites are keyed by Global.seasonSearch.seriesId, not by the stream being
            // played.
            RealmQuery<Realm_Fvrt_Season> realmQuery = realm.n(Realm_Fvrt_Season.class);
            realmQuery.b(Global.seasonSearch.seriesId);
            favoriteSeasons = realmQuery.d();
            if (favoriteSeasons.isEmpty()) {
                favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
            } else {
                favoriteButton.setImageResource(R.drawable.fill_heart_selector);
            }
            // The movie list is hidden for series because its item click acts only on movies.
            listButton.setVisibility(View.GONE);
            // Series episodes arrive as a ready URL in the finalUrl extra instead of being built
            // from the server settings.
            currentUrl = finalUrl;
            playUrl(currentUrl);
            uiHandler.postDelayed(progressUpdater, 500);

        }

        // play pause

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playWhenReady and swaps the icon to match; with no player, a press
                // changes nothing.
                if (player != null && player.getPlayWhenReady()) {

                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.getPlaybackState();
                        playButton.setImageResource(R.drawable.play);

                    }

                } else {

                    if (player != null) {
                        player.setPlayWhenReady(true);
                        player.getPlaybackState();
                        playButton.setImageResource(R.drawable.pause_selector);

                    }

                }

            }

        });


        // step backward

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a rewind throws away any pending forward total, so only the latest
                // direction is applied.
                forwardSeconds = 0;
                forwardPending = false;
                rewindPending = true;
                // The hint's visibility marks a run of presses in progress. While it is shown, a
                // press only extends the total and refreshes the timestamp; otherwise the press
                // starts a run and schedules the first seekCommitter check one second later.
                if (seekHintText.getVisibility() == View.VISIBLE) {
                    lastSeekTouchTime = SystemClock.uptimeMillis();
                    backwardSeconds -= backwardStep;
                    // Integer division truncates toward zero. With a 60 s step, one press reads
                    // "-1 Minutes Backward"; with a 30 s step, one press reads "0" and two presses
                    // read "-1".
                    seekHintText.setText((backwardSeconds / 60 + " Minutes Backward"));
                } else {
                    hintCancelled = false;
                    new Handler().postDelayed(seekCommitter, 1000);
                    lastSeekTouchTime = SystemClock.uptimeMillis();
                    seekHintText.setVisibility(View.VISIBLE);
                    backwardSeconds -= backwardStep;
                    seekHintText.setText((backwardSeconds / 60 + " Minutes Backward"));
                }


            }
        });


        // step forward

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Starting a forward run throws away any pending backward total.
                backwardSeconds = 0;
                forwardPending = true;
                rewindPending = false;
                if (seekHintText.getVisibility() == View.VISIBLE) {
                    lastSeekTouchTime = SystemClock.uptimeMillis();
                    forwardSeconds += forwardStep;
                    // With a 60 s step, three presses give 180 seconds and the text "3 Minutes
                    // Forward".
                    seekHintText.setText((forwardSeconds / 60 + " Minutes Forward"));
                } else {
                    hintCancelled = false;
                    new Handler().postDelayed(seekCommitter, 1000);
                    lastSeekTouchTime = SystemClock.uptimeMillis();
                    seekHintText.setVisibility(View.VISIBLE);
                    forwardSeconds += forwardStep;
                    seekHintText.setText((forwardSeconds / 60 + " Minutes Forward"));

                }


            }
        });


        // open layout

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the controls for the search list and moves focus to the list for D-pad
                // use; an item click hides the list again.
                searchLayout.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.GONE);
                playerListView.requestFocus();
            }
        });


        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the info panel; bringToFront keeps it above the player view while it is
                // shown.
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    infoLayout.setVisibility(View.GONE);
                } else {
                    infoLayout.setVisibility(View.VISIBLE);
                    infoLayout.bringToFront();
                }
            }
        });

        // Aspect Ratio Button  for change

        aspectRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press moves one step around the cycle 3, 4, 5, 0, 1, 2, 3 and shows the new
                // label for seven seconds through scheduleHintHide. Modes 1 and 2 both apply
                // resize mode 0 and differ only in their label.
                if (aspectMode == 1) {
                    aspectMode = 2;
                    playerView.setResizeMode(0); // fit
                    seekHintText.setVisibility(View.VISIBLE);
                    seekHintText.setText("4:3");
                    scheduleHintHide();

                } else if (aspectMode == 2) {
                    aspectMode = 3;
                    playerView.setResizeMode(3); // fill
                    seekHintText.setVisibility(View.VISIBLE);
                    seekHintText.setText("Fill Screen");
                    scheduleHintHide();
                } else if (aspectMode == 3) {
                    aspectMode = 4;
                    playerView.setResizeMode(2); // fixed height
                    seekHintText.setVisibility(View.VISIBLE);
                    seekHintText.setText("16:9");
                    scheduleHintHide();
                } else if (aspectMode == 4) {
                    aspectMode = 5;
                    playerView.setResizeMode(1); // fixed width
                    seekHintText.setVisibility(View.VISIBLE);
                    seekHintText.setText("Wrap Content");
                    scheduleHintHide();
                } else if (aspectMode == 5) {
                    aspectMode = 0;
                    playerView.setResizeMode(4); // zoom
                    seekHintText.setVisibility(View.VISIBLE);
                    seekHintText.setText("1:1");
                    scheduleHintHide();
                } else if (aspectMode == 0) {
                    aspectMode = 1;
                    playerView.setResizeMode(0); // fit
                    seekHintText.setVisibility(View.VISIBLE);
                    seekHintText.setText("Fit Screen");
                    scheduleHintHide();
                }

            }
        });


        // add or remove the favourite in Realm
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // The path depends on the content type and on isFavoriteMovie, and the heart icon
                // and toast are set to match the path taken.
                if (contentType.equalsIgnoreCase("movies")) {
                    if (!isFavoriteMovie) {
                        // favoriteMovies holds the last lookup, made in onCreate or on an item
                        // click; when it is empty, a new record is filled from
                        // Global.moviesSearch.
                        if (favoriteMovies.isEmpty()) {
                            Realm_Fvrt_Movies movie = new Realm_Fvrt_Movies();

                            // Fields are copied from Global.moviesSearch, which an item click sets
                            // to the movie it starts playing.
                            movie.name = Global.moviesSearch.name;
                            movie.num = Global.moviesSearch.num;
                            movie.stream_type = Global.moviesSearch.stream_type;
                            movie.stream_id = Global.moviesSearch.stream_id;
                            movie.stream_icon = Global.moviesSearch.stream_icon;
                            movie.rating = Global.moviesSearch.rating;
                            movie.added = Global.moviesSearch.added;
                            movie.custom_sid = Global.moviesSearch.custom_sid;
                            movie.category_id = Global.moviesSearch.category_id;
                            movie.direct_source = Global.moviesSearch.direct_source;
                            movie.container_extension = Global.moviesSearch.container_extension;
                            realm.f();
                            realm.h(movie);
                            realm.g();
                            favoriteButton.setImageResource(R.drawable.fill_heart_selector);
                            Toast.makeText(ExoVideoPlayer.this, "Added to favorites", Toast.LENGTH_SHORT).show();

                        } else {
                            // The lookup is rerun with Global.moviesSearch.stream_id, and the
                            // fresh result is the one handed to the transaction below.
                            RealmQuery<Realm_Fvrt_Movies> realmQuery = realm.n(Realm_Fvrt_Movies.class);
                            realmQuery.c("stream_id", Global.moviesSearch.stream_id);
                            favoriteMovies = realmQuery.d();
                            realm.i(new Realm.Transaction() {
                                @Override
                                public void execute() {
                                    favoriteMovies.c();
                                }
                            });
                            favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
                            Toast.makeText(ExoVideoPlayer.this, "Remove from favorites", Toast.LENGTH_SHORT).show();

                        }
                    } else {

                        // With isFavoriteMovie true, every press lands here, keyed by streamId,
                        // and leaves the heart unfilled; this branch has no add path.
                        RealmQuery<Realm_Fvrt_Movies> realmQuery = realm.n(Realm_Fvrt_Movies.class);
                        realmQuery.c("stream_id", streamId);
                        favoriteMovies = realmQuery.d();
                        realm.i(new Realm.Transaction() {
                            @Override
                            public void execute() {
                                favoriteMovies.c();

                            }
                        });
                        favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
                        Toast.makeText(ExoVideoPlayer.this, "Remove from favorites", Toast.LENGTH_SHORT).show();

                    }
                } else if (contentType.equalsIgnoreCase("tvseries")) {

                    // The season lookup is rerun on each press, so the choice between adding and
                    // the other path uses a fresh result rather than one kept from onCreate.
                    RealmQuery<Realm_Fvrt_Season> realmQuery = realm.n(Realm_Fvrt_Season.class);
                    realmQuery.b(Global.seasonSearch.seriesId);
                    favoriteSeasons = realmQuery.d();
                    if (favoriteSeasons.isEmpty()) {
                        // The new record copies the series fields from Global.seasonSearch,
                        // including the seriesId that the lookup uses.
                        Realm_Fvrt_Season season = new Realm_Fvrt_Season();

                        season.num = Global.seasonSearch.num;
                        season.name = Global.seasonSearch.name;
                        season.seriesId = Global.seasonSearch.seriesId;
                        season.cover = Global.seasonSearch.cover;
                        season.plot = Global.seasonSearch.plot;
                        season.cast = Global.seasonSearch.cast;
                        season.director = Global.seasonSearch.director;
                        season.genre = Global.seasonSearch.genre;
                        season.releaseDate = Global.seasonSearch.releaseDate;
                        season.lastModified = Global.seasonSearch.lastModified;
                        season.rating = Global.seasonSearch.rating;
                        season.rating5Based = Global.seasonSearch.rating5Based;
                        season.youtubeTrailer = Global.seasonSearch.youtubeTrailer;
                        season.episodeRunTime = Global.seasonSearch.episodeRunTime;
                        season.categoryId = Global.seasonSearch.categoryId;

                        season.backdropPath = Global.seasonSearch.backdropPath;
                        realm.f();
                        realm.h(season);
                        realm.g();
                        favoriteButton.setImageResource(R.drawable.fill_heart_selector);
                        Toast.makeText(ExoVideoPlayer.this, "Added to favorite", Toast.LENGTH_SHORT).show();
                    } else {
                        realm.i(new Realm.Transaction() {
                            @Override
                            public void execute() {
                                favoriteSeasons.c();
                            }
                        });
                        favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
                        Toast.makeText(ExoVideoPlayer.this, "Removes from favorite", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // The list shows Global.moviesResults and is narrowed by searchTextWatcher as the search
        // field changes.
        moviesAdapter = new MoviesAdapter(this, Global.moviesResults);
        playerListView.setAdapter(moviesAdapter);
        playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loading bar stays up until PlayerEventListener sees the ready state for the
                // new source.
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.bringToFront();
                searchLayout.setVisibility(View.GONE);
                if (contentType.equalsIgnoreCase("movies")) {
                    // Only movie items are handled; for other content types a click just hides the
                    // list and shows the loading bar.
                    MoviesSearchModel selectedMovie = (MoviesSearchModel) parent.getItemAtPosition(position);
                    // The heart now acts on the movie now playing.
                    Global.moviesSearch = selectedMovie;
                    streamId = selectedMovie.stream_id;
                    // Reruns the favourite lookup for the selected stream so the heart reflects
                    // the selected movie.
                    favoriteMovies = realm.n(Realm_Fvrt_Movies.class).c("stream_id", streamId).d();
                    favoriteButton.setImageResource(favoriteMovies.isEmpty() ? R.drawable.unfill_heart_selector : R.drawable.fill_heart_selector);
                    String movieUrl = Global.getServerAddress() + "/movie/" + Global.password + "/" + Global.baseUrl + "/" + selectedMovie.stream_id + "." + selectedMovie.container_extension;
                    currentUrl = movieUrl;
                    // When a player exists, playUrl reuses it, stopping the old source before it
                    // prepares the new one.
                    playUrl(currentUrl);
                }
            }
        });


        searchField.addTextChangedListener(searchTextWatcher);


        // Clicks and touches only reveal controlsLayout; hiding it is left to
        // hideControlsRunnable.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsLayout.getVisibility() == View.GONE) {
                    controlsLayout.setVisibility(View.VISIBLE);
                }
            }
        });



        playerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (controlsLayout.getVisibility() == View.GONE) {
                    controlsLayout.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the touch unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });

    }

    /**
     * Creates the player on first use, then on every call stops it and prepares a fresh source for
     * url with playWhenReady true. The source type comes from the last path segment: a segment
     * containing m3u or m3u8 uses HLS, one containing mpd uses DASH, and anything else plays as
     * progressive. Matching covers only the all-lower and all-upper spellings, so "Video.M3u8"
     * plays as progressive. A url with no path segments gives a null segment, which throws at
     * contains.
     */
    public void playUrl(String url) {
        if (player == null) {

            AdaptiveTrackSelection.Factory adaptiveTrackSelection = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(ExoVideoPlayer.this, adaptiveTrackSelection);
            DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();

            DefaultLoadControl loadControl = builder.build();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            // Mode 2 is EXTENSION_RENDERER_MODE_PREFER, so extension decoders, where they are
            // bundled, are tried before the platform ones.
            renderersFactory.setExtensionRendererMode(2);
            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this, renderersFactory);
            playerBuilder.setLoadControl(loadControl);
            Objects.requireNonNull(trackSelector);
            playerBuilder.setTrackSelector(trackSelector);
            player = playerBuilder.build();
            playerView.setPlayer(player);
            // Resize mode 3 matches the initial aspectMode of 3.
            playerView.setResizeMode(3); // fill


            // Create Client
            final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // This verifier delegates to the platform default; https urls also get the platform
            // trust manager from usePlatformTrustManager.
            clientBuilder.hostnameVerifier(new AllowAllHostnameVerifier());

            if (url.startsWith("https://")) {
                usePlatformTrustManager(clientBuilder);
            }

            OkHttpClient client = clientBuilder.build();


            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client));

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            String filePart = Uri.parse(url).getLastPathSegment();

            BaseMediaSource mediaSource;
            if (filePart.contains("m3u8") || filePart.contains("m3u") || filePart.contains("M3U8") || filePart.contains("M3U")) {
                DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory();
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
                hlsFactory.setExtractorFactory(defaultHlsExtractorFactory);
                mediaSource = hlsFactory.createMediaSource(MediaItem.fromUri(Uri.parse(url)));

            } else if (filePart.contains("mpd") || filePart.contains("MPD")) {
                mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            } else {
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            }


            // The listener is added only when a player is built, so each player rebuilt after
            // onPause gets exactly one.
            player.addListener(new PlayerEventListener(this));

            player.setMediaSource(mediaSource);
            player.prepare();
        }
        // Runs on every call, including right after the first build, so the source set above is
        // stopped and replaced by the one prepared below.
        player.stop();


        // Create Client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // LenientHostnameVerifier also returns the platform default verifier's result.
        clientBuilder.hostnameVerifier(new LenientHostnameVerifier());

        if (url.startsWith("https://")) {
            usePlatformTrustManager(clientBuilder);
        }

        OkHttpClient client = clientBuilder.build();


        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        String filePart = Uri.parse(url).getLastPathSegment();

        BaseMediaSource mediaSource;
        if (filePart.contains("m3u8") || filePart.contains("m3u") || filePart.contains("M3U8") || filePart.contains("M3U")) {
            DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory();
            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
            hlsFactory.setExtractorFactory(defaultHlsExtractorFactory);
            mediaSource = hlsFactory.createMediaSource(MediaItem.fromUri(Uri.parse(url)));

        } else if (filePart.contains("mpd") || filePart.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        }


        // prepare(MediaSource) resets the playback position, so a replay after onResume starts
        // anew rather than where it stopped.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);


    }


    @Override
    public void onResume() {
        super.onResume();
        // Shown on every resume and hidden by PlayerEventListener once the player reports ready.
        loadingBar.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.pause_selector);
        if (player == null && !currentUrl.isEmpty()) { // back again: onPause released the player
            playUrl(currentUrl);
            // progressUpdater stops rescheduling once it finds no player, so the loop is restarted
            // here; removing any pending run first keeps a single loop going.
            uiHandler.removeCallbacks(progressUpdater);
            uiHandler.postDelayed(progressUpdater, 500);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on every pause frees the player while the activity is in the background;
        // onResume rebuilds it from currentUrl.
        try {
            Log.d(TAG, "onPause: called");
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // onPause normally releases the player already; this branch covers a player that is still
        // held when the activity is destroyed.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }


        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * Installs the first X509TrustManager found in platformTrustManagers, which defaultTrustManagers
     * fills from the platform factory. If none is found, or setup throws, the builder keeps
     * OkHttp's own defaults.
     */
    @SuppressLint("CustomX509TrustManager")
    public void usePlatformTrustManager(@NonNull OkHttpClient.Builder clientBuilder) {
        final SSLContext sslContext;
        // Install the platform's default trust manager
        try {
            X509TrustManager trustManager = null;
            // platformTrustManagers is filled by a field initializer, which runs before the
            // constructor body, so it is ready before any playUrl call.
            for (TrustManager manager : platformTrustManagers) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager == null) {
                return;
            }
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * init with a null KeyStore makes the factory use the platform's default key store. On failure
     * an empty array is returned, which makes usePlatformTrustManager return early.
     */
    private static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
            return new TrustManager[0];
        }
    }


    public final TrustManager[] platformTrustManagers = defaultTrustManagers();

    /**
     * Splits millis into whole hours, minutes and seconds, leaves out the hour part when it is
     * zero and pads only the seconds: 3,725,000 ms gives "1:2:05" and 65,000 ms gives "1:05".
     */
    public String formatTime(long millis) {
        int hours = (int) (millis / 3600000);
        long remaining = millis % 3600000;
        int minutes = (int) remaining / 60000;
        remaining = remaining % 60000;
        int seconds = (int) remaining / 1000;

        String timeStr = "";
        String strSeconds;
        if (hours > 0) {
            timeStr = hours + ":";
        }
        if (seconds < 10) {
            strSeconds = "0" + seconds;
        } else {
            strSeconds = "" + seconds;
        }
        timeStr = timeStr + minutes + ":" + strSeconds;
        return timeStr;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. The progress is read as a percentage of the duration in whole
        // seconds, plus one percent: with a 200 s duration, progress 49 seeks to 100,000 ms and
        // progress 99 seeks to the end.
        if (fromUser) {
            long totalDuration = player.getDuration();
            long totalSeconds = (int) (totalDuration / 1000);
            player.seekTo((int) (((progress + 1) / 100.0) * totalSeconds) * 1000);
            long currentPosition = player.getCurrentPosition();
            totalDurationLabel.setText("" + formatTime(player.getDuration()));
            currentDurationLabel.setText("" + formatTime(currentPosition));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public Runnable progressUpdater = new Runnable() {
        @SuppressLint("SetTextI18n")
        public void run() {
            // Updates both labels and the seek bar, then reposts every 500 ms until the activity
            // is finishing or the player is gone.
            if (player != null) {
                long totalDuration = player.getDuration();
                long currentPosition = player.getCurrentPosition();

                totalDurationLabel.setText("" + formatTime(totalDuration));
                currentDurationLabel.setText("" + formatTime(currentPosition));
                progressSeekBar.setProgress(progressToPercentage(totalDuration, currentPosition));
                if (!isFinishing()) uiHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Works in whole seconds: 30,500 ms of 120,000 ms gives 30 / 120 * 100 = 25. A zero-second
     * duration makes the division NaN or infinite, which intValue turns into 0 or
     * Integer.MAX_VALUE.
     */
    private int progressToPercentage(long totalDuration, long currentDuration) {
        Double percentage;
        currentDuration = (int) (currentDuration / 1000);
        totalDuration = (int) (totalDuration / 1000);
        Double progress = (double) currentDuration;
        Double progressMax = (double) totalDuration;
        percentage = (progress / progressMax) * 100;

        return percentage.intValue();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Reset timer
        uiHandler.removeCallbacks(hideControlsRunnable);
        scheduleControlsHide();
    }

    /**
     * Posts without removing any earlier post; callers that need the timer reset remove
     * hideControlsRunnable first, as onUserInteraction does.
     */
    public void scheduleControlsHide() {
        uiHandler.postDelayed(hideControlsRunnable, 4000);
    }

    /**
     * Earlier posts are not removed, so each call adds its own hide 7 s later.
     */
    public void scheduleHintHide() {
        hintHandler.postDelayed(hideHintRunnable, 7000);
    }

    @SuppressLint("SetTextI18n")

    public Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            seekHintText.setVisibility(View.GONE);
        }
    };

    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {

            // Resets the D-pad seek step together with the hide, so the growing step from onKey
            // starts over after 4 s with no interaction.
            seekAmount = 1000;
            controlsLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Base D-pad seek step in milliseconds; onKey adds 50 before each seek.
     */
    public int seekAmount = 1000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Up or down, while the search list is hidden, reveals the controls and focuses the play
        // button so the D-pad can move between the buttons; the key is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("Bala", "up/down button is pressed");
            if (searchLayout.getVisibility() == View.GONE) {
                if (controlsLayout.getVisibility() == View.GONE) {
                    controlsLayout.setVisibility(View.VISIBLE);
                }
                playButton.requestFocus();
            }
        }
        return super.onKeyDown(keyCode, event);

    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d("OnBAK::::", String.valueOf(4));
        // Any key on the player view reveals the controls.
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
        // Each left or right press grows the step by 50 ms before seeking, so successive right
        // presses jump 1,050, 1,100 and then 1,150 ms, until hideControlsRunnable puts the step
        // back to 1,000.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                seekAmount += 50;
                seekBy(-seekAmount);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                seekAmount += 50;
                seekBy(seekAmount);
            }
            return true;


        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is acted on at ACTION_DOWN only (its ACTION_UP is consumed), so one press runs one step
            // of this chain: search, then info, then finish.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            if (searchLayout.getVisibility() == View.VISIBLE) {
                Log.d("OnBAK::::1", String.valueOf(4));
                searchLayout.setVisibility(View.GONE);
            } else if (infoLayout.getVisibility() == View.VISIBLE) {
                Log.d("OnBAK::::2", String.valueOf(4));
                infoLayout.setVisibility(View.GONE);
            } else {
                Log.d("OnBAK::::4", String.valueOf(4));
                finish();
            }

            return true;
        } else {
            // Other keys go straight to the superclass onKeyDown and skip this class's own
            // onKeyDown.
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clamps the target to the range from 0 to the duration: at 5,000 ms, an offset of -6,000
     * seeks to 0, and an offset past the end seeks to the duration. Each seek also posts another
     * controls hide.
     */
    public void seekBy(int offsetMillis) {
        if (seekHintText != null) {
            if (offsetMillis > 0) {

                long target = offsetMillis + player.getCurrentPosition();
                if (target <= player.getDuration()) {
                    player.seekTo(target);
                } else {
                    long duration = player.getDuration();
                    player.seekTo(duration);
                }

            } else {
                long target = offsetMillis + player.getCurrentPosition();
                if (target > 0) {
                    player.seekTo(target);
                } else {
                    player.seekTo(0);
                }
            }
            scheduleControlsHide();
        }
    }

    public TextWatcher searchTextWatcher = new TextWatcher() {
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
            // Filtering is handed to the adapter's Filter, which receives the whole current text.
            if (moviesAdapter != null) {
                moviesAdapter.getFilter().filter(s);
            }
        }
    };

    // Applies the accumulated seek once no step button was pressed for two seconds
    public final Runnable seekCommitter = new Runnable() {
        @Override
        public void run() {


            try {


                // The first check runs one second after a run of presses starts and then every
                // second after that, so the commit lands between two and three seconds after the
                // last press.
                if (SystemClock.uptimeMillis() - lastSeekTouchTime > 2000) {
                    hintCancelled = true;
                    if (seekHintText != null) {
                        if (forwardPending) {
                            if (player != null) {
                                long currentPosition = player.getCurrentPosition();
                                // Compares in milliseconds. Within the duration, forwardSeconds
                                // becomes milliseconds and is added to the position; otherwise the
                                // seek stops at the duration. Two 60 s presses at 10,000 ms seek
                                // to 130,000 ms.
                                if (currentPosition + forwardSeconds * 1000L <= player.getDuration()) {

                                    forwardSeconds *= 1000;


                                    player.seekTo(currentPosition + forwardSeconds);
                                } else {
                                    long duration = player.getDuration();
                                    player.seekTo(duration);
                                }
                            }
                        }
                        // Only one of the two flags can be set here, because each button press
                        // clears the other flag.
                        if (rewindPending) {
                            if (player != null) {
                                long currentPosition = player.getCurrentPosition();
                                if (currentPosition + backwardSeconds <= player.getDuration()) {
                                    backwardSeconds *= 1000;
                                    // backwardSeconds is now negative milliseconds, and the max
                                    // keeps the target at 0 or later: at 30,000 ms, a -60 s total
                                    // becomes -30,000 and seeks to 0.
                                    backwardSeconds = (int) Math.max(backwardSeconds, -currentPosition); // not before 0
                                    player.seekTo(currentPosition + backwardSeconds);
                                } else {
                                    long duration = player.getDuration();
                                    player.seekTo(duration);
                                }
                            }
                        }
                        // Totals and flags are cleared after either direction is applied, ready
                        // for the next run of presses.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwardPending = false;
                        rewindPending = false;
                        seekHintText.setVisibility(View.GONE);
                        // After a commit the controls are shown and their hide is scheduled, as
                        // seekBy also does.
                        if (controlsLayout.getVisibility() == View.GONE) {
                            controlsLayout.setVisibility(View.VISIBLE);
                        }
                        scheduleControlsHide();
                    }

                } else if (!hintCancelled) {
                    // Presses are still coming, so the check repeats in another second on a
                    // Handler tied to the current thread, which is the main thread here.
                    new Handler().postDelayed(seekCommitter, 1000);
                }

            } catch (Exception e) {
                // Any exception, such as one from a player call, is printed, and the check then
                // stops without rescheduling.
                e.printStackTrace();
            }


        }
    };
}
