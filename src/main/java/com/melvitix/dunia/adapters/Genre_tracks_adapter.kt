/*
 * Shows a paged list of tracks in a RecyclerView and fetches more pages as the user scrolls. When
 * the last loaded row is bound, the view holder calls loadnextpage, which POSTs the current page
 * number to the shared API endpoint. The handler turns the response's "data" array into ModelMain
 * rows, appends them to mylist and refreshes the adapter. The Loading flag keeps only one request
 * in flight at a time. Tapping a loaded row hands the track to MainActivity for playback.
 */
package com.melvitix.dunia.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
import com.melvitix.dunia.modelclases.ModelMain
import com.melvitix.dunia.modelclases.PlayerModel

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * mylist is changed in place by later page loads; page is the next page number to request, and
 * totalpages is the highest page that will be asked for.
 */
class Genre_tracks_adapter(val context: FragmentActivity?, val mylist: ArrayList<ModelMain>, val totalpages: Int, var page: Int,val type:String) : RecyclerView.Adapter<Genre_tracks_adapter.Viewholder>() {

    /**
     * Holds "yes" while a request is pending and "no" otherwise; the load trigger only fires when
     * it reads "no".
     */
    var Loading:String="no"
    /**
     * Sets the flag before queuing the request; every outcome (success, parse failure, network
     * error) sets it back to "no" so later binds can retry.
     */
    internal fun loadnextpage() {
        Loading="yes"
        val queue = Apis.requestQueue(context)
        val request = object : StringRequest(Request.Method.POST, Apis.Api,
                Response.Listener<String> { response ->
                    Log.i("VOLLEY_res", "my responce>>$response")
                    // Keeps the list size from before parsing so a failed parse can remove any
                    // rows this response already added.
                    val start = mylist.size
                    try {
                        val obj = JSONObject(response)
                        val jarr = obj.getJSONArray("data")
                        for (i in 0 until jarr.length()) {
                            val dataobj = jarr.getJSONObject(i)
                            val trackid=dataobj.getString("id")
                            val trackname=dataobj.getString("title")
                            val mp3:String=dataobj.getString("mp3")
                            val thumbImage:String=dataobj.getString("coverImage")
                            val artistname=dataobj.getString("artist_name")
                            val track_id=dataobj.getString("track_id")

                            val favouritecheck=dataobj.getString("favourite_check")

                            mylist.add(ModelMain(trackid, trackname, mp3, thumbImage, artistname,track_id,favouritecheck))
                        }
                        notifyDataSetChanged()
                        // The page number only advances after a successful parse, so a failed
                        // request sends the same page number again on the next attempt.
                        page += 1
                        Loading="no"
                    } catch (e: JSONException) {
                        // Removes only the rows added by this response, leaving earlier pages
                        // untouched.
                        mylist.subList(start, mylist.size).clear()
                        Loading = "no"
                        e.printStackTrace()
                        Log.i("VOLLEY_res", "eerr2>>$e")
                    } }, Response.ErrorListener { error -> Log.i("VOLLEY_res", "eerr2>>$error"); Loading="no" })
        {
            // Runs when Volley builds the request body, so it sends the value of page at send
            // time.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["album_track"] = "true"
                params["page"] = ""+page
                params["offset"] = "10"
                params["uid"] = Constant.UserId
                params["album_id"] = Constant.albumid
                return params
            }
        }
        queue.add(request)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val v = LayoutInflater.from(context).inflate(R.layout.genre_tracks_adap, parent, false)
        return Viewholder(v)
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val list=mylist.get(position)
        holder.mydata(list, position)
    }

    inner class Viewholder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        lateinit var name: TextView
        lateinit var imageview: SimpleDraweeView
        lateinit var descrip: TextView
        lateinit var count: TextView

        /**
         * Looks up the views on every bind, then fills them from the model or shows placeholder
         * text.
         */
        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            descrip = itemView.findViewById(R.id.descrip)
            count = itemView.findViewById(R.id.count)

            // Shows a 1-based row number; position 0 shows "1".
            count.setText((posit+1).toString())
            // With page 0 the rows show "Loading..." and the next-page trigger never runs.
            if (page!= 0){
            imageview.setImageURI(list!!.coverImage,context)
            descrip.text = list.artist_name
            name.text = list.title

                // Request the next page once the last loaded item is bound
                if (posit == mylist.size-1){
                    // With totalpages 3 and page 1, binding the last row requests page 1 and
                    // success sets page to 2. After page 3 loads, page becomes 4, this check fails
                    // and loading stops.
                    if (page<=totalpages && Loading == "no"){
                        loadnextpage()
                    }
                }

                itemView.setOnClickListener {
                    val playerModel= PlayerModel(list.id, list.title, list.artist_name, list.coverImage, list.mp3)
                    (context as MainActivity).play(type,playerModel)
                    // Reset after play is called, on every row tap.
                    Constant.trackIndex=-1
                }
                }else {
                descrip.text = "Loading..."
                name.text = "Loading..."
            } }
    }
}
