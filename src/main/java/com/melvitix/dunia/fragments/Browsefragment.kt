/*
 * Shows a browse screen with a horizontal album grid, an artist grid and three tiles that open
 * other screens through MainActivity. The grids are filled by two POST requests to the same
 * endpoint. onAttach must run first because it sets fragmentActivity, which the views, adapters
 * and request queue all use. onCreateView binds the views, installs placeholder adapters, wires
 * the tiles and then starts both requests; a swipe refresh sends the same two requests again. Each
 * response clears its list, rebuilds it from the "data" array and sets a new adapter on its grid.
 */
package com.melvitix.dunia.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.adapters.Browse_albums_adapter
import com.melvitix.dunia.adapters.Browse_artist_adapter
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.modelclases.ModelMain

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnRefreshListener so that assignids can register this fragment as the swipe layout's
 * refresh callback.
 */
class Browsefragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    lateinit var AlbumRecycler: RecyclerView
    lateinit var ArtistRecycler: RecyclerView
    lateinit var newmusic: LinearLayout
    lateinit var newvideos: LinearLayout
    lateinit var latestpodcast: LinearLayout
    /**
     * Holds the empty placeholder models that fill both grids until a response replaces their
     * adapters; nothing clears it.
     */
    private val demolist = ArrayList<ModelMain>()
    lateinit var swiperefresh: SwipeRefreshLayout

    /**
     * Assigned in onAttach; the click handlers cast it to MainActivity, so they throw
     * ClassCastException under any other host.
     */
    lateinit var fragmentActivity: FragmentActivity
    /**
     * Reused across refreshes; each album response clears it before refilling it, so items never
     * pile up from older responses.
     */
    private var Albumlist = ArrayList<ModelMain>()
    private var Artistlist = ArrayList<ModelMain>()

    /**
     * runCatching only catches exceptions thrown while the requests are built and queued; the
     * responses arrive later, outside it. Only Albumsdata turns the spinner on and off, so the
     * refresh indicator follows the album request alone.
     */
    override fun onRefresh() {
        fragmentActivity.runCatching {
            Albumsdata()
            Artistdata()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(
            R.layout.fragment_browse, container, false
        )
        // Must run first: demodata and clicks read lateinit views that assignids sets, and would
        // otherwise throw UninitializedPropertyAccessException.
        assignids(view)
        demodata()
        clicks()
        // Started after the placeholder adapters are set, so the placeholders stay visible until
        // each response swaps in its own adapter.
        fragmentActivity.runCatching {
            Albumsdata()
            Artistdata()
        }
        return view
    }

    /**
     * Each tile opens its screen with a new Browsefragment instance and the current toolbar title,
     * then calls Call_Interstitial; the "as String" cast needs the title to be a String.
     */
    private fun clicks() {
        newmusic.setOnClickListener {
            (fragmentActivity as MainActivity).openonefragment(
                Newmusicfragment(),
                Browsefragment(),
                (fragmentActivity as MainActivity).findViewById<Toolbar>(R.id.toolbar).title as String
            )
            (fragmentActivity as MainActivity).Call_Interstitial()
        }
        newvideos.setOnClickListener {
            (fragmentActivity as MainActivity).openonefragment(
                NewVideofragment(),
                Browsefragment(),
                (fragmentActivity as MainActivity).findViewById<Toolbar>(R.id.toolbar).title as String
            )
            (fragmentActivity as MainActivity).Call_Interstitial()
        }
        latestpodcast.setOnClickListener {
            (fragmentActivity as MainActivity).openonefragment(
                Newstationsfragment(),
                Browsefragment(),
                (fragmentActivity as MainActivity).findViewById<Toolbar>(R.id.toolbar).title as String
            )
            (fragmentActivity as MainActivity).Call_Interstitial()
        }
    }

    private fun demodata() {
        // 0..3 is inclusive, so the loop runs four times and ends with four placeholders. Each
        // pass builds new adapters, and only the last pair, with all four items, stays attached.
        for (i in 0..3) {
            demolist.add(
                ModelMain(
                    ""
                )
            )
            val browse_artist_adapter = Browse_artist_adapter(
                fragmentActivity, demolist, 0, 0
            )
            val browse_albums_adapter = Browse_albums_adapter(
                fragmentActivity, demolist, 0, 0
            )
            ArtistRecycler.adapter = browse_artist_adapter
            AlbumRecycler.adapter = browse_albums_adapter
        }
    }

    private fun assignids(view: View?) {
        // The !! throws on null; onCreateView always passes the freshly inflated view.
        AlbumRecycler = view!!.findViewById(R.id.AlbumRecycler)
        newmusic = view.findViewById(R.id.newmusic)
        swiperefresh = view.findViewById(R.id.swiperefresh)
        swiperefresh.setOnRefreshListener(this)
        newvideos = view.findViewById(R.id.newvideos)
        latestpodcast = view.findViewById(R.id.latestpodcast)
        ArtistRecycler = view.findViewById(R.id.ArtistRecycler)
        // Artists use a vertical grid of three columns, while albums use a horizontal grid of two
        // rows that scrolls sideways.
        ArtistRecycler.layoutManager = GridLayoutManager(
            context, 3
        )
        AlbumRecycler.layoutManager = GridLayoutManager(
            context, 2, GridLayoutManager.HORIZONTAL, false
        )
    }

    override fun onAttach(context: Context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        fragmentActivity = context as FragmentActivity
        super.onAttach(context as Activity)
    }

    internal fun Albumsdata() {
        // The spinner is cleared in all three outcomes below: a parsed response, a JSONException
        // and a network error.
        swiperefresh.isRefreshing = true
        val requestQueue: RequestQueue = Apis.requestQueue(fragmentActivity)
        val senddatatoserver: StringRequest = object : StringRequest(Method.POST,
            Apis.Api,
            Response.Listener { response: String? ->
                Log.i(
                    "VOLLEY_res", "my responce>>$response"
                )
                try {
                    // The old adapter is notified right after the clear, so it does not keep
                    // binding rows from a list that is now empty.
                    Albumlist.clear()
                    AlbumRecycler.adapter?.notifyDataSetChanged()
                    val MainObject = JSONObject(response)
                    // getInt and getJSONArray throw JSONException when a key is missing. The catch
                    // below then stops the spinner and leaves the list empty or partly filled.
                    val totalpages = MainObject.getInt("total_pages")

                    val array = MainObject.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        val jsonObject = array.getJSONObject(i)
                        val id = jsonObject.getString("id")
                        val album_name = jsonObject.getString("album_name")
                        val artist_name = jsonObject.getString("artist_name")
                        val thumbnailImage = jsonObject.getString("thumbnailImage")
                        val views = jsonObject.getString("views")
                        Albumlist.add(
                            ModelMain(
                                id, album_name, artist_name, thumbnailImage, views
                            )
                        )
                        // A new adapter is built and attached for every item. With 10 items, 10
                        // adapters are made, and only the last one, holding all 10, stays.
                        val browse_albums_adapter = Browse_albums_adapter(
                            fragmentActivity, Albumlist, totalpages, 2
                        )
                        AlbumRecycler.adapter = browse_albums_adapter
                    }
                    swiperefresh.isRefreshing = false
                } catch (e: JSONException) {
                    swiperefresh.isRefreshing = false
                    e.printStackTrace()
                    Log.i(
                        "VOLLEY_res", "eerr2>>$e"
                    )
                }
            },
            Response.ErrorListener { e: VolleyError? ->
                swiperefresh.isRefreshing = false
                Log.i(
                    "VOLLEY_res", "eerr2>>$e"
                )
            }) {
            // Sends a form body of album=true, page=1 and offset=10, so every load and refresh
            // asks for the same first page.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()

                params["album"] = "true"
                params["page"] = "1"
                params["offset"] = "10"
                return params
            }
        }
        requestQueue.add(senddatatoserver)
    }

    /**
     * Follows the same steps as Albumsdata for artists, but never touches swiperefresh, so a
     * failed artist request shows no refresh state.
     */
    internal fun Artistdata() {
        val requestQueue: RequestQueue = Apis.requestQueue(fragmentActivity)
        val senddatatoserver: StringRequest = object : StringRequest(Method.POST,
            Apis.Api,
            Response.Listener { response: String? ->
                Log.i(
                    "VOLLEY_res", "my responce>>$response"
                )
                try {

                    // Cleared before parsing, so a failed parse leaves the artist grid empty
                    // rather than showing the previous results.
                    Artistlist.clear()
                    ArtistRecycler.adapter?.notifyDataSetChanged()
                    val MainObject = JSONObject(response)
                    val totalpages = MainObject.getInt("total_pages")
                    val array = MainObject.getJSONArray("data")
                    // Logs how many artist entries the response contains, before the loop below
                    // adds them.
                    Log.i("listcheck", "length1>>" + array.length())

                    for (i in 0 until array.length()) {
                        val jsonObject = array.getJSONObject(i)
                        val id = jsonObject.getString("id")
                        val artist_name = jsonObject.getString("artist_name")
                        val description = jsonObject.getString("description")
                        val thumbnailImage = jsonObject.getString("thumbnailImage")
                        Artistlist.add(
                            ModelMain(
                                id, artist_name, description, thumbnailImage
                            )
                        )
                        // As with albums, the adapter is rebuilt for each item, and the one made
                        // on the last pass stays attached.
                        val browse_artist_adapter = Browse_artist_adapter(
                            fragmentActivity, Artistlist, totalpages, 2
                        )
                        ArtistRecycler.adapter = browse_artist_adapter
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Log.i(
                        "VOLLEY_res", "eerr2>>$e"
                    )
                }
            },
            Response.ErrorListener { e: VolleyError? ->
                Log.i(
                    "VOLLEY_res", "eerr2>>$e"
                )
            }) {
            // The same paging values as the album request, with the artist flag in place of the
            // album flag.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["artist"] = "true"
                params["page"] = "1"
                params["offset"] = "10"
                return params
            }
        }
        requestQueue.add(senddatatoserver)
    }
}
