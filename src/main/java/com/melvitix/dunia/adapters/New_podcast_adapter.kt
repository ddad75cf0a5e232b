/*
 * Shows a paged list of station rows in a RecyclerView and fetches more rows as the user scrolls.
 * When the last row is bound, page is within totalpages and no request is pending, the adapter
 * calls loadnextpage. That method POSTs the page number to Apis.Api through Volley, appends the
 * parsed rows to the shared mylist and notifies the adapter. The loading string is a guard that
 * allows one request at a time: loadnextpage sets it, and the success, parse-failure and
 * network-error paths all reset it. While page is 0, rows show placeholders and paging never
 * starts.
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

class New_podcast_adapter : RecyclerView.Adapter<New_podcast_adapter.Viewholder> {
    /**
     * Used for inflation and the request queue; taps also cast it to MainActivity.
     */
    val context: FragmentActivity?
    val mylist: ArrayList<ModelMain>
    /**
     * Fixed at construction; because the check is page <= totalpages, a request still goes out
     * when they are equal. Example: totalpages 3 and page 3 fetches page 3, then page becomes 4
     * and paging stops.
     */
    val totalpages: Int
    /**
     * Page number sent with the next request; 0 also switches rows into placeholder mode.
     */
    var page: Int
    /**
     * "yes" while a request is pending, "no" otherwise.
     */
    var loading:String="no"

    constructor(
        context: FragmentActivity?,
        mylist: ArrayList<ModelMain>,
        totalpages: Int,
        page: Int,
        type: String
    ) : super() {
        this.context = context
        this.mylist = mylist
        this.totalpages = totalpages
        this.page = page


    }



    internal fun loadnextpage() {
// Set before the request is queued, so binding the last row again before the response arrives does
// not queue a duplicate.
loading="yes"
        val queue = Apis.requestQueue(context)
        val stringRequest = object : StringRequest(
            Request.Method.POST,
            Apis.Api,

            object : Response.Listener<String> {

                override fun onResponse(response: String) {

                    Log.i("VOLLEY_res", "my responce>>$response")

                    // Size before appending, so a parse failure can remove the rows this response
                    // already added.
                    val start = mylist.size
                    try {

                        val jsonObject = JSONObject(response)


                                // Value is not kept, but getInt throws JSONException if
                                // total_pages is missing, so such a response is handled as a parse
                                // failure.
                                jsonObject.getInt("total_pages")
                                 val jsonArrayalbum = jsonObject.getJSONArray("data")
                                 for (j in 0 until jsonArrayalbum.length()) {
                                     val jsonObject1 = jsonArrayalbum.getJSONObject(j)

                                     // Every getString throws if its key is absent, so one
                                     // malformed item rolls back the whole page.
                                     val id = jsonObject1.getString("id")
                                     val title = jsonObject1.getString("title")
                                     val mp3 = jsonObject1.getString("mp3")
                                     val coverImage = jsonObject1.getString("coverImage")
                                     val category_name = jsonObject1.getString("category_name")
                                     val track_id = jsonObject1.getString("track_id")
                                     val favourite_check = jsonObject1.getString("favourite_check")
                                     mylist.add(
                                         ModelMain(
                                             id, title, mp3, coverImage, category_name, track_id,
                                             favourite_check
                                         )
                                     )






                            }

                        // Notifies the whole data set rather than just the appended range.
                        notifyDataSetChanged()
                        // page advances only after a successful parse; on JSONException the page's
                        // rows are dropped and loading goes back to "no", so the last row asks again.
                        page++
                        loading="no"
                    } catch (e: JSONException) {
                        // Rollback example: 20 rows, and item 5 fails after 4 rows were added, so
                        // subList(20, 24) is cleared and the list is back to 20 rows.
                        mylist.subList(start, mylist.size).clear()
                        loading="no"
                        e.printStackTrace()
                        Log.i("VOLLEY_res", "eerr2>>$e")

                    }


                }


            },


            Response.ErrorListener { e -> ErrorLogListener.onErrorResponse(e); loading="no" }
        ) {


            // Volley calls this when it builds the request body, so page is read at send time, not
            // when the request object is created.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()

                params.put("station", "true")
                params.put("page", "" + page)
                params.put("offset", "10")
                params.put("uid", Constant.UserId)

                return params
            }

        }
        // Returns at once; the list changes later, in the response callback.
        queue.add(stringRequest)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // Layout is fixed for this adapter and must hold the image, name, descrip and count ids.
        val view: View = inflater.inflate(R.layout.new_podcast_adap, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        holder.mydata(mylist.get(position), position)
    }

    inner class Viewholder : RecyclerView.ViewHolder {
        lateinit var imageview: SimpleDraweeView
        lateinit var name: TextView
        lateinit var descrip: TextView
        lateinit var count: TextView

        constructor(itemView: View) : super(itemView) {
        }

        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            descrip = itemView.findViewById(R.id.descrip)
            count = itemView.findViewById(R.id.count)
            // Shows a 1-based rank: position 0 shows "1".
            count.setText((posit+1).toString())

            // A page of 0 means no data has been loaded, so placeholders are shown instead.
            if (page != 0) {
                imageview.setImageURI(list!!.coverImage,context)
                descrip.setText(list.artist_name)
                name.setText(list.title)
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val playerModel =
                            PlayerModel(
                                list.id,
                                list.title,
                                list.artist_name,
                                list.coverImage,
                                list.mp3
                            )

                        (context as MainActivity).play("station", playerModel)

                        Constant.trackIndex = -1

                    }

                })

                // Load the next page once the last item is shown
                if (posit == mylist.size - 1 && page <= totalpages && loading=="no") {
                          // Example: with 10 rows, binding position 9 while page 2 <= totalpages 3
                          // and loading is "no" starts a fetch; this runs from onBindViewHolder,
                          // so the request begins during layout.
                          loadnextpage()
                }
            } else {
                // Placeholder rows get no click listener and never trigger paging.
                descrip.setText("Loading...")

                name.setText("Loading...")
            }
        }
    }
}
