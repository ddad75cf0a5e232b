/*
 * Shows genre tiles on the home screen and opens a genre's detail screen when a tile is tapped.
 * The loadpage string picks between binding real genre data and showing placeholder text. A tap
 * stores the chosen genre in shared Constant fields, then opens a GenreDetailsfragment through
 * MainActivity and shows an interstitial.
 */
package com.melvitix.dunia.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.fragments.GenreDetailsfragment
import com.melvitix.dunia.fragments.Homefragment
import com.melvitix.dunia.modelclases.ModelMain

import java.util.ArrayList

/**
 * Only the value "yes" binds real data and click handlers; any other value shows placeholder rows.
 */
class HomeGenreAdapter(val context: FragmentActivity?, val mylist: ArrayList<ModelMain>, val loadpage:String) : RecyclerView.Adapter<HomeGenreAdapter.Viewholder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val v = LayoutInflater.from(context).inflate(R.layout.home_genre_adapt, parent, false)
        return Viewholder(v)
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val list=mylist.get(position)
        Log.d("running","in bind holder "+position.toString())
        holder.mydata(list, position)
    }

    inner class Viewholder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        lateinit var genrename: TextView
        lateinit var imageview: SimpleDraweeView

        fun mydata(list: ModelMain?, posit: Int) {
            imageview = itemView.findViewById(R.id.image)
            genrename = itemView.findViewById(R.id.genrename)

            // Placeholder rows get no click listener, so tapping them does nothing.
            if (loadpage=="yes"){
            imageview.setImageURI(list!!.thumbnailImage,context)
            genrename.text = list.category_name

                itemView.setOnClickListener {
                    // These shared fields are written before the detail fragment is created and
                    // opened.
                    Constant.genreid=list.id
                    Constant.genreimageurl=list.thumbnailImage
                    Constant.genrename=list.category_name
                    // Reads the current toolbar title so it can be passed along when the fragments
                    // are switched.
                    val toolbar=(context as MainActivity).findViewById<Toolbar>(R.id.toolbar)
                    val title=toolbar.title
                    val home_frag=Homefragment()
                    val genre_details=GenreDetailsfragment()
                    context.openonefragment(genre_details,home_frag,title as String)

                    // Runs after the fragment switch has been requested.
                    context.Call_Interstitial()
                }

            } else{
                genrename.text = "Loading..."
            }
        }
    }
}
