package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;
import com.google.common.base.Predicate;

/**
 * Decides whether an audio format is accepted, reading the selector's state under its lock.
 */
public final class b implements Predicate {
    public final DefaultTrackSelector e;

    public b(DefaultTrackSelector defaultTrackSelector) {
        this.e = defaultTrackSelector;
    }

    @Override // com.google.common.base.Predicate
    public final boolean apply(Object obj) {
        Format format = (Format) obj;
        boolean z;
        DefaultTrackSelector.SpatializerWrapperV32 spatializer;
        DefaultTrackSelector.SpatializerWrapperV32 availableSpatializer;
        // Holding the lock on d keeps g, f, h and i from changing partway through the check.
        synchronized (this.e.d) {
            // While any of these holds, every format passes without the mime or h checks.
            if (!this.e.g.o0 || this.e.f || format.C <= 2) {
                z = true;
            } else {
                // Dolby and AC-4 formats are accepted when spatialization is not supported.
                boolean isDolby = false;
                String mimeType = format.p;
                // A null mime type counts as not Dolby.
                if (mimeType != null) {
                    switch (mimeType) {
                        case "audio/eac3-joc":
                        case "audio/ac3":
                        case "audio/ac4":
                        case "audio/eac3":
                            isDolby = true;
                            break;
                        default:
                            break;
                    }
                }
                // A Dolby format also passes when Util.a is below 32, h is absent, or h.b is
                // false.
                if (isDolby && (Util.a < 32 || (spatializer = this.e.h) == null || !spatializer.b)) {
                    z = true;
                } else if (Util.a >= 32 && (availableSpatializer = this.e.h) != null && availableSpatializer.b && availableSpatializer.c() && this.e.h.d() && this.e.h.a(this.e.i, format)) {
                    z = true;
                } else {
                    z = false;
                }
            }
        }
        return z;
    }
}
