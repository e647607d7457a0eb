/*
 * Checks the Search tab of Vod_Activity across Live TV, Movies and Series. It covers which list
 * Search searches, how typing filters it, and what picking or long-pressing a result does. The
 * static helpers open a section with a stored line log-in, switch to Search, type into its field,
 * and find views by polling until they appear, because lists arrive asynchronously; MoviesTest
 * reuses shownFragment. Expectations compare whole ordered lists of trimmed names.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tv.quavivan.pro.Activites.ExoLivePlayer;
import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Fragment.Search_Fragment;
import tv.quavivan.pro.androidapp.R;

/** Search (job 18): it searches the section the user is in, filters as the user types, and opens the pick. */
public class SearchTest extends AppTest {
    /**
     * Request prefix carrying the line log-in's credentials; a test appends the action and its
     * parameters.
     */
    static final String API = "/player_api.php?username=demo&password=demo123&action=";

    @Test
    public void searchInLiveTvListsTheCategoryShownFiltersAndPlaysThePick() {
        Vod_Activity screen = openSection(app, "livetv");
        waitFor("Live TV's first category", () -> shown(visible(screen, R.id.vertical_recycler)).contains("World News 24"));
        // Cleared after the first category has loaded, so the log shows only what Search itself
        // asks for.
        server.clearLog();
        search(screen);
        expect(screen, "News One", "World News 24", "Business Live");
        // Search must load the category that was shown, category 1, and list it in full. The
        // server log serves as the failure message.
        assertTrue(server.log().toString(), server.log().contains(API + "get_live_streams&category_id=1"));

        // Upper-case WORLD still matches, so the filter ignores case.
        type(screen, "WORLD");
        expect(screen, "World News 24");
        item(results(screen), "World News 24").performClick();
        // The pick starts ExoLivePlayer with the channel's stream_id extra.
        Intent play = nextScreen(screen, ExoLivePlayer.class);
        assertEquals("102", play.getStringExtra("stream_id"));
    }

    @Test
    public void searchFollowsTheSectionAndCategoryShownWhenOpenedAgain() {
        Vod_Activity screen = openSection(app, "livetv");
        waitFor("Live TV's first category", () -> shown(visible(screen, R.id.vertical_recycler)).contains("World News 24"));
        search(screen);
        expect(screen, "News One", "World News 24", "Business Live");

        // Switches to the movies tab and a category before searching again, so Search must follow
        // the new section.
        screen.findViewById(R.id.vod_vod).performClick();
        item(visible(screen, R.id.leftmenurecycler), "Drama").performClick();
        search(screen);
        expect(screen, "Paper Houses", "The Quiet Shore", "Long Winter");
        type(screen, "paper");
        expect(screen, "Paper Houses");
        item(results(screen), "Paper Houses").performClick();
        waitFor("the movie's detail", () -> shownFragment(screen, "vod_details_frag"));

        screen.findViewById(R.id.tv_series_vod).performClick();
        item(visible(screen, R.id.leftmenurecycler), "Comedy").performClick();
        search(screen);
        expect(screen, "Office Hours", "Flatmates", "Pilot Only");
        // Reopening Search in the series section starts with an empty field rather than the
        // earlier text.
        assertEquals("", ((EditText) visible(screen, R.id.search)).getText().toString());
        // Cleared so the series_info wait below sees only the request made by this pick.
        server.clearLog();
        item(results(screen), "Flatmates").performClick();
        waitFor("the series' detail", () -> shownFragment(screen, "series_details_frag"));
        waitFor("its seasons", () -> server.log().contains(API + "get_series_info&series_id=2101"));
    }

    @Test
    public void searchRightAfterMoviesOrSeriesOpenSearchesTheirLatestList() {
        Vod_Activity movies = openSection(app, "movies");
        waitFor("Latest Movies", () -> shown(visible(movies, R.id.vertical_recycler)).contains("Iron Valley"));
        // Searching right after Latest has loaded lists Latest in the grid's order.
        search(movies);
        expect(movies, "Paper Houses", "Iron Valley", "Night Runner", "The Quiet Shore", "Long Winter", "Harbour Chase");

        Vod_Activity series = openSection(app, "tvseries");
        waitFor("Latest Series", () -> shown(visible(series, R.id.vertical_recycler)).contains("Cold Files"));
        search(series);
        expect(series, "Office Hours", "Cold Files", "Flatmates", "Pilot Only", "Harbour Precinct");
    }

    @Test
    public void searchInEachFavoritesListListsTheFavourites() {
        Vod_Activity screen = openSection(app, "livetv");
        // A long press makes the channel a favourite, so Search in Favorites lists only that
        // channel.
        item(visible(screen, R.id.vertical_recycler), "Business Live").performLongClick();
        item(visible(screen, R.id.leftmenurecycler), "Favorites").performClick();
        search(screen);
        expect(screen, "Business Live");

        screen.findViewById(R.id.vod_vod).performClick();
        item(visible(screen, R.id.vertical_recycler), "Night Runner").performLongClick();
        item(visible(screen, R.id.leftmenurecycler), "Favorites").performClick();
        search(screen);
        expect(screen, "Night Runner");
        item(results(screen), "Night Runner").performLongClick(); // no longer a favourite
        // An empty argument list means Search must show no rows at all.
        expect(screen);

        screen.findViewById(R.id.tv_series_vod).performClick();
        item(visible(screen, R.id.vertical_recycler), "Cold Files").performLongClick();
        item(visible(screen, R.id.leftmenurecycler), "Favorites").performClick();
        search(screen);
        expect(screen, "Cold Files");
        // A filter that matches nothing also yields an empty list.
        type(screen, "x");
        expect(screen);
    }

