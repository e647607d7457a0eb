/*
 * Plays live channels from the shared list in Global with ExoPlayer, switching by index through
 * on-screen buttons, the D-pad or a searchable list. Every switch goes through playStream, which
 * first calls selectChannel to make that entry the current channel and refresh the favourite icon,
 * then hands the player a new media source. Favourites are kept in Realm under the channel's
 * stream_id. A background task fetches the channel's short EPG as JSON; its first programme drives
 * a seek bar that updateProgressRunnable recomputes from the wall clock every 500 ms, and when the
 * bar reaches 100 onProgressChanged moves to the next programme or fetches the guide again. The
 * player is released in onStop, onDestroy and onNewIntent, and onResume rebuilds it from
 * currentUrl.
 */
package tv.quavivan.pro.Activites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Assertions;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quavivan.pro.Adapter.Epg_Adapter;
import tv.quavivan.pro.Adapter.LivePlayerList_Adapter;
import tv.quavivan.pro.ExoTrackClass;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.ChannelsSearchModel;
import tv.quavivan.pro.Models.EpgModel;
import tv.quavivan.pro.Models.Realm_fvrt_channals;
import tv.quavivan.pro.androidapp.R;

public class ExoLivePlayer extends Activity  implements SeekBar.OnSeekBarChangeListener {

    /**
     * Decides whether the next EPG result opens the full programme panel as well as the bar.
     * onCreate and the EPG button set it. An automatic refetch after the last listing ends clears
     * it, so that reply only updates the bar.
     */
    Boolean epgVisible = false;

