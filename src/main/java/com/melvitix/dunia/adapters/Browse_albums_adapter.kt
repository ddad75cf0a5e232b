/*
 * Shows album rows from a shared list and fetches more pages as the user scrolls, then opens album
 * details when a row is tapped. Binding goes through Viewholder.mydata. When the last row is
 * bound, page is within totalpages and Loading is "no", it calls loadnextpage. loadnextpage POSTs
 * the current page, appends the parsed albums to mylist and advances page. Loading keeps a second
 * request from starting while one is pending. A tap stores the album's id, image and name in
 * Constant and picks the fragment pair from the toolbar title.
 */
package com.melvitix.dunia.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.fragments.AlbumDetailsfragment
import com.melvitix.dunia.fragments.ArtistDetailsfragment
import com.melvitix.dunia.fragments.Browsefragment
import com.melvitix.dunia.fragments.GenreDetailsfragment
import com.melvitix.dunia.fragments.Playlistfragment
import com.melvitix.dunia.modelclases.ModelMain

import org.json.JSONException
import org.json.JSONObject

/**
 * loadnextpage changes mylist in place. page is the page number sent in the next request, and 0
 * makes every row show placeholder text instead of list data.
 */
class Browse_albums_adapter(
    val context: FragmentActivity?,
    val mylist: ArrayList<ModelMain>,
    val totalpages: Int,
    var page: Int
) :
    RecyclerView.Adapter<Browse_albums_adapter.Viewholder>() {
    /**
     * Set to "yes" when a request starts and back to "no" after success, a parse failure or a
     * network error. Only a comparison with "no" allows a new load.
     */
    var Loading = "no"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.browse_albems_adapt, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val list = mylist[position]
        holder.mydata(list, position)
    }

    inner class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var imageview: SimpleDraweeView
        lateinit var title: TextView
        lateinit var artist: TextView

        /**
         * The views are looked up again on every bind. When page is 0, list is not read at all, so
         * a null list only matters once page is above 0.
         */
        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            title = itemView.findViewById(R.id.title)
            artist = itemView.findViewById(R.id.artist)
            if (page == 0) {
                artist.text = "Loading..."
                title.text = "Loading..."

            } else {
                imageview.setImageURI(list!!.thumbnailImage,context)
                artist.text = list.artist_name
                title.text = list.album_name
                // For example, with 10 items, page 2 and totalpages 3, binding position 9 calls
                // loadnextpage because 2 <= 3. Binding position 9 again during that request does
                // nothing, because Loading is "yes".
                if (posit == mylist.size - 1) {
                    if (page <= totalpages) {
                        if (Loading == "no") {
                            loadnextpage()
                        }
                    }
                }
                // The cast means context must be a MainActivity, or the tap throws. The
                // interstitial call is made before any fragment change.
                itemView.setOnClickListener {
                    val mainactivity = context as MainActivity
                    mainactivity.Call_Interstitial()
                    val toolbar = mainactivity.findViewById<Toolbar>(R.id.toolbar)
                    // The toolbar title picks the pairing. "Browse" pairs with Browsefragment and
                    // "Playlists" with Playlistfragment, both through openonefragment. "Artist"
                    // pairs with ArtistDetailsfragment, and any other title with
                    // GenreDetailsfragment, both through opentwofragment. Every branch writes the
                    // same three Constant fields first.
                    if (toolbar.title == "Browse") {
                        Constant.albumid = list.id
                        Constant.albumimageurl = list.thumbnailImage
                        Constant.albumname = list.album_name
                        val title = mainactivity.findViewById<Toolbar>(R.id.toolbar).title
                        val browse = Browsefragment()
                        val albumdetails = AlbumDetailsfragment()
                        // The title is a CharSequence from the toolbar, and the cast to String
                        // throws if it is some other CharSequence type.
                        mainactivity.openonefragment(albumdetails, browse, title as String)

                    } else if (mainactivity.findViewById<Toolbar>(R.id.toolbar).title == "Playlists") {
                        Constant.albumid = list.id
                        Constant.albumimageurl = list.thumbnailImage
                        Constant.albumname = list.album_name
                        val title = mainactivity.findViewById<Toolbar>(R.id.toolbar).title
                        val browse = Playlistfragment()
                        val albumdetails = AlbumDetailsfragment()
                        mainactivity.openonefragment(albumdetails, browse, title as String)

                    } else if (mainactivity.findViewById<Toolbar>(R.id.toolbar).title == "Artist") {
                        Constant.albumid = list.id
                        Constant.albumimageurl = list.thumbnailImage
                        Constant.albumname = list.album_name
                        val title = mainactivity.findViewById<Toolbar>(R.id.toolbar).title
                        val artist = ArtistDetailsfragment()
                        val albumdetails = AlbumDetailsfragment()
                        mainactivity.opentwofragment(albumdetails, artist, title as String)

                    }else{
                        Constant.albumid = list.id
                        Constant.albumimageurl = list.thumbnailImage
                        Constant.albumname = list.album_name
                        val title = mainactivity.findViewById<Toolbar>(R.id.toolbar).title
                        val genre = GenreDetailsfragment()
                        val albumdetails = AlbumDetailsfragment()
                        mainactivity.opentwofragment(albumdetails, genre, title as String)
                    }
                }
            }
        }

    }

    /**
     * Loading is set before the request is queued, so rows bound while it is in flight cannot
     * start a duplicate load.
     */
    internal fun loadnextpage() {
        Loading = "yes"
        val queue = Apis.requestQueue(context)
        val request = object : StringRequest(Request.Method.POST, Apis.Api,
            Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce>>$response")
                // The old size is saved so that a JSON error partway through can remove only the
                // rows this response added.
                val start = mylist.size
                try {
                    val jsonObject = JSONObject(response)
                    val jsonarray = jsonObject.getJSONArray("data")
                    val size = jsonarray.length()
                    for (i in 0 until size) {
                        val object1 = jsonarray.getJSONObject(i)
                        val id = object1.getString("id")
                        val albumname = object1.getString("album_name")
                        val artistname = object1.getString("artist_name")
                        val thumbnailImage = object1.getString("thumbnailImage")
                        val views = object1.getString("views")
                        mylist.add(ModelMain(id, albumname, artistname, thumbnailImage, views))
                        // The adapter is refreshed after each appended item, not once per
                        // response.
                        notifyDataSetChanged()
                    }
                    // Only a response that parses fully advances page. After a parse or network
                    // error, page keeps its value and Loading is cleared, so the page is asked again.
                    page += 1
                    Loading = "no"
                } catch (e: JSONException) {
                    // Removes the rows from this partial response, which returns mylist to its
                    // size before the request.
                    mylist.subList(start, mylist.size).clear()
                    Loading = "no"
                    e.printStackTrace()
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            }, Response.ErrorListener { error -> Log.i("VOLLEY_res", "eerr2>>$error"); Loading = "no" }) {
            // Volley reads these values when it builds the request body, so page is read at that
            // moment. For example, page 2 sends album=true, page=2, offset=10.
            override fun getParams(): Map<String, String>? {
                val map = HashMap<String, String>()
                map["album"] = "true"
                map["page"] = "" + page
                map["offset"] = "10"
                return map
            }
        }
        queue.add(request)

    }
}
