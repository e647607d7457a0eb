/*
 * Shows the detail screen for the series held in Global.seasonSearch: it fills the text views,
 * poster and backdrop, starts the trailer in an embedded YouTube player and requests the series
 * info from the server with Volley. loadSeriesInfo parses the response into the `seasons` list,
 * and that list backs the episodes grid. Tapping a grid cell opens a dialog listing that season's
 * episodes through MyAdapter. Tapping an episode there builds a stream URL and starts
 * ExoVideoPlayer. Long-pressing a grid cell or an episode row toggles a Realm favorite keyed by
 * the series id. On network errors the error listener steps through server links using the
 * "xcindex" and "xctries" counters in shared preferences, which onCreateView sets to zero before
 * the first request.
 */
package tv.quavivan.pro.Fragment

import android.content.Context
import android.content.Intent
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import io.realm.Realm

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import tv.quavivan.pro.Activites.ExoVideoPlayer
import tv.quavivan.pro.Activites.Vod_Activity
import tv.quavivan.pro.Adapter.TV_Season_Adapter
import tv.quavivan.pro.Adapter.TvSeriesSeasonAdapter
import tv.quavivan.pro.Helpers.Global
import tv.quavivan.pro.Helpers.MySingletonVolley
import tv.quavivan.pro.Models.Realm_Fvrt_Season
import tv.quavivan.pro.Models.SeasonEpisodeModel
import tv.quavivan.pro.Models.SeasonModel
import tv.quavivan.pro.androidapp.R

import tv.quavivan.pro.Helpers.StreamUtils

/**
 * Must be hosted by Vod_Activity: onCreateView casts requireActivity() to it with `as`, so any
 * other host throws ClassCastException there.
 */