    @Test
    public void searchLeftAndOpenedAgainBeforeItsListCameListsItOnce() {
        Vod_Activity movies = openSection(app, "movies");
        waitFor("Latest Movies", () -> shown(visible(movies, R.id.vertical_recycler)).contains("Iron Valley"));
        // Holds every category stream answer, so the first search's list has not arrived when
        // Search is left and reopened.
        server.delay("get_vod_streams&category_id=");
        search(movies);
        movies.findViewById(R.id.vod_vod).performClick();
        waitFor("Movies", () -> shownFragment(movies, "vod_frag"));
        search(movies);
        // Each of the six movies must appear exactly once, with no second copy from the earlier
        // search's list.
        expect(movies, "Paper Houses", "Iron Valley", "Night Runner", "The Quiet Shore", "Long Winter", "Harbour Chase");
    }

    /** A favourite taken back while a search of Favorites is narrowed stays gone when the search is cleared. */
    @Test
    public void aFavouriteTakenBackInANarrowedSearchOfFavoritesStaysGone() {
        Vod_Activity screen = openSection(app, "livetv");
        item(visible(screen, R.id.vertical_recycler), "News One").performLongClick();
        item(visible(screen, R.id.vertical_recycler), "Business Live").performLongClick();
        item(visible(screen, R.id.leftmenurecycler), "Favorites").performClick();
        search(screen);
        expect(screen, "News One", "Business Live");
        type(screen, "business");
        expect(screen, "Business Live");
        item(results(screen), "Business Live").performLongClick(); // no longer a favourite
        expect(screen);
        // Clearing the filter must not bring back the favourite that was removed while the search
        // was narrowed.
        type(screen, "");
        expect(screen, "News One");

        // The same check, run in the movies section.
        screen.findViewById(R.id.vod_vod).performClick();
        item(visible(screen, R.id.vertical_recycler), "Night Runner").performLongClick();
        item(visible(screen, R.id.vertical_recycler), "Iron Valley").performLongClick();
        item(visible(screen, R.id.leftmenurecycler), "Favorites").performClick();
        search(screen);
        type(screen, "night");
        expect(screen, "Night Runner");
        item(results(screen), "Night Runner").performLongClick(); // no longer a favourite
        expect(screen);
        type(screen, "");
        expect(screen, "Iron Valley");
    }

    /** A line user logged in as Splash stores it, and the section opened as home's button does. */
    static Vod_Activity openSection(Application app, String types) {
        // commit is synchronous, so the log-in is stored before the screen opens.
        lineLogin(app).commit();
        // The types extra picks the section: livetv, movies or tvseries.
        return open(Vod_Activity.class, new Intent(app, Vod_Activity.class).putExtra("types", types));
    }

    /** Taps the Search tab. */
    static void search(Vod_Activity screen) {
        screen.findViewById(R.id.search_vod).performClick();
        // The tab is ready only once the fragment tagged search_frag is visible.
        waitFor("Search", () -> shownFragment(screen, "search_frag"));
    }

    /**
     * Types into the search field of the visible fragment; the assertions expect setText to filter
     * just as typing does.
     */
    static void type(Vod_Activity screen, String text) {
        ((EditText) visible(screen, R.id.search)).setText(text);
    }

    static RecyclerView results(Vod_Activity screen) {
        // Requires Search to have been opened. Without search_frag the lookup gives null, and
        // reading recyclerView from it throws.
        return ((Search_Fragment) screen.getSupportFragmentManager().findFragmentByTag("search_frag")).recyclerView;
    }

    /** Waits until Search's grid shows these names, in this order. */
    void expect(Vod_Activity screen, String... names) {
        // If waitFor gives up with an AssertionError, the catch compares once more with
        // assertEquals. The failure then reports the expected and shown lists, with the server log
        // as its message.
        try {
            waitFor(List.of(names).toString(), () -> shown(results(screen)).equals(List.of(names)));
        } catch (AssertionError e) {
            assertEquals(server.log().toString(), List.of(names), shown(results(screen)));
        }
    }

    /**
     * False when the tag has no fragment, or when that fragment is not visible.
     */
    static boolean shownFragment(Vod_Activity screen, String tag) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    /** The view with this id on the fragment shown (waits for one). */
    static View visible(Vod_Activity screen, int id) {
        // A one-element array lets the polling lambda pass its result out.
        View[] found = new View[1];
        waitFor("a shown view " + id, () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // Scans every fragment. A later visible fragment holding the id replaces an
                // earlier match, and a miss keeps the previous value.
                found[0] = f.isVisible() && f.getView().findViewById(id) != null ? f.getView().findViewById(id) : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The names a grid shows, in order. */
    static List<String> shown(View grid) {
        List<String> names = new ArrayList<>();
        // Trimmed so that padding spaces in item text do not break list equality.
        for (String text : texts(grid)) {
            names.add(text.trim());
        }
        return names;
    }

    /** The grid's item showing the name (waits for it). */
    static View item(View grid, String name) {
        View[] found = new View[1];
        waitFor(name, () -> {
            // Stops at the first child whose texts contain the name. A child that doesn't match
            // resets found to null, so only a match ends the loop early.
            for (int i = 0; i < ((ViewGroup) grid).getChildCount() && found[0] == null; i++) {
                View child = ((ViewGroup) grid).getChildAt(i);
                found[0] = shown(child).contains(name) ? child : null;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
