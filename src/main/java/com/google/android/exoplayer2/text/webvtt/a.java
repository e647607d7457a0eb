package com.google.android.exoplayer2.text.webvtt;

import java.util.Comparator;

/**
 * Compares in one of two modes picked by e: mode 0 compares parser elements, any other mode
 * compares cue infos.
 */
public final class a implements Comparator {
    public static final a g = new a(1);
    public static final a f = new a(0);
    public final int e;

    public a(int i) {
        this.e = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.e) {
            case 0:
                WebvttCueParser.Element first = (WebvttCueParser.Element) obj;
                WebvttCueParser.Element second = (WebvttCueParser.Element) obj2;
                // Integer.compare gives ascending order and cannot overflow the way subtracting
                // the two ints could.
                return Integer.compare(first.a.b, second.a.b);
            default:
                WebvttCueInfo firstInfo = (WebvttCueInfo) obj;
                WebvttCueInfo secondInfo = (WebvttCueInfo) obj2;
                // Any mode other than 0 lands here, so g (mode 1) orders cue infos by b,
                // ascending.
                return Long.compare(firstInfo.b, secondInfo.b);
        }
    }
}
