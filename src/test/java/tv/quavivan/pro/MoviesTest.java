/*
 * Drives the movie screens as a logged-in line user and checks both what they show and what they
 * ask the server for. Each test starts with openMovies, which walks Splash, home and the Movies
 * button, and keeps the Vod_Activity controller in section so later steps can pause, stop, restart
 * or destroy it. Helpers find rows by their texts and wait on entries in the server's request log.
 * Every opened player is recorded in players, so releasePlayers can free them after the test.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tv.quavivan.pro.Activites.ExoVideoPlayer;
import tv.quavivan.pro.Activites.MainActivity;
import tv.quavivan.pro.Activites.Splash;
import tv.quavivan.pro.Activites.Video_Player;
import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Fragment.MovieDetail_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.MoviesSearchModel;
import tv.quavivan.pro.Models.Realm_Fvrt_Movies;
import tv.quavivan.pro.androidapp.R;

/**
 * Movies (jobs 11-14 and 21 of NOTES.md) as a line user goes through them: Splash with the stored line
 * login, home's Movies button, the lists, the detail, the player, the favourites, and Video_Player.
 */
public class MoviesTest extends AppTest {
    /**
     * The Latest Movies grid in its expected order. Each category check below expects its subset
     * in this same relative order: Action holds the 2nd, 3rd and 6th entries, and Drama the 1st,
     * 4th and 5th.
     */
    private static final List<String> NEWEST = Arrays.asList("Paper Houses", "Iron Valley", "Night Runner",
            "The Quiet Shore", "Long Winter", "Harbour Chase");
    /**
     * Path prefix of a movie stream request, with the same demo/demo123 credentials as the API
     * requests. A test appends the stream id and extension to it, for example 1101.mp4.
     */
    private static final String MOVIE = "/movie/demo/demo123/";

    /**
     * Every ExoVideoPlayer opened through player(), kept so releasePlayers can release them.
     * Entries are never removed during a test.
     */
    private final List<ExoVideoPlayer> players = new ArrayList<>();
    /**
     * Set by openMovies. It is kept as a controller rather than opened through open(), so tests
     * can drive the Movies screen's lifecycle.
     */
    private ActivityController<Vod_Activity> section;
    private Vod_Activity movies;

    /** The players' threads would outlive the test. */
    @After
    public void releasePlayers() {
        // p.player may have been swapped for the proxy from lasting. release still reaches the
        // real player, because the proxy forwards every call except getDuration.
        for (ExoVideoPlayer p : players) {
            if (p.player != null) p.player.release();
        }
    }

    /** A stored line login (as Splash.onResult stores it), the start, home, and home's Movies button. */
    private void openMovies() {
        // commit writes synchronously, so the log-in is stored before Splash starts.
        lineLogin(app).commit();
        Splash splash = open(Splash.class, null);
        MainActivity home = open(MainActivity.class, nextScreen(splash, MainActivity.class));
        home.findViewById(R.id.video_btn).performClick();
        // setup() runs create, start and resume. The grid fills asynchronously, hence the wait for
        // a non-empty grid below.
        section = Robolectric.buildActivity(Vod_Activity.class, nextScreen(home, Vod_Activity.class)).setup();
        movies = section.get();
        waitFor("the movie grid", () -> !grid().isEmpty());
    }

    private List<String> grid() {
        return texts(movies.findViewById(R.id.vertical_recycler));
    }

    private String header() {
        return ((TextView) movies.findViewById(R.id.category)).getText().toString();
    }

