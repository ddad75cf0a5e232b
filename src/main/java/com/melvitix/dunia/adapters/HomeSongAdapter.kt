/*
 * Binds ModelMain rows into a RecyclerView, using an item layout chosen by the caller, and shows
 * each row's cover, artist and title. When the load flag is not "yes", rows show "Loading..."
 * placeholders instead. The adapter reads the list it was given and never changes it. A tap on a
 * row builds a PlayerModel from that row and passes it to MainActivity to play as a "track". It
 * then sets Constant.trackIndex to -1 and calls the activity's Call_Interstitial.
 */
package com.melvitix.dunia.adapters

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

class HomeSongAdapter : RecyclerView.Adapter<HomeSongAdapter.Viewholder> {
    val context: FragmentActivity?
    val mylist: ArrayList<ModelMain>
    /**
     * Only the exact string "yes" binds real data and a click listener; any other value, including
     * "Yes", shows placeholders.
     */
    val load: String
    /**
     * Layout resource inflated for every row; it must contain the image, songname and artistname
     * ids, because mydata looks them up on each bind.
     */
    val layout: Int

    constructor(
        context: FragmentActivity?,
        mylist: ArrayList<ModelMain>,

        load: String,
        layout: Int
    ) : super() {
        this.context = context
        this.mylist = mylist
        this.load = load
        this.layout = layout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(layout, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
      return mylist.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        holder.mydata(mylist.get(position), position)
    }
    inner class Viewholder : RecyclerView.ViewHolder {
        lateinit var imageview:SimpleDraweeView
        lateinit var  artistname: TextView
        lateinit var songname: TextView
        constructor(itemView: View) : super(itemView) {
        }

        /**
         * Views are looked up again on every bind rather than cached in the constructor; when load
         * is "yes", list must be non-null or the !! throws.
         */
        fun mydata(list: ModelMain?, posit: Int) {
            imageview=itemView.findViewById(R.id.image)
            songname=itemView.findViewById(R.id.songname)
            artistname=itemView.findViewById(R.id.artistname)

            if (load.equals("yes")) {
                imageview.setImageURI(list!!.coverImage,context)
                artistname.setText(list.artist_name)
                songname.setText(list.title)
                itemView.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(view: View?) {
                        // The payload is built when the row is tapped, from the row captured at
                        // bind time; the cast to MainActivity that follows throws
                        // ClassCastException if the hosting activity is any other type.
                        val playerModel =
                            PlayerModel(
                                list.id,
                                list.title,
                                list.artist_name,
                                list.coverImage,
                                list.mp3
                            )

                        (context as MainActivity).play("track",playerModel)
                        Constant.trackIndex = -1

                        // Reached only after the cast above succeeds, so context is smart-cast to
                        // MainActivity here.
                        context.Call_Interstitial()

                    }

                })

            } else {
                // In placeholder mode the image is not set, so a recycled row keeps whatever cover
                // it showed before.
                artistname.setText("Loading...")

                songname.setText("Loading...")
            }
        }
    }
}
