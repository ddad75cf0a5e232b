/*
 * Shows podcast entries from a POST request in a two-column grid, with pull-to-refresh. onAttach
 * stores the host activity, and onCreateView then looks up the views, fills the shared stationlist
 * with four empty items, sets the toolbar title and starts the fetch. A refresh gesture runs the
 * same fetch again. Each response clears stationlist, rebuilds it from the JSON "data" array and
 * hands it to a new adapter. The spinner stops after success, a parse failure or a network error.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.adapters.New_podcast_adapter_new
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is its own refresh listener, so assignids can register it with `this`.
 */
class Newstationsfragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    lateinit var Recycler: RecyclerView
    private lateinit var stationlist: ArrayList<ModelMain>
    lateinit var fragmentActivity: FragmentActivity
    lateinit var refreshlayout: SwipeRefreshLayout
    override fun onRefresh() {
        // stationsdata touches refreshlayout and Recycler, so it is posted to the activity's UI
        // thread.
        fragmentActivity.runOnUiThread(Runnable { stationsdata() })
    }

    init {
        // The list exists from construction on, so demodata can fill it before any response
        // arrives.
        stationlist = ArrayList<ModelMain>()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_newmusic, container, false)
        // Views must be looked up first: demodata sets an adapter on Recycler and stationsdata uses
        // refreshlayout, and reading either lateinit field earlier throws.
        assignids(view)
        demodata()
        // The cast throws if the host is not a MainActivity.
        val toolbar: Toolbar = (fragmentActivity as MainActivity).findViewById(R.id.toolbar)
        toolbar.setTitle("Latest Podcasts")
        fragmentActivity.runOnUiThread(Runnable { stationsdata() })
        return view
    }

    // Placeholder items shown until the real list has loaded
    private fun demodata() {
        // 0..3 is inclusive, which gives four items. A new adapter is set on each pass, and the
        // last one holds all four.
        for (i in 0..3) {
            stationlist.add(ModelMain(""))
            val adapter = New_podcast_adapter_new(fragmentActivity, stationlist, 1, 0, "music")
            Recycler.setAdapter(adapter)
        }
    }

    private fun assignids(view: View) {
        Recycler = view.findViewById<RecyclerView>(R.id.Recycler)
        refreshlayout = view.findViewById(R.id.refreshlayout)
        refreshlayout.setOnRefreshListener(this)
        Recycler.setLayoutManager(GridLayoutManager(context, 2))
    }

    override fun onAttach(context: Context) {
        // The cast throws if the host is not a FragmentActivity. onAttach runs before
        // onCreateView, so the field is set by the time the view code reads it.
        fragmentActivity = context as FragmentActivity
        super.onAttach(fragmentActivity)
    }

    internal fun stationsdata() {
        refreshlayout.setRefreshing(true)
        val url: String = Apis.Api
        val queue: RequestQueue = Apis.requestQueue(fragmentActivity)
        val request: StringRequest = object : StringRequest(Request.Method.POST, url, object :
            Response.Listener<String?> {
            override fun onResponse(response: String?) {
                try {
                    Log.i("VOLLEY_res", "my responce>>$response")
                    // Clearing first removes the placeholders and any earlier results. If parsing
                    // throws later, the list keeps only the items added before the error.
                    stationlist.clear()
                    val obj = JSONObject(response)
                    // A missing key or a non-numeric value throws JSONException, which the catch
                    // below handles.
                    val totalpages = obj.getInt("total_pages")
                    val jsonArray: JSONArray = obj.getJSONArray("data")
                    val jArrLen = jsonArray.length()
                    for (i in 0 until jArrLen) {
                        val `object` = jsonArray.getJSONObject(i)
                        val id = `object`.getString("id")
                        val title = `object`.getString("title")
                        val category_name = `object`.getString("category_name")
                        val coverImage = `object`.getString("coverImage")
                        val mp3 = `object`.getString("mp3")
                        val track_id = `object`.getString("track_id")
                        val favourite_check = `object`.getString("favourite_check")
                        stationlist.add(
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
                        // The adapter is rebuilt after each item. It gets totalpages, 2 and
                        // "podcast" instead of the placeholders' 1, 0 and "music", so after the
                        // loop it covers the whole list.
                        val adapter =
                            New_podcast_adapter_new(
                                fragmentActivity,
                                stationlist,
                                totalpages,
                                2,
                                "podcast"
                            )
                        Recycler.setAdapter(adapter)
                    }
                    // This also runs for an empty "data" array, so the spinner stops even when
                    // nothing is listed.
                    refreshlayout.setRefreshing(false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    refreshlayout.setRefreshing(false)
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                refreshlayout.setRefreshing(false)
                Log.i("VOLLEY_res", "eerr2>>$error")
            }
        }) {
            // Volley sends these as form fields in the POST body. The request always asks for page
            // "1" with offset "10", together with the current Constant.UserId.
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                params["station"] = "true"
                params["uid"] = Constant.UserId
                params["page"] = "1"
                params["offset"] = "10"
                return params
            }
        }
        // Adding the request only queues it; the listeners above run later when it finishes.
        queue.add(request)
    }
}
