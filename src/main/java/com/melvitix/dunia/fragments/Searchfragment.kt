/*
 * A search screen fragment that posts a keyword to one endpoint and shows the songs, stations,
 * videos and artists it returns, each in its own RecyclerView. When the view is created, it binds
 * the views, fills the lists with five placeholder rows and runs a search with an empty keyword.
 * Typing restarts a one-second countdown whose finish calls searchdata with the text. Voice input
 * writes the first recognized phrase into the search box, and pull-to-refresh searches with an
 * empty keyword. The four ArrayLists are shared state: each response clears and refills them in
 * place before new adapters are attached.
 */
package com.melvitix.dunia.fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.adapters.Browse_artist_adapter
import com.melvitix.dunia.adapters.HomeGenreAdapter
import com.melvitix.dunia.adapters.HomeSongAdapter
import com.melvitix.dunia.adapters.Plalist_stations_adapter
import com.melvitix.dunia.adapters.Plalist_videos_adapter
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.modelclases.ModelMain

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnRefreshListener so assignids can register the fragment itself on the swipe layout.
 */
class Searchfragment : Fragment(),SwipeRefreshLayout.OnRefreshListener {

    lateinit var search:EditText
    lateinit var speechinput:ImageView
    lateinit var favoriteVideos:RecyclerView
    lateinit var myfollowings:RecyclerView
    lateinit var favoritePodcast:RecyclerView
    lateinit var favoritemusic:RecyclerView
    lateinit var refreshlayout:SwipeRefreshLayout
    lateinit var nomusic:TextView
    lateinit var novideo:TextView
    lateinit var noPodcast:TextView
    lateinit var nofollowings:TextView
    /**
     * Until the first response clears it, this list also holds the placeholder rows added by
     * demodata.
     */
    private var songslist:ArrayList<ModelMain> = ArrayList<ModelMain>()
    private var stationslist:ArrayList<ModelMain> = ArrayList<ModelMain>()
    private var videoslist:ArrayList<ModelMain> = ArrayList<ModelMain>()
    private var Artistlist:ArrayList<ModelMain> = ArrayList<ModelMain>()
    /**
     * Set in onAttach; onCreateView and every network callback use it, so they depend on onAttach
     * having run first.
     */
    lateinit var fragmentActivity: FragmentActivity
    /**
     * Keeps the pending countdown so the next edit can cancel it; it stays null until the first
     * edit.
     */
    var myCountDownTimer: MyCountDownTimer? = null