class SeriesDetail_Fragment : Fragment() {
    /**
     * Host activity; the trailer's YouTubePlayer is stored on it once the player reports ready.
     */
    var vodActivity: Vod_Activity? = null
    var rootView: View? = null
    /**
     * URL of the first info request only; retries build their own URLs and do not write here.
     */
    var seriesInfoUrl: String? = null
    var plot: String? = null
    var actors: String? = null
    var director: String? = null
    var rating: String? = null
    var mpaa: String? = null
    var fragmentContext: Context? = null
    var backdropUrl: String? = null
    /**
     * Latest request queued by loadSeriesInfo; every retry overwrites it, so onDestroyView can
     * cancel only the newest one.
     */
    var seriesRequest: StringRequest? = null
    var seasonRecycler: RecyclerView? = null
    /**
     * Copied from Global.seasonSearch; used in every info URL and passed to the player as the
     * "movieID" extra.
     */
    var seriesId = 0
    var title: String? = null
    var year: String? = null
    var poster: ImageView? = null
    var seriesBgImg: ImageView? = null
    var backgroundLayout: RelativeLayout? = null
    /**
     * Seasons from the latest parse. Each parse attempt starts with a fresh list, and the grid
     * click listener indexes it by grid position, so its order must match the adapter handed to
     * the grid.
     */
    var seasons = ArrayList<SeasonModel>()
    /**
     * Grid of seasons; it gets an adapter only after a parse succeeds.
     */
    var episodesGrid: GridView? = null
    /**
     * Hidden after a successful parse or after the fallback parse also fails; it stays visible
     * while network retries run.
     */
    var loadingBar: ProgressBar? = null
    var movie_name_is: TextView? = null
    var year_txt: TextView? = null
    var rating_txt: TextView? = null
    var mpaa_txt: TextView? = null
    var director_txt: TextView? = null
    var actors_txt: TextView? = null
    var description_txt: TextView? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.series_details, container, false)
        seasonRecycler = rootView!!.findViewById(R.id.season_horizental_recycler)
        backgroundLayout = rootView!!.findViewById(R.id.series_detail_relative)
        // Background choice as stored in shared preferences under the key used here; a missing
        // value reads as an empty string.
        val sharedPreferences = requireActivity().getSharedPreferences("background_detail", Context.MODE_PRIVATE)
        val backgroundPosition = sharedPreferences.getString("bachground", "")
        // The `when` has no else branch, so an empty or unknown value keeps the layout's own
        // background; matching ignores case, so "Background3" still picks bg_3.
        backgroundLayout!!.let { layout ->
            when {
                backgroundPosition.equals("default", ignoreCase = true) -> layout.setBackgroundResource(R.drawable.bg)
                backgroundPosition.equals("background1", ignoreCase = true) -> layout.setBackgroundResource(R.drawable.bg_1)
                backgroundPosition.equals("background2", ignoreCase = true) -> layout.setBackgroundResource(R.drawable.bg_2)
                backgroundPosition.equals("background3", ignoreCase = true) -> layout.setBackgroundResource(R.drawable.bg_3)
                backgroundPosition.equals("background4", ignoreCase = true) -> layout.setBackgroundResource(R.drawable.bg_4)
                backgroundPosition.equals("background5", ignoreCase = true) -> layout.setBackgroundResource(R.drawable.bg_5)
            }
        }
        // Stored so the YouTube listener can hand the ready player to the activity.
        vodActivity = requireActivity() as Vod_Activity
        fragmentContext = requireContext()

        // Find views
        loadingBar = rootView!!.findViewById(R.id.loadingbar)
        poster = rootView!!.findViewById(R.id.poster)
        seriesBgImg = rootView!!.findViewById(R.id.seriesBgImg)
        movie_name_is = rootView!!.findViewById(R.id.movie_name_is)
        year_txt = rootView!!.findViewById(R.id.year)
        rating_txt = rootView!!.findViewById(R.id.rating)
        mpaa_txt = rootView!!.findViewById(R.id.mpaa)
        director_txt = rootView!!.findViewById(R.id.director)
        actors_txt = rootView!!.findViewById(R.id.actors)
        description_txt = rootView!!.findViewById(R.id.description)
        episodesGrid = rootView!!.findViewById(R.id.episodes_gridview)
        val watchTrailer = rootView!!.findViewById<Button>(R.id.watch_trailer)

        // Get series data from Global
        seriesId = Global.seasonSearch.seriesId
        // Every detail shown below comes from Global.seasonSearch, so it must be filled before
        // this fragment creates its view.
        title = Global.seasonSearch.title
        year = Global.seasonSearch.year
        plot = Global.seasonSearch.plot
        mpaa = Global.seasonSearch.mpaa
        actors = Global.seasonSearch.actors
        rating = Global.seasonSearch.rating
        director = Global.seasonSearch.director
        backdropUrl = Global.seasonSearch.backdropUrl

        // Set text views
        if (plot != null) {
            // Only a non-null plot replaces the layout's default description text.
            description_txt!!.text = plot
        }
        rating_txt!!.text = rating
        director_txt!!.text = director
        actors_txt!!.text = actors
        mpaa_txt!!.text = Global.seasonSearch.genre // series have no certificate: this line shows the genre, as the movie detail's does
        movie_name_is!!.text = title
        // A null or empty year leaves the year view's default text in place.
        if (year != null && year != "") {
            year_txt!!.text = year
        }

        // Load poster with Glide
        Glide.with(this).asBitmap().load(Global.seasonSearch.poster).into(object : CustomTarget<Bitmap>() {
            // A CustomTarget sets the bitmap by hand. onLoadCleared does nothing, so the last
            // poster bitmap stays on the view after Glide clears the request.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                poster!!.setImageBitmap(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })

        // Load background with Glide
        if (backdropUrl != "" && backdropUrl != null) {
            // Only a non-empty backdrop URL is loaded; otherwise the image view keeps whatever the
            // layout gives it.
            Glide.with(this).asBitmap().load(backdropUrl).into(seriesBgImg!!)
        }

        // Reset the server index and retry count
        val xcSharedPref = requireContext().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE)
        // Restarts server failover for this screen: link index 0 and zero failed tries. The error
        // listener in loadSeriesInfo reads these values and advances them.
        val xcEditor = xcSharedPref.edit()
        xcEditor.putInt("xcindex", 0)
        xcEditor.putInt("xctries", 0)
        xcEditor.apply()

        // Load series info
        val urlBuilder = StringBuilder()
        // The URL is the StreamUtils base followed by a query carrying Global.password as
        // username, Global.baseUrl as password, action=get_series_info and the series id. The
        // error listener rebuilds the same shape.
        StreamUtils.appendBaseUrl(urlBuilder, "?username=")
        seriesInfoUrl = urlBuilder.append(Global.password).append("&password=").append(Global.baseUrl)
            .append("&action=get_series_info&series_id=").append(seriesId).toString()
        // This horizontal list shows Global.seasonCache and is separate from the grid, which
        // loadSeriesInfo fills from the server response.
        val horizentalManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        seasonRecycler!!.setLayoutManager(horizentalManager)
        seasonRecycler!!.setHasFixedSize(true)
        val seasonAdapter = TV_Season_Adapter(Global.seasonCache, this)
        seasonRecycler!!.setAdapter(seasonAdapter)

        // Load YouTube player
        val youTubePlayerView = rootView!!.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        // Registering the player view as an observer of the fragment's lifecycle lets the view
        // follow the fragment's lifecycle events.
        lifecycle.addObserver(youTubePlayerView)
        youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            // onReady fires once the embedded player can take commands; the trailer value is used
            // directly as the video id and starts at 0 seconds.
            override fun onReady(youTubePlayer: YouTubePlayer) {
                val videoId = Global.seasonSearch.trailer
                youTubePlayer.loadVideo(videoId, 0f)
                // The ready player is kept on the host activity, so the activity can reach the
                // trailer after this callback.
                if (vodActivity != null) {
                    vodActivity!!.youTubePlayer = youTubePlayer
                }
            }
        })

        // Fetch series info
        loadSeriesInfo(seriesInfoUrl!!)

        // Handle grid item clicks
        episodesGrid!!.setOnItemClickListener { parent, view, position, id ->
            if (seasons[position].episodes == null) {
                // After the toast the handler carries on. The cast in the adapter call below
                // throws on a null list, the catch logs it, and no dialog is shown.
                Toast.makeText(fragmentContext, "No Episode!", Toast.LENGTH_SHORT)
                    .show()
            }
            val episodes = seasons[position].episodes
            try {
                // A new dialog and list are built on every tap, bound to the tapped season's
                // episode list.
                val dialog = Dialog(requireActivity())
                val inflater1 = layoutInflater
                val dialogView: View = inflater1.inflate(R.layout.series_episode_listview, null)
                val listView = dialogView.findViewById<ListView>(R.id.series_ep_listview)
                // Android requires window features to be requested before setContentView, so this
                // order must stay.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(dialogView)
                val adapter = MyAdapter(requireActivity(), episodes as ArrayList<SeasonEpisodeModel>)
                listView.adapter = adapter
                // Row positions map one-to-one onto `episodes`, the same list MyAdapter displays.
                listView.setOnItemClickListener { parent1, view1, position1, id1 ->
                    // Build streaming URL
                    val streamingUrl = Global.getServerAddress() + "/series/" + Global.password + "/" + Global.baseUrl + "/" + episodes[position1].id + "." + episodes[position1].containerExtension
                    Log.d("EPISODECLICK", streamingUrl)
                    val intent = Intent(requireActivity(), ExoVideoPlayer::class.java)
                    intent.putExtra("finalUrl", streamingUrl)
                    // The series id is passed as a string. isMovie false and type "tvseries" mark
                    // the stream as an episode for the player.
                    intent.putExtra("movieID", seriesId.toString())
                    intent.putExtra("isMovie", false) // false beacuse it's is not movie but episode
                    intent.putExtra("type", "tvseries")
                    startActivity(intent)
                }
                // A long press on an episode row toggles the favorite for the whole series, not
                // the episode: the query uses Global.seasonSearch.seriesId, exactly as the grid's
                // long press does.
                listView.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
                    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                        // Each long press opens its own Realm reference and closes it before
                        // returning.
                        val realm = Realm.getDefaultInstance()
                        val fvrtSeason = realm.where(Realm_Fvrt_Season::class.java)
                        fvrtSeason.equalTo("seriesId", Global.seasonSearch.seriesId)
                        val realmGetMAllQuery = fvrtSeason.findAll()
                        // No stored row for this series means add one; otherwise every matching
                        // row is deleted, so duplicates go together in one toggle.
                        if (realmGetMAllQuery.isEmpty()) {
                            val realmFavoriteList = Realm_Fvrt_Season()
                            realmFavoriteList.name = Global.seasonSearch.name
                            realmFavoriteList.title = Global.seasonSearch.title
                            realmFavoriteList.seriesId = Global.seasonSearch.seriesId
                            realmFavoriteList.poster = Global.seasonSearch.poster
                            realmFavoriteList.plot = Global.seasonSearch.plot
                            realmFavoriteList.actors = Global.seasonSearch.actors
                            realmFavoriteList.director = Global.seasonSearch.director
                            realmFavoriteList.mpaa = Global.seasonSearch.mpaa
                            realmFavoriteList.year = Global.seasonSearch.year
                            realmFavoriteList.genre = Global.seasonSearch.genre
                            realmFavoriteList.rating = Global.seasonSearch.rating
                            realmFavoriteList.releaseDate = Global.seasonSearch.releaseDate
                            realmFavoriteList.backdropUrl = Global.seasonSearch.backdropUrl
                            realmFavoriteList.trailer = Global.seasonSearch.trailer
                            realmFavoriteList.extraInfo = Global.seasonSearch.extraInfo
                            realmFavoriteList.extraData = Global.seasonSearch.extraData
                            realmFavoriteList.num = Global.seasonSearch.num
                            realmFavoriteList.lastModified = Global.seasonSearch.lastModified
                            realmFavoriteList.rating5Based = Global.seasonSearch.rating5Based
                            realmFavoriteList.episodeRunTime = Global.seasonSearch.episodeRunTime
                            realmFavoriteList.categoryId = Global.seasonSearch.categoryId
                            // copyToRealm stores a managed copy of the unmanaged object built
                            // above, inside an explicit begin and commit.
                            realm.beginTransaction()
                            realm.copyToRealm(realmFavoriteList)
                            realm.commitTransaction()
                            Toast.makeText(requireActivity(), "Added to favorite", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // executeTransaction commits on success and cancels the transaction if
                            // execute throws.
                            realm.executeTransaction(object : Realm.Transaction {
                                override fun execute() {
                                    realmGetMAllQuery.deleteAllFromRealm()
                                }
                            })
                            Toast.makeText(requireActivity(), "Removes from favorite", Toast.LENGTH_SHORT)
                                .show()
                        }
                        realm.close()
                        // Returning true consumes the long press, so the row's click listener does
                        // not also start playback.
                        return true
                    }
                })
                dialog.show()
            } catch (e: Exception) {
                // Any failure while building the dialog, including a null episode list, is only
                // logged.
                e.printStackTrace()
            }
        }
        // The tapped position is not used: a long press on any season cell toggles the favorite
        // for the current series.
        episodesGrid!!.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ): Boolean {
                // Same toggle as the episode row's long press: open a Realm reference, add the
                // series if absent or delete every match, then close.
                val realm = Realm.getDefaultInstance()
                val fvrtSeason = realm.where(Realm_Fvrt_Season::class.java)
                fvrtSeason.equalTo("seriesId", Global.seasonSearch.seriesId)
                val realmGetMAllQuery = fvrtSeason.findAll()
                if (realmGetMAllQuery.isEmpty()) {
                    val realmFavoriteList = Realm_Fvrt_Season()
                    realmFavoriteList.name = Global.seasonSearch.name
                    realmFavoriteList.title = Global.seasonSearch.title
                    realmFavoriteList.seriesId = Global.seasonSearch.seriesId
                    realmFavoriteList.poster = Global.seasonSearch.poster
                    realmFavoriteList.plot = Global.seasonSearch.plot
                    realmFavoriteList.actors = Global.seasonSearch.actors
                    realmFavoriteList.director = Global.seasonSearch.director
                    realmFavoriteList.mpaa = Global.seasonSearch.mpaa
                    realmFavoriteList.year = Global.seasonSearch.year
                    realmFavoriteList.genre = Global.seasonSearch.genre
                    realmFavoriteList.rating = Global.seasonSearch.rating
                    realmFavoriteList.releaseDate = Global.seasonSearch.releaseDate
                    realmFavoriteList.backdropUrl = Global.seasonSearch.backdropUrl
                    realmFavoriteList.trailer = Global.seasonSearch.trailer
                    realmFavoriteList.extraInfo = Global.seasonSearch.extraInfo
                    realmFavoriteList.extraData = Global.seasonSearch.extraData
                    realmFavoriteList.num = Global.seasonSearch.num
                    realmFavoriteList.lastModified = Global.seasonSearch.lastModified
                    realmFavoriteList.rating5Based = Global.seasonSearch.rating5Based
                    realmFavoriteList.episodeRunTime = Global.seasonSearch.episodeRunTime
                    realmFavoriteList.categoryId = Global.seasonSearch.categoryId
                    // The insert uses an explicit begin and commit, while the delete branch below
                    // uses executeTransaction.
                    realm.beginTransaction()
                    realm.copyToRealm(realmFavoriteList)
                    realm.commitTransaction()
                    Toast.makeText(requireActivity(), "Added to favorite", Toast.LENGTH_SHORT).show()
                } else {
                    realm.executeTransaction(object : Realm.Transaction {
                        override fun execute() {
                            realmGetMAllQuery.deleteAllFromRealm()
                        }
                    })
                    Toast.makeText(requireActivity(), "Removes from favorite", Toast.LENGTH_SHORT)
                        .show()
                }
                realm.close()
                // true consumes the long press, so the grid's click handler does not also open the
                // episode dialog.
                return true
            }
        })
        return rootView as View
    }

    /** The view goes, so its seasons request goes with it: onCreateView asks again for a new view. */
    override fun onDestroyView() {
        super.onDestroyView()
        // Volley skips the listeners of a cancelled request, so no callback reaches the views
        // after they are gone. The safe call covers a view destroyed before any request was
        // queued.
        seriesRequest?.cancel()
    }

    /**
     * Queues a GET on the shared Volley queue and returns at once. Volley delivers both listeners
     * on the main thread. Success fills `seasons` and the grid. The error listener picks the next
     * server link and calls this method again with a new URL.
     */
    fun loadSeriesInfo(url: String) {
        seriesRequest = StringRequest(Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    // Each parse attempt starts from an empty list, so a repeated response never
                    // appends to older seasons.
                    seasons = ArrayList()
                    val jsonObject = JSONObject(response)

                    // A missing key, a non-array value and an empty array all mean the same thing
                    // here: the single "Season 1" branch below.
                    val seasonsArray = jsonObject.optJSONArray("seasons")
                    val hasSeasons = seasonsArray != null && seasonsArray.length() != 0
                    if (hasSeasons) {
                        for (i in 0 until seasonsArray.length()) {
                            val seasonObject = seasonsArray[i] as JSONObject
                            // Season number 0 is skipped. getInt throws JSONException when the key
                            // is missing, and that sends the whole response to the fallback parse
                            // below.
                            if (seasonObject.getInt("season_number") != 0) {
                                val season = SeasonModel()
                                val airDate = seasonObject.optString("air_date")
                                val episodeCount = seasonObject.optInt("episode_count")
                                val seasonId = seasonObject.optInt("id")
                                val seasonName = seasonObject.optString("name")
                                val cover = seasonObject.optString("cover_big")
                                val checkedCover = checkCover(seasonObject.optString("cover"))
                                val overview = seasonObject.optString("overview")
                                val seasonNumber = seasonObject.optInt("season_number")
                                season.setName(seasonName)
                                season.setCover(cover)
                                // getJSONObject throws if "episodes" is absent, which ends this
                                // pass and starts the fallback parse.
                                val episodeObj = jsonObject.getJSONObject("episodes")
                                // a broken episode list keeps the episodes read so far
                                try {
                                    // Episodes are keyed by the season number as a string; season
                                    // 2 reads episodes["2"]. A missing key gives null, its
                                    // length() throws, the catch logs it, and setEpisodes is never
                                    // called for that season.
                                    val episodeArray = episodeObj.optJSONArray(seasonObject.getInt("season_number").toString())
                                    val episodesModelArrayList = ArrayList<SeasonEpisodeModel>()
                                    for (j in 0 until episodeArray.length()) {
                                        val episodeObject = episodeArray[j] as JSONObject
                                        val episodeModel = SeasonEpisodeModel()
                                        val episodeId = episodeObject.optString("id")
                                        val episodeNum = episodeObject.optInt("episode_num")
                                        val ep_Title = episodeObject.optString("title")
                                        val containerExtension = episodeObject.optString("container_extension")
                                        val streamId = episodeObject.optString("id")
                                        val info = episodeObject.getJSONObject("info")
                                        val movieImage = info.optString("movie_image")
                                        val epiPlot = info.optString("plot")
                                        val releasedate = info.optString("releasedate")
                                        val ep_rating = info.optString("rating")
                                        val ep_durationSecs = info.optString("duration")

                                        // set values
                                        episodeModel.setId(episodeId)
                                        episodeModel.setTitle(ep_Title)
                                        episodeModel.setContainerExtension(containerExtension)
                                        // Each setter has its own try, so a failure in one still
                                        // lets the others run for the same episode.
                                        try { episodeModel.setMovieImage(movieImage) } catch (e: Exception) { e.printStackTrace() }
                                        try { episodeModel.setPlot(epiPlot) } catch (e: Exception) { e.printStackTrace() }
                                        try { episodeModel.setRating(ep_rating) } catch (e: Exception) { e.printStackTrace() }
                                        episodesModelArrayList.add(episodeModel)
                                        // Called on every pass with the same list, so the season
                                        // already holds its list if a later episode throws.
                                        season.setEpisodes(episodesModelArrayList)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // The season is added even when its episode loop stopped early,
                                // keeping grid positions in step with the seasons read.
                                seasons.add(season)
                            }
                        }
                    } else {
                        // series without seasons so create one
                        val episodeObj = jsonObject.getJSONObject("episodes")
                        if (episodeObj.optJSONArray("1") == null) episodeObj.put("1", org.json.JSONArray()) // nor episodes["1"]: an empty Season 1 ("No Episode!")
                        // Reads episodes["1"], which the line above guarantees exists.
                        val episodeArray = episodeObj.optJSONArray(1.toString())
                        val season = SeasonModel()
                        season.setName("Season 1")
                        // With no season data, the lone season uses the series backdrop as its
                        // cover.
                        season.setCover(backdropUrl)
                        val episodesModelArrayList = ArrayList<SeasonEpisodeModel>()
                        // There is no inner try in this branch, so a bad episode here (for example
                        // a missing "episode_num" or "info") throws JSONException and sends the
                        // whole response to the fallback parse.
                        for (j in 0 until episodeArray.length()) {
                            val episodeObject = episodeArray[j] as JSONObject
                            val episodeModel = SeasonEpisodeModel()
                            val episodeId = episodeObject.optString("id")
                            val episodeNum = episodeObject.getInt("episode_num")
                            val ep_Title = episodeObject.optString("title")
                            val containerExtension = episodeObject.optString("container_extension")
                            val streamId = episodeObject.optString("id")
                            val info = episodeObject.getJSONObject("info")
                            val movieImage = info.optString("movie_image")
                            val epiPlot = info.optString("plot")
                            val releasedate = info.optString("releasedate")
                            val ep_rating = info.optString("rating")
                            val ep_durationSecs = info.optString("duration")

                            // set values
                            episodeModel.setId(episodeId)
                            episodeModel.setTitle(ep_Title)
                            episodeModel.setContainerExtension(containerExtension)
                            try { episodeModel.setMovieImage(movieImage) } catch (e: Exception) { e.printStackTrace() }
                            try { episodeModel.setPlot(epiPlot) } catch (e: Exception) { e.printStackTrace() }
                            try { episodeModel.setRating(ep_rating) } catch (e: Exception) { e.printStackTrace() }
                            episodesModelArrayList.add(episodeModel)
                            season.setEpisodes(episodesModelArrayList)
                        }
                        seasons.add(season)
                    }

                    // season model ready
                    val adapter = TvSeriesSeasonAdapter(requireActivity(), seasons)
                    // The adapter is rebuilt from the fresh list, which keeps grid positions
                    // matching `seasons`. Focus then goes to the grid with its first cell
                    // selected.
                    episodesGrid!!.adapter = adapter
                    loadingBar!!.visibility = View.GONE
                    episodesGrid!!.requestFocus()
                    episodesGrid!!.setSelection(0)
                } catch (e: JSONException) {
                    // Only JSONException leads to the second attempt; other exception types are
                    // not caught by this handler.
                    e.printStackTrace()
                    // Parse again with a closing brace appended to the response
                    try {
                        seasons = ArrayList()
                        // The text is reparsed with one "}" appended; for example,
                        // `{"seasons":[],"episodes":{}` becomes `{"seasons":[],"episodes":{}}`,
                        // which parses.
                        val jsonObject = JSONObject(response + "}")

                        val seasonsArray = jsonObject.optJSONArray("seasons")
                        val hasSeasons = seasonsArray != null && seasonsArray.length() != 0
                        if (hasSeasons) {
                            for (i in 0 until seasonsArray.length()) {
                                val seasonObject = seasonsArray[i] as JSONObject
                                if (seasonObject.getInt("season_number") != 0) {
                                    val season = SeasonModel()
                                    val airDate = seasonObject.optString("air_date")
                                    // Here episode_count, id and season_number use getInt, so a
                                    // missing key ends this whole attempt with the error toast
                                    // below.
                                    val episodeCount = seasonObject.getInt("episode_count")
                                    val seasonId = seasonObject.getInt("id")
                                    val seasonName = seasonObject.optString("name")
                                    val checkedCover = checkCover(seasonObject.optString("cover"))
                                    val overview = seasonObject.optString("overview")
                                    val seasonNumber = seasonObject.getInt("season_number")
                                    season.setName(seasonName)
                                    val episodeObj = jsonObject.getJSONObject("episodes")
                                    // a broken episode list keeps the episodes read so far
                                    try {
                                        val episodeArray = episodeObj.optJSONArray(seasonObject.getInt("season_number").toString())
                                        val episodesModelArrayList = ArrayList<SeasonEpisodeModel>()
                                        for (j in 0 until episodeArray.length()) {
                                            val episodeObject = episodeArray[j] as JSONObject
                                            val episodeModel = SeasonEpisodeModel()
                                            val episodeId = episodeObject.optString("id")
                                            val episodeNum = episodeObject.getInt("episode_num")
                                            val ep_Title = episodeObject.optString("title")
                                            val containerExtension = episodeObject.optString("container_extension")
                                            val streamId = episodeObject.optString("id")
                                            val info = episodeObject.getJSONObject("info")
                                            val movieImage = info.optString("movie_image")
                                            val epiPlot = info.optString("plot")
                                            val releasedate = info.optString("releasedate")
                                            val ep_rating = info.optString("rating")
                                            val ep_durationSecs = info.optString("duration")

                                            // set values
                                            episodeModel.setId(episodeId)
                                            episodeModel.setTitle(ep_Title)
                                            episodeModel.setContainerExtension(containerExtension)
                                            try { episodeModel.setMovieImage(movieImage) } catch (e2: Exception) { e2.printStackTrace() }
                                            try { episodeModel.setPlot(epiPlot) } catch (e2: Exception) { e2.printStackTrace() }
                                            try { episodeModel.setRating(ep_rating) } catch (e2: Exception) { e2.printStackTrace() }
                                            episodesModelArrayList.add(episodeModel)
                                            season.setEpisodes(episodesModelArrayList)
                                        }
                                    } catch (e2: Exception) {
                                        e2.printStackTrace()
                                    }
                                    seasons.add(season)
                                }
                            }
                        } else {
                            // series without seasons so create one
                            val episodeObj = jsonObject.getJSONObject("episodes")
                            if (episodeObj.optJSONArray("1") == null) episodeObj.put("1", org.json.JSONArray()) // nor episodes["1"]: an empty Season 1 ("No Episode!")
                            val episodeArray = episodeObj.optJSONArray(1.toString())
                            val season = SeasonModel()
                            season.setName("Season 1")
                            season.setCover(backdropUrl)
                            val episodesModelArrayList = ArrayList<SeasonEpisodeModel>()
                            for (j in 0 until episodeArray.length()) {
                                val episodeObject = episodeArray[j] as JSONObject
                                val episodeModel = SeasonEpisodeModel()
                                val episodeId = episodeObject.optString("id")
                                val episodeNum = episodeObject.getInt("episode_num")
                                val ep_Title = episodeObject.optString("title")
                                val containerExtension = episodeObject.optString("container_extension")
                                val streamId = episodeObject.optString("id")
                                val info = episodeObject.getJSONObject("info")
                                val movieImage = info.optString("movie_image")
                                val epiPlot = info.optString("plot")
                                val releasedate = info.optString("releasedate")
                                val ep_rating = info.optString("rating")
                                val ep_durationSecs = info.optString("duration")

                                // set values
                                episodeModel.setId(episodeId)
                                episodeModel.setTitle(ep_Title)
                                episodeModel.setContainerExtension(containerExtension)
                                // Image and plot share one try here, so if setting the image
                                // throws, the plot is not set either.
                                try {
                                    episodeModel.setMovieImage(movieImage)
                                    episodeModel.setPlot(epiPlot)
                                } catch (e2: Exception) {
                                    e2.printStackTrace()
                                }
                                try { episodeModel.setRating(ep_rating) } catch (e2: Exception) { e2.printStackTrace() }
                                episodesModelArrayList.add(episodeModel)
                                season.setEpisodes(episodesModelArrayList)
                            }
                            seasons.add(season)
                        }

                        // season model ready
                        val adapter = TvSeriesSeasonAdapter(requireActivity(), seasons)
                        episodesGrid!!.adapter = adapter
                        loadingBar!!.visibility = View.GONE
                        episodesGrid!!.requestFocus()
                        episodesGrid!!.setSelection(0)
                    } catch (e1: JSONException) {
                        // Second parse failure: the bar is hidden and the exception text is shown.
                        // The grid keeps whatever adapter it already had.
                        e1.printStackTrace()
                        loadingBar!!.visibility = View.GONE
                        Toast.makeText(requireActivity(), e1.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            },
            Response.ErrorListener { error ->
                val xcSharedPref = requireContext().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE)
                // Counts failed attempts since the counters were last reset to zero.
                var xcTries = xcSharedPref.getInt("xctries", 0)
                // When Global reports no link at position xcTries, failover is over and the user
                // gets a blocking dialog. Example: after the reset, the first failure finds a link
                // at 0, so xctries and xcindex become 1 and the request is retried. If no link
                // exists at 1 on the next failure, the dialog appears.
                if (!Global.hasXcLinkAt(xcTries)) {
                    // The message comes from preferences, with the given literal used when none is
                    // stored.
                    val serverMessage = xcSharedPref.getString("server_down_msg", "SERVERISSUE!")
                    val builder = AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Light_Dialog)
                    builder.setTitle("Network Error!")
                    builder.setMessage(serverMessage)
                    // Not cancelable, so the only way out is OK. OK resets both counters and
                    // requests again from the first link, and this cycle can repeat for as long as
                    // requests keep failing.
                    builder.setCancelable(false)
                    builder.setPositiveButton("OK") { dialog, which ->
                        dialog.dismiss()
                        try {
                            // Blocks the calling thread for 500 ms before retrying.
                            Thread.sleep(500)
                        } catch (e: InterruptedException) {
                        }
                        val xcSharedPref = requireContext().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE)
                        val xcEditor = xcSharedPref.edit()
                        xcEditor.putInt("xcindex", 0)
                        xcEditor.putInt("xctries", 0)
                        xcEditor.apply()
                        // Called after the counters are applied. apply() updates the in-memory
                        // preferences at once, so later reads of this file in the same process see
                        // the new values.
                        Global.restoreXcLink(requireContext())
                        val urlBuilder = StringBuilder()
                        StreamUtils.appendBaseUrl(urlBuilder, "?username=")
                        val newApiUrl = urlBuilder.append(Global.password).append("&password=").append(Global.baseUrl)
                            .append("&action=get_series_info&series_id=").append(seriesId).toString()
                        loadSeriesInfo(newApiUrl)
                    }
                    val alertDialog = builder.create()
                    alertDialog.show()
                } else {
                    // More links remain: the tries count and the link index both go up by one
                    // before the next request.
                    xcTries += 1
                    // try
                    try {
                        Thread.sleep(500)
                        // Got to the next link
                        val xcindexloop = xcSharedPref.getInt("xcindex", 0) + 1
                        val xcEditor = xcSharedPref.edit()
                        xcEditor.putInt("xcindex", xcindexloop)
                        xcEditor.putInt("xctries", xcTries)
                        xcEditor.apply()
                        Global.restoreXcLink(requireContext())
                        // This retry takes its base from Global.buildPlayerApiUrl() instead of
                        // StreamUtils, with the same query keys and values.
                        val newApiUrl = (Global.buildPlayerApiUrl() + "?" + "username=" + Global.password + "&" + "password=" + Global.baseUrl + "&" + "action=get_series_info&" + "series_id=" + seriesId)
                        loadSeriesInfo(newApiUrl)
                    } catch (e: InterruptedException) {
                        // just continue
                        var xcindexloop = xcSharedPref.getInt("xctries", 0)
                        // Only if interrupted: the value read is xctries, not xcindex. If a link
                        // exists there, that value plus one becomes the new xcindex, and xctries
                        // is left as it was.
                        if (Global.hasXcLinkAt(xcindexloop)) {
                            xcindexloop++
                            val xcEditor = xcSharedPref.edit()
                            xcEditor.putInt("xcindex", xcindexloop)
                            xcEditor.apply()
                        }
                        Global.restoreXcLink(requireContext())
                        val urlBuilder = StringBuilder()
                        StreamUtils.appendBaseUrl(urlBuilder, "?username=")
                        val newApiUrl = urlBuilder.append(Global.password).append("&password=").append(Global.baseUrl)
                            .append("&action=get_series_info&series_id=").append(seriesId).toString()
                        loadSeriesInfo(newApiUrl)
                    }
                }
            })
        // Queuing returns at once; the listeners above run when Volley delivers the response or
        // the error.
        val volleySingleton = MySingletonVolley.getInstance(requireActivity())
        volleySingleton.addToRequestQueue(seriesRequest)
    }

    /**
     * Returns its argument unchanged; the parsers keep its result in a local that nothing reads.
     */
    private fun checkCover(cover: String?): String? {
        return cover
    }

    /**
     * Adapter over one season's episodes for the dialog list. Every getView call inflates a fresh
     * row and fills the title, plot, rating and preview image.
     */
    inner class MyAdapter(
        context: Context,
        episodelistsss: ArrayList<SeasonEpisodeModel>
    ) :
        ArrayAdapter<SeasonEpisodeModel?>(
            context, R.layout.series_episode_listitems, episodelistsss
        ) {
        var inflter: LayoutInflater
        var adapterContext: Context
        var episodelistsss: ArrayList<SeasonEpisodeModel>
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val rowView: View
            rowView = inflter.inflate(R.layout.series_episode_listitems, null)
            val episodeTitle = rowView.findViewById<TextView>(R.id.episodetext)
            val episodePlot = rowView.findViewById<TextView>(R.id.episodedetailstext)
            val ratingBar = rowView.findViewById<RatingBar>(R.id.rating)
            val episodePreview = rowView.findViewById<ImageView>(R.id.season_epi_preview)
            episodeTitle.text = episodelistsss[position].title
            episodePlot.text = episodelistsss[position].plot

            val rating = episodelistsss[position].rating
            // Besides null and empty, the literal text "null" counts as missing. A numeric rating
            // is halved: "8.4" shows 4.2 on the bar. A missing rating shows 10 / 2 = 5. Text that
            // is not a number throws from toFloat, and this method does not catch it.
            if (rating != null && rating != "null" && !rating.isEmpty()) {
                ratingBar.rating = rating.toFloat() / 2
            } else {
                val setRating = 10f
                ratingBar.rating = setRating / 2
            }


            // image from url
            Glide.with(adapterContext).load(episodelistsss[position].movieImage).placeholder(R.drawable.no_icon)
                .into(episodePreview)
            return rowView
        }

        /**
         * Runs after the property declarations and fills the three properties from the constructor
         * arguments before getView can be called.
         */
        init {
            adapterContext = context
            inflter = LayoutInflater.from(context)
            this.episodelistsss = episodelistsss
        }
    }
}
