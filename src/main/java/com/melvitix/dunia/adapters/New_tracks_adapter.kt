/*
 * Shows a paged list of tracks in a RecyclerView and fetches more pages from the server as the
 * user scrolls. Binding the last row calls loadnextpage, which posts a Volley request built from
 * the current page, appends the parsed tracks to mylist, redraws and advances page. The loading
 * flag stops binding from starting a second request while one is pending. Tapping a row passes
 * that track and the adapter's type to MainActivity's play.
 */
package com.melvitix.dunia.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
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

class New_tracks_adapter(
    val context: FragmentActivity?,
    val mylist: ArrayList<ModelMain>,
    val totalpages: Int,
    var page: Int,
    var type: String
) : RecyclerView.Adapter<New_tracks_adapter.Viewholder>() {
    /**
     * Holds "yes" while a page request is pending. Every outcome (success, parse failure, network
     * error) sets it back to "no", so a failed page is requested again the next time the last row
     * is bound.
     */
    var loading = "no"

    internal fun loadnextpage() {
        loading = "yes"
        val stringRequest: StringRequest =
        object : StringRequest(
            Method.POST, Apis.Api,
            Response.Listener<String> { response ->
                Log.i("VOLLEY_res", "my responce>>$response")
                // The list size before appending lets the catch block remove only the rows this
                // response added, so a response that fails partway never leaves half a page in the
                // list.
                val start = mylist.size
                try {
                    val res = JSONObject(response)
                    // The value is discarded, but a response without total_pages throws here and
                    // goes to the catch block.
                    res.getInt("total_pages")
                    var songname: String
                    var songImage: String
                    var songlink: String
                    var id: String? = null
                    var artist_name: String? = null
                    var track_id: String
                    var favourite_check:String
                    val myarray = res.getJSONArray("data")
                    for (i in 0 until myarray.length()) {
                        val `object` = myarray.getJSONObject(i)
                        id = `object`.getString("id")
                        songname = `object`.getString("title")
                        songlink = `object`.getString("mp3")
                        songImage = `object`.getString("coverImage")
                        artist_name = `object`.getString("artist_name")
                        track_id=`object`.getString("track_id")
                        favourite_check=`object`.getString("favourite_check")
                        mylist.add(ModelMain(id, songname, songlink,songImage,artist_name,track_id,favourite_check))
                    }
                    notifyDataSetChanged()
                    // Page advances only after a full parse, so the next getParams asks for the
                    // following page. On any failure page is unchanged and the same page is asked
                    // for again.
                    page += 1
                    loading = "no"
                } catch (e: JSONException) {
                    mylist.subList(start, mylist.size).clear()
                    loading = "no"
                    e.printStackTrace()
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            },
            Response.ErrorListener { e ->
                Log.i("VOLLEY_res", "eerr2>>$e")
                loading = "no"
            }
        ) {
            // Volley calls this while building the request body, so it reads page at that moment;
            // with page 2 it sends page "2" and offset "10".
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["all_track"] = "true"
                params["page"] = page.toString() + ""
                params["offset"] = "10"
                params["uid"] = Constant.UserId
                return params
            }
        }
        Apis.requestQueue(context).add(stringRequest)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.genre_tracks_adap, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        holder.mydata(mylist[position], position)
    }

    inner class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var imageview: SimpleDraweeView
        lateinit var name: TextView
        lateinit var descrip: TextView
        lateinit var count: TextView
        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            descrip = itemView.findViewById(R.id.descrip)
            count = itemView.findViewById(R.id.count)
            // Shows a 1-based row number; position 0 shows "1".
            count.text = (posit + 1).toString() + ""
            // While page is 0, rows show placeholder text and never trigger loading or clicks.
            if (page != 0) {
                imageview.setImageURI(list!!.coverImage, context)
                descrip.text=list.artist_name
                name.text=list.title
                // Reaching the last row loads the next page, if any remain and none is loading
                if (posit == mylist.size - 1) {
                    // With totalpages 3, page 3 still loads; after that succeeds, page becomes 4
                    // and loading stops.
                    if (page <= totalpages) {
                        if (loading == "no") {
                            loadnextpage()
                        }
                    }
                }
                itemView.setOnClickListener(View.OnClickListener { view ->
                    val playerModel = PlayerModel(list.id,list.title,list.artist_name,list.coverImage,list.mp3)
                    // adapterPosition is read at click time, so it reflects the row's current
                    // place in the list.
                    Constant.recommended_position = adapterPosition
                    (context as MainActivity).play(type, playerModel)
                    // trackIndex is reset only after play has returned.
                    Constant.trackIndex=-1
                })
            } else {
                descrip.text = "Loading..."
                name.text = "Loading..."
            }
        }
    }

}