    /**
     * Pull-to-refresh ignores the typed text and reloads with an empty keyword.
     */
    override fun onRefresh() {
        fragmentActivity.runOnUiThread(Runnable {
            searchdata("")
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_search, container, false)
        // Must run before demodata and searchdata, because both read lateinit views that stay
        // unset until this call.
        assignids(root)
        (fragmentActivity as MainActivity).settitle("Search")
        val toolbar:Toolbar = (fragmentActivity as MainActivity).findViewById(R.id.toolbar)
        // Hides the activity toolbar while this screen is shown; nothing in this class makes it
        // visible again.
        toolbar.visibility = View.GONE
        // Placeholders fill the rows first, then searchdata replaces them once its response
        // arrives.
        demodata()
        searchdata("")

        search.addTextChangedListener(object: TextWatcher{
            // Restart the timer on every edit so the search runs only once typing pauses
            override fun afterTextChanged(s: Editable?) {
                if(myCountDownTimer!=null)
                    myCountDownTimer!!.cancel()
                // onTick does nothing, so only the 1000 ms finish matters. For example, typing "a"
                // then "b" 300 ms apart cancels the first timer, and one search for "ab" runs 1000
                // ms after "b". The live Editable is read only in onFinish, so it reflects the
                // text at that moment.
                myCountDownTimer = MyCountDownTimer(1000, 500, s)
                myCountDownTimer!!.start()

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
        speechinput.setOnClickListener {
            // Requests free-form recognition in the device's default locale.
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt))
            try {
                // Request code 100 is the only code onActivityResult handles.
                startActivityForResult(intent, 100)
            } catch (e: ActivityNotFoundException) {
                // Thrown when no installed activity can handle the speech recognition intent.
                Toast.makeText(
                    context,
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        return root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                val result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // Setting the text fires afterTextChanged, so the spoken phrase goes through the
                // same one-second delay before searchdata runs.
                search.setText(result!![0])
            }
        }}


    private fun demodata() {

        // All four adapters share songslist, so after the loop each shows the same five blank
        // entries.
        for(i in 0..4){
            songslist.add(ModelMain(""))
            // The adapters are rebuilt on each of the five passes; only the set from the last pass
            // stays attached.
            favoriteVideos.adapter=Plalist_videos_adapter(fragmentActivity,songslist,"no")
            favoritemusic.adapter=HomeGenreAdapter(fragmentActivity,songslist,"no")
            favoritePodcast.adapter=Plalist_stations_adapter(fragmentActivity,songslist,"no")
            myfollowings.adapter = Browse_artist_adapter(fragmentActivity,songslist,0,0)
    }

    }


    private fun assignids(root: View) {
        favoritemusic=root.findViewById(R.id.favoritemusic)
        refreshlayout=root.findViewById(R.id.refreshlayout)
        favoriteVideos=root.findViewById(R.id.favoriteVideos)
        favoritePodcast=root.findViewById(R.id.favoritePodcast)
        myfollowings=root.findViewById(R.id.myfollowings)
        nomusic=root.findViewById(R.id.nomusic)
        novideo=root.findViewById(R.id.novideo)
        noPodcast=root.findViewById(R.id.noPodcast)
        nofollowings=root.findViewById(R.id.nofollowings)
        search=root.findViewById(R.id.search)
        speechinput=root.findViewById(R.id.speechinput)
        // Videos, podcasts and music scroll horizontally, while followings use a three-column
        // grid.
        favoriteVideos.layoutManager=LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        favoritePodcast.layoutManager=LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        favoritemusic.layoutManager=LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        myfollowings.layoutManager=GridLayoutManager(context,3)
        // A pull gesture then calls onRefresh on this fragment.
        refreshlayout.setOnRefreshListener(this)
    }

    override fun onAttach(context: Context) {
        // The cast throws if the context is not a FragmentActivity. It is stored before super so
        // that later code can use it.
        fragmentActivity = context as FragmentActivity
        super.onAttach(context as Activity)
    }
    /**
     * Each call shows the refresh spinner, cancels the search still under way and posts the keyword.
     * Volley delivers the callbacks on the main thread, so views are updated directly there.
     */
    internal fun searchdata(searchtext:String ) {
        refreshlayout.isRefreshing=true
        val requestQueue = Apis.requestQueue(fragmentActivity)
        val str_url = Apis.Api
        val stringRequest = object : StringRequest(
            Request.Method.POST, str_url,
            Response.Listener<String?> { response ->
                Log.i("VOLLEY_res","my responce>>" + response)
                try {
                    // The lists are cleared in place, so the adapters already attached to them see
                    // the same list objects emptied.
                    songslist.clear()
                    stationslist.clear()
                    videoslist.clear()
                    Artistlist.clear()
                    // The response must be an object with a "data" object holding the arrays
                    // songs, stations, videos and artists. A missing key makes getJSONObject or
                    // getJSONArray throw JSONException, which the catch below handles.
                    val obj = JSONObject(response)
                    val results = obj.getJSONObject("data")

                    val songs = results.getJSONArray("songs")
                    val songsize = songs.length()
                    // Each section shows its "no results" label only when its array is empty, and
                    // hides it otherwise.
                    if(songsize==0){
                        nomusic.visibility=View.VISIBLE
                    }
                    else{
                        nomusic.visibility=View.GONE
                    }

                    for (i in 0 until songsize) {
                        val data: JSONObject = songs.getJSONObject(i)
                        songslist.add(
                            ModelMain(
                                data.getString("id"), data.getString("title")
                                , data.getString("mp3"),
                                data.getString("thumbnailImage"),
                                data.getString("description"),
                                data.getString("album_id"),"0"
                            )
                        )
                    }

                    // Replaces the placeholder HomeGenreAdapter from demodata with a song adapter
                    // using the fav_songs_adapt row layout.
                    favoritemusic.adapter=HomeSongAdapter(fragmentActivity,songslist,"yes",R.layout.fav_songs_adapt)

                    // Each section's adapter is replaced only after its own array parses. A
                    // JSONException therefore stops at that section and leaves the sections after
                    // it unchanged.
                    val stations = results.getJSONArray("stations")
                    val stationsize = stations.length()
                    if(stationsize==0){
                        noPodcast.visibility=View.VISIBLE
                    }
                    else{
                        noPodcast.visibility=View.GONE
                    }

                    for (i in 0 until stationsize) {
                        val data: JSONObject = stations.getJSONObject(i)
                        // Stations use the same seven-argument ModelMain shape as songs, filled
                        // from the stream, alias and cat_id fields.
                        stationslist.add(
                            ModelMain(
                                data.getString("id"),data.getString("title")
                                , data.getString("stream"),
                                data.getString("thumbnailImage"),
                                data.getString("alias"),
                                data.getString("cat_id"),"0"
                            )
                        )
                    }

                    favoritePodcast.adapter=Plalist_stations_adapter(fragmentActivity,stationslist,"yes")

                    val videos = results.getJSONArray("videos")
                    val videosize = videos.length()
                    if(videosize==0){
                        novideo.visibility=View.VISIBLE
                    }
                    else{
                        novideo.visibility=View.GONE
                    }

                    for (i in 0 until videosize) {
                        val data: JSONObject = videos.getJSONObject(i)
                        // Videos use a nine-argument ModelMain built from the video_* fields.
                        videoslist.add(
                            ModelMain(
                                data.getString("id"),
                                data.getString("video_id"),
                                data.getString("video_title"),
                                data.getString("video_description"),
                                data.getString("video_thumbnail"),
                                data.getString("total_views"),
                                data.getString("video_url"),
                                data.getString("video_type"),"0"
                            )
                        )
                    }
                    favoriteVideos.adapter=Plalist_videos_adapter(fragmentActivity,videoslist,"yes")
                    val artists = results.getJSONArray("artists")
                    val artistsize = artists.length()
                    if(artistsize==0){
                        nofollowings.visibility=View.VISIBLE
                    }
                    else{
                        nofollowings.visibility=View.GONE
                    }
                    for (i in 0 until artistsize) {
                        val data: JSONObject = artists.getJSONObject(i)
                        // Artists use a four-argument ModelMain with id, name, description and
                        // thumbnail.
                        Artistlist.add(
                            ModelMain(
                                data.getString("id"),
                                data.getString("artist_name"),
                                data.getString("description")
                                ,data.getString("thumbnailImage")
                            )
                        )
                    }
                    myfollowings.adapter = Browse_artist_adapter(fragmentActivity,Artistlist,1,2)
                    // On success, the spinner stops only after all four sections have parsed; the
                    // catch and the error listener stop it on failure.
                    refreshlayout.isRefreshing=false

                } catch (e: JSONException) {
                    e.printStackTrace()
                    refreshlayout.isRefreshing=false
                    Log.i("VOLLEY_res", "eerr2>>" + e)
                }
            }, Response.ErrorListener { error ->
                refreshlayout.isRefreshing=false
                Log.i("VOLLEY_res", "eerr2>>" + error)
            }) {

            // Volley sends these pairs as the form-encoded POST body. The keyword is empty for the
            // first load and for pull-to-refresh.
            override fun getParams(): MutableMap<String,String>{
                val params: MutableMap<String,String> = HashMap()
                params["search"] = "true"
                params["keyword"] = searchtext
                return params
            }
        }

        // The request is tagged with this fragment so that cancelAll(this) can find it. Cancelling
        // before adding matters, because in the other order the new request would be cancelled
        // too.
        stringRequest.tag = this
        requestQueue.cancelAll(this)
        requestQueue.add(stringRequest)


    }

    /**
     * Declared inner so that onFinish can call this fragment's searchdata.
     */
    inner class MyCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,val text: Editable?
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }
        override fun onFinish() {
            // The timer is created in afterTextChanged on the main thread, so onFinish runs there
            // and searchdata can touch views directly.
            searchdata(text.toString())
            Log.e("TIMER", "DONE")

        }
    }
}
