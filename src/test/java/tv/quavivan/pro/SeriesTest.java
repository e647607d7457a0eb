/*
 * Checks the series screens of Vod_Activity on a landscape, TV-sized configuration with native
 * graphics. Under native graphics images are real bitmaps, so their pixels can be compared with
 * the colour each picture path maps to. Most tests call openSeries, which stores a line log-in and
 * opens the series section; showSeries then records the screen, its category menu and its grid in
 * fields the helpers share. The helpers find cells by their texts, run the main looper until idle
 * after each action, and read the server's request log to check which series API calls were made.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.quavivan.pro.Activites.ExoVideoPlayer;
import tv.quavivan.pro.Activites.MainActivity;
import tv.quavivan.pro.Activites.Splash;
import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Fragment.SeriesDetail_Fragment;
import tv.quavivan.pro.Fragment.TV_Series_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.androidapp.R;

/**
 * Series (jobs 15-17): the lists, favourites, the detail, seasons and episodes, as a logged-in line
 * user (demo) goes through them on the screens, against the stand-in server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land") // a TV's screen
public class SeriesTest extends AppTest {
    /**
     * Request prefix carrying the line log-in's credentials; tests append the action and its
     * parameters.
     */
    private static final String API = "/player_api.php?username=demo&password=demo123&action=";
    /**
     * Latest Series in the order the grid is expected to show it.
     */
    private static final List<String> LATEST = Arrays.asList("Office Hours", "Cold Files", "Flatmates", "Pilot Only", "Harbour Precinct");

    /**
     * Set by showSeries, or directly by the test that builds its own controller; read by header,
     * cell and seasonsGrid.
     */
    private Vod_Activity screen;
    private RecyclerView categories, grid;

    @Test
    public void seriesOpensOnTheLatestFromHomeAndEachCategoryShowsItsOwn() {
        // apply updates the in-memory preferences at once, so Splash sees the log-in even before
        // the disk write finishes.
        lineLogin(app).apply();
        Splash splash = open(Splash.class, null);
        MainActivity home = open(MainActivity.class, nextScreen(splash, MainActivity.class));
        // Home has loaded the series before the button is tapped, which the single get_series
        // count below relies on.
        waitFor("home's series", () -> !Global.latestSeries.isEmpty());
        home.findViewById(R.id.tvseries_btn).performClick();
        showSeries(nextScreen(home, Vod_Activity.class));

        assertEquals("Latest Series", header());
        assertEquals(LATEST, texts(grid));
        // Counts exact get_series entries: the Series screen must use what home loaded rather than
        // ask again.
        assertEquals("home loaded them once", 1, server.log().stream().filter(l -> l.equals(API + "get_series")).count());
        click(categories, "Comedy");
        waitFor("Comedy's series", () -> texts(grid).equals(Arrays.asList("Office Hours", "Flatmates", "Pilot Only")));
        assertEquals("Comedy", header());
        // Picking a category asks the server for that category's series.
        assertTrue(server.log().contains(API + "get_series&category_id=21"));
    }

    @Test
    public void favouritesFromTheGridKeyOneAndDetailAreListedAndSearchedNewestFirst() {
        openSeries();
        cell("Flatmates").performLongClick();
        assertEquals("Added to favorite", ShadowToast.getTextOfLatestToast());
        // requestFocusFromTouch gives the cell focus the way the remote would, so the key goes to
        // Office Hours.
        assertTrue(cell("Office Hours").requestFocusFromTouch()); // the remote's focus on it
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        // Key 1 on the focused cell adds it, which shows a second toast.
        assertEquals(2, ShadowToast.shownToastCount());
        openDetail("Cold Files");
        // Holding OK on the first season in the detail adds the series being shown, which shows a
        // third toast.
        holdOk(seasonsGrid(), 0);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Added to favorite", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        idle();

        click(categories, "Favorites");
        assertEquals("Favorites", header());
        // Favorites lists the three series in the order they were added.
        assertEquals(Arrays.asList("Flatmates", "Office Hours", "Cold Files"), texts(grid));
        // The favourite added from the detail must carry its poster, checked by the pixel colour
        // its image path maps to.
        waitFor("the detail's favourite's poster", () -> colour(cell("Cold Files").findViewById(R.id.movie_preview)) == image("/img/series2002.png"));
        cell("Office Hours").performLongClick();
        assertEquals("Removes from favorite", ShadowToast.getTextOfLatestToast());
        idle();
        // After the removal, the remaining series keep their order.
        assertEquals(Arrays.asList("Flatmates", "Cold Files"), texts(grid));

        screen.findViewById(R.id.search_vod).performClick();
        idle();
        RecyclerView found = screen.findViewById(R.id.search_recycler);
        // Search over Favorites has its own order, asserted as newest first, which differs from
        // the order of adding.
        assertEquals("newest first", Arrays.asList("Cold Files", "Flatmates"), texts(found));
        ((EditText) screen.findViewById(R.id.search)).setText("cold");
        waitFor("the filter", () -> texts(found).equals(Arrays.asList("Cold Files")));
    }

    @Test
    public void detailShowsTheSeriesItsTrailerAndTheStripOpensAnother() {
        openSeries();
        openDetail("Office Hours");
        List<String> seen = texts(screen.findViewById(R.id.series_detail_relative));
        // The first ten texts of the detail are its fields, trailer label, plot and seasons. The
        // next three are the strip of other series, which starts with Latest's first three.
        assertEquals(Arrays.asList("Office Hours", "2022", "6.6", "Comedy", "Kai Berg", "Ann Lee, Rob Stone", "Trailer",
                "A tiny start-up and its big ideas.", "Season 1", "Season 2"), seen.subList(0, 10));
        assertEquals(LATEST.subList(0, 3), seen.subList(10, 13));
        assertTrue(server.log().contains(API + "get_series_info&series_id=2102"));
        // Poster and backdrop are matched by pixel colour to the images drawn for these paths.
        waitFor("the poster", () -> colour(screen.findViewById(R.id.poster)) == image("/img/series2102.png"));
        waitFor("the backdrop", () -> colour(screen.findViewById(R.id.seriesBgImg)) == image("/img/backdrop2102.png"));
        // The trailer player must be told to load this series' trailer id.
        assertTrue(trailerRequested().contains("loadVideo('trlOfficeH2'"));

        // Tapping another series in the strip replaces the detail in place.
        click(screen.findViewById(R.id.season_horizental_recycler), "Flatmates");
        waitFor("Flatmates' detail", () -> texts(screen.findViewById(R.id.series_detail_relative)).contains("Four flatmates and one small kitchen."));
        assertEquals("Flatmates", ((TextView) screen.findViewById(R.id.movie_name_is)).getText().toString());
        assertTrue(server.log().contains(API + "get_series_info&series_id=2101"));
    }

    @Test
    public void anEpisodeOfASeasonPlaysAndThePlayersHeartActsOnTheSeries() {
        openSeries();
        openDetail("Office Hours");
        // Picks the second season, at position 1; its episodes open in a dialog.
        seasonsGrid().performItemClick(null, 1, 1);
        idle();
        Dialog episodes = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Office Hours - S02E01 - Funding", "A meeting with investors.",
                "Office Hours - S02E02 - Pivot", "A new plan, again."), texts(episodes.getWindow().getDecorView()));
        ListView list = episodes.findViewById(R.id.series_ep_listview);
        // The first episode row shows a 3.5 rating; the tolerance absorbs float rounding.
        assertEquals(3.5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.rating)).getRating(), 0.01f);
        waitFor("the episode's image", () -> server.log().contains("/img/episode30302.png"));

        // Playing the second episode opens ExoVideoPlayer on that episode's stream.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ExoVideoPlayer player = open(ExoVideoPlayer.class, nextScreen(screen, ExoVideoPlayer.class));
        waitFor("the episode's stream", () -> server.log().contains("/series/demo/demo123/30303.mkv"));
        // The player's heart adds the series, not the episode, so Office Hours then appears in
        // Favorites.
        player.findViewById(R.id.fvrt_btn).performClick();
        assertEquals("Added to favorite", ShadowToast.getTextOfLatestToast());
        // The player is finished and back is pressed to leave the detail before Favorites is
        // opened.
        player.finish();
        idle();
        screen.onBackPressed();
        idle();
        click(categories, "Favorites");
        assertEquals(Arrays.asList("Office Hours"), texts(grid));
    }

    @Test
    public void aSeasonWithoutEpisodesAndASeriesWithoutSeasonsSayNoEpisode() {
        openSeries();
        openDetail("Harbour Precinct");
        // Harbour Precinct has two seasons, and the second has no episodes.
        assertEquals(Arrays.asList("Season 1", "Season 2"), texts(seasonsGrid()));
        seasonsGrid().performItemClick(null, 1, 1);
        assertEquals("No Episode!", ShadowToast.getTextOfLatestToast());

        screen.onBackPressed();
        idle();
        // Reset so the next toast check cannot match Harbour Precinct's toast.
        ShadowToast.reset();
        openDetail("Pilot Only");
        assertTrue(server.log().contains(API + "get_series_info&series_id=2103"));
        // Pilot Only shows a single season, which also has no episodes.
        assertEquals(Arrays.asList("Season 1"), texts(seasonsGrid()));
        seasonsGrid().performItemClick(null, 0, 0);
        assertEquals("No Episode!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryPickedWhileTheOneBeforeLoadsShowsOnlyItsOwnSeries() {
        openSeries();
        // The fragment's seriesRequest field holds its latest request; it is read both before and
        // after the second pick.
        TV_Series_Fragment list = (TV_Series_Fragment) screen.getSupportFragmentManager().findFragmentByTag("series_frag");
        listed(categories, "Crime").performClick();
        // Kept so the test can tell whether Crime's request was cancelled or answered.
        StringRequest crime = list.seriesRequest;
        listed(categories, "Comedy").performClick(); // before Crime's answer is shown
        // Waits until Crime's request has ended either way and Comedy's answer has been delivered.
        // The grid must then hold only Comedy.
        waitFor("both answers", () -> (crime.isCanceled() || crime.hasHadResponseDelivered()) && list.seriesRequest.hasHadResponseDelivered());
        idle();
        assertEquals(Arrays.asList("Office Hours", "Flatmates", "Pilot Only"), texts(grid));
    }

    @Test
    public void leavingSeriesBeforeADetailsSeasonsArriveDoesNotCrash() {
        lineLogin(app).apply();
        // Built through a controller so the test can destroy the screen while a request is still
        // open.
        ActivityController<Vod_Activity> series = Robolectric.buildActivity(Vod_Activity.class,
                new Intent(app, Vod_Activity.class).putExtra("types", "tvseries")).setup();
        screen = series.get();
        grid = screen.findViewById(R.id.vertical_recycler);
        waitFor("the series grid", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        cell("Office Hours").performClick();
        // Runs the pending fragment transaction now, so the detail and its seasons request exist
        // before getSeriesRequest is read.
        screen.getSupportFragmentManager().executePendingTransactions(); // the detail is up, its seasons asked for
        StringRequest seasons = ((SeriesDetail_Fragment) screen.getSupportFragmentManager().findFragmentByTag("series_details_frag")).getSeriesRequest();
        series.pause().stop().destroy(); // the user leaves
        // After destroy, the request must end either cancelled or answered. idle then runs any
        // queued callbacks, and the test passes if none of them throws.
        waitFor("the seasons' answer", () -> seasons.isCanceled() || seasons.hasHadResponseDelivered());
        idle();
    }

    @Test
    public void takingAFavouriteBackInTheGridKeepsEverySeriesInItsPlace() {
        openSeries();
        cell("Office Hours").performLongClick();
        // The second long press takes the favourite back.
        cell("Office Hours").performLongClick();
        assertEquals("Removes from favorite", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(LATEST, texts(grid));
        // Opening Harbour Precinct after the removal must show Harbour Precinct, so cells still
        // map to their own series.
        openDetail("Harbour Precinct");
        assertEquals("Harbour Precinct", ((TextView) screen.findViewById(R.id.movie_name_is)).getText().toString());
        screen.onBackPressed();
        idle();
        click(categories, "Favorites");
        assertEquals(Arrays.asList(), texts(grid));
    }

    // ---- the user's way through the screens ----

    /** Series as home's Series button opens it. */
    private void openSeries() {
        lineLogin(app).apply();
        showSeries(new Intent(app, Vod_Activity.class).putExtra("types", "tvseries"));
    }

    private void showSeries(Intent intent) {
        screen = open(Vod_Activity.class, intent);
        categories = screen.findViewById(R.id.leftmenurecycler);
        grid = screen.findViewById(R.id.vertical_recycler);
        // The grid fills asynchronously. Waiting for an adapter and a first child is enough for
        // cell to find items.
        waitFor("the series grid", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
    }

    private void openDetail(String series) {
        // Cleared so the get_series_info check matches only this detail's request.
        server.clearLog();
        cell(series).performClick();
        waitFor(series + "'s seasons", () -> seasonsGrid() != null && seasonsGrid().getAdapter() != null
                && server.log().stream().anyMatch(l -> l.contains("get_series_info")));
        idle();
    }

    /** A long press with the remote: the item selected, OK held down. */
    private void holdOk(GridView list, int position) {
        // The grid takes focus as it would from the remote, and then the item at position is
        // selected.
        assertTrue(list.requestFocusFromTouch());
        list.setSelection(position);
        idle();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The main looper's clock moves one second while OK is held, long enough for a long press
        // to register before the key goes up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
    }

    private String header() {
        return ((TextView) screen.findViewById(R.id.category)).getText().toString();
    }

    private GridView seasonsGrid() {
        return screen.findViewById(R.id.episodes_gridview);
    }

    private View cell(String name) {
        // Idles first so pending adapter updates are laid out; only attached children are
        // searched.
        idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(name)) return grid.getChildAt(i);
        }
        throw new AssertionError(name + " is not in the grid: " + texts(grid));
    }

    /**
     * Unlike cell, this neither idles nor waits: the list must already show the name.
     */
    private static View listed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " is not listed: " + texts(list));
    }

    private void click(RecyclerView list, String name) {
        listed(list, name).performClick();
        idle();
    }

    /** The page the trailer view's player was asked to load, once the view's network and page are up. */
    private String trailerRequested() {
        // Calls onAvailable on every registered network callback, as if a network had come up, so
        // the trailer view carries on with its set-up.
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(net).getNetworkCallbacks()) {
            callback.onAvailable(net.getActiveNetwork());
        }
        idle();
        WebView page = webView(screen.findViewById(R.id.youtube_player_view));
        // The page's JavaScript bridge is taken from the shadow, and sendReady is invoked on it by
        // reflection, as the loaded page would.
        Object bridge = shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");
        try {
            bridge.getClass().getMethod("sendReady").invoke(bridge);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
        // The last URL loaded into the WebView after ready, which carries the trailer's load call.
        return shadowOf(page).getLastLoadedUrl();
    }

    private static WebView webView(View view) {
        // Depth-first: returns the first WebView found under view, or null if there is none.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The colour the stand-in server draws a picture in, and the one an image view shows. */
    private static int image(String path) {
        // Masks the path's hashCode to its low 24 bits, giving an RGB value with no alpha.
        return path.hashCode() & 0xFFFFFF;
    }

    private static int colour(ImageView view) {
        // Pixel (1,1) is masked the same way. The result is -1 when the drawable is not a bitmap;
        // that never equals a masked value, so the waits keep waiting.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) & 0xFFFFFF : -1;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
