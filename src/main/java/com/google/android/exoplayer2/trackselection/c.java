package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.common.collect.ComparisonChain;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator whose mode e picks the ordering. Each static instance holds a fixed mode and no other
 * state, so the instances can be shared.
 */
public final class c implements Comparator {
    public static final c h;
    public static final c o;
    public static final c q;
    public static final c p;
    public static final c f = new c(0);
    public static final c k;
    public static final c l;
    public static final c j;
    public static final c n;
    public static final c i;
    public static final c m;
    public static final c g;
    public final int e;

    static {
        g = new c(1);
        h = new c(2);
        i = new c(3);
        j = new c(4);
        k = new c(5);
        l = new c(6);
        m = new c(7);
        n = new c(8);
        o = new c(9);
        p = new c(10);
        q = new c(11);
    }

    public c(int mode) {
        this.e = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int i = 0;
        switch (this.e) {
            case 0:
                // Orders lists by their first elements, so both lists must be non-empty.
                return ((DefaultTrackSelector.TextTrackInfo) ((List) obj).get(0)).compareTo((DefaultTrackSelector.TextTrackInfo) ((List) obj2).get(0));
            case 1: {
                List first = (List) obj;
                List second = (List) obj2;
                // Compares the best elements under the i and j orderings using k, then list sizes,
                // then the best elements under l and m using n. Collections.max throws on an empty
                // list.
                return ComparisonChain.a.c((DefaultTrackSelector.VideoTrackInfo) Collections.max(first, c.i), (DefaultTrackSelector.VideoTrackInfo) Collections.max(second, c.j), k).a(first.size(), second.size()).c((DefaultTrackSelector.VideoTrackInfo) Collections.max(first, l), (DefaultTrackSelector.VideoTrackInfo) Collections.max(second, m), n).f();
            }
            case 2: {
                List first = (List) obj;
                List second = (List) obj2;
                // Orders lists by their largest AudioTrackInfo in natural order. Both lists must
                // be non-empty.
                return ((DefaultTrackSelector.AudioTrackInfo) Collections.max(first)).compareTo((DefaultTrackSelector.AudioTrackInfo) Collections.max(second));
            }
            case 3:
                // Modes 3, 4 and 5 give the same ordering through d.
                return DefaultTrackSelector.VideoTrackInfo.d((DefaultTrackSelector.VideoTrackInfo) obj, (DefaultTrackSelector.VideoTrackInfo) obj2);
            case 4:
                return DefaultTrackSelector.VideoTrackInfo.d((DefaultTrackSelector.VideoTrackInfo) obj, (DefaultTrackSelector.VideoTrackInfo) obj2);
            case 5:
                return DefaultTrackSelector.VideoTrackInfo.d((DefaultTrackSelector.VideoTrackInfo) obj, (DefaultTrackSelector.VideoTrackInfo) obj2);
            case 6:
                // Modes 6, 7 and 8 give the same ordering through f.
                return DefaultTrackSelector.VideoTrackInfo.f((DefaultTrackSelector.VideoTrackInfo) obj, (DefaultTrackSelector.VideoTrackInfo) obj2);
            case 7:
                return DefaultTrackSelector.VideoTrackInfo.f((DefaultTrackSelector.VideoTrackInfo) obj, (DefaultTrackSelector.VideoTrackInfo) obj2);
            case 8:
                return DefaultTrackSelector.VideoTrackInfo.f((DefaultTrackSelector.VideoTrackInfo) obj, (DefaultTrackSelector.VideoTrackInfo) obj2);
            case 9:
                Format format = (Format) obj;
                // Second minus first, so larger l values sort first.
                return ((Format) obj2).l - format.l;
            case 10: {
                // -1 sorts before every other value.
                Integer first = (Integer) obj;
                Integer second = (Integer) obj2;
                int firstValue = first.intValue();
                int secondValue = second.intValue();
                // For example, [5, -1, 3] sorts to [-1, 3, 5], and two -1 values compare equal.
                if (firstValue == -1) {
                    return secondValue != -1 ? -1 : 0;
                }
                i = secondValue == -1 ? 1 : firstValue - secondValue;
                return i;
            }
            default:
                // Mode 11, and any unknown mode, treats all values as equal, so a stable sort
                // keeps the input order.
                return 0;
        }
    }
}
