package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

/**
 * Builds one AudioTrackInfo per track in a group, all sharing the parameters and adaptive flag
 * given here.
 */
public final class a implements DefaultTrackSelector.TrackInfo.Factory {
    public final boolean g;
    public final DefaultTrackSelector.Parameters f;
    public final DefaultTrackSelector e;

    public a(DefaultTrackSelector defaultTrackSelector, DefaultTrackSelector.Parameters parameters, boolean adaptiveAllowed) {
        this.e = defaultTrackSelector;
        this.f = parameters;
        this.g = adaptiveAllowed;
    }

    @Override // com.google.android.exoplayer2.trackselection.DefaultTrackSelector.TrackInfo.Factory
    public final List a(int i, TrackGroup trackGroup, int[] formatSupport) {
        DefaultTrackSelector defaultTrackSelector = this.e;
        // Fails with an exception before the predicate is built if the selector is missing.
        Objects.requireNonNull(defaultTrackSelector);
        // One predicate instance is made per call and shared by every track of the group.
        final b predicate = new b(defaultTrackSelector);
        ImmutableList.Builder builder = new ImmutableList.Builder<>();
        for (int index = 0; index < trackGroup.e; index++) {
            // formatSupport is read by track index, so it needs at least trackGroup.e entries.
            builder.c(new DefaultTrackSelector.AudioTrackInfo(i, trackGroup, index, this.f, formatSupport[index], this.g, predicate));
        }
        return builder.e();
    }
}
