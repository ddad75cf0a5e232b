/*
 * Shows artists from mylist as rows with an image and a name, and loads more of them from the
 * server as the user scrolls. When the last row is bound, page is at most totalpages and no
 * request is running, loadnextpage posts the current page number and adds the parsed artists to
 * the same list. The list, page and the Loading flag are shared by the view holders and the
 * request callbacks. Tapping a row stores the artist in Constant, then asks MainActivity to open
 * the details fragment along with a fragment chosen by the toolbar title.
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
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.fragments.ArtistDetailsfragment
import com.melvitix.dunia.fragments.Browsefragment
import com.melvitix.dunia.fragments.Musicfragment
import com.melvitix.dunia.fragments.Searchfragment
import com.melvitix.dunia.modelclases.ModelMain
import org.json.JSONException
import org.json.JSONObject

/**
 * page has two jobs: at 0 every row shows a placeholder, and otherwise it is the page number sent
 * to the server. It goes up only after a response parses.
 */
class Browse_artist_adapter(val context: FragmentActivity?, val mylist: ArrayList<ModelMain>, val totalpages:Int, var page: Int) : RecyclerView.Adapter<Browse_artist_adapter.Viewholder>() {
    var Loading = "no"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val v=LayoutInflater.from(context).inflate(R.layout.browse_art_adapt,parent,false)
        return Viewholder(v)
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val list:ModelMain=mylist[position]
        Log.d("running","in bind holder "+position)
        holder.mydata(list,position)
    }
inner class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView){
    lateinit var imageview: SimpleDraweeView
    lateinit var name: TextView
    /**
     * The views are looked up again on every bind because rows are recycled. While page is 0, rows
     * get no image, no click handler and no paging check, so binding never moves page off 0.
     */
    fun mydata(list: ModelMain?, posit: Int) {
        imageview=itemView.findViewById(R.id.image)
        name=itemView.findViewById(R.id.name)
        if(page==0){
            name.text="Loading..."
        }else {
            imageview.setImageURI(list!!.thumbnailImage,context)
            name.text=list.artist_name

            itemView.setOnClickListener(View.OnClickListener {
                (context as MainActivity).Call_Interstitial()
                // All three branches store the same Constant values, which the details fragment
                // reads, and open it the same way. They differ only in the fragment passed with
                // it: Browse, Search, or Musicfragment for any other title.
                if(context.findViewById<Toolbar>(R.id.toolbar).title=="Browse"){
                    Constant.artistid=list.id
                    Constant.artistimageurl=list.thumbnailImage
                    Constant.artistname=list.artist_name
                    val title=context.findViewById<Toolbar>(R.id.toolbar).title
                    val fragment: ArtistDetailsfragment = ArtistDetailsfragment()
                    context.openonefragment(fragment,Browsefragment(),title as String)
                }else if(context.findViewById<Toolbar>(R.id.toolbar).title=="Search"){
                    Constant.artistid=list.id
                    Constant.artistimageurl=list.thumbnailImage
                    Constant.artistname=list.artist_name
                    val title=context.findViewById<Toolbar>(R.id.toolbar).title
                    val fragment: ArtistDetailsfragment = ArtistDetailsfragment()
                    context.openonefragment(fragment,Searchfragment(),title as String)
                }else{
                    Constant.artistid=list.id
                    Constant.artistimageurl=list.thumbnailImage
                    Constant.artistname=list.artist_name
                    val title=context.findViewById<Toolbar>(R.id.toolbar).title
                    val fragment: ArtistDetailsfragment = ArtistDetailsfragment()
                    context.openonefragment(fragment,Musicfragment(),title as String)
                }

            })

            // Load the next page when the last item is bound
            if (posit == mylist.size-1){
                // For example, with totalpages 3 and page 3 one more request goes out; success
                // makes page 4, and after that no further loads start.
                if(page<=totalpages){
                    // Guards against a second request while one is in flight; loadnextpage sets it
                    // to "yes" and only a parsed response sets it back to "no".
                    if(Loading=="no"){
                        loadnextpage()
                    }
                }
            }
        }
    }

}

    internal fun loadnextpage() {
        this.Loading="yes"
        val requestQueue: RequestQueue
        requestQueue = Apis.requestQueue(context)
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Apis.Api,
            Response.Listener { response ->
                Log.i("VOLLEY_res","my responce>>"+response)
                // start marks where this page's items begin, so the catch block can remove exactly
                // those.
                val start = mylist.size
                try {
                    val jsonObject = JSONObject(response)
                    val mainarray = jsonObject.getJSONArray("data")
                    val responselength = mainarray.length()
                    for (x in 0 until responselength) {
                        val obj = mainarray.getJSONObject(x)
                        // getString throws JSONException on a missing key, which ends the loop;
                        // items already added are dropped again and page is not advanced.
                        val id=obj.getString("id")
                        val artistname=obj.getString("artist_name")
                        val description=obj.getString("description")
                        val thumbnail=obj.getString("thumbnailImage")
                        mylist.add(ModelMain(id,artistname,description,thumbnail))
                        // The whole list is refreshed once for each added item, not once per page.
                        this.notifyDataSetChanged()
                    }
                    // page still goes up when the data array is empty, so an empty page also moves
                    // paging towards totalpages.
                    page++
                    Loading="no"
                } catch (e: JSONException) {
                    // If the response is not JSON or has no data array, nothing was added yet,
                    // count is 0 and the list is left as it was.
                    val count = mylist.size - start
                    mylist.subList(start, mylist.size).clear()
                    notifyItemRangeRemoved(start, count)
                    Loading="no"
                    e.printStackTrace()
                    Log.i("VOLLEY_res","eerr2>>"+e)
                }
            }, Response.ErrorListener { error ->
                Log.i("VOLLEY_res","eerr2>>"+error)
                // On a network error page stays the same, so the next bind of the last row
                // requests the same page again.
                Loading="no"
            }) {

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["artist"] = "true"
                params["page"] = "" + page
                // The offset is fixed at 10 for every request, whatever the page.
                params["offset"] = "10"
                return params
            }
        }
        requestQueue.add(stringRequest)
    }
}
