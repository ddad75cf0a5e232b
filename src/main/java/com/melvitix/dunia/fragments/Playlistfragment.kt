/*
 * Shows three horizontal lists (albums, stations and videos), each filled by a POST to the same
 * Apis.Api endpoint through Volley. onAttach stores the host activity. onCreateView then binds the
 * recyclers, fills them with five blank placeholder rows and fires all three requests, and a swipe
 * refresh fires them again. Each response handler clears its own list, parses the "data" array
 * into ModelMain items and installs a new adapter over that list. The swipe spinner is turned on
 * by the album and video requests and off when either of them finishes or fails.
 */
package com.melvitix.dunia.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.melvitix.dunia.R
import com.melvitix.dunia.adapters.Browse_albums_adapter
import com.melvitix.dunia.adapters.Plalist_stations_adapter
import com.melvitix.dunia.adapters.Plalist_videos_adapter
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain
import org.json.JSONException
import org.json.JSONObject

class Playlistfragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so every later use
     * finds it initialised.
     */
    lateinit var fragmentActivity: FragmentActivity
    lateinit var MusicRecycler: RecyclerView
    lateinit var VideoRecycler: RecyclerView
    lateinit var stationsRecycler: RecyclerView
    lateinit var refreshlayout: SwipeRefreshLayout
    /**
     * Holds only the blank placeholder rows; all three placeholder adapters share this one list.
     */
    private val demolist: ArrayList<ModelMain> = ArrayList()
    private val Musiclist: ArrayList<ModelMain> = ArrayList()
    private val Stationslist: ArrayList<ModelMain> = ArrayList()
    private val videolist: ArrayList<ModelMain> = ArrayList()

    override fun onRefresh() {
        // Called from the main thread, so runOnUiThread runs the block at once; the three requests
        // are queued together and their responses may arrive in any order.
        fragmentActivity.runOnUiThread(Runnable {
            Musicdata()
            Stationsdata()
            videosdata()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_playlist, container, false)
        assignids(view)
        demodata()
        // Requests are queued only after demodata, so the placeholder adapters are in place before
        // any response replaces them.
        fragmentActivity.runOnUiThread(Runnable {
            Musicdata()
            Stationsdata()
            videosdata()

        })
        return view
    }
    /**
     * Each of the five passes adds one ModelMain("") and rebuilds the three adapters over the
     * growing list. After the loop each recycler shows five placeholder rows.
     */
    private fun demodata() {
        for (i in 0..4) {
            demolist.add(ModelMain(""))
            val videos_adapter = Plalist_videos_adapter(fragmentActivity, demolist, "no")
            val browse_albums_adapter = Browse_albums_adapter(fragmentActivity, demolist, 0, 0)
            val stations_adapter = Plalist_stations_adapter(fragmentActivity, demolist, "no")
            VideoRecycler.adapter = videos_adapter
            MusicRecycler.adapter = browse_albums_adapter
            stationsRecycler.adapter = stations_adapter
        }
    }
    private fun assignids(view: View) {
        MusicRecycler = view.findViewById(R.id.MusicRecycler)
        VideoRecycler = view.findViewById(R.id.VideoRecycler)
        stationsRecycler = view.findViewById(R.id.stationsRecycler)

        refreshlayout = view.findViewById(R.id.refreshlayout)
        refreshlayout.setOnRefreshListener(this)
        // All three lists scroll sideways; the views must be bound before demodata sets adapters
        // on them.
        VideoRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        stationsRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        MusicRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }
    override fun onAttach(context: Context) {
        // The cast requires the host to be a FragmentActivity.
        fragmentActivity = context as FragmentActivity
        super.onAttach(context)
    }


    internal fun Musicdata() {
        // Turned off in both the success and error paths below, and also by videosdata, so the
        // spinner may hide while another request is still loading.
        refreshlayout.isRefreshing = true
        val queue = Apis.requestQueue(fragmentActivity)
        val url = Apis.Api
        val stringRequest = object : StringRequest(Method.POST, url, Response.Listener<String> { response ->
            Log.i("VOLLEY_res", "my responce>>$response")
            try {

                Musiclist.clear()
                // The old adapter may still hold demolist or an earlier Musiclist. Notifying it
                // after the clear keeps a recycler that shows Musiclist from reading rows that are
                // gone.
                MusicRecycler.adapter?.notifyDataSetChanged()
                val pojo = JSONObject(response)
                // Read before the loop, so a response without total_pages throws and skips the
                // whole list.
                val total_pages = pojo.getInt("total_pages")
                val jsonArray = pojo.getJSONArray("data")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObjectone = jsonArray.getJSONObject(i)
                    val id = jsonObjectone.getString("id")
                    val album_name = jsonObjectone.getString("album_name")
                    val artist_name = jsonObjectone.getString("artist_name")
                    val thumbnailImage = jsonObjectone.getString("thumbnailImage")
                    val views = jsonObjectone.getString("views")
                    Musiclist.add(ModelMain(id, album_name, artist_name, thumbnailImage, views))
                    // A new adapter is installed after each item, so after the loop the last one
                    // covers the full list. If "data" is empty, no adapter is assigned and the
                    // recycler keeps its previous one, such as the placeholders.
                    val browse_albums_adapter = Browse_albums_adapter(fragmentActivity, Musiclist, total_pages, 2)
                    MusicRecycler.adapter = browse_albums_adapter
                }
                refreshlayout.isRefreshing = false
            } catch (e: JSONException) {
                e.printStackTrace()
                // A missing key stops parsing mid-list. Items added before it stay in Musiclist
                // and in the last adapter installed.
                refreshlayout.isRefreshing = false
                Log.i("VOLLEY_res", "eerr2>>$e")
            }
        }, Response.ErrorListener { e ->

            refreshlayout.isRefreshing = false
            Log.i("VOLLEY_res", "eerr2>>$e")
        }) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // Volley sends these as form fields: album=true asks for albums, first page, five
                // per request.
                params.put("album", "true")
                params.put("page", "1")
                params.put("offset", "5")
                return params
            }
        }
        queue.add(stringRequest)
    }

    internal fun Stationsdata() {
        // Unlike the other two loaders, this one never touches the refresh spinner.
        val queue = Apis.requestQueue(fragmentActivity)
        val url = Apis.Api
        val stringRequest = object : StringRequest(Method.POST, url, Response.Listener<String> { response ->
            Log.i("VOLLEY_res", "my responce>>$response")
            try {

                Stationslist.clear()
                stationsRecycler.adapter?.notifyDataSetChanged()
                val pojo = JSONObject(response)

                val jsonArray = pojo.getJSONArray("data")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObjectone = jsonArray.getJSONObject(i)
                    val id = jsonObjectone.getString("id")
                    val title = jsonObjectone.getString("title")
                    val category_name = jsonObjectone.getString("category_name")
                    val coverImage = jsonObjectone.getString("coverImage")
                    val mp3 = jsonObjectone.getString("mp3")
                    val track_id = jsonObjectone.getString("track_id")
                    val favourite_check = jsonObjectone.getString("favourite_check")
                    // The constructor arguments are positional and not in the order the fields are
                    // read: mp3 comes before coverImage and category_name. Keep this order when
                    // editing the reads.
                    Stationslist.add(ModelMain(id, title, mp3, coverImage, category_name, track_id, favourite_check))
                    val stations_adapter = Plalist_stations_adapter(fragmentActivity, Stationslist, "yes")
                    // As with albums, the last adapter installed covers the whole list, and an
                    // empty "data" array leaves the previous adapter in place.
                    stationsRecycler.adapter = stations_adapter
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                Log.i("VOLLEY_res", "eerr2>>$e")
            }
        }, Response.ErrorListener { e -> Log.i("VOLLEY_res", "eerr2>>$e") }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("station", "true")
                params.put("page", "1")
                params.put("offset", "10")
                // Sends the stored user id so the response can carry a per-user favourite_check.
                params.put("uid", Constant.UserId)
                return params
            }
        }
        queue.add(stringRequest)
    }


    internal fun videosdata() {
        refreshlayout.isRefreshing = true
        val queue = Apis.requestQueue(fragmentActivity)
        val url = Apis.Api
        val stringRequest = object : StringRequest(Method.POST, url, Response.Listener<String> { response ->
            Log.i("VOLLEY_res", "my responce>>$response")
            try {

                videolist.clear()
                VideoRecycler.adapter?.notifyDataSetChanged()
                val pojo = JSONObject(response)

                val jsonArray = pojo.getJSONArray("data")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObjectone = jsonArray.getJSONObject(i)
                    val id = jsonObjectone.getString("id")
                    val video_id = jsonObjectone.getString("video_id")
                    val video_title = jsonObjectone.getString("video_title")
                    val video_description = jsonObjectone.getString("video_description")
                    val video_thumbnail = jsonObjectone.getString("video_thumbnail")
                    val total_views = jsonObjectone.getString("total_views")
                    val video_url = jsonObjectone.getString("video_url")
                    val video_type = jsonObjectone.getString("video_type")
                    // favourite_check is always "0" for these items.
                    val favourite_check = "0"


                    // Nine-argument form of ModelMain. The arguments are positional and match the
                    // read order above.
                    videolist.add(ModelMain(id, video_id, video_title, video_description, video_thumbnail, total_views, video_url, video_type, favourite_check))


                }
                // Built once after the loop, so an empty "data" array installs an adapter over an
                // empty list and removes the placeholders, unlike the album and station loaders.
                val videos_adapter = Plalist_videos_adapter(fragmentActivity, videolist, "yes")
                VideoRecycler.adapter = videos_adapter
                refreshlayout.isRefreshing = false
            } catch (e: JSONException) {
                e.printStackTrace()
                // On a parse error no new adapter is installed. The recycler keeps its earlier
                // adapter, which was notified after the clear.
                refreshlayout.isRefreshing = false
                Log.i("VOLLEY_res", "eerr2>>$e")
            }
        }, Response.ErrorListener { e ->

            refreshlayout.isRefreshing = false
            Log.i("VOLLEY_res", "eerr2>>$e")
        }) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // Asks for the first page of videos, ten items, for the current user.
                params.put("videos", "true")
                params.put("uid", Constant.UserId)
                params.put("page", "1")
                params.put("offset", "10")
                return params
            }
        }
        queue.add(stringRequest)
    }


}