    /**
     * Suffix added to every stream URL. onCreate picks it from the stream_format preference as
     * .m3u8, .rtmp or .ts, and every channel switch reuses it.
     */
    String streamExtension;
    /**
     * Stream id of the playing channel. selectChannel overwrites it from the list entry at
     * channelIndex, and the EPG requests and favourite lookups read it.
     */
    String streamId;
    /**
     * Created together with the player on the first playStream call. loadControls reads its
     * current mapped track info.
     */
    DefaultTrackSelector trackSelector;
    /**
     * These three lists are rebuilt by initTracks and filled by loadControls on each first
     * rendered frame, with one entry per track of the matching renderer type.
     */
    ArrayList<ExoTrackClass> audioTracks;
    ArrayList<ExoTrackClass> videoTracks;
    ArrayList<ExoTrackClass> textTracks;
    /**
     * Holds one trust manager, which usePlatformTrustManager installs for https streams. Slot 0 is
     * the only one.
     */
    private final TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};
    /**
     * Read only by the player error log message.
     */
    private static final int defaultIndex = 0;

    SurfaceView surfaceView;
    // ---------------------ExoPlayer------------------------>

    private  ExoPlayer player;
    ImageView playPauseButton, forwardButton, rewindButton, listButton, infoButton, aspectRatioButton,
            favoriteButton, epgButton, epgIcon;
    /**
     * Position in the aspect label cycle, 0 to 5. Because it starts at 3, the first press of the
     * aspect button shows 16:9.
     */
    private int aspectMode = 3;
    TextView currentEpgLength, currentEpgName, aspectLabel;
    /**
     * infoLayout, searchLayout and playerControlsLayout are the overlays that onBackPressed closes
     * in turn. barEpgLayout shows the programme now on air, and seekBarLayout holds that
     * programme's progress bar.
     */
    RelativeLayout infoLayout, epgLayout, searchLayout, playerControlsLayout, barEpgLayout, seekBarLayout;
    private ListView channelListView, epgListView;
    /**
     * channelIndex indexes Global.channelResults for the channel that is playing. epgIndex indexes
     * epgList for the programme shown on the bar.
     */
    int channelIndex = 0, epgIndex = 0;
    EditText searchEdit;
    LivePlayerList_Adapter channelAdapter;
    Epg_Adapter epgAdapter;

    /**
     * Each Handler binds to the thread that constructs the activity, which is the main thread, so
     * the runnables posted to these handlers can touch views.
     */
    private Handler controlsHandler = new Handler();
    private Handler aspectHandler = new Handler();

    /**
     * Last URL passed to playStream. onResume plays it again after onStop has released the player,
     * so the viewer comes back to the channel they left.
     */
    private String currentUrl = "";
    private String streamUrl;
    /**
     * Holds the channel's streamIcon value, not its name. Glide loads it into the icon of the EPG
     * panel.
     */
    private String channelName = "";
    /**
     * Listings from the last EPG reply, in the order the server sent them. Index 0 is taken as the
     * programme on air when the reply arrives.
     */
    ArrayList<EpgModel> epgList;
    ProgressBar loadingBar;
    /**
     * Opened when the activity object is constructed. Every favourite lookup and change in this
     * class uses it.
     */
    public Realm realm = Realm.getDefaultInstance();
    /**
     * When false, a favourite toggle checks favoriteResults to decide between adding and removing.
     * When true, the toggle goes straight to the removal branch.
     */
    Boolean isFavorite;
    /**
     * Favourites matching the playing channel's stream_id. An empty result means the channel is
     * not a favourite, and the heart icon follows that.
     */
    RealmResults<Realm_fvrt_channals> favoriteResults;
    // for seeking on live tv

    private SeekBar progressSeekBar;
    private TextView currentDurationLabel, totalDurationLabel;
    /**
     * Runs updateProgressRunnable. Each EPG load and each programme change posts one more run to
     * it.
     */
    private Handler progressHandler = new Handler();
    /**
     * Start and end of the programme on the bar, as yyyy-MM-dd HH:mm:ss strings in local time.
     * Both must be set before updateProgressRunnable first runs, because it parses them straight
     * away.
     */
    String epgStartTime;
    String epgEndTime;

    public ExoLivePlayer() {
    }

    /**
     * Filters the channel list as the search text changes. The list's click handler maps a
     * filtered position back to the full list.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits made before onCreate creates the adapter are ignored.
            if (channelAdapter != null) {
                channelAdapter.getFilter().filter(s);
            }
        }
    };

    /**
     * Posted by onUserInteraction so that the controls hide 7 s after the last input.
     */
    private final Runnable hideControlsRunnable = () -> playerControlsLayout.setVisibility(View.GONE);
    /**
     * Recomputes the bar by comparing the wall clock with the programme's start and end. It
     * reposts itself every 500 ms until the activity finishes.
     */
    private final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTimestamp = System.currentTimeMillis();
            int timezoneOffsetRaw = Global.xcIndex;
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(currentTimestamp);
            // The current time is formatted and then parsed with the same pattern as the EPG
            // strings. This drops the milliseconds and makes all three values parse in the same
            // default time zone, so their differences are comparable.
            String currentDateTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();

            // Parse dates
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                // Convert to Date objects
                Date startDate = dateFormat.parse(epgStartTime);
                Date endDate = dateFormat.parse(epgEndTime);
                Date currentDate = dateFormat.parse(currentDateTime);


                // Convert to milliseconds
                long startMillis = startDate.getTime();
                long endMillis = endDate.getTime();
                long currentMillis = currentDate.getTime();

                // Calculate durations
                long totalDuration = endMillis - startMillis; // In milliseconds
                // Elapsed time is negative before the programme starts and larger than the total
                // once the programme has ended.
                long elapsedDuration = currentMillis - startMillis; // In milliseconds

                // Update duration labels
                totalDurationLabel.setText(String.valueOf("" + Global.formatDuration(totalDuration)));
                currentDurationLabel.setText(String.valueOf("" + Global.formatDuration(elapsedDuration)));

                // Calculate progress from whole seconds
                int progress = (int) ((double) (int) (elapsedDuration / 1000) / (int) (totalDuration / 1000) * 100);
                // SeekBar keeps its progress between 0 and max, so any value past 100 shows as 100
                // and triggers onProgressChanged's move to the next programme. A negative value
                // shows as 0.
                progressSeekBar.setProgress(progress);

                // Schedule the next update after 500 milliseconds
                if (!isFinishing()) {
                    // isFinishing stops the chain once the activity is closing, so no further
                    // updates are posted to a finished screen.
                    progressHandler.postDelayed(updateProgressRunnable, 500);
                }

            } catch (ParseException e) {
                // A string in any other format ends up here. The exception is printed and nothing
                // is reposted, so the bar stops until a new programme posts the runnable again.
                e.printStackTrace();
            }
        }
    };
    /**
     * Posted by scheduleAspectHide after each aspect label change.
     */
    private final Runnable hideAspectRunnable = () -> aspectLabel.setVisibility(View.GONE);
    /**
     * Posted 5 s after the EPG panel opens. Any exception thrown while hiding is caught and
     * dropped.
     */
    private final Runnable hideEpgRunnable = () -> {
        try {
            epgLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }

    };

    /** The channel at channelIndex is the one playing: the favourite, info and EPG act on it. */
    private void selectChannel() {
        // Global.channelsSearch becomes the shared current channel that the favourite handlers
        // copy from. channelIndex must lie inside Global.channelResults, or get throws.
        Global.channelsSearch = Global.channelResults.get(channelIndex);
        streamId = Global.channelsSearch.streamId;
        favoriteResults = realm.where(Realm_fvrt_channals.class).c("stream_id", streamId).d();
        // Resetting isFavorite sends the next favourite press through the favoriteResults check,
        // so the toggle agrees with the lookup just made and with the icon set below.
        isFavorite = false;
        favoriteButton.setImageResource(favoriteResults.isEmpty() ? R.drawable.unfill_heart_selector : R.drawable.fill_heart_selector);
    }

    /**
     * Plays url on a single ExoPlayer. The first call builds the player, its track selector and
     * its listener. Every call then stops the player and gives it a freshly built source for url,
     * so each channel switch reuses the same player and listener.
     */
    private void playStream(String url) {
        selectChannel();
        if (player == null) {
            // Initialize ExoPlayer
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // Adaptive selection lets the player switch between video qualities. trackSelector is
            // kept in a field so loadControls can read what this player mapped.
            trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);

            DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
            DefaultLoadControl loadControl = loadControlBuilder.build();

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            renderersFactory.setExtensionRendererMode(2);

            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this, renderersFactory);
            playerBuilder.setLoadControl(loadControl);

            playerBuilder.setTrackSelector(trackSelector);


            player = playerBuilder.build();
            // Video renders straight into the layout's SurfaceView.
            player.setVideoSurfaceView(surfaceView);

            // Configure OkHttpClient with the platform's certificate and host checks
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // Host names are checked by the platform's default HTTPS verifier, the same one
            // HttpsURLConnection uses.
            okHttpClientBuilder.hostnameVerifier(new HostnameVerifier() {
                @SuppressLint("BadHostnameVerifier")
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session); // the platform's host check
                }
            });

            if (url.startsWith("https://")) {
                usePlatformTrustManager(okHttpClientBuilder); // certificates are checked by the platform's trust manager
            }

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
            OkHttpClient okHttpClient = okHttpClientBuilder.build();
            // Network reads go through OkHttp. The default factory wraps it so the bandwidth meter
            // sees the transfers and URIs that are not network URIs still resolve.
            OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, okHttpDataSourceFactory);

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            Uri uri = Uri.parse(url);
            // The last path segment picks the source type. A name containing m3u8 or m3u, in all
            // lower or all upper case, gives HLS; one containing mpd or MPD gives DASH; anything
            // else, such as 123.ts, is read progressively. getLastPathSegment returns null for a
            // URL with no path, so url must end in a file name.
            String filePart = uri.getLastPathSegment();

            BaseMediaSource mediaSource;

            if (filePart.contains("m3u8") || filePart.contains("m3u") || filePart.contains("M3U8") || filePart.contains("M3U")) {
                DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory();
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
                hlsFactory.setExtractorFactory(defaultHlsExtractorFactory);
                mediaSource = hlsFactory.createMediaSource(MediaItem.fromUri(uri));
            } else if (filePart.contains("mpd") || filePart.contains("MPD")) {
                DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(dataSourceFactory);
                mediaSource = dashMediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
            } else {
                ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
            }

            // Attach listener
            player.addListener(new Player.Listener() {
                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    switch (state) {
                        case Player.STATE_ENDED:
                            // When a live stream ends, this only logs it; nothing here restarts
                            // playback.
                            Log.e("ExoPlayer", "onPlayerStateChanged: ENDDDDDDD");
                            break;
                        case Player.STATE_READY:
                            // Runs whenever playback becomes ready, including after each channel
                            // switch.
                            loadingBar.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onEvents(Player player, Player.Events event) {

                }

                @Override
                public void onRenderedFirstFrame() {
                    Log.e("ExoPlayer", "onPlayerStateChanged: RenderedFirstFrame");
                    // The track selector's mapped info exists only once tracks have been selected,
                    // so loadControls runs here rather than right after prepare.
                    loadControls();
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    // Errors are only logged. The player goes idle until the next playStream call
                    // prepares it again.
                    Log.d("ExoPlayer", "onPlayerError: called " + error.toString() + defaultIndex);
                }

            });

            player.setMediaSource(mediaSource);
            player.prepare();
        }

        // This runs on every call, the first one included, so the source prepared during setup is
        // stopped and replaced by the one built below.
        player.stop();

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @SuppressLint("BadHostnameVerifier")
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session); // the platform's host check
            }
        });

        if (url.startsWith("https://")) {
            usePlatformTrustManager(okHttpClientBuilder); // certificates are checked by the platform's trust manager
        }

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, okHttpDataSourceFactory);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        Uri uri = Uri.parse(url);
        String filePart = uri.getLastPathSegment();

        BaseMediaSource mediaSource;

        if (filePart.contains("m3u8") || filePart.contains("m3u") || filePart.contains("M3U8") || filePart.contains("M3U")) {
            DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory();
            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
            hlsFactory.setExtractorFactory(defaultHlsExtractorFactory);
            mediaSource = hlsFactory.createMediaSource(MediaItem.fromUri(uri));
        } else if (filePart.contains("mpd") || filePart.contains("MPD")) {
            DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(dataSourceFactory);
            mediaSource = dashMediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
        } else {
            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
        }

        // prepare(MediaSource) sets the new source and prepares it in one call. setPlayWhenReady
        // makes playback start as soon as enough is buffered.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Installs a TLS socket factory whose certificate checks are forwarded to trustManagers[0].
     * The same manager is also passed to OkHttp for its chain handling. If setup throws, the
     * exception is only printed and the builder keeps its default TLS settings.
     */
    @SuppressLint("CustomX509TrustManager")
    private void usePlatformTrustManager(OkHttpClient.Builder builder) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                    ((X509TrustManager) trustManagers[0]).checkClientTrusted(chain, authType);
                }

                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                    ((X509TrustManager) trustManagers[0]).checkServerTrusted(chain, authType);
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    // This wrapper advertises no issuers; only the two check methods forward to
                    // trustManagers[0].
                    return new java.security.cert.X509Certificate[0];
                }
            }}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each press closes one overlay, in the order search list, info, controls. The activity
     * finishes only when none of them is visible. The EPG panel is not part of this order and
     * closes only on its own timer or through its button.
     */
    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
        } else if (infoLayout.getVisibility() == View.VISIBLE) {
            infoLayout.setVisibility(View.GONE);
        } else if (playerControlsLayout.getVisibility() == View.VISIBLE) {
            playerControlsLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate sets up the views, starts the channel named by the intent, wires every control,
        // and finally requests the EPG for that channel.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Forces English as the default locale and for this activity's resources, which also sets
        // a left-to-right layout direction.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.exo_live_player);
        SharedPreferences sharedPreferences = getSharedPreferences("appdata", Context.MODE_PRIVATE);
        boolean isLiveChannelUpdate = sharedPreferences.getBoolean("isLiveChannelUpdate", true);
        String updatedStreamFormat = sharedPreferences.getString("stream_format", "m3u8");
        // The value from the second preferences file wins. The appdata value is its fallback, and
        // m3u8 is the last default.
        updatedStreamFormat = getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE).getString("stream_format", updatedStreamFormat); // Splash stores it there
        // Matching ignores case. Any format other than m3u8 or rtmp gives .ts.
        if (updatedStreamFormat.equalsIgnoreCase("m3u8")) {
            streamExtension = ".m3u8";
        } else if (updatedStreamFormat.equalsIgnoreCase("rtmp")) {
            streamExtension = ".rtmp";
        } else {
            streamExtension = ".ts";
        }
        currentEpgLength = findViewById(R.id.currentepglength);
        currentEpgName = findViewById(R.id.currentepgname);
        epgLayout = findViewById(R.id.epglayout);

        surfaceView = findViewById(R.id.surfaceView11);
        forwardButton = findViewById(R.id.btnforward);
        rewindButton = findViewById(R.id.btnrewind);
        searchEdit = findViewById(R.id.searchEdit);

        infoButton = findViewById(R.id.btninfo);
        searchLayout = findViewById(R.id.searchlayout);
        listButton = findViewById(R.id.btnlist);
        aspectLabel = findViewById(R.id.sec_forward);
        aspectRatioButton = findViewById(R.id.aspectration);
        favoriteButton = findViewById(R.id.fvrt_btn);
        epgButton = findViewById(R.id.btnepg);
        loadingBar = findViewById(R.id.progressBar11);
        loadingBar.setVisibility(View.GONE);
        channelListView = findViewById(R.id.player_recycler);
        progressSeekBar = findViewById(R.id.progressBar);
        progressSeekBar.setOnSeekBarChangeListener(this); // onProgressChanged moves the bar to the next programme
        epgIcon = findViewById(R.id.epgicon);
        epgListView = findViewById(R.id.epglist);
        playPauseButton = findViewById(R.id.btnPly);
        infoLayout = findViewById(R.id.infolayout);
        epgLayout = findViewById(R.id.epglayout);
        barEpgLayout = findViewById(R.id.barepglayout);
        seekBarLayout = findViewById(R.id.seekbarlayout);
        currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = findViewById(R.id.songTotalDurationLabel);
        playerControlsLayout = findViewById(R.id.player_controls_layout);
        aspectLabel.setVisibility(View.GONE);
        playPauseButton.setImageResource(R.drawable.pause_selector);
        // The url extra is overwritten by the built stream URL below before anything uses it.
        currentUrl = getIntent().getStringExtra("url");
        getIntent().getStringExtra("id");
        streamId = getIntent().getStringExtra("stream_id");
        // index must be a valid position in Global.channelResults, so the list must not be empty
        // even for the default of 0. It is read on the next line and again by selectChannel.
        channelIndex = getIntent().getIntExtra("index", 0);
        channelName = Global.channelResults.get(channelIndex).streamIcon;
        // A missing isfvrt extra counts as true, which takes the branch that looks up the intent's
        // stream_id.
        isFavorite = getIntent().getBooleanExtra("isfvrt", true);
        // This branch looks up Global.channelsSearch's id as it stands before playStream runs.
        // selectChannel inside playStream repeats the lookup for the channel at channelIndex and
        // resets the icon.
        if (!isFavorite) {
            RealmQuery<Realm_fvrt_channals> queryst = realm.where(Realm_fvrt_channals.class);
            queryst.c("stream_id", Global.channelsSearch.streamId);
            favoriteResults = queryst.d();
            if (favoriteResults.isEmpty()) {
                favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
            } else {
                favoriteButton.setImageResource(R.drawable.fill_heart_selector);

            }
        } else {
            RealmQuery<Realm_fvrt_channals> queryst = realm.where(Realm_fvrt_channals.class);
            queryst.c("stream_id", streamId);
            favoriteResults = queryst.d();
            if (favoriteResults.isEmpty()) {
                favoriteButton.setImageResource(R.drawable.unfill_heart_selector);

            } else {
                favoriteButton.setImageResource(R.drawable.fill_heart_selector);

            }
        }

        // The favourite button is hidden while Global.lockedChannelsShown is set.
        if (Global.lockedChannelsShown) {
            favoriteButton.setVisibility(View.GONE);

        } else {
            favoriteButton.setVisibility(View.VISIBLE);

        }

        // Stream URL layout: server address, /live/, Global.password, Global.baseUrl, then the
        // stream id plus the suffix. For example, id 123 in m3u8 mode gives a URL ending in
        // /123.m3u8.
        String url = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + streamId + streamExtension;

        streamUrl = url;
        // selectChannel, called inside playStream, replaces streamId with the id of the list entry
        // at channelIndex, so the EPG request at the end of onCreate asks for that channel.
        playStream(streamUrl);
        currentUrl = streamUrl;
        // The stream URL carries the account credentials, so only the stream is logged
        Log.d("VODURL", streamId + streamExtension);
        infoButton.setOnClickListener(v -> {
            if (infoLayout.getVisibility() == View.VISIBLE) {
                infoLayout.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
                infoLayout.bringToFront();
            }
        });
        // Each press moves aspectMode one step round 0 to 5 and shows that mode's label for 7 s.
        // The cycle is 3 Fill Screen, 4 16:9, 5 Wrap Content, 0 1:1, 1 Fit Screen, 2 4:3, then 3
        // again.
        aspectRatioButton.setOnClickListener(v -> {
            if (aspectMode == 1) {
                aspectMode = 2;
                aspectLabel.setVisibility(View.VISIBLE);
                aspectLabel.setText("4:3");
                scheduleAspectHide();
            } else if (aspectMode == 2) {
                aspectMode = 3;
                aspectLabel.setVisibility(View.VISIBLE);
                aspectLabel.setText("Fill Screen");
                scheduleAspectHide();
            } else if (aspectMode == 3) {
                aspectMode = 4;
                aspectLabel.setVisibility(View.VISIBLE);
                aspectLabel.setText("16:9");
                scheduleAspectHide();
            } else if (aspectMode == 4) {
                aspectMode = 5;
                aspectLabel.setVisibility(View.VISIBLE);
                aspectLabel.setText("Wrap Content");
                scheduleAspectHide();
            } else if (aspectMode == 5) {
                aspectMode = 0;
                aspectLabel.setVisibility(View.VISIBLE);
                aspectLabel.setText("1:1");
                scheduleAspectHide();
            } else if (aspectMode == 0) {
                aspectMode = 1;
                aspectLabel.setVisibility(View.VISIBLE);
                aspectLabel.setText("Fit Screen");
                scheduleAspectHide();
            }
        });

        // Adds or removes the current channel's favourite depending on isFavorite and
        // favoriteResults, then sets the heart icon and isFavorite to match. A new record copies
        // every field of Global.channelsSearch, so selectChannel must already have run for the
        // playing channel.
        favoriteButton.setOnClickListener(view -> {
            if (!isFavorite) {
                if (favoriteResults.isEmpty()) {
                    Realm_fvrt_channals favorite = new Realm_fvrt_channals();
                    favorite.name = Global.channelsSearch.name;
                    favorite.num = Global.channelsSearch.num;
                    favorite.streamType = Global.channelsSearch.streamType;
                    favorite.streamId = Global.channelsSearch.streamId;
                    favorite.streamIcon = Global.channelsSearch.streamIcon;
                    favorite.epgChannelId = Global.channelsSearch.epgChannelId;
                    favorite.added = Global.channelsSearch.added;
                    favorite.categoryId = Global.channelsSearch.categoryId;
                    favorite.customSid = Global.channelsSearch.customSid;
                    favorite.tvArchive = Global.channelsSearch.tvArchive;
                    favorite.directSource = Global.channelsSearch.directSource;
                    favorite.tvArchiveDuration = Global.channelsSearch.tvArchiveDuration;

                    Realm.init(ExoLivePlayer.this);
                    realm.f();
                    realm.h(favorite);
                    realm.g();
                    favoriteButton.setImageResource(R.drawable.fill_heart_selector);
                    isFavorite = true;
                    Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT).show();
                } else {
                    // The lookup is run again at the time of the press so the results match the
                    // store as it is now, not as it was when the channel was selected.
                    RealmQuery<Realm_fvrt_channals> queryst = realm.where(Realm_fvrt_channals.class);
                    queryst.c("stream_id", Global.channelsSearch.streamId);
                    favoriteResults = queryst.d();
                    realm.i(() -> favoriteResults.c());
                    favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
                    isFavorite = false;
                    Toast.makeText(this, "Remove from favorites", Toast.LENGTH_SHORT).show();
                }
            } else {
                RealmQuery<Realm_fvrt_channals> queryst = realm.where(Realm_fvrt_channals.class);
                queryst.c("stream_id", streamId);
                favoriteResults = queryst.d();
                realm.i(() -> favoriteResults.c());
                favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
                isFavorite = false;
                Toast.makeText(this, "Remove from favorites", Toast.LENGTH_SHORT).show();
            }

        });
        // Chooses by isPlaying. Pausing only clears playWhenReady and swaps the icon to play, so
        // the stream stays prepared and resumes from the player's current position.
        playPauseButton.setOnClickListener(view -> {
            if (player != null && player.isPlaying()) {
                if (player != null) {
                    player.setPlayWhenReady(false); // Pause the playback
                    player.getPlaybackState();
                    playPauseButton.setImageResource(R.drawable.play);
                }
            } else {
                if (player != null) {
                    player.setPlayWhenReady(true); // Resume the playback
                    player.getPlaybackState();
                    playPauseButton.setImageResource(R.drawable.pause_selector);
                }
            }
        });
        // Toggles the EPG panel. Hiding happens at once. Showing waits for a fresh request, whose
        // result opens the panel because epgVisible is set here.
        epgButton.setOnClickListener(v -> {

            if (epgLayout.isShown()) {
                epgLayout.setVisibility(View.GONE);
            } else {
                epgVisible = true;
                // Request layout: host:port/player_api.php with the get_short_epg action for the
                // current streamId. The username parameter carries Global.password and the
                // password parameter carries Global.baseUrl.
                String epgData = Global.host+":"+Global.port+"/" + "player_api.php?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_short_epg&stream_id=" + streamId;
                // The request URL carries the account credentials, so only the stream is logged
                Log.d("epgData", "stream_id=" + streamId);
                // channelName is refreshed so the panel icon matches the channel at channelIndex.
                channelName = Global.channelResults.get(channelIndex).streamIcon;
                new getEpgData().execute(epgData);

            }
        });
        // Show the channel list
        listButton.setOnClickListener(view -> {
            // The list takes focus so D-pad navigation starts inside it, and the controls are
            // hidden behind it.
            searchLayout.setVisibility(View.VISIBLE);
            playerControlsLayout.setVisibility(View.GONE);
            channelListView.requestFocus();
        });

        // Moves to the next channel and wraps at the end: with 5 channels, index 4 goes to 0. With
        // an empty list the button does nothing.
        forwardButton.setOnClickListener(view -> {
            if (Global.channelResults.size() > 0) {
                if (channelIndex < Global.channelResults.size() - 1) {
                    channelIndex++;
                    currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                    channelName = Global.channelResults.get(channelIndex).streamIcon;
                    playStream(currentUrl);
                } else {
                    channelIndex = 0;
                    currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                    channelName = Global.channelResults.get(channelIndex).streamIcon;
                    playStream(currentUrl);
                }
            }
        });
        // Moves to the previous channel and wraps at the start: with 5 channels, index 0 goes to
        // 4. With an empty list the button does nothing.
        rewindButton.setOnClickListener(view -> {
            if (Global.channelResults.size() > 0) {
                if (channelIndex > 0) {
                    channelIndex--;
                    currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                    channelName = Global.channelResults.get(channelIndex).streamIcon;
                    playStream(currentUrl);
                } else {
                    channelIndex = Global.channelResults.size() - 1;
                    currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                    channelName = Global.channelResults.get(channelIndex).streamIcon;
                    playStream(currentUrl);
                }
            }
        });


        //Channels items list
        channelAdapter = new LivePlayerList_Adapter(ExoLivePlayer.this, Global.channelResults);
        channelListView.setAdapter(channelAdapter);
        // position refers to the filtered adapter, so indexOf maps the clicked item back to the
        // full list. That keeps next and previous working from it. An item missing from the list
        // gives -1, which selectChannel cannot read.
        channelListView.setOnItemClickListener((parent, view, position, id) -> {
            loadingBar.bringToFront();
            searchLayout.setVisibility(View.GONE);
            ChannelsSearchModel channels = (ChannelsSearchModel) parent.getItemAtPosition(position);
            channelIndex = Global.channelResults.indexOf(channels); // position is in the filtered list
            currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + channels.streamId + streamExtension;
            channelName = channels.streamIcon;
            playStream(currentUrl);
        });
        searchEdit.addTextChangedListener(searchWatcher);
        // A click always leaves the controls visible and focused for D-pad use.
        surfaceView.setOnClickListener(v -> {

            if (playerControlsLayout.getVisibility() == View.GONE) {
                playerControlsLayout.setVisibility(View.VISIBLE);
            }
            playerControlsLayout.requestFocus();
        });
        // Toggles the controls for each motion event the view receives. Returning false lets the
        // view's own click handling, set above, run as well.
        surfaceView.setOnTouchListener((v, motionEvent) -> {
            if (playerControlsLayout.getVisibility() == View.GONE) {
                playerControlsLayout.setVisibility(View.VISIBLE);
            } else {
                playerControlsLayout.setVisibility(View.GONE);
            }

            return false;
        });
        // This first EPG result opens the full panel as well as the bar.
        epgVisible = true;
        // Get the EPG data for the video
        String epgData = Global.host+":"+Global.port+"/" + "player_api.php?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_short_epg&stream_id=" + streamId;
        new getEpgData().execute(epgData);

    }

    /**
     * Releases the player if onStop has not already done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Key code 8 toggles the favourite through the same branches as the favourite button and
     * consumes the key. Other keys change channel only while the controls are hidden, so when the
     * controls show, the D-pad moves focus between them. Either way the key is then passed to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle key events here
        if (keyCode == 8) {
            if (!isFavorite) {
                if (favoriteResults.isEmpty()) {
                    Realm_fvrt_channals favorite = new Realm_fvrt_channals();
                    favorite.name = Global.channelsSearch.name;
                    favorite.num = Global.channelsSearch.num;
                    favorite.streamType = Global.channelsSearch.streamType;
                    favorite.setStream_id(Global.channelsSearch.streamId);
                    favorite.streamIcon = Global.channelsSearch.streamIcon;
                    favorite.epgChannelId = Global.channelsSearch.epgChannelId;
                    favorite.added = Global.channelsSearch.added;
                    favorite.categoryId = Global.channelsSearch.categoryId;
                    favorite.customSid = Global.channelsSearch.customSid;
                    favorite.tvArchive = Global.channelsSearch.tvArchive;
                    favorite.directSource = Global.channelsSearch.directSource;
                    favorite.tvArchiveDuration = Global.channelsSearch.tvArchiveDuration;
                    Realm.init(ExoLivePlayer.this);
                    realm.f();
                    realm.h(favorite);
                    realm.g();
                    favoriteButton.setImageResource(R.drawable.fill_heart_selector);
                    isFavorite = true;
                    Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT).show();
                } else {
                    RealmQuery<Realm_fvrt_channals> queryst = realm.where(Realm_fvrt_channals.class);
                    queryst.c("stream_id", Global.channelsSearch.streamId);
                    favoriteResults = queryst.d();
                    realm.i(() -> favoriteResults.c());
                    favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
                    Toast.makeText(this, "Remove from favorites", Toast.LENGTH_SHORT).show();
                }
            } else {
                RealmQuery<Realm_fvrt_channals> queryst = realm.where(Realm_fvrt_channals.class);
                queryst.c("stream_id", streamId);
                favoriteResults = queryst.d();
                realm.i(() -> favoriteResults.c());
                favoriteButton.setImageResource(R.drawable.unfill_heart_selector);
                isFavorite = false;
                Toast.makeText(this, "Remove from favorites", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (playerControlsLayout.getVisibility() == View.GONE) {
            switch (keyCode) {
                // Up and right go to the next channel, down and left to the previous one, each
                // wrapping at the ends of the list like the on-screen buttons.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (Global.channelResults.size() > 0) {
                        if (channelIndex < Global.channelResults.size() - 1) {
                            channelIndex++;
                            currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                            channelName = Global.channelResults.get(channelIndex).streamIcon;
                            playStream(currentUrl);
                        } else {
                            channelIndex = 0;
                            currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                            channelName = Global.channelResults.get(channelIndex).streamIcon;
                            playStream(currentUrl);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (Global.channelResults.size() > 0) {
                        if (channelIndex > 0) {
                            channelIndex--;
                            currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                            channelName = Global.channelResults.get(channelIndex).streamIcon;
                            playStream(currentUrl);
                        } else {
                            channelIndex = Global.channelResults.size() - 1;
                            currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                            channelName = Global.channelResults.get(channelIndex).streamIcon;
                            playStream(currentUrl);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (Global.channelResults.size() > 0) {
                        if (channelIndex > 0) {
                            channelIndex--;
                            currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                            channelName = Global.channelResults.get(channelIndex).streamIcon;
                            playStream(currentUrl);
                        } else {
                            channelIndex = Global.channelResults.size() - 1;
                            currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                            channelName = Global.channelResults.get(channelIndex).streamIcon;
                            playStream(currentUrl);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (Global.channelResults.size() > 0) {
                        if (channelIndex < Global.channelResults.size() - 1) {
                            channelIndex++;
                            currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                            channelName = Global.channelResults.get(channelIndex).streamIcon;
                            playStream(currentUrl);
                        } else {
                            channelIndex = 0;
                            currentUrl = Global.getServerAddress() + "/live" + "/" + Global.password + "/" + Global.baseUrl + "/" + Global.channelResults.get(channelIndex).streamId + streamExtension;
                            channelName = Global.channelResults.get(channelIndex).streamIcon;
                            playStream(currentUrl);
                        }
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releasing here leaves player null, so the onResume that follows builds a new one. setIntent
     * makes later getIntent calls return the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stop ExoPlayer from playing the current stream
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        setIntent(intent);

    }

    @Override
    protected void onPause() {
        // Only a player in the ready state is paused. A player that is still buffering keeps
        // playWhenReady set.
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
            player.setPlayWhenReady(false); // Pause the playback
            player.getPlaybackState();
        }
        super.onPause();
    }

    /**
     * Fetches the short EPG away from the main thread, then fills epgList and updates the bar and
     * panel on the main thread. Because the task uses raw types, the URL arrives as args[0] and
     * the result is an Object that is either a String or null.
     */
    @SuppressLint("StaticFieldLeak")
    public class getEpgData extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // Only the first argument is read, so execute must be given the request URL.
            String params = (String) args[0]; // Get the URL parameter
            String response = null;
            int timezoneOffset = Global.xcIndex;

            try {
                // Create a URL object
                URL url = new URL(params); // Use the URL parameter
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoOutput(false); // with output on, Android sends the GET as a POST

                // Read the response
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without separators, which JSON parsing tolerates. The body is
                // decoded as UTF-8.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                response = builder.toString();

                // Close the connection
                reader.close();
                urlConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A null response, caused by any failure above, is not logged and makes onPostExecute
            // do nothing.
            if (response != null) {
                Log.d("epgData", response);
            }
            return response;
        }

        /**
         * Runs on the main thread after doInBackground. A null or empty body changes nothing. A
         * body that is not a JSON object throws JSONException, which is printed, and the previous
         * epgList is kept.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String response = (String) o;
            if (response != null && !response.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray epgListings = jsonObject.optJSONArray("epg_listings");
                    epgList = new ArrayList<>(); // a reply without listings leaves no programmes
                    if (epgListings != null) {
                        for (int i = 0; i < epgListings.length(); i++) {
                            JSONObject epgObject = (JSONObject) epgListings.get(i);
                            EpgModel epg = new EpgModel();
                            String id = epgObject.optString("id");
                            String epg_id = epgObject.optString("epg_id");
                            String title = epgObject.optString("title");

                            // Titles arrive Base64-encoded and must be valid Base64. Otherwise
                            // decode throws IllegalArgumentException, and only JSONException is
                            // caught here.
                            byte[] titleByte = Base64.decode(title, 0);
                            try {
                                epg.title = new String(titleByte, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String lang = epgObject.optString("lang");
                            // start and end are kept as the server's strings.
                            // Global.convertToLocalTime and Global.convertToLocalDateTime later
                            // turn them into the shown times and the bar's date-times.
                            epg.start = epgObject.optString("start");
                            epg.end = epgObject.optString("end");
                            String description = epgObject.optString("description");
                            byte[] desByte = Base64.decode(description, 0);
                            try {
                                String argument = new String(desByte, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            String channel_id = epgObject.optString("channel_id");
                            String start_timestamp = epgObject.optString("start_timestamp");
                            String stop_timestamp = epgObject.optString("stop_timestamp");
                            epgList.add(epg);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first listing is treated as the programme on air now. Its local
                            // times fill epgStartTime and epgEndTime before the progress updates
                            // are scheduled, because those updates parse them.
                            if (epgList.size() > 0) {
                                barEpgLayout.setVisibility(View.VISIBLE);
                                barEpgLayout.bringToFront();
                                currentEpgName.setText(epgList.get(0).title);
                                String time = Global.convertToLocalTime(epgList.get(0).start, Global.timeZoneId);
                                currentEpgLength.setText(String.valueOf(time + "-" + Global.convertToLocalTime(epgList.get(0).end, Global.timeZoneId)));
                                epgStartTime = Global.convertToLocalDateTime(epgList.get(0).start, Global.timeZoneId);
                                epgEndTime = Global.convertToLocalDateTime(epgList.get(0).end, Global.timeZoneId);
                                progressSeekBar.setProgress(0); // Reset progress to 0

                                progressSeekBar.setMax(100); // Set max value (any value)
                                // The bar only shows progress, so the user cannot drag it.
                                progressSeekBar.setEnabled(false); // Disable interaction
                                progressHandler.postDelayed(updateProgressRunnable, 500); // Schedule updates
                                epgIndex = 0;
                                // The full panel, with its icon and list, opens only for requests
                                // made while epgVisible is set, and it closes itself after 5 s.
                                if (epgVisible) {
                                    epgLayout.setVisibility(View.VISIBLE);
                                    epgLayout.bringToFront();
                                    ((RequestBuilder) Glide.with(ExoLivePlayer.this).load(channelName)
                                            .placeholder(R.mipmap.ic_launcher))
                                            .into(epgIcon);
                                    epgAdapter = new Epg_Adapter(ExoLivePlayer.this, epgList, Global.timeZoneId);
                                    epgListView.setAdapter(epgAdapter);
                                    new Handler().postDelayed(hideEpgRunnable, 5000);
                                }

                            } else {
                                // With no listings, the progress bar area is hidden, and the EPG
                                // button is hidden too when the request was meant to open the
                                // panel.
                                seekBarLayout.setVisibility(View.GONE);
                                if (epgVisible)
                                    epgButton.setVisibility(View.GONE);

                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, when the player already exists, and after onStop,
        // when it has to be rebuilt from currentUrl.
        playPauseButton.setImageResource(R.drawable.pause_selector);
        if (player == null) playStream(currentUrl); // onStop released it
        if (player != null) {
            player.setPlayWhenReady(true); // Resume the playback
            player.getPlaybackState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop ExoPlayer from playing the current stream
        if (player != null) {
            // Releasing frees the player's resources while the activity is not visible. onResume
            // builds a new player.
            player.stop();
            player.release();
            player = null;
        }
    }


    /**
     * Fires on every progress change, including the setProgress calls in this class, but only a
     * value of 100 or more acts. If another listing exists it takes over the bar. For example,
     * with 3 listings at index 2 the index becomes 3, and the guide is fetched again with
     * epgVisible cleared so only the bar updates.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress >= 100) {
            // Move to the next EPG item if available
            epgIndex++;
            if (epgList.size() > epgIndex) {
                barEpgLayout.setVisibility(View.VISIBLE);
                barEpgLayout.bringToFront();
                currentEpgName.setText(epgList.get(epgIndex).title);
                String timeRange = Global.convertToLocalTime(epgList.get(epgIndex).start, Global.timeZoneId) + "-" +
                        Global.convertToLocalTime(epgList.get(epgIndex).end, Global.timeZoneId);
                currentEpgLength.setText(timeRange);
                epgStartTime = Global.convertToLocalDateTime(epgList.get(epgIndex).start, Global.timeZoneId);
                epgEndTime = Global.convertToLocalDateTime(epgList.get(epgIndex).end, Global.timeZoneId);
                // Resetting to 0 calls this method again with 0, which does nothing.
                seekBar.setProgress(0);
                seekBar.setMax(100);
                seekBar.setEnabled(false);
                progressHandler.postDelayed(updateProgressRunnable, 500);
            } else {
                epgVisible = false;
                String epgData = Global.host+":"+Global.port+"/" + "player_api.php?username=" + Global.password + "&password=" + Global.baseUrl + "&action=get_short_epg&stream_id=" + streamId;
                new getEpgData().execute(epgData);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Called when the user starts dragging the SeekBar
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Called when the user stops dragging the SeekBar
    }

    // Function to slide the RelativeLayout to the top
    public void slideToTop(View view) {
        // Moves the view up by its own height over 500 ms, and fillAfter leaves it drawn at the
        // end position. getHeight is 0 before layout, which gives no movement.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                -view.getHeight()
        );
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }

    // Function to slide the RelativeLayout to the bottom
    public void slideToBottom(View view) {
        // Moves the view down by its own height with the same timing as slideToTop. The view is
        // set to GONE as soon as the animation starts.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight()
        );
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onUserInteraction() {
        // Android calls this for every key, touch or trackball event before dispatch, so any input
        // restarts the 7 s timer, and only one hide is ever pending.
        super.onUserInteraction();

        // Remove previous callbacks
        controlsHandler.removeCallbacks(hideControlsRunnable);

        // Schedule hiding the controls layout after 7 seconds
        controlsHandler.postDelayed(hideControlsRunnable, 7000);
    }

    // Hide the aspect ratio label after 7 seconds
    private void scheduleAspectHide() {
        // Earlier posts are not removed, so if the label changes again within 7 s it still hides 7
        // s after the first press.
        aspectHandler.postDelayed(hideAspectRunnable, 7000);
    }

    private void loadControls() {

        // Rebuilds the audio, video and text lists from the track selector's current mapping,
        // adding one ExoTrackClass for each track and grouping by renderer type. With no mapping
        // yet, the lists stay empty.
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        initTracks();

        if (trackInfo != null) {

            for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                TrackGroupArray rendererTrackGroups = trackInfo.getTrackGroups(i);

                for (int j = 0; j < rendererTrackGroups.length; j++) {
                    TrackGroup trackGroup = rendererTrackGroups.get(j);

                    for (int k = 0; k < trackGroup.length; k++) {
                        Format trackFormat = trackGroup.getFormat(k);
                        String language = trackFormat.language;


                        // The renderer's type, not the track format, decides which list a track
                        // goes to, so every track of one renderer lands in the same list.
                        int trackType = player.getRendererType(i);

                        switch (trackType) {
                            case 1: // audio

                                audioTracks.add(new ExoTrackClass());
                                break;
                            case 2: // video

                                videoTracks.add(new ExoTrackClass());
                                break;
                            case 3: // text

                                // CEA-608 caption tracks are left out. sampleMimeType must be
                                // non-null for text tracks, or the equals call throws.
                                if (!trackFormat.sampleMimeType.equals("application/cea-608")) {
                                    textTracks.add(new ExoTrackClass());

                                }

                                break;
                            default:
                                break;
                        }
                    }

                }
            }
            // One extra entry goes in front whenever any text track exists, so two subtitle tracks
            // give a list of three.
            if(textTracks.size()>0){
                textTracks.add(0,new ExoTrackClass());
            }
        }
    }

    private void initTracks() {
        // Initialize lists of different track types (audio, video, text)
        textTracks = new ArrayList<>();
        // The lists are replaced rather than cleared, so counts never build up across channel
        // switches.
        videoTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();

    }

}