    /**
     * Only rows currently attached to the RecyclerView are searched, so a name scrolled out of
     * view is reported as missing. Nothing is waited for, and the AssertionError lists what is
     * shown.
     */
    private View item(int list, String name) {
        RecyclerView recycler = movies.findViewById(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).contains(name)) return recycler.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + texts(recycler));
    }

    /**
     * Taps the left-menu entry and waits until the grid equals shown exactly, order included. It
     * then checks that the header took the category's name.
     */
    private void category(String name, List<String> shown) {
        item(R.id.leftmenurecycler, name).performClick();
        waitFor(name + " " + shown, () -> grid().equals(shown));
        assertEquals(name, header());
    }

    /**
     * True only when path is a whole entry of the server log, because a collection's contains
     * compares entries by equality, not as substrings.
     */
    private boolean asked(String path) {
        return server.log().contains(path);
    }

    /** Taps the movie in the grid, then Play on its detail; returns the player as it opens. */
    private ActivityController<ExoVideoPlayer> play(String name, String stream) {
        // The detail is waited for by its play button and by the movie's name inside the detail
        // layout. This way a detail left from an earlier movie is not mistaken for this one.
        item(R.id.vertical_recycler, name).performClick();
        waitFor("the detail of " + name, () -> movies.findViewById(R.id.btnplaymovie) != null
                && texts(movies.findViewById(R.id.movie_detail_relative)).contains(name));
        movies.findViewById(R.id.btnplaymovie).performClick();
        return player(movies, stream);
    }

    private ActivityController<ExoVideoPlayer> player(Activity from, String stream) {
        // The intent comes from nextScreen on the screen that started the player. The activity is
        // built with setup() and tracked in players.
        ActivityController<ExoVideoPlayer> player = Robolectric.buildActivity(ExoVideoPlayer.class,
                nextScreen(from, ExoVideoPlayer.class)).setup();
        players.add(player.get());
        // The player only counts as open once the server has been asked for this movie's stream
        // path, for example /movie/demo/demo123/1003.mp4.
        waitFor(stream, () -> asked(MOVIE + stream));
        return player;
    }

    private static List<String> favourites() {
        // Reads every stored Realm_Fvrt_Movies row from the default Realm and maps each to its
        // name, in the order findAll returns them.
        return Realm.getDefaultInstance().where(Realm_Fvrt_Movies.class).findAll().stream()
                .map(Realm_Fvrt_Movies::getName).collect(Collectors.toList());
    }

    private static int icon(ImageView view) {
        // The resource id the ImageView's drawable was created from, as Robolectric's shadow
        // records it. It is compared with R.drawable ids to tell which icon is shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void moviesOpenOnLatestThenEachCategoryNewestFirst() {
        openMovies();
        assertEquals("Latest Movies", header());
        assertEquals(NEWEST, grid());
        // The left menu lists Latest Movies and Favorites ahead of the server's categories.
        assertEquals(Arrays.asList("Latest Movies", "Favorites", "Action", "Drama"),
                texts(movies.findViewById(R.id.leftmenurecycler)));
        category("Action", Arrays.asList("Iron Valley", "Night Runner", "Harbour Chase"));
        category("Drama", Arrays.asList("Paper Houses", "The Quiet Shore", "Long Winter"));
        // Going back to Latest must restore the full list rather than leave the last category's
        // subset.
        category("Latest Movies", NEWEST);
        // Shows the category grids came from per-category stream requests; only category 11's
        // request is checked here.
        assertTrue(asked("/player_api.php?username=demo&password=demo123&action=get_vod_streams&category_id=11"));
    }

    @Test
    public void aCategoryTappedWhileAnothersMoviesAreComingShowsItsOwnAlone() {
        openMovies();
        // Holds the server's answer for category 10 until replyDue, so Drama is picked while that
        // reply is still outstanding.
        server.delay("get_vod_streams&category_id=10");
        item(R.id.leftmenurecycler, "Action").performClick();
        category("Drama", Arrays.asList("Paper Houses", "The Quiet Shore", "Long Winter"));
        // Releasing the held answer after Drama is shown must neither replace nor extend Drama's
        // grid.
        replyDue();
        assertEquals(Arrays.asList("Paper Houses", "The Quiet Shore", "Long Winter"), grid());
    }

    /** A panel's category of more than 40 movies leaves them in the list the player offers; Latest is still the newest. */
    @Test
    public void latestIsNotTheListABigCategoryLeft() {
        ArrayList<MoviesSearchModel> category = new ArrayList<>();
        // 41 movies, one more than the 40 the rule above speaks of, all sharing one older added
        // value.
        for (int i = 0; i < 41; i++) {
            MoviesSearchModel m = new MoviesSearchModel();
            m.name = "Old " + i;
            m.added = "1600000000";
            category.add(m);
        }
        // Set before the screen opens, so this list is already in Global.moviesResults when Movies
        // starts.
        Global.moviesResults = category;
        openMovies();
        // Latest still shows only the six server movies, not the 41 preset ones.
        assertEquals(NEWEST, grid());
    }

    @Test
    public void detailShowsTheServersVodInfoAndPlayStartsTheMovieEachTime() {
        openMovies();
        item(R.id.vertical_recycler, "The Quiet Shore").performClick();
        // The detail's text is waited for anywhere in the window before the request log is checked
        // for the vod info call.
        waitFor("the detail", () -> texts(movies.getWindow().getDecorView()).contains("Nora Lind"));
        assertTrue(asked("/player_api.php?username=demo&password=demo123&action=get_vod_info&vod_id=1101"));
        List<String> shown = texts(movies.findViewById(R.id.movie_detail_relative));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("The Quiet Shore", "2020-09-18", "01:55:00", "8.1",
                "Drama", "Nora Lind", "Ella Moss, Kit Harlow", "Two sisters return to the village where they grew up.")));
        // The detail fragment is found by its tag. getTrailerUrl must hold the trailer id from the
        // vod info.
        MovieDetail_Fragment detail = (MovieDetail_Fragment) movies.getSupportFragmentManager()
                .findFragmentByTag("vod_details_frag");
        assertEquals("trlQuietS01", detail.getTrailerUrl());
        ImageView poster = movies.findViewById(R.id.poster), backdrop = movies.findViewById(R.id.vodBgImg);
        // Three conditions must hold together: the backdrop image was requested, the poster's
        // drawable is no longer the no_poster resource, and the backdrop shows some drawable.
        waitFor("poster and backdrop", () -> asked("/img/backdrop1101.png") && icon(poster) != R.drawable.no_poster
                && backdrop.getDrawable() != null);

        movies.findViewById(R.id.btnplaymovie).performClick();
        player(movies, "1101.mp4");

        movies.onBackPressed(); // a second movie on the same screen gets its own detail and stream
        // The grid is back once the detail fragment is no longer visible. shownFragment returns
        // false for a removed fragment as well.
        waitFor("the grid", () -> !SearchTest.shownFragment(movies, "vod_details_frag"));
        play("Iron Valley", "1002.mkv");
        // A fresh vod info request for the second movie shows its detail is built anew, not
        // carried over from the first.
        assertTrue(asked("/player_api.php?username=demo&password=demo123&action=get_vod_info&vod_id=1002"));
    }

    @Test
    public void leavingADetailBeforeItsInfoComesLeavesNothingToRunOnTheClosedScreen() {
        openMovies();
        // Every vod info answer is held, so the detail is left before its data arrives.
        server.delay("get_vod_info");
        item(R.id.vertical_recycler, "The Quiet Shore").performClick();
        waitFor("the detail", () -> SearchTest.shownFragment(movies, "vod_details_frag"));
        movies.onBackPressed();
        waitFor("the grid", () -> !SearchTest.shownFragment(movies, "vod_details_frag"));
        movies.onBackPressed();
        // Two backs: the first closes the detail, and the second finishes the Movies screen.
        assertTrue(movies.isFinishing());
        // The screen is fully destroyed before replyDue lets the held answer through. The test
        // passes if nothing the answer sets off throws on the destroyed screen.
        section.pause().stop().destroy();
        replyDue();
    }

    @Test
    public void playerPausesSwitchesFromItsListAndTheHeartTakesTheMovieNowPlaying() {
        openMovies();
        ExoVideoPlayer player = play("Night Runner", "1003.mp4").get();
        // The first tap pauses: playWhenReady turns false and the button shows the play icon. The
        // second tap resumes.
        player.playButton.performClick();
        assertFalse(player.player.getPlayWhenReady());
        assertEquals(R.drawable.play, icon(player.playButton));
        player.playButton.performClick();
        assertTrue(player.player.getPlayWhenReady());

        List<String> labels = new ArrayList<>();
        List<Integer> modes = new ArrayList<>();
        // Six taps run through the aspect modes once. Each tap's label is read from seekHintText
        // and its mode from the player view's getResizeMode; in the expected lists the fourth and
        // fifth labels share one mode.
        for (int i = 0; i < 6; i++) {
            player.aspectRatioButton.performClick();
            labels.add(player.seekHintText.getText().toString());
            modes.add(player.playerView.getResizeMode());
        }
        assertEquals(Arrays.asList("16:9", "Wrap Content", "1:1", "Fit Screen", "4:3", "Fill Screen"), labels);
        assertEquals(Arrays.asList(2, 1, 4, 0, 0, 3), modes);

        // Opens the player's own list together with its search field.
        player.findViewById(R.id.btnlist).performClick();
        ((EditText) player.findViewById(R.id.searchEdit)).setText("VALL");
        // Typing VALL must narrow the list to Iron Valley, so the filter ignores case.
        ListView list = player.findViewById(R.id.player_recycler);
        waitFor("the filtered list", () -> texts(list).equals(Collections.singletonList("Iron Valley")));
        // Picking the only row switches the stream to Iron Valley's 1002.mkv without leaving the
        // player.
        shadowOf(list).performItemClick(0);
        waitFor("Iron Valley", () -> asked(MOVIE + "1002.mkv"));
        // The heart acts on the movie now playing. So Iron Valley, not Night Runner, is stored,
        // and the heart shows filled.
        player.favoriteButton.performClick();
        assertEquals(Collections.singletonList("Iron Valley"), favourites());
        assertEquals(R.drawable.fill_heart_selector, icon(player.favoriteButton));
    }

    /**
     * The player as if it had read the movie's length (the stand-in's file has none to read); returns the
     * positions the screen asks it to seek to.
     */
    private static List<Long> lasting(ExoVideoPlayer activity, long millis) {
        // Kept so that every call except getDuration is forwarded to the real player.
        ExoPlayer real = activity.player;
        List<Long> seeks = new ArrayList<>();
        // ExoPlayer is an interface, so a dynamic Proxy can sit in front of it. The activity then
        // reads the fixed duration, and its seekTo calls land in seeks.
        activity.player = (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(),
                new Class<?>[]{ExoPlayer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getDuration")) return millis;
                    // Only the one-argument seekTo is recorded; a two-argument seekTo passes
                    // through unrecorded. Every call except getDuration is still forwarded below.
                    if (method.getName().equals("seekTo") && args.length == 1) seeks.add((Long) args[0]);
                    return method.invoke(real, args);
                });
        // The list is live: it fills as the screen seeks, so tests read it after each action.
        return seeks;
    }

    private static void press(View button, int times) {
        for (int i = 0; i < times; i++) button.performClick();
    }

    @Test
    public void seekStepsAddUpAndSeekOnceWithinTheMovieAndTheSeekBarSeeks() {
        openMovies();
        ExoVideoPlayer player = play("Harbour Chase", "1001.mp4").get();
        // 5,880,000 ms is 5880 s, so a position of p percent on the bar maps to roughly p/100 ×
        // 5880 s.
        List<Long> seeks = lasting(player, 5_880_000);
        SeekBar bar = player.progressSeekBar;
        long now = SystemClock.uptimeMillis();
        // x is 98% of the track between the left and right paddings, in the bar's own coordinates.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.98f;
        // A down and an up at the same point make one tap; exactly one seek is expected from it.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // Recomputes the seek target from the progress. For progress 98, 99 / 100.0 × 5880 =
        // 5821.2, which truncates to 5821 s, i.e. 5,821,000 ms, inside the range asserted next.
        long chosen = (long) ((bar.getProgress() + 1) / 100.0 * 5880) * 1000;
        assertTrue("progress " + bar.getProgress(), chosen > 5_820_000 && chosen < 5_880_000);
        assertEquals(Collections.singletonList(chosen), seeks);

        // Two presses add up to a two-minute step and produce a single seek, made once the hint
        // hides. From a position past 5,820,000 ms, adding 120,000 goes beyond the length, so the
        // expected seek is the length itself, 5,880,000.
        press(player.findViewById(R.id.btnforward), 2);
        assertEquals("2 Minutes Forward", player.seekHintText.getText().toString());
        waitFor("the forward seek", () -> player.seekHintText.getVisibility() == View.GONE);
        assertEquals(Arrays.asList(chosen, 5_880_000L), seeks);

        // This seekTo also goes through the proxy and is recorded, hence the clear that follows.
        player.player.seekTo(90_000);
        seeks.clear();
        // Three presses from 90,000 ms: 90,000 − 180,000 falls below zero, so the single expected
        // seek is 0.
        press(player.findViewById(R.id.btnrewind), 3);
        assertEquals("-3 Minutes Backward", player.seekHintText.getText().toString());
        waitFor("the backward seek", () -> player.seekHintText.getVisibility() == View.GONE);
        assertEquals(Collections.singletonList(0L), seeks);
    }

    @Test
    public void leavingThePlayerAndComingBackPlaysAgain() {
        openMovies();
        ActivityController<ExoVideoPlayer> controller = play("Long Winter", "1103.mp4");
        // Clearing the log first means the wait below sees only requests made after the player
        // comes back.
        server.clearLog();
        // Sends the player to the background and back through the lifecycle; on return it must ask
        // for 1103.mp4 again.
        controller.pause().stop();
        controller.restart().resume();
        waitFor("the movie again", () -> asked(MOVIE + "1103.mp4"));
        // A tap that pauses shows that playback had resumed with playWhenReady true.
        controller.get().playButton.performClick();
        assertFalse(controller.get().player.getPlayWhenReady());
    }

    @Test
    public void backTakesOneStepPerPress() {
        openMovies();
        ExoVideoPlayer player = play("Paper Houses", "1102.mkv").get();
        // Info is opened first, then the list, so the backs must close the list, then the info,
        // then the player.
        player.findViewById(R.id.btninfo).performClick();
        player.findViewById(R.id.btnlist).performClick();
        back(player);
        assertEquals(View.GONE, player.searchLayout.getVisibility());
        assertEquals(View.VISIBLE, player.infoLayout.getVisibility());
        back(player);
        assertEquals(View.GONE, player.infoLayout.getVisibility());
        assertFalse(player.isFinishing());
        back(player);
        assertTrue(player.isFinishing());
    }

    /** One press of BACK (down and up) on the focused video. */
    private static void back(ExoVideoPlayer player) {
        // Key events go to the focused view, so the video must hold focus. Either taking focus now
        // or already having it is accepted.
        assertTrue(player.playerView.requestFocus() || player.playerView.isFocused());
        // Both down and up are sent, as one physical press would deliver them.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void favouritesAreAddedListedPlayedAndRemoved() {
        openMovies();
        // A long press adds the movie and reports it in a toast.
        assertTrue(item(R.id.vertical_recycler, "Harbour Chase").performLongClick());
        assertEquals("Added to favorite", ShadowToast.getTextOfLatestToast());
        // Key 0 on the focused row adds Iron Valley as a second favourite.
        assertTrue(item(R.id.vertical_recycler, "Iron Valley").requestFocus());
        movies.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        movies.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
        category("Favorites", Arrays.asList("Iron Valley", "Harbour Chase"));

        // In Favorites a tap goes straight to the player, with no detail in between.
        item(R.id.vertical_recycler, "Harbour Chase").performClick();
        // Movies is paused and stopped as it would be under the player, so the restart below runs
        // its way back to the front.
        section.pause().stop();
        ExoVideoPlayer player = player(movies, "1001.mp4").get();
        assertEquals(R.drawable.fill_heart_selector, icon(player.favoriteButton));
        player.favoriteButton.performClick();
        player.favoriteButton.performClick(); // the heart only removes here
        assertEquals(R.drawable.unfill_heart_selector, icon(player.favoriteButton));
        player.finish();
        // Coming back must drop Harbour Chase from the Favorites grid.
        section.restart().resume();
        waitFor("Favorites without Harbour Chase", () -> grid().equals(Collections.singletonList("Iron Valley")));

        // A long press inside Favorites removes the movie both from the grid and from Realm.
        assertTrue(item(R.id.vertical_recycler, "Iron Valley").performLongClick());
        waitFor("an empty Favorites", () -> grid().isEmpty());
        assertEquals(Collections.emptyList(), favourites());
    }

    /** Taking a favourite back in Latest or a category leaves the movie in that list (it is still there). */
    @Test
    public void unfavouritingInACategoryKeepsTheMovieListed() {
        openMovies();
        category("Drama", Arrays.asList("Paper Houses", "The Quiet Shore", "Long Winter"));
        // The first long press adds The Quiet Shore and the second takes it back, leaving no
        // favourites.
        item(R.id.vertical_recycler, "The Quiet Shore").performLongClick();
        item(R.id.vertical_recycler, "The Quiet Shore").performLongClick();
        assertEquals("Removes from favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), favourites());
        // Drama keeps all three movies in place after the removal.
        assertEquals(Arrays.asList("Paper Houses", "The Quiet Shore", "Long Winter"), grid());
        // Tapping a row after the removal must still open that row's own movie, checked by a line
        // of its detail text.
        item(R.id.vertical_recycler, "Long Winter").performClick();
        waitFor("the detail of Long Winter", () -> texts(movies.getWindow().getDecorView()).contains("Erik Holm"));
    }

    /** Robolectric's VideoView opens no connection: what it would ask for is read from it. */
    private static Object field(Object of, String name) throws Exception {
        // Reads the private field from VideoView itself, so name must be declared there; otherwise
        // NoSuchFieldException propagates.
        Field f = VideoView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void videoPlayerPlaysTheUrlItsExtrasNameWithTheStoredUserAgent() throws Exception {
        openMovies();
        // A full episode URL passed as finalUrl, built on the same base URL the expected paths are
        // appended to.
        String episode = Global.STANDIN_URL + "/series/demo/demo123/30001.mkv";
        // Each row holds type, stream_id, Container_extension, finalUrl and the path expected
        // after the base URL. Live TV has no extension and expects .ts, while the series case
        // gives only finalUrl.
        String[][] cases = {{"movies", "1101", "mp4", null, MOVIE + "1101.mp4"},
                {"livetv", "101", null, null, "/live/demo/demo123/101.ts"},
                {"tvseries", null, null, episode, "/series/demo/demo123/30001.mkv"}};
        for (String[] c : cases) {
            Intent intent = new Intent(movies, Video_Player.class).putExtra("type", c[0]).putExtra("stream_id", c[1])
                    .putExtra("Container_extension", c[2]).putExtra("finalUrl", c[3]);
            // Each case opens a new Video_Player with its own extras.
            VideoView video = open(Video_Player.class, intent).findViewById(R.id.video_view);
            // The case's type is the failure message; the URI is what VideoView was handed.
            assertEquals(c[0], Global.STANDIN_URL + c[4], ((Uri) field(video, "mUri")).toString());
            // The headers must be exactly one User-Agent entry, with the value mkpro.
            assertEquals(c[0], Collections.singletonMap("User-Agent", "mkpro"), (Map<?, ?>) field(video, "mHeaders"));
        }
    }
}
