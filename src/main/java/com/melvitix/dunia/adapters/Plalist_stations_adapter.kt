/*
 * Binds a list of ModelMain entries to rows that show a cover image, title and artist name. A tap
 * on a row builds a PlayerModel from that entry and hands it to the hosting MainActivity's play
 * method. The load flag is fixed when the adapter is built, so every row shows the same kind of
 * content. While load is "no", the entry's fields are never read and no click listener is
 * attached.
 */
package com.melvitix.dunia.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain
import com.melvitix.dunia.modelclases.PlayerModel
import java.util.ArrayList

/**
 * context is used to inflate rows and load images, and on a tap it is cast to MainActivity.
 */
class Plalist_stations_adapter(
    val context: FragmentActivity?,
    val mylist: ArrayList<ModelMain>,
    val load: String
) :
    RecyclerView.Adapter<Plalist_stations_adapter.Viewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val v = LayoutInflater.from(context).inflate(R.layout.playlist_stations_adapt, parent, false)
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
        lateinit var artist: TextView
        /**
         * The three child views are looked up again on every bind rather than cached once in the
         * constructor.
         */
        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            artist = itemView.findViewById(R.id.artist)
            // "no" means the data is not loaded yet, so placeholders are shown
            if (load == "no") {
                artist.text = "Loading..."
                name.text = "Loading..."
            } else {
                Log.d("Plalist_station", "url >> " + list!!.coverImage)
                imageview.setImageURI(list.coverImage, context)
                artist.text = list.artist_name
                name.text = list.title
                // The listener captures the entry from this bind, so a recycled row plays whatever
                // station it was last bound to.
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (context as MainActivity).Call_Interstitial()
                        // The PlayerModel takes the entry's id, title, artist_name, coverImage and
                        // mp3, in that order.
                        val playerModel = PlayerModel(
                            list.id,
                            list.title,
                            list.artist_name,
                            list.coverImage,
                            list.mp3
                        )
                        context.play("station", playerModel)
                        // The shared Constant.trackIndex is reset to -1 only after play has been
                        // called.
                        Constant.trackIndex = -1
                    }
                })
            }
        }
    }
}
