/*
 * A RecyclerView adapter that lists tracks with a numbered row for each and one footer row at the
 * end, and fetches more tracks from the server as the user scrolls. onBindViewHolder sends track
 * rows to mydata, which fills the views and calls loadnextpage when the last track row is bound.
 * loadnextpage posts a Volley request, adds the parsed tracks to mylist in place and moves page
 * forward on success. Binding and the response callbacks share the page and Loading fields.
 * Tapping a row builds a PlayerModel and passes it to MainActivity.play.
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
import org.json.JSONException
import org.json.JSONObject

/**
 * mylist is changed in place by loadnextpage, so the caller's list grows as pages arrive. context
 * must be a MainActivity for row clicks to work.
 */
class New_tracks_adapter_new(val context: FragmentActivity?, val mylist: ArrayList<ModelMain>, val totalpages: Int, var page: Int, var type: String) : RecyclerView.Adapter<New_tracks_adapter_new.ViewHolder>() {
    /**
     * Holds the string "yes" while a page request is in flight and "no" otherwise; this check
     * keeps a second request from starting.
     */
    var Loading = "no"
    /**
     * Track rows use the default view type from super.getItemViewType, which is 0, so this value 1
     * marks only the footer.
     */
    private val FOOTER_VIEW = 1

    /**
     * A shared base type, so onCreateViewHolder can return either a track row or the footer.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int) {
        }

    }

    inner class Viewholder1(itemView: View) : ViewHolder(itemView) {
        lateinit var imageview: SimpleDraweeView
        lateinit var name: TextView
        lateinit var descrip: TextView
        lateinit var count: TextView


        /**
         * Looks the views up again on each bind. The number shown is 1-based, so position 0 shows
         * "1".
         */
        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            descrip = itemView.findViewById(R.id.descrip)
            count = itemView.findViewById(R.id.count)
            count.text = (posit + 1).toString()
            // When page is 0, the row only shows placeholder text: no image, no paging and no
            // click listener.
            if (page != 0) {
                imageview.setImageURI(list!!.coverImage, context)
                descrip.text = list.artist_name
                name.text = list.title

                // Load the next page once the last item is shown
                if (posit == mylist.size - 1) {
                    // Paging stops once page passes totalpages; for example, with totalpages 3, no
                    // request is sent when page is 4.
                    if (page <= totalpages) {
                        if (Loading == "no") {
                            loadnextpage()
                        }
                    }
                }
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        var playerModel = PlayerModel(
                            list.id,
                            list.title,
                            list.artist_name,
                            list.coverImage,
                            list.mp3
                        )
                        // Stores the position at click time, which can differ from posit if rows
                        // moved after binding.
                        Constant.recommended_position = adapterPosition
                        (context as MainActivity).play(type, playerModel)

                        // Reset after play has been called, so play sees the old value of
                        // trackIndex.
                        Constant.trackIndex = -1
                    }
                })

            } else {
                descrip.text = "Loading..."
                name.text = "Loading..."

            }


        }

    }

    internal fun loadnextpage() {
        // Set before the request so later binds of the last row send no duplicate request; it goes
        // back to "no" once the request is answered.
        Loading = "yes"
        val requestQueue = Apis.requestQueue(context)
        // On a network error only the flag is reset and page is kept, so the same page is
        // requested the next time the last row is bound.
        val stringRequest = object : StringRequest(Request.Method.POST, Apis.Api,
            Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce>>$response")
                // Remembers the size before adding, so a parse error can remove a partly added
                // page. For example, with size 10, if 4 items are added and then a field is
                // missing, subList(10, 14) is cleared and the size goes back to 10.
                val start = mylist.size
                try {
                    val jsonObject = JSONObject(response)
                    // The value is not used, but a missing or non-integer field throws, so the
                    // whole page is rejected.
                    jsonObject.getInt("total_pages")

                    val array = jsonObject.getJSONArray("data")
                    val length = array.length()
                    for (i in 0 until length) {
                        val object1: JSONObject = array.getJSONObject(i)
                        val id = object1.getString("id")
                        val title = object1.getString("title")
                        val mp3 = object1.getString("mp3")
                        val coverImage = object1.getString("coverImage")
                        val artist_name = object1.getString("artist_name")
                        val track_id = object1.getString("track_id")
                        val favourite_check = object1.getString("favourite_check")
                        mylist.add(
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
                    notifyDataSetChanged()
                    // page only moves forward after a full parse, so a failed page is tried again.
                    page = page + 1
                    Loading = "no"

                } catch (e: JSONException) {
                    mylist.subList(start, mylist.size).clear()
                    Loading = "no"
                    e.printStackTrace()
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            }, Response.ErrorListener { error -> Log.i("VOLLEY_res", "eerr2>>$error"); Loading = "no" }) {

            // Volley reads these values when it builds the POST body, so page holds its value at
            // that moment. offset is always "10".
            override fun getParams(): Map<String, String> {

                val params: MutableMap<String, String> = HashMap()
                params.put("all_track", "true")
                params.put("page", "" + page)
                params.put("offset", "10")
                params.put("uid", Constant.UserId)
                return params
            }
        }
        requestQueue.add(stringRequest)
    }

    /**
     * Adds one row for the footer. For example, 10 tracks give 11 rows, and an empty list gives
     * only the footer.
     */
    override fun getItemCount(): Int = if (mylist == null) 0 else if (mylist.size == 0) 1 else mylist.size + 1
    class FooterViewHolder(itemView: View) : ViewHolder(itemView) {
        lateinit var footertext: TextView
        fun footer() {
            footertext = itemView.findViewById(R.id.Tv_footertext)
        }

        init {
            // Setting a listener makes the footer clickable, so taps on it go to this empty
            // handler.
            itemView.setOnClickListener { }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer always sits at index mylist.size, which is 0 when the list is empty.
        return if (position == mylist.size) {
            FOOTER_VIEW
        } else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        if (viewType == FOOTER_VIEW) {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.list_item_footer, parent, false);

            return New_tracks_adapter_new.FooterViewHolder(v);
        }
        var v = LayoutInflater.from(context).inflate(R.layout.genre_tracks_adap, parent, false)
        return Viewholder1(v)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception during binding is printed and not thrown again, so a bad row is left
        // unfilled instead of crashing the list.
        try {
            if (holder is Viewholder1) {
                holder.bindView(position)
                // This index is always in range, because the footer position gets a
                // FooterViewHolder and never reaches this branch.
                val list = mylist.get(position)
                holder.mydata(list, position)
            } else if (holder is New_tracks_adapter_new.FooterViewHolder) {
                //nothing here

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


}
