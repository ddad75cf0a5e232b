/*
 * Shows videos in a RecyclerView with one footer row after the last item, and fetches more pages
 * with a Volley POST when the last video row is bound. onBindViewHolder passes each video row to
 * Viewholder1.mydata, which fills the views, sets the click that opens one of two player
 * activities, and calls loadnextpage on the last row. loadnextpage appends parsed rows to the
 * shared mylist, refreshes the adapter and advances page. The Loading flag stops a second request
 * from starting while one is pending. getItemCount and getItemViewType together put the footer at
 * index mylist.size.
 */
package com.melvitix.dunia.adapters

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.Video_Activity_Local_Videos
import com.melvitix.dunia.activities.Videos_Activity
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain
import org.json.JSONException
import org.json.JSONObject

/**
 * page does two jobs: it is the number sent with the next request, and it decides whether rows are
 * filled in at all, since at 0 rows show only a placeholder title.
 */
class New_videos_adapter_new(
    val context: FragmentActivity?,
    val mylist: ArrayList<ModelMain>,
    val totalpages: Int,
    var page: Int,type:String
) : RecyclerView.Adapter<New_videos_adapter_new.ViewHolder>() {

    /**
     * Set to "yes" before a request is queued, so binding the last row again does not start a
     * second request. Any answer sets it back to "no"; after a network or JSON error the same page
     * is asked for again.
     */
    var Loading = "no"
    /**
     * getItemViewType returns the default 0 for video rows, so onCreateViewHolder tells the footer
     * apart by comparing with this value.
     */
    private val FOOTER_VIEW = 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception thrown while binding is only printed, so a failing row keeps whatever its
        // views showed before.
        try {
            if (holder is Viewholder1) {
                holder.bindView(position)
                val main: ModelMain =  mylist[position]
                holder.mydata(
                    main, position
                )
            } else if (holder is FooterViewHolder) {
                // the footer has nothing to bind
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Queues one request and returns at once; the new rows arrive later in the response listener.
     */
    internal fun loadnextpage() {
        Loading = "yes"
        val queue = Apis.requestQueue(context)
        val request = object : StringRequest(
            Request.Method.POST, Apis.Api,
            Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce>>$response")

                // Size before this page is added, so a parse failure removes exactly the rows this
                // response appended.
                val start = mylist.size
                try {
                    val root = JSONObject(response)
                    // The value is not kept, but getInt throws when total_pages is missing or not
                    // a number, which sends the whole response to the catch before any row is
                    // added.
                    root.getInt("total_pages")
                    val array_ = root.getJSONArray("data")
                    for (k in 0 until array_.length()) {
                        val ob = array_.getJSONObject(k)
                        // Any missing field throws here. Rows parsed before it are dropped again and
                        // Loading goes back to "no".
                        val id = ob.getString("id")
                        val video_id = ob.getString("video_id")
                        val video_title = ob.getString("video_title")
                        val video_description = ob.getString("video_description")
                        val video_thumbnail = ob.getString("video_thumbnail")
                        val total_views = ob.getString("total_views")
                        val video_url = ob.getString("video_url")
                        val video_type = ob.getString("video_type")
                        val category_name = ob.getString("category_name")
                        // The ninth argument is always the string "0" for rows loaded here.
                        mylist.add(
                            ModelMain(
                                id,
                                video_id,
                                video_title,
                                video_description,
                                video_thumbnail,
                                total_views,
                                video_url,
                                video_type,
                                "0",
                                category_name
                            )
                        )

                    }

                    // Redraws every row, not only the inserted range; binding the new last row is
                    // what can start the next page.
                    notifyDataSetChanged()
                    // Advanced only after a parsed response. Example: with page 2 and totalpages
                    // 3, the first load asks for 2 and leaves page at 3, the second asks for 3 and
                    // leaves 4, and then the check in mydata stops further loads.
                    page = page + 1
                    Loading = "no"
                } catch (e: JSONException) {
                    mylist.subList(start, mylist.size).clear()
                    Loading = "no"
                    e.printStackTrace()
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            },
            Response.ErrorListener { e -> Log.i("VOLLEY_res", "eerr2>>$e"); Loading = "no" }) {
            // Volley calls this when it builds the request body, so page is read then, not when
            // loadnextpage ran.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                //Adding parameters to request
                params["videos"] = "true"
                params["page"] = "" + page
                // Sent as the constant 10 for every page.
                params["offset"] = "10"
                params["uid"] = Constant.UserId
                //returning parameter

                return params
            }
        }

        queue.add(request)
    }

    /**
     * Its views are looked up again on each mydata call, not once when the holder is created.
     */
    inner class Viewholder1(itemView: View) : ViewHolder(itemView) {
        lateinit var imageview : SimpleDraweeView
        lateinit var name : TextView
        lateinit var catname : TextView
        lateinit var views : TextView
        lateinit var progresslay : RelativeLayout

        @SuppressLint("SetTextI18n")
        fun mydata(list: ModelMain?, posit: Int) {

            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.title)
            catname = itemView.findViewById(R.id.catname)
            views = itemView.findViewById(R.id.views)
            progresslay = itemView.findViewById(R.id.progresslay)

            if (page!=0){
                // The !! throws on a null row, and onBindViewHolder's catch absorbs it.
                imageview.setImageURI(list!!.video_thumbnail, context)
                name.setText(list.video_title)
                catname.setText(list.category_name)
                views.setText(list.total_views+" views")

                // Each bind replaces the listener, so a recycled holder opens the video of its
                // current row.
                itemView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Only the exact string "youtube" goes to Videos_Activity, with video_id
                        // passed as videoUrl; every other type is played from video_url.
                        if(list.video_type == "youtube")
                        {
                            val intent = Intent(context, Videos_Activity::class.java)
                            intent.putExtra("videoUrl",list.video_id)
                            intent.putExtra("videoid",list.id)
                            context!!.startActivity(intent)
                        }
                        else{
                            val intent = Intent(context, Video_Activity_Local_Videos::class.java)
                                .setData(Uri.parse(list.video_url))
                                .putExtra("extension", "")
                                .putExtra("ad_tag_uri", "")
                            intent.setAction("com.google.android.exoplayer.demo.action.VIEW")
                            intent.putExtra("videoid",list.id)
                            context!!.startActivity(intent)
                        }
                    }
                })

                // reaching the last item loads the next page
                if (posit == mylist.size - 1) {
                    // Once page passes totalpages, no more loads start; Loading keeps repeated
                    // binds of the same row from queuing duplicates.
                    if (page <= totalpages) {
                        if (Loading == "no") {
                            progresslay.setVisibility(View.VISIBLE)
                            loadnextpage()
                        }
                    }

                } else {
                    // Other rows hide the spinner, which clears it on a holder that last showed
                    // the former last row.
                    progresslay.setVisibility(View.GONE)
                }


            }
            else
            {
                // With page 0 only the title is set; image, category, views and click listener
                // stay as the holder last had them.
                name.setText("Loading...")
                }

        }
    }

    /**
     * Holder for the footer layout; onBindViewHolder binds nothing into it.
     */
    class FooterViewHolder(itemView: View) : ViewHolder(itemView) {
        lateinit var footertext: TextView

        fun footer() {
            footertext = itemView.findViewById(R.id.Tv_footertext)
        }

        init {

            // footer clicks are ignored
            itemView.setOnClickListener {
            }

        }



    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        var vh: ViewHolder? = null
        val rootView: View
        if (viewType == FOOTER_VIEW) {
            rootView = LayoutInflater.from(context).inflate(
                R.layout.list_item_footer,
                parent, false
            )
            vh = FooterViewHolder(rootView)
        } else {
            rootView = LayoutInflater.from(context).inflate(
                R.layout.all_video_adapter,
                parent, false
            )
            vh = Viewholder1(rootView)
        }

        return vh
    }

    /**
     * One more than the list to make room for the footer; an empty list still shows the footer
     * alone, because position 0 equals mylist.size.
     */
    override fun getItemCount(): Int {

        return if (mylist == null) {
            0
        } else if (mylist.size == 0) {
            1
        } else {
            mylist.size + 1
        }


    }


    /**
     * The footer is the row whose position equals mylist.size, for example position 5 with five
     * videos; all lower positions get the default type 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == mylist.size) {
            return FOOTER_VIEW
        }

        return super.getItemViewType(position)
    }

    /**
     * Common base so onCreateViewHolder can return either holder; bindView has an empty body, so
     * row content comes only from mydata.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int) {}
    }

}
