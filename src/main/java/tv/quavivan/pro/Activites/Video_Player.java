/*
 * Plays one stream full screen in a VideoView, chosen by the intent's "type" extra. For "movies"
 * and "livetv" the URL is built from Global's server address, two Global credential fields and the
 * stream id. For "tvseries" the intent's finalUrl is used as given. Each branch sends a User-Agent
 * header and calls start right after setting the URI, and the prepared listener starts playback
 * again. The loading bar stays up until the first video-size callback, so a type matching no
 * branch sets no URI and leaves the bar showing.
 */
package tv.quavivan.pro.Activites;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.androidapp.R;

public class Video_Player extends AppCompatActivity {

    public String streamId;
    public String containerExtension;
    public String streamUrl;
    public String streamType;
    public ProgressBar loadingBar;
    public String finalUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // The default locale and the resource configuration are forced to English, with its
        // left-to-right layout direction, before the layout is inflated, so the views are built
        // under that configuration.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.video_play_layout);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loadingBar = findViewById(R.id.loadingbar1);
        // It is visible from the start and is hidden only in the video-size callback below, so it
        // covers the whole wait until the player knows the frame size.
        loadingBar.setVisibility(View.VISIBLE);

        MediaController mediaController = new MediaController(this);

        VideoView videoView = findViewById(R.id.video_view);

        Intent data = getIntent();

        // None of these extras is checked. streamType must be present, because equalsIgnoreCase is
        // called on it at once. The other three matter only to the branch that reads them.
        streamId = data.getStringExtra("stream_id");
        containerExtension = data.getStringExtra("Container_extension");
        streamType = data.getStringExtra("type");
        finalUrl = data.getStringExtra("finalUrl");

        if (streamType.equalsIgnoreCase("movies")) {
            // The URL joins five parts with slashes: server address, "movie", Global.password,
            // Global.baseUrl, then id and extension. With id 42 and extension mkv, the last part
            // is 42.mkv.
            streamUrl = Global.getServerAddress() + "/movie/" + Global.password + "/" + Global.baseUrl + "/" + streamId + "." + containerExtension;
            videoView.setMediaController(mediaController);
            Map<String, String> map = new HashMap<>();
            // All three branches pass this same single entry, the User-Agent header, whose value comes
            // from Global.defaultName.
            map.put("User-Agent", Global.defaultName);
            videoView.setVideoURI(Uri.parse(streamUrl), map);
            videoView.start();
        } else if (streamType.equalsIgnoreCase("livetv")) {
            // Live streams ignore the container extension and end in .ts, so id 42 gives
            // .../live/.../42.ts.
            streamUrl = Global.getServerAddress() + "/live/" + Global.password + "/" + Global.baseUrl + "/" + streamId + ".ts";
            videoView.setMediaController(mediaController);
            Map<String, String> map = new HashMap<>();
            map.put("User-Agent", Global.defaultName);
            videoView.setVideoURI(Uri.parse(streamUrl), map);
            videoView.start();
        } else if (streamType.equalsIgnoreCase("tvseries")) {
            // Series episodes arrive with a complete URL from the caller, and no part of it is
            // built here.
            streamUrl = finalUrl;
            videoView.setMediaController(mediaController);
            Map<String, String> map = new HashMap<>();
            map.put("User-Agent", Global.defaultName);
            videoView.setVideoURI(Uri.parse(streamUrl), map);
            videoView.start();
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                // Only this callback hides the bar, so a stream that prepares but reports no size
                // keeps it on screen. It also calls start once more.
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        loadingBar.setVisibility(View.GONE);
                        mediaPlayer.start();
                    }
                });
            }
        });
    }
}
