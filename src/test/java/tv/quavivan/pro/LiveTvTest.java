/*
 * Drives Live TV for the line user demo/demo123 through the category list and its grids, the
 * player a tap opens, stepping by buttons and D-pad, the EPG, favourites kept in Realm, and the
 * locked channels behind the parental code. Each step acts on real views and then waits on the
 * server's request log. So plays("102") means the player asked for /live/demo/demo123/102.ts, and
 * zap clears the log first so only the request the action caused counts. The later tests pin
 * narrower branches: filters, lifecycle, late replies and a closed screen.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tv.quavivan.pro.Activites.ExoLivePlayer;
import tv.quavivan.pro.Activites.LockChannal;
import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.Realm_fvrt_channals;
import tv.quavivan.pro.androidapp.R;

/**
 * Live TV (jobs 6-10 of NOTES.md): categories and channels, favourites, the live player and its EPG,
 * and the locked channels, for the line user demo/demo123 logged in as the app stores it.
 */
public class LiveTvTest extends AppTest {

    /** What Splash stores for a line login through the Firebase "xcdirect" link, and the stream format an
     * accepted activation stores (the activation stand-in always refuses, so it is seeded here). */
    @Before
    public void logIn() {
        // stream_format ts makes every stream path end in .ts, which is what plays() waits for.
        lineLogin(app).putString("stream_format", "ts").apply();
    }

    @Test
    public void liveTvListsTheCategoriesWithFavoritesFirstAndEachCategorysChannels() {
        Vod_Activity live = liveTv();
        // Favorites comes first, then the server's categories. News, the first of those, loads
        // without a tap, so its three channels and its name show at once.
        assertEquals(Arrays.asList("Favorites", "News", "Sports"), shown(live.findViewById(R.id.leftmenurecycler), R.id.category));
        assertEquals(Arrays.asList("News One", "World News 24", "Business Live"), names(grid(live)));
        assertEquals("News", live.categoryText.getText().toString());

        category(live, "Sports", "Sports Arena", "Tennis HD", "Motor TV", "Fishing Channel");
        assertEquals("Sports", live.categoryText.getText().toString());
        assertEquals(View.VISIBLE, live.categoryText.getVisibility());
        // The Sports tap must have asked for category_id=2 with the line's credentials.
        assertTrue(server.log().contains("/player_api.php?username=demo&password=demo123&action=get_live_streams&category_id=2"));
    }

