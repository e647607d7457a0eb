/*
 * Stateless static helpers for building request URLs in start, append, finish order: one kind
 * starts a StringBuilder, one appends the player API address taken from Global's current host and
 * port followed by a suffix, and one appends two more parts and returns the finished text. Most
 * names are plain aliases that forward to builderOf, startUrl or finishUrl, so a change to one of
 * those three reaches all of its aliases.
 */
package tv.quavivan.pro.Helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * String building the files share: builders, the player API request URL, and hiding a tagged
 * fragment. Several names do one job each, as the files call them.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return builderOf(start);
    }

    /** Appends the player API URL, then {@code suffix} (e.g. "?username="). */
    public static StringBuilder startUrl(StringBuilder builder, String suffix) {
        return builder.append(Global.buildPlayerApiUrl()).append(suffix);
    }

    public static StringBuilder appendBaseUrl(StringBuilder builder, String suffix) {
        return startUrl(builder, suffix);
    }

    public static StringBuilder appendApiUrl(StringBuilder builder, String suffix) {
        return startUrl(builder, suffix);
    }

    public static StringBuilder appendTo(StringBuilder builder, String suffix) {
        return startUrl(builder, suffix);
    }

    /** Appends {@code a} and {@code b} and returns the whole text. */
    public static String finishUrl(StringBuilder builder, String a, String b) {
        // The builder is changed in place as well as returned as text, so reusing it afterwards
        // keeps the earlier parts.
        return builder.append(a).append(b).toString();
    }

    public static String appendToString(StringBuilder builder, String a, String b) {
        return finishUrl(builder, a, b);
    }

    public static String appendAndBuild(StringBuilder builder, String a, String b) {
        return finishUrl(builder, a, b);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** Hides the fragment under {@code tag}, if any, in {@code transaction} and commits it. */
    public static void hideByTag(FragmentManager manager, String tag, FragmentTransaction transaction) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.hide(fragment);
        }
        // The commit runs even when no fragment has the tag, so the transaction's other steps
        // still apply; a transaction commits only once, so callers must not commit it again.
        transaction.commit();
    }
}
