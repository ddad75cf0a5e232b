/*
 * Binds video entries to rows that show a thumbnail, title and description, and opens a player
 * screen when a row is tapped. The target screen depends on the entry's video_type: "youtube"
 * entries open Videos_Activity, and every other type opens Video_Activity_Local_Videos. Both
 * branches pass the entry's id under "videoid". As in the station adapter, the load flag fixed at
 * construction decides whether rows get placeholders or real data and a click listener.
 */
package com.melvitix.dunia.adapters

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.activities.Video_Activity_Local_Videos
import com.melvitix.dunia.activities.Videos_Activity
import com.melvitix.dunia.modelclases.ModelMain
import java.util.ArrayList

class Plalist_videos_adapter(
    val context: FragmentActivity?,
    val mylist: ArrayList<ModelMain>,
    val load: String
) :
    RecyclerView.Adapter<Plalist_videos_adapter.Viewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val v = LayoutInflater.from(context).inflate(R.layout.playlist_videos_adapt, parent, false)
        return Viewholder(v)
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        holder.mydata(mylist[position], position)
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

    inner class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var imageview: SimpleDraweeView
        lateinit var name: TextView
        lateinit var descrip: TextView
        /**
         * The views are found on each bind, and the listener set here replaces any listener from a
         * previous bind of this row.
         */
        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            descrip = itemView.findViewById(R.id.descrip)
            // "no" means the data is not loaded yet, so placeholders are shown
            if (load == "no") {
                descrip.text = "Loading..."
                name.text = "Loading..."
            } else {
                imageview.setImageURI(list!!.video_thumbnail, context)
                name.text = list.video_title
                descrip.text = list.video_description
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (context as MainActivity).Call_Interstitial()
                        // The match is exact and case-sensitive, so a value such as "YouTube" or
                        // null takes the local-video branch.
                        if (list.video_type == "youtube") {
                            val intent = Intent(context, Videos_Activity::class.java)
                            // The "videoUrl" extra carries video_id, not video_url.
                            intent.putExtra("videoUrl", list.video_id)
                            intent.putExtra("videoid", list.id)
                            context.startActivity(intent)
                        } else {
                            // For non-YouTube entries, video_url is parsed into the intent's data
                            // URI, and the extension and ad_tag_uri extras are sent as empty
                            // strings.
                            val intent = Intent(context, Video_Activity_Local_Videos::class.java)
                            intent.setData(Uri.parse(list.video_url))
                            intent.putExtra("extension", "")
                                .putExtra("ad_tag_uri", "")
                            // A custom action string is set here; the activity to launch is
                            // already named explicitly by the class in the intent.
                            intent.action = "com.google.android.exoplayer.demo.action.VIEW"
                            intent.putExtra("videoid", list.id)
                            context.startActivity(intent)
                        }
                    }
                })
            }
        }
    }
}
