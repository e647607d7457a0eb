/*
 * Hosts the browsing screens (VOD list, movie details, live TV, series list, series details,
 * search and settings) as fragments in one container, and switches between them with showFragment.
 * fragmentTag gives each known screen a fixed tag. showFragment uses it to show an existing
 * instance, rebuilding the detail and search screens, or to add a new one, and then hides the
 * other screens in separate transactions. The side-bar click handlers and the intent's "types"
 * extra set the header texts and choose the screen. When password or baseUrl is empty, they first
 * reload the Global credentials from SharedPreferences. onBackPressed leads from a detail screen
 * back to its list.
 */
package tv.quavivan.pro.Activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import java.util.Locale;
import java.util.Objects;

import tv.quavivan.pro.Fragment.Live_Fragment;
import tv.quavivan.pro.Fragment.MovieDetail_Fragment;
import tv.quavivan.pro.Fragment.Search_Fragment;
import tv.quavivan.pro.Fragment.SeriesDetail_Fragment;
import tv.quavivan.pro.Fragment.Setting_Fragment;
import tv.quavivan.pro.Fragment.TV_Series_Fragment;
import tv.quavivan.pro.Fragment.Vod_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.androidapp.R;

import tv.quavivan.pro.Helpers.StreamUtils;

public class Vod_Activity extends AppCompatActivity {

    /**
     * These are the side-bar entries. Each gets a click handler in onCreate that sets up the
     * header and opens one screen through showFragment.
     */
    public RelativeLayout vodLayout;
    public RelativeLayout liveTvLayout;
    public RelativeLayout seriesLayout;
    public RelativeLayout searchLayout;
    public RelativeLayout settingLayout;
    /**
     * These are the header texts. titleText names the section. Only the live TV paths here make
     * subtitleText visible. categoryText shows the stored category for VOD and series.
     */
    public TextView subtitleText;
    public TextView categoryText;
    public TextView titleText;
    /**
     * It is not assigned in this class and is only read here to call pause: before every screen
     * switch in showFragment, and on back from a detail screen. It may be null.
     */
    public YouTubePlayer youTubePlayer;
    /**
     * This holds the intent's "types" extra. It is read once in onCreate to choose the first
     * screen, and it must be non-null there.
     */
    public String listType;
    /**
     * This is the view whose background onCreate sets from the saved background choice.
     */
    public RelativeLayout fragmentLayout;

