/*
 * Shows the signed-in user's favourite songs, stations and videos and the artists they follow,
 * with pull-to-refresh and a logout button. onCreateView binds the views and puts placeholder
 * adapters on all four lists. It then starts two POST requests to Apis.Api: favoritedata for
 * favourites and Artistdata for followings. Each reply is parsed into ModelMain items kept in the
 * fragment's list fields, and a new adapter is built over them; an empty array reveals the
 * matching "no …" text. onAttach must run first because every method uses fragmentActivity, and
 * the host must be MainActivity for the title and navigation casts.
 */
package com.melvitix.dunia.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.adapters.Browse_artist_adapter
import com.melvitix.dunia.adapters.HomeGenreAdapter
import com.melvitix.dunia.adapters.HomeSongAdapter
import com.melvitix.dunia.adapters.Plalist_stations_adapter
import com.melvitix.dunia.adapters.Plalist_videos_adapter
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain

import org.json.JSONException
import org.json.JSONObject

/**
 * assignids registers this fragment as the refresh listener, so a pull-down reruns both loaders.
 */
class Musicfragment : Fragment() ,SwipeRefreshLayout.OnRefreshListener{
    lateinit var favoritemusic: RecyclerView
    lateinit var refreshlayout: SwipeRefreshLayout
    lateinit var favoriteVideos: RecyclerView
    lateinit var favoritePodcast: RecyclerView
    lateinit var myfollowings: RecyclerView
    lateinit var nomusic:TextView
    lateinit var nofav:TextView
    lateinit var novideo:TextView
    lateinit var noPodcast:TextView
    lateinit var nofollowings:TextView
    lateinit var logout:RelativeLayout
    lateinit var podlay:LinearLayout
    lateinit var videoslay:LinearLayout
    lateinit var songslay:LinearLayout
    lateinit var fragmentActivity: FragmentActivity
    lateinit var artistlay: LinearLayout
    /**
     * Lists behind the loaded sections; each loader clears its list before refilling it, so a
     * refresh replaces entries instead of appending.
     */
    private var favsongslist = ArrayList<ModelMain>()
    private var favstationlist = ArrayList<ModelMain>()
    private var favvideolist = ArrayList<ModelMain>()
    private var Artistlist = ArrayList<ModelMain>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      val view = inflater.inflate(R.layout.fragment_music, container, false)
        // Must come before demodata and the loaders, which all touch the lateinit views set here.
        assignids(view)
       (fragmentActivity as MainActivity).settitle("My Music")
        // Placeholders go in first; both requests run asynchronously and swap in real adapters
        // when their replies arrive.
        demodata()
        favoritedata()
        Artistdata()

        // Resets the in-memory session in Constant and the stored login in the Loginpref
        // preferences, then navigates to LoginFragment.
        logout.setOnClickListener {
            Constant.uname=""
            Constant.username=""
            Constant.UserId="0"
            Constant.islogin="no"
            // apply writes asynchronously, but the Constant values are already reset, so any
            // request sent afterwards in this process carries uid "0".
            val sp: SharedPreferences = fragmentActivity.getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString("islogin", "no")
            editor.putString("UserId", "")
            editor.putString("Username", "")
            editor.putString("uname", "")
            editor.apply()
            Toast.makeText(fragmentActivity, "Logout Successful", Toast.LENGTH_SHORT).show()
            val fragment= LoginFragment()
            (fragmentActivity as MainActivity).openfragment(fragment)
        }



