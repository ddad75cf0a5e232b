/*
 * Shows a paged list of ModelMain tracks in a RecyclerView with one footer row after the items,
 * and fetches further pages as the user scrolls. Binding the last item row calls loadnextpage,
 * which posts a Volley request for the current page, appends the parsed entries to the shared
 * mylist, refreshes the adapter and advances page. The Loading flag and the page counter are
 * shared between binding and the request callbacks, so a new page is requested only after the
 * previous one is answered. Tapping a row hands a PlayerModel to the hosting MainActivity to play.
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
import java.util.ArrayList

/**
 * totalpages caps paging, and page is the next page number to send; rows also read page and show
 * placeholder text while it is 0.
 */
class New_podcast_adapter_new(
    val context: FragmentActivity?,
    val mylist: ArrayList<ModelMain>,
    val totalpages: Int,
    var page: Int,
    type: String
) : RecyclerView.Adapter<New_podcast_adapter_new.ViewHolder>() {

    /**
     * Set to "yes" while a page request is in flight and back to "no" once it is answered, so
     * binding the last row again does not send a second request for the same page.
     */
    var Loading = "no"
    /**
     * View type for the footer row; it differs from the 0 that the default getItemViewType returns
     * for item rows.
     */
    private val FOOTER_VIEW = 1
    internal fun loadnextpage() {
        Loading = "yes"
        val queue = Apis.requestQueue(context)
        val request = object : StringRequest(
            Method.POST,
            Apis.Api,
            Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce>>$response")

                // The size before parsing marks where this batch starts, so a failed parse can
                // remove exactly the rows it added.
                val start = mylist.size
                try {
                    val jObj = JSONObject(response)

                    // Throws JSONException when "total_pages" is absent, which skips the whole
                    // batch; the last row asks for it again.
                    jObj.getInt("total_pages")
                    val dataArray = jObj.getJSONArray("data")


                    for (i in 0 until dataArray.length()) {
                        val dataobj = dataArray.getJSONObject(i)
                        val id = dataobj.getString("id")
                        val title = dataobj.getString("title")
                        val mp3 = dataobj.getString("mp3")
                        val coverImage = dataobj.getString("coverImage")
                        val category_name =
                            dataobj.getString("category_name")
                        val track_id =
                            dataobj.getString("track_id")
                        val favourite_check =
                            dataobj.getString("favourite_check")

                        mylist.add(
                            ModelMain(
                                id,
                                title,
                                mp3,
                                coverImage,
                                category_name,
                                track_id,
                                favourite_check
                            )
                        )
                    }
                    notifyDataSetChanged()
                    // Advancing only after a full parse means a failed batch is asked for again
                    // with the same page number. With totalpages 3, a successful load of page 3
                    // makes page 4 and the check in mydata stops further requests.
                    page = page + 1

                    Loading = "no"
                } catch (e: JSONException) {
                    // Rollback: if the list held 10 rows and the fourth new entry is missing a
                    // key, the three rows already added (indices 10 to 12) are removed, leaving
                    // 10.
                    mylist.subList(start, mylist.size).clear()
                    Loading = "no"
                    e.printStackTrace()
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            },
            Response.ErrorListener { error -> Log.i("VOLLEY_res", "eerr2>>$error"); Loading = "no" }
        ) {
            override fun getParams(): Map<String, String> {
                val params =
                    HashMap<String, String>()
                params["station"] = "true"
                // Read when Volley builds the request body, so it sends the value of page at send
                // time.
                params["page"] = "" + page
                // Page size is always requested as 10 entries.
                params["offset"] = "10"
                params["uid"] = Constant.UserId
                return params
            }
        }
        queue.add(request)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == FOOTER_VIEW) {
            val footer =
                LayoutInflater.from(context).inflate(R.layout.list_item_footer, parent, false)
            FooterViewHolder(footer)
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.new_podcast_adap, parent, false)
            Viewholder1(view)
        }
    }

    class FooterViewHolder(itemView: View) : ViewHolder(itemView) {
        lateinit var footertext: TextView

        init {
            // An empty listener makes the footer clickable, so taps on it do nothing.
            itemView.setOnClickListener { }
        }

        fun footer() {
            footertext = itemView.findViewById(R.id.Tv_footertext)
        }
    }

    override fun getItemCount(): Int {
        if (mylist == null) return 0
        // With 10 items this returns 11, and position 10 becomes the footer through
        // getItemViewType.
        return if (mylist.size == 0) {
            // Only the footer row
            1
        } else {
            // Add extra view to show the footer view
            mylist.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position == mylist.size) {
            /* Here this card must  be for showing footer at the bottom of the card*/
            return FOOTER_VIEW
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if (holder is Viewholder1) {
                holder.bindView(position)
                // Only item rows reach this lookup, because the footer position equals mylist.size
                // and gets a FooterViewHolder.
                val list = mylist[position]
                holder.mydata(list, position)
            } else if (holder is FooterViewHolder) {
            }
        } catch (e: Exception) {
            // Any failure while binding is printed and the row keeps whatever it showed before.
            e.printStackTrace()
        }
    }

    open class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int) {}

    }


    inner class Viewholder1(itemView: View) :
        ViewHolder(itemView) {
        lateinit var imageview: SimpleDraweeView
        lateinit var name: TextView
        lateinit var descrip: TextView
        lateinit var count: TextView
        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            descrip = itemView.findViewById(R.id.descrip)
            count = itemView.findViewById(R.id.count)
            // Row numbers are 1-based: position 0 shows "1".
            count.setText((posit + 1).toString())
            if (page != 0) {
                imageview.setImageURI(list!!.coverImage, context)
                descrip.setText(list.artist_name)
                name.setText(list.title)
                itemView.setOnClickListener {
                    val model = PlayerModel(list.id, list.title, list.artist_name, list.coverImage, list.mp3)
                    (context as MainActivity).play("station", model)
                    // Reset after handing the track to the activity's player.
                    Constant.trackIndex = -1
                }
                // Load the next page once the last item is bound
                if (posit == mylist.size - 1) {
                    // Both checks must pass: page still within totalpages and no request already
                    // waiting for an answer.
                    if (page <= totalpages) {
                        if (Loading == "no") {
                            loadnextpage()
                        }
                    }
                }
            } else {
                descrip.text = "Loading..."
                name.text = "Loading..."
            }
        }

    }
}