    @Override
    public final void onBackPressed() {
        // Only a detail fragment for which isVisible() holds is sent back to its list. Any other case
        // falls through to the default back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if ((fragment instanceof SeriesDetail_Fragment) && fragment.isVisible()) {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
            // A new list instance is passed, but showFragment only uses its type. It shows the
            // tagged series list that already exists, and hides the series details because that
            // fragment exists.
            showFragment(new TV_Series_Fragment());
        } else if ((fragment instanceof MovieDetail_Fragment) && fragment.isVisible()) {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
            // The VOD branch of showFragment hides movie details only while isVisible() holds for
            // them, which was just checked above, so the detail screen goes out of view.
            showFragment(new Vod_Fragment());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Refills the Global connection fields from the "MKProTvPref" preferences when any one of six
     * of them is empty. All eight fields, lastError and timeZoneId included, are then overwritten
     * together. Missing keys give empty strings, except the time zone, whose default is
     * "Asia/Dubai". The six checked fields must be non-null, since isEmpty is called on them. Keys
     * pair with fields exactly as written here, so "line_user" fills password and "line_password"
     * fills baseUrl.
     */
    public final void loadCredentials() {
        if (Global.host.isEmpty() ||
                Global.port.isEmpty() ||
                Global.password.isEmpty() ||
                Global.baseUrl.isEmpty() ||
                Global.defaultName.isEmpty() ||
                Global.userName.isEmpty()) {

            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("MKProTvPref", 0);
            Global.host = mPrefs.getString("line_host", "");
            Global.port = mPrefs.getString("line_port", "");
            Global.userName = mPrefs.getString("activation_code", "");
            Global.password = mPrefs.getString("line_user", "");
            Global.baseUrl = mPrefs.getString("line_password", "");
            Global.defaultName = mPrefs.getString("line_useragent", "");
            Global.lastError = mPrefs.getString("mac", "");
            Global.timeZoneId = mPrefs.getString("line_host_timezone", "Asia/Dubai");
        }
    }

    /**
     * Maps each of the seven screen classes to the tag that showFragment stores it under. Any
     * other fragment gets an empty string. showFragment's typed branches pick their class with the
     * same instanceof tests, so they never get that empty string. The first matching test wins,
     * which matters only if one of these classes extends another.
     */
    public final String fragmentTag(Fragment frag) {
        if (frag instanceof Live_Fragment) {
            return "live_frag";
        } else if (frag instanceof MovieDetail_Fragment) {
            return "vod_details_frag";
        } else if (frag instanceof Vod_Fragment) {
            return "vod_frag";
        } else if (frag instanceof TV_Series_Fragment) {
            return "series_frag";
        } else if (frag instanceof SeriesDetail_Fragment) {
            return "series_details_frag";
        } else if (frag instanceof Search_Fragment) {
            return "search_frag";
        } else if (frag instanceof Setting_Fragment) {
            return "setting_frag";
        } else {
            return "";
        }
    }

    /**
     * Switches the container to the screen of f's class. For the seven known classes, f is only
     * used for its type. An instance already under that class's tag is shown, or a new instance is
     * added, and other tagged screens are hidden afterwards, one transaction each. Any other
     * fragment replaces the container's contents. The tag checks use ==, which holds because
     * fragmentTag returns string literals, and Java interns those. A tag built at run time would
     * fail every one of these checks.
     */
    public final void showFragment(Fragment f) {

        // Done before any transaction, so each screen switch passes through pause() on the player
        // whenever one is set.
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
        FragmentManager fM = getSupportFragmentManager();

        if (f instanceof Vod_Fragment) {
            String tag = fragmentTag(f);
            // When a tagged list already exists, it is only shown again, so the same instance and
            // its state are kept. commit() schedules a transaction rather than running it, so a
            // fragment just added may not be found by tag until that transaction has run.
            if ((tag == "vod_frag") && (fM.findFragmentByTag(tag) != null)) {
                FragmentTransaction fT = fM.beginTransaction();
                fT.show((fM.findFragmentByTag(tag)));
                fT.commit();
            } else {
                FragmentTransaction fT = fM.beginTransaction();
                // The fragment is added rather than replaced, so fragments under other tags stay
                // in the container and can be shown again later. The hides below take them out of
                // view.
                fT.add(R.id.container, new Vod_Fragment(), tag);
                fT.commit();
            }

            // Each hide below opens its own transaction, and all run after the target has been
            // reused or added. From the VOD list, a fragment is hidden only if it exists and isVisible()
            // holds for it.
            if ((tag == "vod_frag") && (fM.findFragmentByTag("vod_details_frag") != null) && fM.findFragmentByTag("vod_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "vod_details_frag", fM.beginTransaction());
            }
            if ((tag == "vod_frag") && (fM.findFragmentByTag("live_frag") != null) && fM.findFragmentByTag("live_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "live_frag", fM.beginTransaction());
            }
            if ((tag == "vod_frag") && (fM.findFragmentByTag("series_frag") != null) && fM.findFragmentByTag("series_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "series_frag", fM.beginTransaction());
            }
            if ((tag == "vod_frag") && (fM.findFragmentByTag("series_details_frag") != null) && fM.findFragmentByTag("series_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "series_details_frag", fM.beginTransaction());
            }
            if ((tag == "vod_frag") && (fM.findFragmentByTag("search_frag") != null) && fM.findFragmentByTag("search_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "search_frag", fM.beginTransaction());
            }
            if ((tag == "vod_frag") && (fM.findFragmentByTag("setting_frag") != null) && fM.findFragmentByTag("setting_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "setting_frag", fM.beginTransaction());
            }
        } else if (f instanceof MovieDetail_Fragment) {
            String tag = fragmentTag(f);
            // An existing detail fragment is put through show, detach and attach (the detach committed on its own,
            // so it is rebuilt), whereas list screens are put through show alone.
            if ((tag == "vod_details_frag") && (fM.findFragmentByTag(tag) != null)) {
                FragmentTransaction fT = fM.beginTransaction();
                fT.show(fM.findFragmentByTag(tag));
                // show comes first, so a hidden detail screen becomes visible again. The detach
                // then removes its view, and the attach in the next transaction builds that view
                // anew under the same tag.
                fT.detach(fM.findFragmentByTag(tag));
                fT.commitNow(); fT = fM.beginTransaction(); // since fragment 1.3 a detach and attach in one transaction rebuild nothing
                fT.attach(fM.findFragmentByTag(tag));
                fT.commit();
            } else {
                FragmentTransaction fT = fM.beginTransaction();
                // On a first visit, the new detail fragment is added over whatever the container
                // holds, and the hides below take the other screens out of view.
                fT.add(R.id.container, new MovieDetail_Fragment(), tag);
                fT.commit();
            }

            // Coming to movie details, the list, live and series fragments are hidden whenever
            // they exist. Search and settings are hidden only when isVisible() also holds.
            if ((tag == "vod_details_frag") && (fM.findFragmentByTag("vod_frag") != null)) {
                StreamUtils.hideByTag(fM, "vod_frag", fM.beginTransaction());
            }
            if ((tag == "vod_details_frag") && (fM.findFragmentByTag("live_frag") != null)) {
                StreamUtils.hideByTag(fM, "live_frag", fM.beginTransaction());
            }
            if ((tag == "vod_details_frag") && (fM.findFragmentByTag("series_frag") != null)) {
                StreamUtils.hideByTag(fM, "series_frag", fM.beginTransaction());
            }
            if ((tag == "vod_details_frag") && (fM.findFragmentByTag("series_details_frag") != null)) {
                StreamUtils.hideByTag(fM, "series_details_frag", fM.beginTransaction());
            }
            if ((tag == "vod_details_frag") && (fM.findFragmentByTag("search_frag") != null) && fM.findFragmentByTag("search_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "search_frag", fM.beginTransaction());
            }
            if ((tag == "vod_details_frag") && (fM.findFragmentByTag("setting_frag") != null) && fM.findFragmentByTag("setting_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "setting_frag", fM.beginTransaction());
            }
        } else if (f instanceof TV_Series_Fragment) {
            String tag = fragmentTag(f);
            // A kept series list is only shown again, not rebuilt, just like the VOD and live
            // lists.
            if ((tag == "series_frag") && (fM.findFragmentByTag(tag) != null)) {
                FragmentTransaction fT = fM.beginTransaction();
                fT.show(fM.findFragmentByTag(tag));
                fT.commit();
            } else {
                FragmentTransaction fT = fM.beginTransaction();
                fT.add(R.id.container, new TV_Series_Fragment(), tag);
                fT.commit();
            }

            // From the series list, as from movie details, the other list and detail screens are
            // hidden whenever they exist, and search and settings only while isVisible() holds.
            // The series-details branch below follows the same rule.
            if ((tag == "series_frag") && (fM.findFragmentByTag("series_details_frag") != null)) {
                StreamUtils.hideByTag(fM, "series_details_frag", fM.beginTransaction());
            }
            if ((tag == "series_frag") && (fM.findFragmentByTag("vod_frag") != null)) {
                StreamUtils.hideByTag(fM, "vod_frag", fM.beginTransaction());
            }
            if ((tag == "series_frag") && (fM.findFragmentByTag("vod_details_frag") != null)) {
                StreamUtils.hideByTag(fM, "vod_details_frag", fM.beginTransaction());
            }
            if ((tag == "series_frag") && (fM.findFragmentByTag("live_frag") != null)) {
                StreamUtils.hideByTag(fM, "live_frag", fM.beginTransaction());
            }
            if ((tag == "series_frag") && (fM.findFragmentByTag("search_frag") != null) && fM.findFragmentByTag("search_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "search_frag", fM.beginTransaction());
            }
            if ((tag == "series_frag") && (fM.findFragmentByTag("setting_frag") != null) && fM.findFragmentByTag("setting_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "setting_frag", fM.beginTransaction());
            }
        } else if (f instanceof SeriesDetail_Fragment) {
            String tag = fragmentTag(f);
            // Like movie details, an existing series-detail fragment keeps its instance and tag,
            // but its view is rebuilt through show, detach and attach instead of simply being
            // shown.
            if ((tag == "series_details_frag") && (fM.findFragmentByTag(tag) != null)) {
                FragmentTransaction fT = fM.beginTransaction();
                fT.show(fM.findFragmentByTag(tag));
                fT.detach(fM.findFragmentByTag(tag));
                fT.commitNow(); fT = fM.beginTransaction(); // since fragment 1.3 a detach and attach in one transaction rebuild nothing
                fT.attach(fM.findFragmentByTag(tag));
                fT.commit();
            } else {
                FragmentTransaction fT = fM.beginTransaction();
                fT.add(R.id.container, new SeriesDetail_Fragment(), tag);
                fT.commit();
            }

            if ((tag == "series_details_frag") && (fM.findFragmentByTag("series_frag") != null)) {
                StreamUtils.hideByTag(fM, "series_frag", fM.beginTransaction());
            }
            if ((tag == "series_details_frag") && (fM.findFragmentByTag("vod_frag") != null)) {
                StreamUtils.hideByTag(fM, "vod_frag", fM.beginTransaction());
            }
            if ((tag == "series_details_frag") && (fM.findFragmentByTag("vod_details_frag") != null)) {
                StreamUtils.hideByTag(fM, "vod_details_frag", fM.beginTransaction());
            }
            if ((tag == "series_details_frag") && (fM.findFragmentByTag("live_frag") != null)) {
                StreamUtils.hideByTag(fM, "live_frag", fM.beginTransaction());
            }
            if ((tag == "series_details_frag") && (fM.findFragmentByTag("search_frag") != null) && fM.findFragmentByTag("search_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "search_frag", fM.beginTransaction());
            }
            if ((tag == "series_details_frag") && (fM.findFragmentByTag("setting_frag") != null) && fM.findFragmentByTag("setting_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "setting_frag", fM.beginTransaction());
            }
        } else if (f instanceof Live_Fragment) {
            String tag = fragmentTag(f);
            // The live list is reused as it is. Its category header is left to Live_Fragment, as
            // the click handler's comment describes.
            if ((tag == "live_frag") && (fM.findFragmentByTag(tag) != null)) {
                FragmentTransaction fT = fM.beginTransaction();
                fT.show(fM.findFragmentByTag(tag));
                fT.commit();
            } else {
                FragmentTransaction fT = fM.beginTransaction();
                fT.add(R.id.container, new Live_Fragment(), tag);
                fT.commit();
            }

            // From live TV, each other fragment is hidden only if it exists and isVisible() holds.
            if ((tag == "live_frag") && (fM.findFragmentByTag("series_frag") != null) && fM.findFragmentByTag("series_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "series_frag", fM.beginTransaction());
            }
            if ((tag == "live_frag") && (fM.findFragmentByTag("series_details_frag") != null) && fM.findFragmentByTag("series_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "series_details_frag", fM.beginTransaction());
            }
            if ((tag == "live_frag") && (fM.findFragmentByTag("vod_frag") != null) && fM.findFragmentByTag("vod_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "vod_frag", fM.beginTransaction());
            }
            if ((tag == "live_frag") && (fM.findFragmentByTag("vod_details_frag") != null) && fM.findFragmentByTag("vod_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "vod_details_frag", fM.beginTransaction());
            }
            if ((tag == "live_frag") && (fM.findFragmentByTag("vod_details_frag") != null) && fM.findFragmentByTag("vod_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "vod_details_frag", fM.beginTransaction());
            }
            if ((tag == "live_frag") && (fM.findFragmentByTag("vod_details_frag") != null) && fM.findFragmentByTag("vod_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "vod_details_frag", fM.beginTransaction());
            }
            if ((tag == "live_frag") && (fM.findFragmentByTag("search_frag") != null) && fM.findFragmentByTag("search_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "search_frag", fM.beginTransaction());
            }
            if ((tag == "live_frag") && (fM.findFragmentByTag("setting_frag") != null) && fM.findFragmentByTag("setting_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "setting_frag", fM.beginTransaction());
            }
        } else if (f instanceof Setting_Fragment) {
            String tag = fragmentTag(f);
            // Settings is only shown again, not rebuilt, unlike search below, which goes through
            // detach and attach.
            if ((tag == "setting_frag") && (fM.findFragmentByTag(tag) != null)) {
                FragmentTransaction fT = fM.beginTransaction();
                fT.show(fM.findFragmentByTag(tag));
                fT.commit();
            } else {
                FragmentTransaction fT = fM.beginTransaction();
                fT.add(R.id.container, new Setting_Fragment(), tag);
                fT.commit();
            }

            // Settings and search use the same presence-and-isVisible() rule for every other tag.
            if ((tag == "setting_frag") && (fM.findFragmentByTag("live_frag") != null) && fM.findFragmentByTag("live_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "live_frag", fM.beginTransaction());
            }
            if ((tag == "setting_frag") && (fM.findFragmentByTag("vod_frag") != null) && fM.findFragmentByTag("vod_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "vod_frag", fM.beginTransaction());
            }
            if ((tag == "setting_frag") && (fM.findFragmentByTag("vod_details_frag") != null) && fM.findFragmentByTag("vod_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "vod_details_frag", fM.beginTransaction());
            }
            if ((tag == "setting_frag") && (fM.findFragmentByTag("series_frag") != null) && fM.findFragmentByTag("series_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "series_frag", fM.beginTransaction());
            }
            if ((tag == "setting_frag") && (fM.findFragmentByTag("series_details_frag") != null) && fM.findFragmentByTag("series_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "series_details_frag", fM.beginTransaction());
            }
            if ((tag == "setting_frag") && (fM.findFragmentByTag("search_frag") != null) && fM.findFragmentByTag("search_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "search_frag", fM.beginTransaction());
            }
        } else if (f instanceof Search_Fragment) {
            String tag = fragmentTag(f);
            // Search is handled like the detail screens: an existing instance is shown, detached
            // and attached again, so its view is recreated under the same tag.
            if ((tag == "search_frag") && (fM.findFragmentByTag(tag) != null)) {
                FragmentTransaction fT = fM.beginTransaction();
                fT.show(fM.findFragmentByTag(tag));
                fT.detach(fM.findFragmentByTag(tag));
                fT.commitNow(); fT = fM.beginTransaction(); // rebuilt, so it searches the section and category shown now
                fT.attach(fM.findFragmentByTag(tag));
                fT.commit();
            } else {
                FragmentTransaction fT = fM.beginTransaction();
                fT.add(R.id.container, new Search_Fragment(), tag);
                fT.commit();
            }

            if ((tag == "search_frag") && (fM.findFragmentByTag("live_frag") != null) && fM.findFragmentByTag("live_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "live_frag", fM.beginTransaction());
            }
            if ((tag == "search_frag") && (fM.findFragmentByTag("vod_frag") != null) && fM.findFragmentByTag("vod_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "vod_frag", fM.beginTransaction());
            }
            if ((tag == "search_frag") && (fM.findFragmentByTag("vod_details_frag") != null) && fM.findFragmentByTag("vod_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "vod_details_frag", fM.beginTransaction());
            }
            if ((tag == "search_frag") && (fM.findFragmentByTag("series_frag") != null) && fM.findFragmentByTag("series_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "series_frag", fM.beginTransaction());
            }
            if ((tag == "search_frag") && (fM.findFragmentByTag("series_details_frag") != null) && fM.findFragmentByTag("series_details_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "series_details_frag", fM.beginTransaction());
            }
            if ((tag == "search_frag") && (fM.findFragmentByTag("setting_frag") != null) && fM.findFragmentByTag("setting_frag").isVisible()) {
                StreamUtils.hideByTag(fM, "setting_frag", fM.beginTransaction());
            }
        } else {
            // This branch is reached only by fragment classes that fragmentTag does not know.
            // replace removes the fragments that were added to the container, tagged screens
            // included, and gives the new one no tag. After that, later calls find no tagged
            // screens and add fresh instances. Objects.requireNonNull only asserts that the
            // transaction is non-null.
            FragmentTransaction ft = fM.beginTransaction();
            Objects.requireNonNull(ft);
            ft.replace(R.id.container, f);
            ft.commit();
        }
    }

    /**
     * This goes through showFragment, so an existing series-detail fragment is rebuilt in place
     * instead of a second one being added beside it.
     */
    public final void openSeriesDetail() {
        Fragment f = new SeriesDetail_Fragment();
        showFragment(f);
    }

    /**
     * Applies the English locale and full screen, sets the saved background, wires the five
     * side-bar entries, and then opens the first screen named by the "types" extra. Here the
     * layout is inflated before the English configuration is applied, the reverse of the order in
     * Video_Player.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_activity);
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        fragmentLayout = (RelativeLayout) findViewById(R.id.vod_fragment_relative);

        // The key "bachground" is read exactly as spelled. An empty or unrecognised value matches
        // no branch, so the layout keeps the background it was inflated with.
        SharedPreferences background_detail = getSharedPreferences("background_detail", 0);
        String bgName = background_detail.getString("bachground", "");

        if (bgName.equalsIgnoreCase("default")) {
            fragmentLayout.setBackgroundResource(R.drawable.bg);
        } else if (bgName.equalsIgnoreCase("background1")) {
            fragmentLayout.setBackgroundResource(R.drawable.bg_1);
        } else if (bgName.equalsIgnoreCase("background2")) {
            fragmentLayout.setBackgroundResource(R.drawable.bg_2);
        } else if (bgName.equalsIgnoreCase("background3")) {
            fragmentLayout.setBackgroundResource(R.drawable.bg_3);
        } else if (bgName.equalsIgnoreCase("background4")) {
            fragmentLayout.setBackgroundResource(R.drawable.bg_4);
        } else if (bgName.equalsIgnoreCase("background5")) {
            fragmentLayout.setBackgroundResource(R.drawable.bg_5);
        }

        vodLayout = findViewById(R.id.vod_vod);
        subtitleText = findViewById(R.id.textview);
        categoryText = findViewById(R.id.category);
        titleText = findViewById(R.id.text);
        liveTvLayout = findViewById(R.id.live_tv_vod);
        seriesLayout = findViewById(R.id.tv_series_vod);
        settingLayout = findViewById(R.id.setting);
        searchLayout = findViewById(R.id.search_vod);

        Intent intent = getIntent();
        // Only "movies", "livetv", "tvseries" and "setting" open a screen at start. Any other
        // value, "search" included, leaves the container empty until a side-bar entry is clicked.
        listType = intent.getStringExtra("types");

        vodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Credentials are reloaded only when password or baseUrl is empty.
                // loadCredentials' own check then passes too, because those two fields are among
                // its six.
                if (Global.password.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("")) {
                    loadCredentials();
                }
                subtitleText.setVisibility(View.GONE);
                titleText.setText("VOD  ");
                categoryText.setVisibility(View.VISIBLE);
                // refreshCategory runs before the switch, so the header shows the category stored
                // in Global at click time. If none is stored yet, the header keeps its current
                // text.
                refreshCategory();
                Fragment f = new Vod_Fragment();
                showFragment(f);
            }
        });

        liveTvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Global.password.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("")) {
                    loadCredentials();
                }
                subtitleText.setVisibility(View.VISIBLE);
                // Live TV shows the subtitle and hides the category line. VOD and series do the
                // reverse.
                // Live_Fragment shows the category line again once it has chosen a category.
                categoryText.setVisibility(View.GONE);
                titleText.setText("Live Tv");
                Fragment f = new Live_Fragment();
                showFragment(f);
            }
        });

        seriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Global.password.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("")) {
                    loadCredentials();
                }
                titleText.setText("Tv Series  ");
                subtitleText.setVisibility(View.GONE);
                categoryText.setVisibility(View.VISIBLE);
                refreshCategory();
                Fragment f = new TV_Series_Fragment();
                showFragment(f);
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Global.password.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("")) {
                    loadCredentials();
                }
                subtitleText.setVisibility(View.GONE);
                titleText.setText("Settings");
                // Settings and search hide both the subtitle and the category line, leaving only
                // the title.
                categoryText.setVisibility(View.GONE);
                Fragment f = new Setting_Fragment();
                showFragment(f);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Global.password.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("")) {
                    loadCredentials();
                }
                subtitleText.setVisibility(View.GONE);
                titleText.setText("Search");
                categoryText.setVisibility(View.GONE);
                Fragment f = new Search_Fragment();
                showFragment(f);
            }
        });

        // Each start-up branch repeats the header setup of the matching click handler, credential
        // reload included, before showing its screen.
        if (listType.equalsIgnoreCase("movies")) {

            if (Global.password.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("")) {
                loadCredentials();
            }
            subtitleText.setVisibility(View.GONE);

            categoryText.setVisibility(View.VISIBLE);
            refreshCategory();
            titleText.setText("VOD  ");

            Fragment f = new Vod_Fragment();
            showFragment(f);
        } else if (listType.equalsIgnoreCase("livetv")) {

            if (Global.password.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("")) {
                loadCredentials();
            }
            subtitleText.setVisibility(View.VISIBLE);

            categoryText.setVisibility(View.GONE);
            titleText.setText("Live Tv");

            Fragment f = new Live_Fragment();
            showFragment(f);
        } else if (listType.equalsIgnoreCase("tvseries")) {

            if (Global.password.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("")) {
                loadCredentials();
            }
            subtitleText.setVisibility(View.GONE);
            titleText.setText("Tv Series  ");
            categoryText.setVisibility(View.VISIBLE);
            refreshCategory();

            Fragment f = new TV_Series_Fragment();
            showFragment(f);
        } else if (listType.equalsIgnoreCase("setting")) {

            if (Global.password.equalsIgnoreCase("") || Global.baseUrl.equalsIgnoreCase("")) {
                loadCredentials();
            }
            subtitleText.setVisibility(View.GONE);
            categoryText.setVisibility(View.GONE);
            titleText.setText("Settings");

            Fragment f = new Setting_Fragment();
            showFragment(f);
        }
    }

    /**
     * The VOD and series headers both read the same Global.vodCategoryDetail, so after switching
     * sections the header shows whichever category was stored last, whichever section stored it.
     */
    public final void refreshCategory() {
        // Shows the category the section's fragment chose; a section opened before any fragment has
        // chosen one keeps the header as it is until the fragment calls this again.
        if (Global.vodCategoryDetail == null) return;
        categoryText.setText(Global.vodCategoryDetail.categoryName);
    }
}