    return view
    }

    // Fills the lists with placeholder items until the real data arrives
    private fun demodata() {
        // One placeholder list backs all four placeholder adapters. No loader clears it: each
        // replaces its adapter once its reply is parsed.
        val placeholders = ArrayList<ModelMain>()
        // Each pass adds one empty item and rebuilds all four adapters over the shared list, so
        // after the fifth pass every list shows five placeholders.
        for (i in 0 until 5) {
            placeholders.add(ModelMain(""))
            val videoadapter = Plalist_videos_adapter(fragmentActivity, placeholders, "no")
            val songsadapter = HomeGenreAdapter(fragmentActivity, placeholders, "no")
            val podAdapter = Plalist_stations_adapter(fragmentActivity, placeholders, "no")
            val followAdapter = Browse_artist_adapter(fragmentActivity, placeholders, 0,0)
            favoriteVideos.adapter = videoadapter
            favoritemusic.adapter = songsadapter
            favoritePodcast.adapter = podAdapter
            myfollowings.adapter=followAdapter
        }
    }

    /**
     * Looks up every view in the inflated layout and sets the layout managers: three horizontal
     * strips, plus a three-column grid for followed artists.
     */
    private fun assignids(view: View) {
        favoritemusic = view.findViewById(R.id.favoritemusic)
        refreshlayout = view.findViewById(R.id.refreshlayout)
        favoriteVideos = view.findViewById(R.id.favoriteVideos)
        favoritePodcast  = view.findViewById(R.id.favoritePodcast)
        myfollowings=view.findViewById(R.id.myfollowings)
        nomusic=view.findViewById(R.id.nomusic)
        nofav=view.findViewById(R.id.nofav)
        novideo=view.findViewById(R.id.novideo)
        noPodcast=view.findViewById(R.id.noPodcast)
        nofollowings=view.findViewById(R.id.nofollowings)
        logout=view.findViewById(R.id.logout)
        artistlay=view.findViewById(R.id.artistlay)
        podlay=view.findViewById(R.id.podlay)
        videoslay=view.findViewById(R.id.videoslay)
        songslay=view.findViewById(R.id.songslay)
        favoriteVideos.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        favoritePodcast.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        favoritemusic.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        myfollowings.layoutManager=GridLayoutManager(context,3)
        refreshlayout.setOnRefreshListener(this)
    }


    /**
     * Kept before super.onAttach; onAttach runs before onCreateView, so fragmentActivity is ready
     * by the time the views are built.
     */
    override fun onAttach(context: Context) {
        // Requires the context to be a FragmentActivity, otherwise the cast throws.
        fragmentActivity = context as FragmentActivity
        super.onAttach(context)
    }


    /**
     * Sends one POST with favourite=true and the current uid, then fills songs, stations and
     * videos from the reply's songs, station and video arrays.
     */
    internal fun favoritedata(){
        var count = 0
        // The spinner is started here and stopped on success, on a parse error, or on a network
        // error.
        refreshlayout.setRefreshing(true)
        // Nothing is sent until the request is added to this queue at the end of the method.
        val queue = Apis.requestQueue(fragmentActivity)
        val url = Apis.Api
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, url,

            Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce>>$response")
                // Sections are parsed in the order songs, station, video, and any missing key
                // makes getString throw, which skips everything after it. Example: if the second
                // song lacks coverImage, no new adapter is set for any of the three sections, and
                // the catch stops the spinner.
                try {
                    favsongslist.clear()
                    favstationlist.clear()
                    favvideolist.clear()
                    favsongslist.clear()
                    val obj = JSONObject(response)
                    val array = obj.getJSONArray("songs")
                    // An empty array shows the section's "no …" text, and the section still gets
                    // an adapter over the empty list, which removes any rows it showed before.
                    if (array.length() == 0) {
                        count++
                        nomusic.visibility=View.VISIBLE
                    }else{nomusic.visibility=View.GONE}

                    for (i in 0 until array.length()) {
                        val dataobj = array.getJSONObject(i)
                        val id = dataobj.getString("song_id")
                        val title = dataobj.getString("title")
                        val mp3 = dataobj.getString("mp3")
                        val coverImage = dataobj.getString("coverImage")
                        val artistname = dataobj.getString("artist_name")
                        val track_id = dataobj.getString("track_id")
                        val favourite_check = dataobj.getString("favourite_check")
                        favsongslist.add(ModelMain(id,title,mp3,coverImage,artistname,track_id,favourite_check))
                    }
                    // A fresh adapter is built for each reply rather than notifying the old one;
                    // it takes "yes" and the fav_songs_adapt layout, while the placeholder was a
                    // HomeGenreAdapter built with "no".
                    val adapter= HomeSongAdapter(fragmentActivity,favsongslist,"yes", R.layout.fav_songs_adapt)
                    favoritemusic.adapter=adapter

                     val podArray=obj.getJSONArray("station")
                        if (podArray.length() == 0) {
                            count++
                            noPodcast.visibility=View.VISIBLE
                        }else{noPodcast.visibility=View.GONE}

                        for (j in 0 until podArray.length()) {
                            val podobj = podArray.getJSONObject(j)
                            val id = podobj.getString("id")
                            val title = podobj.getString("title")
                            val mp3 = podobj.getString("mp3")
                            val coverImage = podobj.getString("coverImage")
                            val alias = podobj.getString("alias")
                            val track_id = podobj.getString("track_id")
                            val favourite_check = podobj.getString("favourite_check")
                            // Stations pass alias in the position where songs pass artist_name.
                            favstationlist.add(ModelMain(id,title,mp3,coverImage,alias,track_id,favourite_check))
                        }
                        val podAdapter = Plalist_stations_adapter(fragmentActivity, favstationlist, "yes")
                        favoritePodcast.adapter = podAdapter

                    val videoArray = obj.getJSONArray("video")
                    if (videoArray.length() == 0) {
                        count++
                        novideo.visibility=View.VISIBLE
                    }else{novideo.visibility=View.GONE}

                    for (l in 0 until videoArray.length()) {
                        val videoobj = videoArray.getJSONObject(l)
                        val id = videoobj.getString("id")
                        val video_id = videoobj.getString("video_id")
                        val video_title = videoobj.getString("video_title")
                        val video_description = videoobj.getString("video_description")
                        val video_thumbnail = videoobj.getString("video_thumbnail")
                        val total_views = videoobj.getString("total_views")
                        val video_url = videoobj.getString("video_url")
                        val video_type = videoobj.getString("video_type")
                        val favourite_check = videoobj.getString("favourite_check")
                        // Videos use the nine-argument ModelMain form and keep both id and
                        // video_id.
                        favvideolist.add(ModelMain(id,video_id,video_title,video_description,video_thumbnail,total_views,video_url,video_type,favourite_check))
                    }
                    val videoadapter = Plalist_videos_adapter(fragmentActivity, favvideolist, "yes")
                    favoriteVideos.adapter = videoadapter

                    // Reached only after all three sections have parsed.
                    refreshlayout.setRefreshing(false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    refreshlayout.setRefreshing(false)
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            },
            Response.ErrorListener { error ->
                refreshlayout.setRefreshing(false)
                Log.i("VOLLEY_res", "eerr2>>$error") })
        {
            // Volley sends these as form-encoded POST body fields, and it reads Constant.UserId
            // when it builds the body, not when the request is created.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["favourite"] = "true"
                params["uid"] = Constant.UserId
                return params
            }
        }
        // Adding the request to the queue starts it; Volley delivers the reply on the main thread,
        // where the views are updated.
        queue.add(stringRequest)

    }

    /**
     * SwipeRefreshLayout calls this after a pull; both loaders restart, but only favoritedata
     * turns the spinner off.
     */
    override fun onRefresh() {
        // Called on the main thread, runOnUiThread runs the block immediately.
        fragmentActivity.runOnUiThread{
            favoritedata()
            Artistdata()
        }
    }

    /**
     * Loads the followed artists with a POST carrying following=true and uid, and expects a data
     * array of artist objects.
     */
    internal fun Artistdata(){
        val queue = Apis.requestQueue(fragmentActivity)
        val url = Apis.Api
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, url,

            Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce>>$response")
                try {
                    // Cleared first so a refresh replaces the previous artists instead of adding
                    // to them.
                    Artistlist.clear()


                    val obj = JSONObject(response)
                    // A missing data key or artist field throws and is caught below, so no new
                    // adapter is set and the nofollowings text keeps its state.
                    val array = obj.getJSONArray("data")
                    if (array.length() == 0) {
                        nofollowings.visibility=View.VISIBLE
                    }else{nofollowings.visibility=View.GONE}

                    for (j in 0 until array.length()) {
                        val dataobj = array.getJSONObject(j)
                        val id = dataobj.getString("id")
                        val artist_name = dataobj.getString("artist_name")
                        val description = dataobj.getString("description")
                        val thumbnailImage = dataobj.getString("thumbnailImage")
                        Artistlist.add(ModelMain(id,artist_name,description,thumbnailImage))
                    }
                    // Passes 1 and 2 in the positions where the placeholder adapter got 0 and 0.
                    val followAdapter= Browse_artist_adapter(fragmentActivity,Artistlist,1,2)
                    myfollowings.adapter=followAdapter
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            },
            ArtistErrorListener){
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["following"] = "true"
                params["uid"] = Constant.UserId
                return params
            }
        }
        queue.add(stringRequest)
    }

}
