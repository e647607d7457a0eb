/*
 * Player listener that ExoVideoPlayer.playUrl attaches to each player it builds. It hides the
 * activity's loading bar when playback becomes ready. Once the first frame renders, it rebuilds
 * the activity's video, audio and text track lists from the track selector's mapped track info. It
 * reads and writes the activity's public fields directly.
 */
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

class PlayerEventListener implements Player.Listener {
    /**
     * Held to reach the activity's loading bar, track selector, player and track lists.
     */
    public final ExoVideoPlayer activity;

    public PlayerEventListener(ExoVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Only the ready state hides the loading bar; buffering leaves it as onResume or an item
        // click set it.
        if (playbackState == 3) { // ready
            activity.loadingBar.setVisibility(View.GONE); // Buffering is done
        } else if (playbackState == 4) { // ended
            Log.e(ExoVideoPlayer.TAG, "onPlayerStateChanged: ENDDDDDDD");
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e(ExoVideoPlayer.TAG, "onPlayerStateChanged: RenderedFirstFrame");
        // Comes from the track selector that playUrl built with the current player; it is null
        // until a track selection has been made.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = activity.trackSelector.getCurrentMappedTrackInfo();

        // All three lists are replaced on each first frame, so they describe only the latest
        // source; with no mapped info they stay empty.
        activity.textTracks = new ArrayList<>();
        activity.audioTracks = new ArrayList<>();
        activity.videoTracks = new ArrayList<ExoTrackClass>();

        if (mappedTrackInfo != null) {
            // One entry is added per format in each track group, filed by the type of the renderer
            // that owns the group; other renderer types add nothing.
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                for (int j = 0; j < trackGroups.length; j++) {

                    TrackGroup trackGroup = trackGroups.get(j);
                    for (int k = 0; k < trackGroup.length; k++) {
                        Format trackFormat = trackGroup.getFormat(k);

                        switch (activity.player.getRendererType(i)) {
                            case 2: // video
                                activity.videoTracks.add(new ExoTrackClass());
                                break;
                            case 1: // audio
                                activity.audioTracks.add(new ExoTrackClass());
                                break;
                            case 3: // text
                                // CEA-608 caption formats are left out of the text list.
                                if (!"application/cea-608".equals(trackFormat.sampleMimeType)) {
                                    activity.textTracks.add(new ExoTrackClass());
                                }
                                break;
                        }
                    }
                }
            }

            // When any text track was found, an extra entry goes in at index 0, so a single
            // subtitle format gives a list of two.
            if (!activity.textTracks.isEmpty()) {
                activity.textTracks.add(0, new ExoTrackClass());
            }
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // Errors are only logged; the loading bar stays as it was and playback is not retried.
        Log.d(ExoVideoPlayer.TAG, "onPlayerError: called " + error.toString() + 0);
    }
}