    @Test
    public void aTappedChannelPlaysInTheStoredFormatAndTheRemoteStepsThroughItsCategory() {
        Vod_Activity live = liveTv();
        ExoLivePlayer player = play(live, "World News 24");
        plays("102");

        // News holds 101, 102 and 103. Forward from 102 gives 103, forward again wraps to 101, and
        // rewind from 101 wraps back to 103.
        zap(() -> player.findViewById(R.id.btnforward).performClick(), "103");
        zap(() -> player.findViewById(R.id.btnforward).performClick(), "101");
        zap(() -> player.findViewById(R.id.btnrewind).performClick(), "103");
        player.onBackPressed(); // hides the controls: the D-pad then zaps
        assertEquals(View.GONE, player.findViewById(R.id.player_controls_layout).getVisibility());
        // With the controls hidden, UP and RIGHT step forward and DOWN and LEFT step back,
        // wrapping: from 103, up goes to 101, left to 103, down to 102, and right to 103.
        zap(() -> player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)), "101");
        zap(() -> player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)), "103");
        zap(() -> player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)), "102");
        zap(() -> player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)), "103");
    }

    @Test
    public void theEpgShowsTheChannelsProgrammesDecodedAndInTheDevicesTime() throws Exception {
        ExoLivePlayer player = play(liveTv(), "News One");
        ListView epg = player.findViewById(R.id.epglist);
        waitFor("the EPG request", () -> server.log().contains(
                "/player_api.php?username=demo&password=demo123&action=get_short_epg&stream_id=101"));
        // Fetches the same EPG reply the player received, so the expected rows come from the data
        // rather than being written out.
        JSONArray listings = new JSONObject(fetch("/player_api.php?username=demo&password=demo123&action=get_short_epg&stream_id=101"))
                .getJSONArray("epg_listings");
        List<String> expected = new ArrayList<>();
        // Each listing adds two rows, its time range then its title, in listing order.
        for (int i = 0; i < listings.length(); i++) expected.addAll(programme(listings.getJSONObject(i)));
        eventually(expected, () -> texts(epg));
        // The first two rows are the current programme shown above the bar.
        assertEquals(expected.subList(0, 2), Arrays.asList(text(player, R.id.currentepglength), text(player, R.id.currentepgname)));

        // The programme ends: the bar moves on to the next one.
        ((SeekBar) player.findViewById(R.id.progressBar)).setProgress(100);
        // subList(2, 4) is the second listing's range and title.
        assertEquals(expected.subList(2, 4), Arrays.asList(text(player, R.id.currentepglength), text(player, R.id.currentepgname)));
    }

    @Test
    public void favouritesAreAddedByLongPressOrKeyOneListedAndPlayedAndRemoved() {
        Vod_Activity live = liveTv();
        // A long press on World News 24 (102) adds it, and key 1 on the Sports Arena row (301)
        // adds that. Both calls must report the event as handled.
        assertTrue(row(grid(live), R.id.movie_name, "World News 24").performLongClick());
        category(live, "Sports", "Sports Arena", "Tennis HD", "Motor TV", "Fishing Channel");
        assertTrue(row(grid(live), R.id.movie_name, "Sports Arena").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)));

        // Favorites lists the two channels in the order they were added.
        category(live, "Favorites", "World News 24", "Sports Arena");
        ExoLivePlayer player = play(live, "Sports Arena");
        plays("301");
        zap(() -> player.findViewById(R.id.btnforward).performClick(), "102"); // the favourites go round

        // A long press inside Favorites removes 102, which drops out of both the grid and Realm.
        assertTrue(row(grid(live), R.id.movie_name, "World News 24").performLongClick());
        eventually(Arrays.asList("Sports Arena"), () -> names(grid(live)));
        assertEquals(Arrays.asList("301"), favourites());
        // Sports Arena still plays after the removal has shifted the grid.
        play(live, "Sports Arena");
        plays("301");
    }

    @Test
    public void theParentalCodeInSettingsOpensTheLockedChannelsWhichPlayAndLiveTvWorksAgainAfterwards() {
        Vod_Activity live = liveTv();
        assertTrue(row(grid(live), R.id.movie_name, "World News 24").performLongClick());
        assertTrue(row(grid(live), R.id.movie_name, "Business Live").performLongClick());
        // 102 and 103 become favourites before Settings, so the return to Live TV can show them
        // and step between them.
        category(live, "Favorites", "World News 24", "Business Live");

        // Settings opens inside the same screen, and the wait ends once its lock button is found.
        live.findViewById(R.id.setting).performClick();
        waitFor("Settings", () -> live.findViewById(R.id.lock_channal_btn) != null);
        live.findViewById(R.id.lock_channal_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.unlock_btn).performClick(); // no code: refused, the dialog stays
        assertEquals("Code required", ((EditText) dialog.findViewById(R.id.parental_pass)).getError().toString());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.parental_pass)).setText("1234");
        // 1234 is accepted, which closes the dialog and starts LockChannal.
        dialog.findViewById(R.id.unlock_btn).performClick();
        assertFalse(dialog.isShowing());

        // Built with a controller rather than open, so the test can run LockChannal's back, pause,
        // stop and destroy itself.
        ActivityController<LockChannal> lock = Robolectric.buildActivity(LockChannal.class,
                nextScreen(live, LockChannal.class)).setup();
        RecyclerView adults = lock.get().findViewById(R.id.lock_recycler);
        eventually(Arrays.asList("Late Night One", "Late Night Two"), () -> names(adults));
        ExoLivePlayer locked = play(lock.get(), adults, "Late Night Two");
        plays("202");
        // The player opened from the locked list hides the favourite button.
        assertEquals(View.GONE, locked.findViewById(R.id.fvrt_btn).getVisibility());
        lock.get().onBackPressed();
        lock.pause().stop().destroy();

        // Back in Live TV: the favourites shown before play and step among themselves, and favourites work again.
        live.findViewById(R.id.live_tv_vod).performClick();
        ExoLivePlayer player = play(live, "World News 24");
        plays("102");
        // Forward from 102 reaching 103 shows that stepping uses the Live TV favourites again, not
        // the locked list.
        zap(() -> player.findViewById(R.id.btnforward).performClick(), "103");
        category(live, "Sports", "Sports Arena", "Tennis HD", "Motor TV", "Fishing Channel");
        assertTrue(row(grid(live), R.id.movie_name, "Sports Arena").performLongClick());
        // Favourites kept both earlier entries and gained 301.
        assertEquals(Arrays.asList("102", "103", "301"), favourites());
    }

    // ---- the branches these jobs rest on ----

    @Test
    public void theInPlayerListFiltersAndTheFavouriteAndEpgThenActOnTheChannelPlaying() {
        ExoLivePlayer player = play(liveTv(), "News One");
        plays("101");
        // btnlist opens the in-player channel list, and typing busi leaves only Business Live.
        player.findViewById(R.id.btnlist).performClick();
        ListView list = player.findViewById(R.id.player_recycler);
        ((EditText) player.findViewById(R.id.searchEdit)).setText("busi");
        eventually(Arrays.asList("Business Live"), () -> texts(list));
        zap(() -> list.performItemClick(list.getChildAt(0), 0, 0), "103");
        zap(() -> player.findViewById(R.id.btnforward).performClick(), "101"); // from its place in the full list
        zap(() -> player.findViewById(R.id.btnrewind).performClick(), "103");

        // The heart acts on the channel now playing, 103, not on News One, which opened the
        // player.
        player.findViewById(R.id.fvrt_btn).performClick();
        assertEquals(Arrays.asList("103"), favourites());
        // The EPG panel shown on opening must close first. The log is then cleared so the wait
        // sees only the request btnepg makes.
        waitFor("the opening EPG to close", () -> player.findViewById(R.id.epglayout).getVisibility() == View.GONE);
        server.clearLog();
        player.findViewById(R.id.btnepg).performClick();
        waitFor("the EPG of 103", () -> server.log().contains(
                "/player_api.php?username=demo&password=demo123&action=get_short_epg&stream_id=103"));
    }

    @Test
    public void theHeartAndKeyOneTakeTurnsOnTheSameFavourite() {
        ExoLivePlayer player = play(liveTv(), "News One");
        View heart = player.findViewById(R.id.fvrt_btn);
        List<List<String>> states = new ArrayList<>();
        // Heart, key 1, heart, heart, heart: each press flips the same Realm record for 101.
        for (Runnable press : Arrays.<Runnable>asList(heart::performClick,
                () -> player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)),
                heart::performClick, heart::performClick, heart::performClick)) {
            press.run();
            states.add(favourites());
        }
        List<String> none = new ArrayList<>(), one = Arrays.asList("101");
        // The states alternate one, none, one, none, one, so key 1 removes what the heart added.
        assertEquals(Arrays.asList(one, none, one, none, one), states);
    }

    @Test
    public void aChannelWithoutEpgOrAReplyWithoutListingsHidesTheEpgControls() {
        Vod_Activity live = liveTv();
        category(live, "Sports", "Sports Arena", "Tennis HD", "Motor TV", "Fishing Channel");
        ExoLivePlayer player = play(live, "Fishing Channel");
        // Fishing Channel has no EPG, so the EPG button and the progress bar layout both end up
        // GONE.
        waitFor("the EPG controls hidden", () -> player.findViewById(R.id.btnepg).getVisibility() == View.GONE);
        assertEquals(View.GONE, player.findViewById(R.id.seekbarlayout).getVisibility());

        // The line has expired by the time the next channel opens: the EPG reply is the account alone.
        row(grid(live), R.id.movie_name, "Motor TV").performClick();
        Intent next = nextScreen(live, ExoLivePlayer.class);
        // These are set after the tap but before the player opens, so its EPG request carries
        // them: Global.password as the username and Global.baseUrl as the password.
        Global.password = "olduser";
        Global.baseUrl = "expired1";
        ExoLivePlayer expired = open(ExoLivePlayer.class, next);
        waitFor("the EPG controls hidden", () -> expired.findViewById(R.id.btnepg).getVisibility() == View.GONE);
        assertTrue(server.log().contains("/player_api.php?username=olduser&password=expired1&action=get_short_epg&stream_id=303"));
    }

    @Test
    public void thePlayerPlaysAgainWhenTheUserComesBack() {
        Vod_Activity live = liveTv();
        row(grid(live), R.id.movie_name, "Business Live").performClick();
        ActivityController<ExoLivePlayer> player = Robolectric.buildActivity(ExoLivePlayer.class,
                nextScreen(live, ExoLivePlayer.class)).setup();
        plays("103");
        // The log is cleared between stop and restart, so the second plays() needs a fresh request
        // for 103.
        player.pause().stop();
        server.clearLog();
        player.restart().resume();
        plays("103");
    }

    @Test
    public void removingAFavouriteFromACategoryGridUpdatesTheGridAndTheNextTapPlaysTheTappedChannel() {
        Vod_Activity live = liveTv();
        View world = row(grid(live), R.id.movie_name, "World News 24");
        // The same row view is pressed twice: the first long press adds 102 and the second removes
        // it.
        assertTrue(world.performLongClick());
        assertTrue(world.performLongClick());
        assertEquals(new ArrayList<>(), favourites());
        // World News 24 leaves the News grid, moving Business Live from the third row to the
        // second.
        eventually(Arrays.asList("News One", "Business Live"), () -> names(grid(live)));
        // The tap goes to the row now showing Business Live and must play 103.
        play(live, "Business Live");
        plays("103");
    }

    @Test
    public void aChannelPickedFromAFilteredSearchStepsThroughTheSearchsList() {
        Vod_Activity live = liveTv();
        live.findViewById(R.id.search_vod).performClick();
        // A Supplier looks the search list up again on each read, since it may not exist yet when
        // the search opens.
        Supplier<RecyclerView> results = () -> live.findViewById(R.id.search_recycler);
        eventually(Arrays.asList("News One", "World News 24", "Business Live"), () -> names(results.get()));
        View world = row(results.get(), R.id.movie_name, "World News 24");
        assertTrue(world.performLongClick());
        assertTrue(world.performLongClick()); // no longer a favourite: off the list shown
        eventually(Arrays.asList("News One", "Business Live"), () -> names(results.get()));
        ((EditText) live.findViewById(R.id.search)).setText("live");
        // Of the two channels left, only Business Live matches live.
        eventually(Arrays.asList("Business Live"), () -> names(results.get()));
        ExoLivePlayer player = play(live, results.get(), "Business Live");
        plays("103");
        // Forward from 103 wraps to 101 within the search's list of News One and Business Live.
        zap(() -> player.findViewById(R.id.btnforward).performClick(), "101");
    }

    @Test
    public void aCategoryTappedWhileAnothersChannelsAreComingShowsItsOwnAlone() {
        Vod_Activity live = liveTv();
        // Holds back the Sports channels so that the News tap below is answered first.
        server.delay("get_live_streams&category_id=2");
        row(live.findViewById(R.id.leftmenurecycler), R.id.category, "Sports").performClick();
        category(live, "News", "News One", "World News 24", "Business Live");
        // replyDue lets the held Sports reply arrive, and the grid must still show News alone.
        replyDue();
        assertEquals(Arrays.asList("News One", "World News 24", "Business Live"), names(grid(live)));
    }

    @Test
    public void leavingLiveTvBeforeItsCategoriesComeLeavesNothingToRunOnTheClosedScreen() {
        // Holds the categories reply so the screen is closed before it comes.
        server.delay("get_live_categories");
        ActivityController<Vod_Activity> live = Robolectric.buildActivity(Vod_Activity.class,
                new Intent(app, Vod_Activity.class).putExtra("types", "livetv")).setup();
        live.get().onBackPressed();
        live.pause().stop().destroy();
        // No assertion follows: the test passes when the late reply reaches the destroyed screen
        // without throwing.
        replyDue();
    }

    // ---- shared steps ----

    private Vod_Activity liveTv() {
        Vod_Activity live = open(Vod_Activity.class, new Intent(app, Vod_Activity.class).putExtra("types", "livetv"));
        // News, the first category, has three channels, so waiting for three names means the
        // screen has loaded.
        waitFor("the first category's channels", () -> names(grid(live)).size() == 3);
        return live;
    }

    /** Taps a category and waits for its channels. */
    private static void category(Vod_Activity live, String name, String... channels) {
        // row fails if the category is not shown; after the tap, the exact channel list is awaited
        // in order.
        row(live.findViewById(R.id.leftmenurecycler), R.id.category, name).performClick();
        eventually(Arrays.asList(channels), () -> names(grid(live)));
    }

    private static RecyclerView grid(Activity screen) {
        return screen.findViewById(R.id.vertical_recycler);
    }

    private ExoLivePlayer play(Activity from, String channel) {
        // Taps in the category grid of the given screen.
        return play(from, grid(from), channel);
    }

    private ExoLivePlayer play(Activity from, RecyclerView list, String channel) {
        row(list, R.id.movie_name, channel).performClick();
        // Opens the player from the intent that the tap started.
        return open(ExoLivePlayer.class, nextScreen(from, ExoLivePlayer.class));
    }

    /** Waits for the server to be asked for the live stream, in the stored format ("ts"). */
    private void plays(String id) {
        // Does not clear the log, so an earlier request for the same id would already satisfy it;
        // zap clears first for that reason.
        waitFor("stream " + id, () -> server.log().contains("/live/demo/demo123/" + id + ".ts"));
    }

    private void zap(Runnable action, String id) {
        // Clearing first keeps an earlier request for the id from counting, as when stepping 103
        // to 101 and back to 103.
        server.clearLog();
        action.run();
        plays(id);
    }

    private static List<String> favourites() {
        List<String> ids = new ArrayList<>();
        // Reads streamId from every Realm_fvrt_channals row in the default Realm, in the order the
        // query returns them.
        for (Realm_fvrt_channals f : Realm.getDefaultInstance().where(Realm_fvrt_channals.class).d()) ids.add(f.streamId);
        return ids;
    }

    private static List<String> names(RecyclerView list) {
        return shown(list, R.id.movie_name);
    }

    private static List<String> shown(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled off screen are missed. A null list
        // gives an empty result, as before the search list exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().trim());
        }
        return out;
    }

    private static View row(RecyclerView list, int textId, String text) {
        // The index of the matching text is the child's index, because shown reads the children in
        // order.
        int at = shown(list, textId).indexOf(text);
        assertTrue(text + " shown in " + shown(list, textId), at >= 0);
        return list.getChildAt(at);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the screen settle (lists lay out after the looper runs), then compares. */
    private static <T> void eventually(T expected, Supplier<T> actual) {
        try {
            // Polls until the values are equal; on timeout, assertEquals reports the actual value
            // beside the expected one.
            waitFor(String.valueOf(expected), () -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.get());
        }
    }

    /** A programme as the EPG list shows it: its times in the device's zone, then the decoded title. */
    private static List<String> programme(JSONObject listing) {
        DateTimeFormatter in = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), out = DateTimeFormatter.ofPattern("HH:mm");
        String[] times = new String[2];
        for (int i = 0; i < 2; i++) {
            // Times are parsed as Asia/Dubai and shown in the device zone: with the device on
            // Europe/Berlin in January, 12:00 becomes 09:00.
            times[i] = LocalDateTime.parse(listing.optString(i == 0 ? "start" : "end"), in).atZone(ZoneId.of("Asia/Dubai"))
                    .withZoneSameInstant(ZoneId.systemDefault()).format(out);
        }
        // The title arrives Base64-encoded and is decoded with default flags as UTF-8.
        return Arrays.asList(times[0] + "-" + times[1],
                new String(Base64.decode(listing.optString("title"), 0), StandardCharsets.UTF_8));
    }

    private static String fetch(String path) throws Exception {
        // Asks the same server directly, bypassing the app, and try-with-resources closes the
        // stream.
        try (InputStream in = new URL(Global.STANDIN_URL + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
