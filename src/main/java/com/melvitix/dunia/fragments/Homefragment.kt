/*
 * Shows the home screen: a horizontal row of genres, a two-column grid of songs and one featured
 * genre picked at random. On creation it fills both lists with placeholders. It then sends two
 * Volley POSTs to the same Apis.Api endpoint, one for each list, and swaps in real adapters as the
 * replies are parsed; swipe-to-refresh sends both again. The featured genre is kept in model, and
 * a tap copies it into Constant before GenreDetailsfragment opens. The host is stored in onAttach
 * and the views are bound in assignids, both before any request is sent.
 */
package com.melvitix.dunia.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Response
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.adapters.HomeGenreAdapter
import com.melvitix.dunia.adapters.HomeSongAdapter
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain

import org.json.JSONException
import org.json.JSONObject

class Homefragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    public lateinit  var SongRecycler: RecyclerView
    /**
     * Set in onAttach, which runs before onCreateView, so every later use has a host.
     */
    lateinit var fragmentActivity: FragmentActivity
    /**
     * Assigned only when a genre reply with at least one item is parsed; the image click handler
     * reads it.
     */
    lateinit var model: ModelMain
    lateinit  var swiperefresh: SwipeRefreshLayout
    lateinit  var GenreRecycler: RecyclerView
    lateinit  var image: SimpleDraweeView
    lateinit  var name: TextView

    private var genrelist = ArrayList<ModelMain>()
    private var genrelist_shuffle = ArrayList<ModelMain>()
    private var songlist = ArrayList<ModelMain>()
    override fun onRefresh() {
        fragmentActivity.runOnUiThread(object : Runnable {
            override fun run() {
                genredata()
                topsongs()
            }
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var mview = inflater.inflate(R.layout.fragment_home, container, false)
        // Views must be bound before demodata, which sets adapters on both recyclers.
        assignids(mview)
        demodata()
        // This runs on the main thread, so the block runs at once; the replies arrive later
        // through Volley's listeners.
        fragmentActivity.runOnUiThread(object : Runnable {
            override fun run() {
                genredata()
                topsongs()
            }
        })

        swiperefresh.setOnRefreshListener(this)

        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps are ignored while the label still reads "Loading..."; once genredata has
                // set a genre, the label holds its name and model is assigned.
                if (name.text != "Loading...") {
                    Constant.genreid = model.id
                    Constant.genreimageurl = model.thumbnailImage
                    Constant.genrename = model.category_name

                    val toolbar: Toolbar = (fragmentActivity as MainActivity).findViewById(R.id.toolbar)
                    // The cast needs a non-null String title, which becomes the back label of the
                    // next screen.
                    val back_text = toolbar.title as String
                    (fragmentActivity as MainActivity).openonefragment(GenreDetailsfragment(),Homefragment(),back_text)
                }

            }

        })
        return mview
    }

    /**
     * 0..3 is inclusive, so this adds four placeholders. Both rows show the same placeholders,
     * from a list that neither reply clears.
     */
    private fun demodata() {
        val placeholders = ArrayList<ModelMain>()
        for (i in 0..3) {
            placeholders.add(ModelMain(""))
            // Both adapters are rebuilt on each pass, so after the fourth pass they show all four
            // placeholders.
            var adapter = HomeGenreAdapter(fragmentActivity, placeholders, "no")
            var songAdapter = HomeSongAdapter(fragmentActivity, placeholders, "no", R.layout.home_songs_adapt)
            GenreRecycler.adapter = adapter
            SongRecycler.adapter = songAdapter
        }

    }

    private fun assignids(mview: View?) {
        // Throws here when inflation gives no view, instead of failing on the first findViewById.
        if (mview == null) {
            throw NullPointerException()
        }
        SongRecycler = mview.findViewById(R.id.SongRecycler)
        swiperefresh = mview.findViewById(R.id.swiperefresh)
        GenreRecycler = mview.findViewById(R.id.GenreRecycler)
        GenreRecycler.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        SongRecycler.setLayoutManager(GridLayoutManager(context, 2))
        image = mview.findViewById(R.id.image)
        name = mview.findViewById(R.id.name)
    }

    override fun onAttach(context: Context) {
        // Throws ClassCastException if the host is not a FragmentActivity.
        fragmentActivity = context as FragmentActivity
        super.onAttach(context)
    }


    internal fun genredata() {
        // The spinner is turned off on success, on a JSON error and on a Volley error; topsongs
        // never touches it.
        swiperefresh.setRefreshing(true)

        val url = Apis.Api

        val queue = Apis.requestQueue(fragmentActivity)
        val sr = GenreStringRequest(url, Response.Listener<String>
        { response ->
            Log.i("VOLLEY_res", "my responce>>" + response)
            try {
                // Clearing first keeps a refresh from appending duplicates; a parse failure
                // partway through leaves the items read so far.
                genrelist.clear()
                val main_object = JSONObject(response)
                val json_array = main_object.getJSONArray("data")


                // With an empty data array the loop does nothing, so the placeholders and any
                // earlier featured genre stay.
                for (i in 0..json_array.length() - 1) {
                    val json_object = json_array.getJSONObject(i)
                    // getString throws JSONException on a missing key, which skips the rest of the
                    // reply.
                    val id = json_object.getString("id")
                    val category_name = json_object.getString("category_name")
                    val thumbnailImage = json_object.getString("thumbnailImage")
                    val featured = json_object.getString("featured")
                    val alias = json_object.getString("alias")
                    val createDate = json_object.getString("createDate")

                    genrelist.add(ModelMain(id, category_name, thumbnailImage, featured, alias, createDate))
                    // A new adapter is made for each item; after the last pass it holds the whole
                    // list.
                    var adapter = HomeGenreAdapter(fragmentActivity, genrelist, "yes")
                    GenreRecycler.adapter = adapter

                    if (i == json_array.length() - 1) {
                        // The index falls in 0 until length: with 5 genres and Math.random() at
                        // 0.73, 3.65 truncates to 3. genrelist has exactly length items here
                        // because it was cleared first.
                        val randomNum = (Math.random() * json_array.length()).toInt()
                        Log.e("RANDOMNUM", "test" + randomNum)

                        model = genrelist.get(randomNum)
                        image.setImageURI(model.thumbnailImage, fragmentActivity)
                        name.setText(model.category_name)

                    }
                }

                swiperefresh.setRefreshing(false)

            } catch (e: JSONException) {
                e.printStackTrace()
                swiperefresh.setRefreshing(false)
            }


        }, Response.ErrorListener {
            Log.i("VOLLEY_res", "eerr2>>" + it)
            swiperefresh.setRefreshing(false)
        })
        queue.add(sr)
    }


    internal fun topsongs() {
        val url = Apis.Api

        val queue = Apis.requestQueue(fragmentActivity)
        val sr = TopSongsStringRequest(url, Response.Listener<String>
        { response ->
            Log.i("VOLLEY_res", "my responce>>" + response)
            try {
                // Same clear-then-append steps as genredata, but without the refresh spinner.
                songlist.clear()
                val main_object = JSONObject(response)
                val json_array = main_object.getJSONArray("data")


                for (i in 0..json_array.length() - 1) {
                    val json_object = json_array.getJSONObject(i)
                    val id = json_object.getString("id")
                    val track_title = json_object.getString("title")
                    val mp3 = json_object.getString("mp3")
                    val coverImage = json_object.getString("coverImage")
                    val artist_name = json_object.getString("artist_name")
                    val track_id = json_object.getString("track_id")
                    val favourite_check = json_object.getString("favourite_check")

                    songlist.add(ModelMain(id, track_title, mp3, coverImage, artist_name, track_id, favourite_check))
                    var adapter = HomeSongAdapter(fragmentActivity, songlist, "yes", R.layout.home_songs_adapt)
                    SongRecycler.adapter = adapter

                }

            } catch (e: JSONException) {
                e.printStackTrace()
                Log.i("VOLLEY_res", "eerr2>>" + e)
            }


        }, TopSongsErrorListener)
        queue.add(sr)
    }

}
