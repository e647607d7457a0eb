/*
 * Holds process-wide static state that the screens read and write instead of passing values to
 * each other, and turns that state into server addresses, formatted times and durations. The login
 * path fills it in order: saveXcLinks keeps the activation reply's server list, restoreXcLink
 * picks one of those servers (or the stored one) by the xcindex preference and reloads the
 * credentials from preferences, refreshCredentials copies them to the home screen's fields, and
 * the URL builders then read host and port. The fields are plain statics with no locking, so each
 * holds whatever the last caller set and lasts from screen to screen within one process.
 */
package tv.quavivan.pro.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import tv.quavivan.pro.Models.ChannelsSearchModel;
import tv.quavivan.pro.Models.MoviesSearchModel;
import tv.quavivan.pro.Models.SeasoSearchModel;
import tv.quavivan.pro.Models.VodCategoryDetail;

/**
 * State the screens share, and the helpers that build the server addresses from it.
 *
 * The line credentials follow the convention most screens use: {@link #password} holds the line
 * user and {@link #baseUrl} the line password (preferences "line_user" and "line_password");
 * {@link #userName} is the activation code, {@link #defaultName} the user agent and
 * {@link #lastError} the device's "mac".
 */
public class Global {

    /**
     * The one place that names this machine's stand-in server (panel, Firebase values and
     * activation server); no trailing slash. Everything else derives from it.
     */
    public static final String STANDIN_URL =
            System.getProperty("standin.url", "http://127.0.0.1:8765").replaceAll("/+$", "");

    /** The Play Store page the version checks read; the playstore.url property points it elsewhere. */
    public static final String PLAY_STORE_URL =
            System.getProperty("playstore.url", "https://play.google.com/store/apps/details?id=");

    /** The project's built-in activation-server links: the stand-in server. */
    private static final String[] BUILT_IN_LINKS = {STANDIN_URL};

    /** Password of {@link #encryptedPayload} (the project's own, not the app's original). */
    public static final String payloadKey = "quavivan-builtin-links";

    /** Base64 of the JNCryptor encryption of the built-in links, joined by commas (Splash reads it). */
    public static final String encryptedPayload;

