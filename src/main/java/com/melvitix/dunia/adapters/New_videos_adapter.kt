/*
 * A RecyclerView adapter that shows a paged list of videos, each with a thumbnail, title, category
 * and view count, and fetches more rows when the last row is bound. Binding the last position
 * calls loadnextpage, which POSTs the current page number through Volley. It parses the response's
 * "data" array into ModelMain rows, appends them to the shared mylist, refreshes the list and
 * advances page. The page counter and the loading flag are shared by the binder and the request
 * callbacks. Tapping a row opens one of two player activities, chosen by video_type.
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
 * mylist is changed in place as pages arrive; page is the number sent with the next request, and
 * totalpages caps how far paging goes.
 */
class New_videos_adapter(
    val context: FragmentActivity?,
    val mylist: ArrayList<ModelMain>,
    val totalpages: Int,
    var page: Int,
    type: String
) : RecyclerView.Adapter<New_videos_adapter.Viewholder>() {
    // "yes" while a page request is in flight, so only one is started at a time
    var loading = "no"

    @SuppressLint("NotifyDataSetChanged")
    internal fun loadnextpage() {
        // Set before queueing, so binding the last row again during the request does not start a
        // second one.
        loading = "yes"
        val queue = Apis.requestQueue(context)
        val url = Apis.Api
        val request: StringRequest = object : StringRequest(
            Method.POST, url,
            Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce>>$response")
                // Remembers the size before appending so a parse failure can remove only this
                // response's rows. For example, with 20 rows, if 3 are added before a malformed
                // 4th, subList(20, 23) is cleared.
                val start = mylist.size
                try {
                    val root = JSONObject(response)
                    // The value is discarded, but a missing or non-integer field still throws and
                    // sends the whole response to the rollback below.
                    root.getInt("total_pages")
                    val jsonArray = root.getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)
                        val id = obj.getString("id")
                        val video_id = obj.getString("video_id")
                        val video_title = obj.getString("video_title")
                        val video_description = obj.getString("video_description")
                        val video_thumbnail = obj.getString("video_thumbnail")
                        val total_views = obj.getString("total_views")
                        val video_url = obj.getString("video_url")
                        val video_type = obj.getString("video_type")
                        val category_name = obj.getString("category_name")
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
                    // Refreshes the whole list once, after every row of the page has been
                    // appended.
                    notifyDataSetChanged()
                    // Page is advanced only after a successful parse, so a failed request asks for
                    // the same page again the next time the last row is bound.
                    page += 1
                    loading = "no"
                } catch (e: JSONException) {
                    mylist.subList(start, mylist.size).clear()
                    loading = "no"
                    e.printStackTrace()
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            },
            Response.ErrorListener { error ->
                Log.i("VOLLEY_res", "eerr2>>$error")
                // Network errors only clear the flag; page stays the same, so a later bind of the
                // last row retries.
                loading = "no"
            }
        ) {
            // Volley sends these as form parameters of the POST body, reading page when the
            // request is built for sending.
            override fun getParams(): Map<String, String> {
                val param: MutableMap<String, String> = HashMap()
                param["videos"] = "true"
                param["page"] = "" + page
                param["offset"] = "10"
                param["uid"] = Constant.UserId
                return param
            }
        }
        queue.add(request)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.all_video_adapter, parent, false)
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
        lateinit var catname: TextView
        lateinit var views: TextView
        lateinit var progresslay: RelativeLayout
        fun mydata(list: ModelMain?, posit: Int) {
            // Views are looked up again on every bind rather than cached once.
            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.title)
            catname = itemView.findViewById(R.id.catname)
            views = itemView.findViewById(R.id.views)
            progresslay = itemView.findViewById(R.id.progresslay)
            // While page is 0, only the title is set to a placeholder and the other views keep
            // whatever they showed before.
            if (page != 0) {
                imageview.setImageURI(list!!.video_thumbnail, context)
                name.text = list.video_title
                catname.text = list.category_name
                views.text = list.total_views + " views"
                itemView.setOnClickListener {
                    // YouTube rows pass video_id to Videos_Activity; every other type passes
                    // video_url as the intent data to the local player.
                    if (list.video_type == "youtube") {
                        val intent = Intent(context, Videos_Activity::class.java)
                        intent.putExtra("videoUrl", list.video_id)
                        intent.putExtra("videoid", list.id)
                        context!!.startActivity(intent)
                    } else {
                        val intent = Intent(
                            context,
                            Video_Activity_Local_Videos::class.java
                        )
                        intent.setData(Uri.parse(list.video_url))
                            .putExtra("extension", "")
                            .putExtra("ad_tag_uri", "")
                        intent.action = "com.google.android.exoplayer.demo.action.VIEW"
                        intent.putExtra("videoid", list.id)
                        context!!.startActivity(intent)
                    }
                }
                // Paging starts only from the last row, only while page <= totalpages, and only
                // with no request in flight. For example, with totalpages 3, page 3 still loads;
                // after that succeeds page becomes 4 and paging stops.
                if (posit == mylist.size - 1) {
                    if (page <= totalpages) {
                        if (loading == "no") {
                            progresslay.visibility = View.VISIBLE
                            loadnextpage()
                        }
                    }
                } else {
                    // Hides the progress view on other rows, including a former last row once new
                    // rows have been added after it.
                    progresslay.visibility = View.GONE
                }
            } else {
                name.text = "Loading..."
            }
        }
    }
}
