/*
 * Shows a vertical list of videos fetched from the server by a POST request, with pull-to-refresh
 * to fetch again. onAttach keeps the host activity, and onCreateView then wires the views, seeds
 * placeholder rows and starts the first fetch; onRefresh repeats that fetch. The list field is
 * shared: placeholders go into it first, and the response handler clears and refills it before
 * swapping in a video adapter. The spinner starts when a request goes out and stops on success, on
 * a JSON parse failure or on a network error.
 */
package com.melvitix.dunia.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.adapters.New_tracks_adapter
import com.melvitix.dunia.adapters.New_videos_adapter_new
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain
import org.json.JSONException
import org.json.JSONObject

class NewVideofragment : Fragment(),SwipeRefreshLayout.OnRefreshListener {
    lateinit var Recycler: RecyclerView
    /**
     * Backs both the placeholder adapter and the video adapter, so every fetch clears it before
     * refilling it.
     */
    private var videolist = ArrayList<ModelMain>()
    lateinit var fragmentActivity: FragmentActivity
    lateinit var refreshlayout: SwipeRefreshLayout
    override fun onRefresh() {
        // videosdata touches views and the spinner, so it is run on the UI thread.
        fragmentActivity.runOnUiThread { videosdata() }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_newmusic, container, false)
        assignids(rootView)
        demodata()
        // The toolbar belongs to the activity, not to this layout, and the cast requires the host
        // to be MainActivity; any other host throws ClassCastException here.
        val toolbar = (fragmentActivity as MainActivity).findViewById<Toolbar>(R.id.toolbar)
        toolbar.title="New Videos"
        fragmentActivity.runOnUiThread { videosdata() }
        return rootView
    }


    /**
     * Four placeholder rows (0..3 is inclusive) fill the list until the reply arrives; videosdata
     * clears them.
     */
    private fun demodata() {
        for (i in 0..3) {
            videolist.add(ModelMain(""))
            // A new adapter is set on every pass, so after the loop the one attached sees all four
            // placeholder rows.
            val new_tracks_adapter = New_tracks_adapter(fragmentActivity, videolist, 1,0, "track")
            Recycler.adapter = new_tracks_adapter
        }
    }

    private fun assignids(rootView: View) {
        Recycler = rootView.findViewById(R.id.Recycler)
        refreshlayout=rootView.findViewById(R.id.refreshlayout)
        refreshlayout.setOnRefreshListener(this)
        Recycler.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
    }

    override fun onAttach(context: Context) {
        // Set before super.onAttach because onCreateView, which runs later in the lifecycle,
        // relies on it; a host that is not a FragmentActivity fails this cast.
        fragmentActivity = context as FragmentActivity
        super.onAttach(context)
    }
    internal fun videosdata() {
        refreshlayout.setRefreshing(true)
        val queue = Apis.requestQueue(fragmentActivity)
        queue.add(object : StringRequest(Request.Method.POST, Apis.Api, Response.Listener<String> { response ->
            Log.i("VOLLEY_res", "my responce>>$response")
            try {
                // Clearing first drops the placeholders; if parsing then throws, the list stays
                // empty or partly filled.
                videolist.clear()
                val Res_Object = JSONObject(response)
                // getInt and getString throw JSONException when a key is missing, which sends
                // control to the catch below.
                val totalPages = Res_Object.getInt("total_pages")
                val jsonArray = Res_Object.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    // The ninth argument is always "0" rather than a value read from the reply.
                    videolist.add(ModelMain(jsonObject.getString("id"), jsonObject.getString("video_id"), jsonObject.getString("video_title"), jsonObject.getString("video_description"), jsonObject.getString("video_thumbnail"), jsonObject.getString("total_views"), jsonObject.getString("video_url"), jsonObject.getString("video_type"), "0", jsonObject.getString("category_name")))
                }
                val new_videos_adapter_new = New_videos_adapter_new(fragmentActivity, videolist, totalPages, 2, "music")
                Recycler.adapter = new_videos_adapter_new
                refreshlayout.setRefreshing(false)
            } catch (e: JSONException) {
                e.printStackTrace()
                refreshlayout.setRefreshing(false)
                Log.i("VOLLEY_res", "eerr2>>$e")
            }
        }, Response.ErrorListener { error ->
            refreshlayout.setRefreshing(false)
            Log.i("VOLLEY_res", "eerr2>>$error")
        }) {

            // Volley calls this to form-encode the POST body; page is always 1 with offset 10, so
            // a pull-to-refresh asks for the same first page again.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["videos"] = "true"
                params["uid"] = Constant.UserId
                params["page"] = "1"
                params["offset"] = "10"

                return params
            }
        })
    }

}
