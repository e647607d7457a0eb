/*
 * Walks one screen through every section in turn (Live TV, Movies with its Drama category, Series
 * with Comedy, search and back to Live TV), then plays a channel. Each section therefore makes its
 * requests after another section has already loaded. The test then reads the request log and
 * checks two forms. Every query carrying username= must carry demo and demo123 together, and every
 * /live, /movie or /series stream path must carry /demo/demo123/.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.quavivan.pro.SearchTest.item;
import static tv.quavivan.pro.SearchTest.openSection;
import static tv.quavivan.pro.SearchTest.search;
import static tv.quavivan.pro.SearchTest.shown;
import static tv.quavivan.pro.SearchTest.shownFragment;
import static tv.quavivan.pro.SearchTest.visible;

import org.junit.Test;

import tv.quavivan.pro.Activites.ExoLivePlayer;
import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.androidapp.R;

/** Every section sends the line user and password the same way, whichever loaded first (issue 11). */
public class CredentialsTest extends AppTest {

    @Test
    public void sectionsInAnyOrderSendTheLineUserAndPassword() {
        Vod_Activity screen = openSection(app, "livetv");
        waitFor("Live TV", () -> shown(visible(screen, R.id.vertical_recycler)).contains("World News 24"));
        screen.findViewById(R.id.vod_vod).performClick();
        // Waiting for the new fragment to show and the old one to go makes sure the next
        // vertical_recycler lookup finds the Movies list, not the Live TV one.
        waitFor("Movies", () -> shownFragment(screen, "vod_frag") && !shownFragment(screen, "live_frag"));
        item(visible(screen, R.id.leftmenurecycler), "Drama").performClick();
        waitFor("Drama", () -> shown(visible(screen, R.id.vertical_recycler)).contains("Paper Houses"));
        assertEquals("Drama", screen.categoryText.getText().toString());
        screen.findViewById(R.id.tv_series_vod).performClick();
        waitFor("Series", () -> shownFragment(screen, "series_frag") && !shownFragment(screen, "vod_frag"));
        item(visible(screen, R.id.leftmenurecycler), "Comedy").performClick();
        waitFor("Comedy", () -> shown(visible(screen, R.id.vertical_recycler)).contains("Flatmates"));
        search(screen);
        screen.findViewById(R.id.live_tv_vod).performClick();
        waitFor("Live TV again", () -> shownFragment(screen, "live_frag") && !shownFragment(screen, "search_frag"));
        item(visible(screen, R.id.vertical_recycler), "World News 24").performClick();
        open(ExoLivePlayer.class, nextScreen(screen, ExoLivePlayer.class));
        // The trailing dot accepts any format suffix for channel 102 while keeping an id such as
        // 1020 out. This test never clears the log, so the loop below checks every request logged.
        waitFor("the stream", () -> server.log().stream().anyMatch(r -> r.startsWith("/live/demo/demo123/102.")));

        for (String request : server.log()) {
            if (request.contains("username=")) {
                assertTrue(request, request.contains("username=demo&password=demo123"));
            }
            // String.matches needs the whole path to match, so player_api.php queries fall outside
            // this check and only stream paths under /live/, /movie/ or /series/ are tested.
            if (request.matches("/(live|movie|series)/.*")) {
                assertTrue(request, request.contains("/demo/demo123/"));
            }
        }
    }
}