    static {
        // The links are encrypted once, when the class loads; a CryptorException is rethrown as
        // ExceptionInInitializerError because the final encryptedPayload must be assigned on every
        // path that completes.
        try {
            // A comma inside a link could not be told apart from the separator once the joined
            // text is split again.
            byte[] list = String.join(",", BUILT_IN_LINKS).getBytes(StandardCharsets.UTF_8);
            encryptedPayload = Base64.getEncoder().encodeToString(
                    new AES256JNCryptor().encryptData(list, payloadKey.toCharArray()));
        } catch (CryptorException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The activation reply's fields (Splash). */
    public static class AuthModel {
        /**
         * Every field starts as empty text rather than null, so readers can call string methods on
         * them without checks; AppTest.resetGlobal sets them all back to empty.
         */
        public String status = "", username = "", password = "", userAgent = "", host = "", port = "";
        public String path = "", version = "", settingVersion = "", skype = "", whatsapp = "";
    }

    /** The line account shown at home. */
    public static class Account {
        public String username = "", password = "";

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * The references are final and only their fields change, which is why the test reset clears
     * the fields instead of replacing the objects.
     */
    public static final AuthModel authModel = new AuthModel();
    public static final Account account = new Account();

    // Server and line credentials (see the class comment for the convention).
    public static String host = "", port = "", password = "", baseUrl = "", userName = "";
    public static String defaultName = "", lastError = "", timeZoneId = "";
    /** Named, for no effect, by the movie detail's retries; the line user is in {@link #password}. */
    public static String username = "";
    /** Home screen's copies of the stored login ("line_*" preferences). */
    public static String lineUser = "", linePassword = "", lineHost = "", linePort = "";
    public static String lineUserAgent = "", lineHostTimezone = "";
    /** Live TV's copies of the same preferences. */
    public static String activationCode = "", userAgent = "", mac = "", hostTimezone = "";

    /** Section the user is in: livetv, fvrtlivetv, movies, fvrtmovies, tv_series, fvrtseason. */
    public static String liveCategory = "";
    /** Category shown in the current section. */
    public static VodCategoryDetail vodCategoryDetail;

    /** Channel, movie and series last picked, and the lists they were picked from. */
    public static ChannelsSearchModel channelsSearch;
    public static MoviesSearchModel moviesSearch;
    public static SeasoSearchModel seasonSearch;
    /**
     * The lists start empty, never null; AppTest swaps in a new empty list for each of them
     * between tests.
     */
    public static ArrayList<ChannelsSearchModel> channelResults = new ArrayList<>();
    public static ArrayList<MoviesSearchModel> moviesResults = new ArrayList<>();
    public static ArrayList<SeasoSearchModel> seasonResults = new ArrayList<>();
    public static ArrayList<SeasoSearchModel> seasonCache = new ArrayList<>();
    /** The 50 newest movies and series, loaded at home. */
    public static ArrayList<MoviesSearchModel> latestMovies = new ArrayList<>();
    public static ArrayList<SeasoSearchModel> latestSeries = new ArrayList<>();

    /** True on small and normal screens: the adapters then use their mobile layouts. */
    public static boolean mobileLayout;
    /** True while the locked channels are shown (no favourites there). */
    public static boolean lockedChannelsShown;
    public static boolean channelsLoading;
    /** Splash's count of passes over the stored activation links. */
    public static int xcIndex;

    /** The activation reply's panel servers [{host, port, stream_format, timezone}]. */
    private static JSONArray xcLinks = new JSONArray();

    /**
     * The layout EPG times arrive in; text in any other layout fails to parse, and convert then
     * returns it unchanged.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /** The panel's address, {@code http://host:port}, whether or not the stored host has a scheme. */
    public static String getServerAddress() {
        String address = host.trim();
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            address = "http://" + address;
        }
        return port.trim().isEmpty() ? address : address + ":" + port.trim();
    }

    /** The panel's player API. */
    public static String buildPlayerApiUrl() {
        return getServerAddress() + "/player_api.php";
    }

    /** The activation endpoint on an activation-server link. */
    public static String buildRegUrl(String link) {
        // The link is used as given, so a link ending in "/" gives a double slash before "api".
        return link + "/api/reg_v2.0.php";
    }

    /** The server-list endpoint (reply: "urls") on an activation-server link. */
    public static String buildUpdateUrl(String link) {
        return link + "/api/update_v2.0.php";
    }

    /** The built-in candidate activation-server links. */
    public static ArrayList<String> buildCandidateUrls() {
        // A new list on each call, so callers may reorder or remove entries without touching
        // BUILT_IN_LINKS.
        return new ArrayList<>(Arrays.asList(BUILT_IN_LINKS));
    }

    /** Keeps the activation reply's server list for the link fallback. */
    public static void saveXcLinks(JSONArray links) {
        xcLinks = links == null ? new JSONArray() : links;
    }

    /** Whether a stored server is left after {@code tries} failed ones (each failure moves on one). */
    public static boolean hasXcLinkAt(int tries) {
        // With 3 stored servers, tries 0 and 1 give true and tries 2 gives false, so at most two
        // fallbacks follow the first server; with none stored it is always false.
        return tries + 1 < xcLinks.length();
    }

    /**
     * Points host, port and time zone at stored server number "xcindex" of the MKProTvPref
     * preferences (the stored login's own server when none is stored; the index wraps round) and
     * reloads the line credentials from there.
     */
    public static void restoreXcLink(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
        // The line user and password are reloaded from preferences on every call, replacing
        // whatever was set in memory.
        password = prefs.getString("line_user", "");
        baseUrl = prefs.getString("line_password", "");
        // Example: with 3 stored servers, xcindex 4 picks server 1 and a negative xcindex counts
        // as 0. With no list, or an entry that is not an object, link becomes an empty object, so
        // every lookup below falls back to the stored login.
        JSONObject link = xcLinks.length() == 0 ? null
                : xcLinks.optJSONObject(Math.max(0, prefs.getInt("xcindex", 0)) % xcLinks.length());
        if (link == null) {
            link = new JSONObject();
        }
        // The stored login's value is used only when the entry lacks the key; a host or port
        // present but empty stays empty.
        host = link.optString("host", prefs.getString("line_host", ""));
        port = link.optString("port", prefs.getString("line_port", ""));
        timeZoneId = link.optString("timezone", "");
        // Unlike host and port, an empty timezone in the entry also falls through, first to
        // line_host_timezone and then to Asia/Dubai.
        if (timeZoneId.isEmpty()) {
            timeZoneId = prefs.getString("line_host_timezone", "Asia/Dubai");
        }
    }

    /** Refills the home screen's line user and password from the current credentials. */
    public static void refreshCredentials() {
        // Copies what password and baseUrl hold right now, so it gives the stored login only after
        // restoreXcLink; later changes to them do not carry over.
        lineUser = password;
        linePassword = baseUrl;
    }

    /** The grids' column count for the screen size. */
    public static int getScreenSizeBucket(Context context) {
        // The mask keeps only the size bits of screenLayout; undefined and normal sizes both fall
        // to the default of 3 columns.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return 2;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return 5;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 6;
            default:
                return 3;
        }
    }

    /** An EPG time "yyyy-MM-dd HH:mm:ss" in the server's zone as "HH:mm" in the device's. */
    public static String convertToLocalTime(String dateTime, String tzId) {
        return convert(dateTime, tzId, TIME);
    }

    /** An EPG time "yyyy-MM-dd HH:mm:ss" in the server's zone, in the device's, same format. */
    public static String convertToLocalDateTime(String dateTime, String tzId) {
        return convert(dateTime, tzId, DATE_TIME);
    }

    /** Unparsable times come back as given; an unknown zone counts as the device's. */
    private static String convert(String dateTime, String tzId, DateTimeFormatter out) {
        if (dateTime == null) {
            return "";
        }
        try {
            // Any id that ZoneId.of rejects, null and empty included, leaves server equal to
            // device, so the time is reformatted without being shifted.
            ZoneId device = ZoneId.systemDefault();
            ZoneId server = device;
            try {
                server = ZoneId.of(tzId);
            } catch (RuntimeException ignored) {
            }
            // Example: with the server at UTC+4 and the device at UTC, a start of 20:30:00 comes
            // out as "16:30" from convertToLocalTime.
            return LocalDateTime.parse(dateTime.trim(), DATE_TIME).atZone(server)
                    .withZoneSameInstant(device).format(out);
        } catch (RuntimeException e) {
            // Parse failures are RuntimeExceptions, so malformed text comes back exactly as
            // received.
            return dateTime;
        }
    }

    /** A duration in milliseconds as "H:mm:ss", or "mm:ss" under an hour; negative counts as 0. */
    public static String formatDuration(long millis) {
        // Example: 3725000 ms is 3725 s, giving h 1, m 2 and s 5, so "1:02:05"; 65000 ms gives
        // "01:05". Hours do not wrap, and Locale.US keeps the digits ASCII on any device locale.
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** The device description the activation request sends. */
    public static String buildDeviceInfo(Context context) {
        // The version stays empty if the package lookup throws.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // Manufacturer and model, then the Android release and SDK level, then the package name
        // and its version name, joined in one line of text.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (SDK " + Build.VERSION.SDK_INT + "), " + context.getPackageName() + " " + version;
    }
}
