/*
 * Shows the tracks of the album whose id, name and cover URL are held in Constant. onCreateView
 * binds the views, fills the list with placeholder rows, shows the album name and cover, and hides
 * the host toolbar. It then tints the background from the cover's colours and sends a POST request
 * whose JSON reply replaces the list adapter. Pull-to-refresh sends the same request again.
 * fragmentActivity is set in onAttach, which has to run before onCreateView because the list setup
 * and the request both use it.
 */
package com.melvitix.dunia.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.adapters.Genre_tracks_adapter
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain

import org.json.JSONException
import org.json.JSONObject

class AlbumDetailsfragment:Fragment(), SwipeRefreshLayout.OnRefreshListener {
    lateinit var genrename:TextView
    lateinit var genreimage:SimpleDraweeView
    lateinit var musicrv:RecyclerView
    lateinit var trackempty:TextView
    /**
     * Holds the blank placeholder rows built in demodata. This list is never cleared.
     */
    private val demolist: ArrayList<ModelMain> = ArrayList()
    /**
     * Cleared at the start of each parsed response, so a refresh replaces the rows instead of
     * adding to them.
     */
    private val songslist = ArrayList<ModelMain>()
    lateinit var mainframe:FrameLayout
    lateinit var refreshlayout: SwipeRefreshLayout
    lateinit var fragmentActivity: FragmentActivity
    override fun onRefresh() {
        // onRefresh is called on the main thread, so runOnUiThread runs albumdata at once rather
        // than posting it.
        fragmentActivity.runOnUiThread {  albumdata()}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootview= inflater.inflate(R.layout.fragment_albumdetails,container,false)
        // Must come first, because the lateinit views used in the next lines are only set here.
        // Reading one earlier throws UninitializedPropertyAccessException.
        assignids(rootview)
        demodata()
        genreimage.setImageURI(Constant.albumimageurl,context)
        genrename.text=Constant.albumname
        (context as MainActivity).settitle(Constant.albumname)
        val toolbar= (context as MainActivity).findViewById<Toolbar>(R.id.toolbar)
        // Nothing in this fragment makes the toolbar visible again.
        toolbar.visibility=View.GONE
        fragmentActivity.runOnUiThread{
            // The cover is loaded as a Bitmap into a CustomTarget rather than into a view, because
            // Palette needs the raw bitmap.
            Glide.with(this)
                .asBitmap()
                .load(Constant.albumimageurl).into(object :
                    CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        try {
                            // on below line creating
                            // a palette bitmap from our image
                            val paletteBitmap =
                                createPaletteSync(
                                    resource
                                )

                            // on below line getting the dark vibrant swatch
                            // of that palette
                            val palette = paletteBitmap.darkVibrantSwatch

                            // on the below line setting background color for our view.
                            val backcolor = palette?.rgb
                            // darkVibrantSwatch is null when the image has no such colour. In that
                            // case the !! throws, the catch below swallows it, and the layout
                            // keeps its default background.
                            mainframe.setBackgroundColor(backcolor!!)

                        } catch (e: java.lang.Exception) {
                            // on the below line we are ignoring the exception
                            // and keeping the default background
                        }
                    }

                    // No bitmap is stored past onResourceReady, so there is nothing to release
                    // here.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        // this method is called when bitmap is cleared

                    }
                })

        }
        // One request is sent each time the view is created, and the placeholders stay visible
        // until it answers.
        fragmentActivity.runOnUiThread {  albumdata()}
        return rootview
    }

    /**
     * Shows four empty placeholder rows (ModelMain("")) until the first response in albumdata()
     * replaces the adapter.
     */
    private fun demodata() {
       // A new adapter is set on every pass. The adapter left after the loop sees all four rows,
       // since they share demolist.
       for(i in 0 until 4)
       {
           demolist.add(ModelMain(""))
           val adapter = Genre_tracks_adapter(fragmentActivity,demolist,1,0,"track")
           musicrv.adapter = adapter
       }
    }

    private fun assignids(rootview: View) {
        genrename=rootview.findViewById(R.id.genrename)
        genreimage=rootview.findViewById(R.id.genreimage)
        mainframe=rootview.findViewById(R.id.mainframe)
        trackempty=rootview.findViewById(R.id.trackempty)
        refreshlayout=rootview.findViewById(R.id.refreshlayout)
        // The fragment itself handles the swipe gesture, which leads to onRefresh.
        refreshlayout.setOnRefreshListener(this)
        musicrv=rootview.findViewById(R.id.musicrv)
        musicrv.layoutManager=
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }
    /**
     * Turns the spinner on, then sends a form-encoded POST through the shared queue. Every reply
     * path turns the spinner off again. For example, a reply of {"total_pages":3,"data":[]} shows
     * trackempty and sets an empty adapter built with totalpages 3.
     */
    internal fun albumdata() {
        refreshlayout.isRefreshing = true
        val queue = Apis.requestQueue(fragmentActivity)
        val sr: StringRequest = object : StringRequest(
            Method.POST, Apis.Api,
            Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce>>$response")
                try {
                    songslist.clear()
                    val dataobj = JSONObject(response)
                    // getInt and getJSONArray throw JSONException when the key is missing. Control
                    // then jumps to the catch, and the adapter is not replaced.
                    val totalpages = dataobj.getInt("total_pages")
                    val jsonarray = dataobj.getJSONArray("data")
                    val length = jsonarray.length()
                    if (length == 0) {
                        trackempty.visibility = View.VISIBLE
                    } else {
                        trackempty.visibility = View.GONE
                    }
                    for (i in 0 until length) {
                        val obj = jsonarray.getJSONObject(i)
                        // A single item missing any of these keys ends the whole loop through the
                        // catch, so no items from that reply are shown.
                        val id = obj.getString("id")
                        val title = obj.getString("title")
                        val mp3 = obj.getString("mp3")
                        val coverImage = obj.getString("coverImage")
                        val artist_name = obj.getString("artist_name")
                        val track_id = obj.getString("track_id")
                        val favourite_check = obj.getString("favourite_check")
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
                    // The adapter is only swapped after every item has parsed.
                    val adapter = Genre_tracks_adapter(fragmentActivity,songslist,totalpages,2,"track")
                    musicrv.adapter = adapter
                    refreshlayout.isRefreshing = false
                } catch (e: JSONException) {
                    e.printStackTrace()
                    refreshlayout.isRefreshing = false
                }
            },
            Response.ErrorListener { error ->
                refreshlayout.isRefreshing = false
                // On a network or server error, the list is left as it was.
                Log.i("VOLLEY_res", "eerr2>>$error")
            }) {
            // getParams is read when Volley builds the request body, so it uses the album id and
            // user id in Constant at send time. Only the first page is requested, with offset
            // "10".
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String>  = HashMap()
                params["album_track"]="true"
                params["uid"] = Constant.UserId
                params["album_id"] = Constant.albumid
                params["page"] = "1"
                params["offset"] = "10"
                return params
            }
        }
        queue.add(sr)
    }
    /**
     * generate() runs synchronously on the calling thread. Here the caller is Glide's
     * onResourceReady, which Glide delivers on the main thread.
     */
    fun createPaletteSync(bitmap: Bitmap): Palette {
        return Palette.from(bitmap).generate()
    }

    override fun onAttach(context: Context) {
        // Stored before anything else runs, because demodata, the Glide block and albumdata all
        // use it. The cast throws if the host is not a FragmentActivity.
        fragmentActivity=context as FragmentActivity
        super.onAttach(context as Activity)
    }
}
