/*
 * Shows the details screen for one movie and starts its playback. onCreateView inflates the layout
 * and picks a background from a stored name. It takes the stream id from Global.moviesSearch,
 * resets the stored link-rotation counters and queues a Volley get_vod_info request. The response
 * fills the text views and the poster, the backdrop and the YouTube trailer. A missing backdrop
 * falls back to a reduced set of details. A network error moves to the next link through Global
 * and its counters in the "MKProTvPref" preferences, then requests again, or asks the user to
 * start over once no link is left.
 */
package tv.quavivan.pro.Fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import org.json.JSONException
import org.json.JSONObject
import tv.quavivan.pro.Activites.ExoVideoPlayer
import tv.quavivan.pro.Activites.Vod_Activity
import tv.quavivan.pro.Helpers.Global
import tv.quavivan.pro.Helpers.MySingletonVolley
import tv.quavivan.pro.androidapp.R
import tv.quavivan.pro.Helpers.StreamUtils

class MovieDetail_Fragment : Fragment() {
    /**
     * Host activity. It is set in onCreateView and receives the trailer player once the player is
     * ready.
     */
    var vodActivity: Vod_Activity? = null
    /**
     * The following string fields hold the values parsed from the latest response. The trailer
     * listener reads trailerUrl from here, not from a local copy.
     */
    var releaseDate: String? = null;
    var duration: String? = null;
    var coverUrl: String? = null;
    var backdropUrl: String? = null;
    var trailerUrl: String? = null;
    var genre: String? = null;
    var plot: String? = null;
    var actors: String? = null;
    var rating: String? = null;
    var director: String? = null;
    var backgroundName:String?=null;
    var streamId:String?=null;
lateinit var rootView:View;

lateinit var posterView: ImageView;
lateinit var backgroundImageView: ImageView
    lateinit var loadingBar: ProgressBar;
    lateinit var movieNameView: TextView;
    lateinit var yearView: TextView;
    lateinit var durationView: TextView;
    lateinit var ratingView: TextView;
    lateinit var mpaaView: TextView;
    lateinit var directorView: TextView;
    lateinit var actorsView: TextView;
    lateinit var plotView: TextView;
    lateinit var playButton: Button;
    lateinit var fragmentContext: Context;
    /**
     * The latest queued request. loadMovieDetails replaces it on every retry, so onDestroyView
     * cancels only the newest one.
     */
    lateinit var request: StringRequest;
    lateinit  var detailLayout:RelativeLayout;

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView  = inflater.inflate(R.layout.movie_details, container, false)
        detailLayout=rootView.findViewById(R.id.movie_detail_relative);
        // Reads the stored background name from the "background_detail" preferences under the key
        // "bachground". A missing or unmatched name falls through every branch below and leaves
        // the layout's own background in place.
        backgroundName=this.requireActivity().getSharedPreferences("background_detail",
            Context.MODE_PRIVATE
        ).getString("bachground", "");
        if(backgroundName.equals("default",ignoreCase = true)) {
            detailLayout.setBackgroundResource(R.drawable.bg)
        }else if(backgroundName.equals("background1",ignoreCase = true)) {
            detailLayout.setBackgroundResource(R.drawable.bg_1)
        }else if(backgroundName.equals("background2",ignoreCase = true)) {
            detailLayout.setBackgroundResource(R.drawable.bg_2)
        }else if(backgroundName.equals("background3",ignoreCase = true)) {
            detailLayout.setBackgroundResource(R.drawable.bg_3)
        }else if(backgroundName.equals("background4",ignoreCase = true)) {
            detailLayout.setBackgroundResource(R.drawable.bg_4)
        }else if(backgroundName.equals("background5",ignoreCase = true)) {
            detailLayout.setBackgroundResource(R.drawable.bg_5)
        }
        // The fragment must be hosted by Vod_Activity, or this cast throws. Without a host
        // activity the result is null, and the null check in the trailer listener covers that
        // case.
        vodActivity = activity as Vod_Activity?
        loadingBar = rootView.findViewById(R.id.loadingbar)
        posterView = rootView.findViewById(R.id.poster)
        backgroundImageView = rootView.findViewById(R.id.vodBgImg)
        movieNameView = rootView.findViewById(R.id.movie_name_is)
        yearView=rootView.findViewById(R.id.year)
        ratingView = rootView.findViewById(R.id.rating)
        mpaaView = rootView.findViewById(R.id.mpaa)
        directorView = rootView.findViewById(R.id.director)
        actorsView = rootView.findViewById(R.id.actors)
        plotView = rootView.findViewById(R.id.plot)
        durationView=rootView.findViewById(R.id.duration);
        yearView=rootView.findViewById(R.id.release)
        // The same id is used to fetch the details and, when play is clicked, is passed to the
        // player.
        streamId=Global.moviesSearch.streamId
        playButton = rootView.findViewById(R.id.btnplaymovie)
        // Play gets the initial focus, so a remote or key press starts on it.
        playButton.requestFocus()
        fragmentContext = requireContext()
        // The request only reaches the queue here. Its response is delivered later, so the counter
        // reset below always runs before any retry logic reads the counters.
        loadMovieDetails(streamId)
        var sharedPreferences=fragmentContext.getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE);
        var editor=sharedPreferences.edit();
        // Each opening of the screen starts link rotation from the first link with no tries
        // counted.
        editor.putInt("xcindex",0);
        editor.putInt("xctries",0);
        editor.apply();
        // Starts ExoVideoPlayer as a non-favourite movie, passing the stream id and the container
        // extension from Global.moviesSearch.
        playButton.setOnClickListener {
            val intent=Intent(fragmentContext,ExoVideoPlayer::class.java)
            intent.putExtra("stream_id",streamId);
      intent.putExtra("Container_extension",Global.moviesSearch.containerExtension);
            intent.putExtra("type","movies");
            intent.putExtra("isfvrtmovie",false);
            fragmentContext.startActivity(intent);
        }

        return rootView
    }

    /** A reply still due for the view left behind is dropped: it would fill it through a gone host. */
    override fun onDestroyView() {
        super.onDestroyView()
        request.cancel()
    }


    /**
     * Fetches the details for vodId and fills the views. The spinner stays up until one of the
     * parse branches finishes. On a network error this method calls itself again after the link
     * counters change, so each retry builds a fresh URL from Global's current values.
     */
    fun loadMovieDetails(vodId: String?) {
        loadingBar.visibility = View.VISIBLE;
        val builder = StringBuilder()
        StreamUtils.appendApiUrl(builder, "?username=")
        // The query ends with action=get_vod_info&vod_id=<vodId>. A null vodId is appended as the
        // text "null".
        val url = builder.append(Global.password).append("&password=").append(Global.baseUrl)
                .append("&action=get_vod_info&vod_id=").append(vodId).toString()
        request =
            StringRequest(Request.Method.GET, url, Response.Listener { response: String ->
                    try {
                    val jsonObject=JSONObject(response);
                        // Reading "info" or "movie_data" throws JSONException when the key is
                        // absent, which sends control to the fallback below.
                        val infoObj=jsonObject.getJSONObject("info");
                    // An empty backdrop_path array makes get(0) throw JSONException before any
                    // view is touched. The fallback branch then redraws everything except the
                    // backdrop, duration and release date. An absent array gives null, and the
                    // backdrop load is skipped.
                    backdropUrl = infoObj.optJSONArray("backdrop_path")
                        ?.get(0) as String?
                    val movieObj = jsonObject.getJSONObject("movie_data");
                        movieNameView.text=movieObj.optString("name");
                        coverUrl =infoObj.optString("cover_big");
                        trailerUrl=infoObj.optString("youtube_trailer");
                        rating = infoObj.optString("rating");
                        director = infoObj.optString("director");
                        actors = infoObj.optString("actors");
                        plot = infoObj.optString("plot");
                        genre = infoObj.optString("genre");
                        duration=infoObj.optString("duration");
                        releaseDate=infoObj.optString("releasedate")
                    if (plot == null) {
                        plot = "-"
                    }
                    plotView.text=plot;
                    ratingView.text = rating
                    directorView.text = director
                    actorsView.text = actors
                    mpaaView.text = genre
                    yearView.text=releaseDate;
                    durationView.text=duration;
                        // The poster is loaded as a bitmap into a custom target rather than
                        // straight into the view. onLoadCleared does nothing, so the last bitmap
                        // stays shown.
                        Glide.with(fragmentContext).asBitmap().load(coverUrl).into(
                            object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    posterView.setImageBitmap(resource)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {}
                            }
                        )

                       // The backdrop is loaded only when a non-empty path was found.
                       if(!backdropUrl.equals("")&&backdropUrl!=null) {
                           Glide.with(fragmentContext).asBitmap().load(backdropUrl)
                               .into(backgroundImageView)
                       }
                    val youTubePlayerView =
                        rootView.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
                    // The player view follows the view's lifecycle through this observer.
                    viewLifecycleOwner.lifecycle.addObserver(youTubePlayerView)
                    // When the player is ready, it plays the trailer from time zero and hands the
                    // player to the host activity.
                    youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                        override fun onReady(youTubePlayer: YouTubePlayer) {
                            youTubePlayer.loadVideo(trailerUrl!!, 0.0f)
                            if (vodActivity != null) {
                                vodActivity!!.youTubePlayer=youTubePlayer;
                            }
                        }
                    })
                    loadingBar.setVisibility(View.GONE);
                    }catch (ex:JSONException){
                        // fall back to the basic details, without backdrop, duration and release date
                        try {
                            // This re-parse succeeds only when the first failure came from the
                            // backdrop array. A missing "info" or "movie_data" fails again here
                            // and ends in the toast.
                            val jsonObject=JSONObject(response);
                            val infoObj=jsonObject.getJSONObject("info");
                            val movieObj = jsonObject.getJSONObject("movie_data");
                            movieNameView.text=movieObj.optString("name");
                            coverUrl =infoObj.optString("cover_big");
                            trailerUrl=infoObj.optString("youtube_trailer");
                            rating = infoObj.optString("rating");
                            director = infoObj.optString("director");
                            actors = infoObj.optString("actors");
                            plot = infoObj.optString("plot");
                            genre = infoObj.optString("genre");
                            ratingView.text = rating
                            directorView.text = director
                            actorsView.text = actors
                            mpaaView.text = genre
                            Glide.with(fragmentContext).asBitmap().load(coverUrl).into(
                                object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        posterView.setImageBitmap(resource)
                                    }

                                    override fun onLoadCleared(placeholder: Drawable?) {}
                                }
                            )
                            val youTubePlayerView =
                                rootView.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
                            viewLifecycleOwner.lifecycle.addObserver(youTubePlayerView)
                            // In this branch the ready player is not handed to the host activity.
                            youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                                override fun onReady(youTubePlayer: YouTubePlayer) {
                                    youTubePlayer.loadVideo(trailerUrl!!, 0.0f)
                                }
                            })
                            loadingBar.setVisibility(View.GONE);
                        }catch (ex1:JSONException){
                            // Shows the exception text to the user and hides the spinner, so the
                            // screen stays without details.
                            Toast.makeText(requireActivity(), ex1.toString(), Toast.LENGTH_SHORT).show()
                            loadingBar.setVisibility(View.GONE);

                        }
                    }
            }, Response.ErrorListener { error: VolleyError? ->
                var sharedPreferences =
                    requireContext().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE)
                // xctries counts how many links have been tried since the last reset.
                // Global.hasXcLinkAt decides whether a link exists at that position.
                var xctries = sharedPreferences.getInt("xctries", 0)
                // No link is at the current count, so retries stop. A non-cancelable dialog shows
                // the stored "server_down_msg", with "SERVERISSUE!" when none is stored.
                if (!Global.hasXcLinkAt(xctries)) {
                    val  server_down_msg = sharedPreferences.getString("server_down_msg", "SERVERISSUE!")
                    // no further link to try: let the user start over from the first one
                    val builder =
                        androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Light_Dialog)
                    builder.setTitle("Network Error!")
                    builder.setMessage(server_down_msg)
                    builder.setCancelable(false)
                    // OK resets both counters to 0 and restores the link through Global. It then
                    // rebuilds the API URL and requests again from the first link.
                    builder.setPositiveButton("OK") { di, i ->
                        di.dismiss()
                        try {
                            Thread.sleep(500)
                        } catch (ex: InterruptedException) {
                        }
                        val sharedPreferences =
                            requireContext().getSharedPreferences("MKProTvPref", Context.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        editor.putInt("xcindex", 0)
                        editor.putInt("xctries", 0)
                        // apply() updates the in-memory preferences at once, so the Global calls
                        // below already see the reset counters.
                        editor.apply()
                        Global.restoreXcLink(requireContext())
                        Global.buildPlayerApiUrl()
                        Global.username
                        Global.password
                        loadMovieDetails(vodId)
                    }
                    val dialog = builder.create()
                    dialog.show()
                } else {
                    // Example: with a stored xctries of 1 and xcindex of 1, this saves xctries 2
                    // and xcindex 2. It then restores the link through Global, rebuilds the URL
                    // and requests again.
                    xctries = xctries + 1
                    try {
                        // Waits half a second on the calling thread before switching links.
                        Thread.sleep(500)
                        val xcindex = sharedPreferences.getInt("xcindex", 0) + 1
                        val editor = sharedPreferences.edit()
                        editor.putInt("xcindex", xcindex)
                        editor.putInt("xctries", xctries)
                        editor.apply()
                        Global.restoreXcLink(requireContext())
                        Global.buildPlayerApiUrl()
                        Global.username
                        Global.password
                        loadMovieDetails(vodId)
                    } catch (ex: InterruptedException) {
                        // The sleep was interrupted before the new counters were saved, so this
                        // reads the old try count. For a stored 2, when a link exists at 2,
                        // xcindex becomes 3 while xctries stays 2. The request is repeated either
                        // way.
                        val attempts = sharedPreferences.getInt("xctries", 0)
                        if (Global.hasXcLinkAt(attempts)) {
                            val index = attempts + 1
                            val editor = sharedPreferences.edit()
                            editor.putInt("xcindex", index)
                            editor.apply()
                        }
                        Global.restoreXcLink(requireContext())
                        Global.buildPlayerApiUrl()
                        Global.username
                        Global.password
                        loadMovieDetails(vodId)
                    }
                }
            })
        // The request goes through the shared queue obtained from MySingletonVolley for the host
        // activity.
        MySingletonVolley.getInstance(requireActivity()).addToRequestQueue(request)
    }


}
