/*
 * Builds a genre detail screen: a header with the genre image and name from shared `Constant`
 * fields, tinted from the image's dark vibrant colour, above four lists of tracks, stations,
 * videos and albums. `onAttach` keeps the host activity. `onCreateView` binds the views, fills the
 * track and video lists with placeholder rows, starts the header image loads and then calls
 * `genredata`. `genredata` posts one form request. Its response clears and refills the four lists,
 * shows or hides each section's empty label and installs new adapters. Swipe-to-refresh reruns
 * `genredata`, and the spinner stops after a full parse, a JSON error or a network error.
 */
package com.melvitix.dunia.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.adapters.Browse_albums_adapter
import com.melvitix.dunia.adapters.Genre_tracks_adapter
import com.melvitix.dunia.adapters.Plalist_videos_adapter
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class GenreDetailsfragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * `genrelist` only ever holds the empty placeholder rows, while the other four lists hold
     * parsed server data.
     */
    private var genrelist = ArrayList<ModelMain>()
    /**
     * Cleared at the start of every response, so a refresh replaces these rows instead of
     * appending to them.
     */
    private var songslist = ArrayList<ModelMain>()
    private var podcastlist = ArrayList<ModelMain>()
    private var videolist = ArrayList<ModelMain>()
    private var albumslist = ArrayList<ModelMain>()
    /**
     * Set in `onAttach`, which the fragment lifecycle runs before `onCreateView`, so it is ready
     * when adapters and the request queue need it.
     */
    lateinit var fragmentActivity: FragmentActivity
    lateinit var refreshlayout: SwipeRefreshLayout
    override fun onAttach(context: Context) {
        // The cast throws `ClassCastException` if the host is not a `FragmentActivity`.
        fragmentActivity = context as FragmentActivity
        super.onAttach(context)

    }

    lateinit var genrename: TextView
    lateinit var genreimage: SimpleDraweeView
    lateinit var mainframe: FrameLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `attachToRoot` is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_genredetails, container, false)
        // Must run first: `demodata` and `genredata` touch the lateinit views, and reading one
        // unbound throws `UninitializedPropertyAccessException`.
        assignids(view)
        demodata()
        // The drawee shows the image directly, while the Glide load below fetches the same URL
        // again as a bitmap only to pick a colour.
        genreimage.setImageURI(Constant.genreimageurl,context)
        genrename.text=Constant.genrename
        (context as MainActivity).settitle(Constant.genrename)

                // Tints the header with the dark vibrant colour of the genre image
                Glide.with(this).asBitmap().load(Constant.genreimageurl)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            try {
                                // Glide calls `onResourceReady` on the main thread, so the palette
                                // is computed there. If the image has no dark vibrant swatch, `!!`
                                // throws and the empty catch leaves the background unchanged.
                                val swatch = createPaletteSync(resource).darkVibrantSwatch
                                mainframe.setBackgroundColor(swatch!!.rgb)
                            } catch (e: Exception) {
                            }
                        }

                        // Nothing to release, because the bitmap is not stored anywhere.
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })

        (fragmentActivity).runOnUiThread {
                // `onCreateView` runs on the main thread, where `runOnUiThread` executes the block
                // at once, so the request is queued before the view is returned.
                genredata()
            }
        return view
    }

    // Shows placeholder rows until the real data is loaded
    private fun demodata() {
        // `0..3` is inclusive, so four empty rows are added. The adapters are rebuilt on each
        // pass, so the last pair shows all four rows, and both lists share the same `genrelist`.
        for (i in 0..3) {
            genrelist.add(ModelMain(""))
            // Passes 0 as the fourth argument, where the loaded track and station lists pass 2.
            val genre_tracks_adapter= Genre_tracks_adapter(fragmentActivity,genrelist,1,0,"track")
            val plalist_videos_adapter= Plalist_videos_adapter(fragmentActivity,genrelist,"no")
            VideosRv.adapter=plalist_videos_adapter
            musicrv.adapter=genre_tracks_adapter
        }
    }

    lateinit var musicrv: RecyclerView
    lateinit var VideosRv: RecyclerView
    lateinit var PodcastRv: RecyclerView
    lateinit var albumsrv: RecyclerView
    /**
     * The four labels below appear only when the matching server array is empty.
     */
    lateinit var trackempty: TextView
    lateinit var videoempty: TextView
    lateinit var podcastempty: TextView
    lateinit var albumempty: TextView

    private fun assignids(view: View) {
        genrename = view.findViewById(R.id.genrename)
        genreimage = view.findViewById(R.id.genreimage)
        mainframe = view.findViewById(R.id.mainframe)
        refreshlayout = view.findViewById(R.id.refreshlayout)
        refreshlayout.setOnRefreshListener(this)
        trackempty = view.findViewById(R.id.trackempty)
        videoempty = view.findViewById(R.id.videoempty)
        podcastempty = view.findViewById(R.id.podcastempty)
        albumempty = view.findViewById(R.id.albumempty)
        musicrv = view.findViewById(R.id.musicrv)
        VideosRv = view.findViewById(R.id.VideosRv)
        PodcastRv = view.findViewById(R.id.PodcastRv)
        albumsrv = view.findViewById(R.id.albumsrv)
        // Videos and albums scroll horizontally, while stations and tracks below scroll
        // vertically.
        VideosRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        albumsrv.layoutManager=LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false)
        PodcastRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        musicrv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
    }
    internal fun genredata() {
        // Turned on for the first load too, not only for pull-to-refresh.
        refreshlayout.isRefreshing = true
        // Every load and refresh goes through the app-wide RequestQueue.
        val queue = Apis.requestQueue(fragmentActivity)
        // Volley delivers both listeners on the main thread, which lets them update views
        // directly.
        val stringRequest = object : StringRequest(Request.Method.POST, Apis.Api,
            Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce_genredetail>>$response")

                try {
                    songslist.clear()
                    podcastlist.clear()
                    videolist.clear()
                    albumslist.clear()
                    // The sections are parsed in the order songs, station, videos, albums. A
                    // malformed body, a missing array or a missing field throws `JSONException`,
                    // so sections after the failure keep their old adapters. For example, a body
                    // without `videos` rebuilds tracks and stations but not videos or albums.
                    val `object` = JSONObject(response)
                    val songs = `object`.getJSONArray("songs")
                    val size = songs.length()
                    // With an empty `songs` array, the label shows, the loop is skipped and an
                    // adapter over an empty list is still set.
                    if (size==0){
                        trackempty.visibility=VISIBLE
                    }else{
                        trackempty.visibility=GONE
                    }
                    for (i in 0 until size) {
                        val jsonObject = songs.getJSONObject(i)
                        val id = jsonObject.getString("id")
                        val title = jsonObject.getString("title")
                        val mp3 = jsonObject.getString("mp3")
                        val coverImage = jsonObject.getString("coverImage")
                        val artist_name = jsonObject.getString("artist_name")
                        val track_id = jsonObject.getString("track_id")
                        val favourite_check = jsonObject.getString("favourite_check")
                        songslist.add(
                            ModelMain(
                                id,
                                title,
                                mp3,
                                coverImage,
                                artist_name,
                                track_id,
                                favourite_check
                            )
                        )
                    }
                    // A new adapter is created per response rather than notifying the old one of
                    // changed data.
                    val genre_tracks_adapter = Genre_tracks_adapter(
                        fragmentActivity,
                        songslist, 1, 2,"track"
                    )
                    musicrv.adapter = genre_tracks_adapter

                    val station = `object`.getJSONArray("station")
                    val stationsize = station.length()
                    if (stationsize==0){
                        podcastempty.visibility=VISIBLE
                    }else{
                        podcastempty.visibility=GONE
                    }
                    for (i in 0 until stationsize) {

                        val jsonObject = station.getJSONObject(i)
                        val id = jsonObject.getString("id")
                        val title = jsonObject.getString("title")
                        val mp3 = jsonObject.getString("mp3")
                        val coverImage = jsonObject.getString("coverImage")
                        // Stations carry `alias` instead of `artist_name`, and it goes into the
                        // same slot of `ModelMain`.
                        val artist_name = jsonObject.getString("alias")
                        val track_id = jsonObject.getString("track_id")
                        val favourite_check = jsonObject.getString("favourite_check")

                        podcastlist.add(
                            ModelMain(
                                id,
                                title,
                                mp3,
                                coverImage,
                                artist_name,
                                track_id,
                                favourite_check
                            )
                        )
                    }
                    // Same adapter class as the tracks, with the type string `"station"` instead
                    // of `"track"`.
                    val podcast = Genre_tracks_adapter(
                        fragmentActivity,
                        podcastlist, 1, 2,"station"
                    )
                    PodcastRv.adapter = podcast

                    val videos = `object`.getJSONArray("videos")
                    val videosize = videos.length()
                    if (videosize==0){
                        videoempty.visibility= VISIBLE
                    }else{
                        videoempty.visibility= GONE
                    }
                    for (i in 0 until videosize) {
                        val jsonObject = videos.getJSONObject(i)
                        val id = jsonObject.getString("id")
                        val video_id = jsonObject.getString("video_id")
                        val video_title = jsonObject.getString("video_title")
                        val video_description = jsonObject.getString("video_description")
                        val video_thumbnail = jsonObject.getString("video_thumbnail")
                        val total_views = jsonObject.getString("total_views")
                        val video_url = jsonObject.getString("video_url")
                        val video_type = jsonObject.getString("video_type")
                        // Videos use a nine-argument `ModelMain`, whose last value is always
                        // `"0"`.
                        videolist.add(
                            ModelMain(
                                id,
                                video_id,
                                video_title,
                                video_description,
                                video_thumbnail,
                                total_views,
                                video_url,
                                video_type,
                                "0"
                            )
                        )
                    }
                    // Passes `"yes"`, where the placeholder adapter in `demodata` passes `"no"`.
                    val videosadapter = Plalist_videos_adapter(fragmentActivity,videolist,"yes")
                    VideosRv.adapter = videosadapter

                    val albums = `object`.getJSONArray("albums")
                    val albumsize = albums.length()
                    if (albumsize==0){
                        albumempty.visibility=  VISIBLE
                    }else{
                        albumempty.visibility=  GONE
                    }
                    for (i in 0 until albumsize) {
                        val jsonObject = albums.getJSONObject(i)
                        val id = jsonObject.getString("id")
                        val album_name = jsonObject.getString("album_name")
                        val artist_name = jsonObject.getString("artist_name")
                        val thumbnailImage = jsonObject.getString("thumbnailImage")
                        val views = jsonObject.getString("views")
                        // Albums use a five-argument `ModelMain`.
                        albumslist.add(ModelMain(id,album_name,artist_name,thumbnailImage,views))
                    }
                    // albumsrv
                    val browse_albums_adapter = Browse_albums_adapter(fragmentActivity, albumslist,1,2)
                    albumsrv.adapter=browse_albums_adapter
                    // Reached only after all four sections are rebuilt.
                    refreshlayout.isRefreshing = false
                } catch (e: JSONException) {
                    // Sections already rebuilt before the failure keep their new adapters; only
                    // the spinner is reset here.
                    e.printStackTrace()
                    refreshlayout.isRefreshing = false
                }
            },
            Response.ErrorListener { error: VolleyError? ->
                Log.i("VOLLEY_res", "eerr2>>$error")
                // On a network or server error no list or adapter changes, so the previous
                // contents stay on screen.
                refreshlayout.isRefreshing = false
            }) {
            // Volley sends this map as the form-encoded body of the POST, and its `gid` selects
            // which genre is returned.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["genredetail"] = "true"
                params["uid"] = Constant.UserId
                params["gid"] = Constant.genreid
                // Logs the user and genre ids at error level on every request.
                Log.e("DETAILS_GENRE","UID"+Constant.UserId+"GID"+Constant.genreid)

                return params
            }
        }
        // Returns at once, because the response arrives later through the listeners above.
        queue.add(stringRequest)
    }


    /**
     * `SwipeRefreshLayout` calls this on the main thread, so the posted block runs immediately.
     * The spinner is already visible when `genredata` sets it again.
     */
    override fun onRefresh() {
        (fragmentActivity).runOnUiThread {
            genredata()
        }
    }

    public fun createPaletteSync(bitmap: Bitmap): Palette {
        // `generate()` is synchronous, so it scans the whole bitmap on the calling thread, which
        // is the main thread when called from the Glide callback.
        return Palette.from(bitmap).generate()
    }
}
