/*
 * A RecyclerView adapter that lists tracks and fetches more of them page by page as the user
 * scrolls to the end. Binding the last row calls loadnextpage(), which POSTs the current page
 * number to Apis.Api through a Volley queue. A good reply appends ModelMain rows to mylist,
 * refreshes the list and advances page. The shared fields page, mylist and Loading tie binding and
 * loading together, and page 0 makes rows show placeholder text instead of track data.
 */
package com.melvitix.dunia.adapters

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain
import com.melvitix.dunia.modelclases.PlayerModel
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * mylist is appended to in place by loadnextpage(). For example, starting at page 1 with
 * totalpages 3, requests for pages 1, 2 and 3 can go out, after which page is 4 and no more are
 * made.
 */
class New_tracks_adapter_two(
    val context: FragmentActivity?,
    val mylist: ArrayList<ModelMain>,
    val totalpages: Int,
    var page: Int,
    var type: String
) :
    RecyclerView.Adapter<New_tracks_adapter_two.Viewholder>() {

    /**
     * "yes" while a page request is in flight; back to "no" once it is answered, so a failed page
     * is asked for again.
     */
    var Loading:String = "no"

    internal fun loadnextpage() {
        Loading = "yes"
        val queue = Apis.requestQueue(context)
        val postRequest: StringRequest = object : StringRequest(
            Method.POST, Apis.Api,
            @SuppressLint("Assert", "NotifyDataSetChanged") object : Response.Listener<String> {
                override fun onResponse(responce: String?) {
                    // response
                    Log.i("VOLLEY_res", "my responce>>$responce")

                    // Rows from this reply are added after index start, so the catch block can cut
                    // exactly those rows and leave the list as it was.
                    val start = mylist.size
                    try {
                        val response = JSONObject(responce)
                        // The value is discarded, but getInt throws JSONException if the key is
                        // missing or not a number, which sends the reply into the rollback path.
                        response.getInt("total_pages")
                        val jsonArray = response.getJSONArray("data")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            // Every field is required: one item missing any key makes getString
                            // throw, and the whole page is discarded, including items already
                            // added.
                            val id: String = jsonObject.getString("id")
                            val title: String = jsonObject.getString("title")
                            val mp3: String = jsonObject.getString("mp3")
                            val coverImage: String = jsonObject.getString("coverImage")
                            val artist_name: String = jsonObject.getString("artist_name")
                            val track_id: String = jsonObject.getString("track_id")
                            val favourite_check: String = jsonObject.getString("favourite_check")
                            mylist.add(
                                ModelMain(
                                    id,
                                    title,
                                    mp3,
                                    coverImage,
                                    artist_name,
                                    track_id,
                                    favourite_check,
                                )
                            )
                        }
                        notifyDataSetChanged()
                        // page advances only after the whole page parsed, so any failure asks for
                        // the same page number again.
                        page++
                        Loading = "no"
                    } catch (e: JSONException) {
                        mylist.subList(start, mylist.size).clear()
                        Loading = "no"
                        // handle exception
                        e.printStackTrace()
                        Log.i("VOLLEY_res", "eerr2>>$e")
                    }
                }
            },
            object : Response.ErrorListener {
                // A network or server error leaves page and mylist unchanged. Clearing the flag
                // lets the next bind of the last row retry.
                override fun onErrorResponse(error: VolleyError) {
                    Log.i("VOLLEY_res", "eerr2>>$error")
                    Loading = "no"
                }
            }) {
            // Volley calls this when it builds the request body, so page is read then. page
            // changes only in a successful reply, so the value sent matches the page being
            // requested.
            override fun getParams(): Map<String, String>? {
                val hashMap: MutableMap<String, String> = HashMap<String, String>()
                hashMap["all_track"] = "true"
                hashMap["page"] = "" + page
                hashMap["offset"] = "10"
                hashMap["uid"] = Constant.UserId
                return hashMap
            }

        }
        queue.add(postRequest)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.genre_tracks_adap, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val modelClass = mylist[position]
        holder.mydata(modelClass, position)
    }

    /**
     * Inner so that rows can read page, mylist and Loading and call loadnextpage().
     */
    inner class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var imageview: SimpleDraweeView
        lateinit var descrip: TextView
        lateinit var name: TextView
        lateinit var count: TextView

        /**
         * The views are looked up again on every bind rather than kept from creation.
         */
        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            descrip = itemView.findViewById(R.id.descrip)
            count = itemView.findViewById(R.id.count)

            // The number shown is the 1-based position, so position 0 shows "1".
            count.text=(posit+1).toString()

            // While page is 0, rows show only placeholder text, set no click listener and never
            // trigger a page load.
            if (page != 0) {
                imageview.setImageURI(list!!.coverImage, context)
                descrip.text = list.artist_name
                name.text = list.title

                // Load the next page once the last item is shown
                if(posit==mylist.size-1 && page<=totalpages && Loading =="no"){
                    // Example: with 10 rows, binding position 9 while page is 2, totalpages is 3
                    // and Loading is "no" requests page 2.
                    loadnextpage()
                }

                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val playerModel: PlayerModel = PlayerModel(
                            list.id,
                            list.title,
                            list.artist_name,
                            list.coverImage,
                            list.mp3
                        )
                        // context must be a MainActivity here. Constant.trackIndex is set after
                        // play() returns, to the holder's position at the time of the click.
                        Constant.list_without_shufle = "true"
                        (context as MainActivity).play(type,playerModel)
                        Constant.trackIndex = adapterPosition

                    }
                })
            } else {
                descrip.text = "Loading..."
                name.text = "Loading..."
            }

        }
    }
}
