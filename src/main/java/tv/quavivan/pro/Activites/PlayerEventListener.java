package tv.quavivan.pro.Activites;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;

import tv.quavivan.pro.ExoTrackClass;

/**
 * Player callbacks that write straight into the activity's fields. An instance is passed to the
 * player when playUrl first builds it.
 */
class PlayerEventListener implements Player.Listener {
    public final ExoVideoPlayer activity;

    public PlayerEventListener(ExoVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void i0(Player.Events events) {
    }

    @Override
    public void V(int playbackState) {
        // Hides the loading bar that onResume and the list click show.
        if (playbackState == 3) { // ready
            activity.loadingBar.setVisibility(View.GONE); // Buffering is done
        } else if (playbackState == 4) { // ended
            Log.e(ExoVideoPlayer.TAG, "onPlayerStateChanged: ENDDDDDDD");
        }
    }

    @Override
    public void o0(boolean playWhenReady) {
    }

    @Override
    public void n() {
        Log.e(ExoVideoPlayer.TAG, "onPlayerStateChanged: RenderedFirstFrame");
        // Rebuilds the track lists after a frame is rendered. Until this first runs, audioTracks,
        // textTracks and videoTracks are null.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = activity.trackSelector.c_2;

        // New lists replace the old ones on every call, so a reference kept from an earlier call
        // does not change.
        activity.textTracks = new ArrayList<>();
        activity.audioTracks = new ArrayList<>();
        activity.videoTracks = new ArrayList<ExoTrackClass>();

        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.a; i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.c[i];
                for (int j = 0; j < trackGroups.e; j++) {

                    TrackGroup trackGroup = trackGroups.a(j);
                    for (int k = 0; k < trackGroup.e; k++) {
                        Format trackFormat = trackGroup.h[k];

                        switch (activity.player.V(i)) {
                            case 2: // video
                                activity.videoTracks.add(new ExoTrackClass());
                                break;
                            case 1: // audio
                                activity.audioTracks.add(new ExoTrackClass());
                                break;
                            case 3: // text
                                // CEA-608 caption formats are not counted as text tracks.
                                if (!trackFormat.p.equals("application/cea-608")) {
                                    activity.textTracks.add(new ExoTrackClass());
                                }
                                break;
                        }
                    }
                }
            }

            // With any text track present, one extra entry goes at index 0. Two subtitle tracks
            // give a size of 3.
            if (!activity.textTracks.isEmpty()) {
                activity.textTracks.add(0, new ExoTrackClass());
            }
        }
    }

    @Override
    public void p(@NonNull PlaybackException error) {
        Log.d(ExoVideoPlayer.TAG, "onPlayerError: called " + error.toString() + 0);
    }
}
