/*
 * Shows one YouTube video and its details, and lets the user like, dislike, share or favourite it
 * through POST requests to Apis.Api. onCreate reads the YouTube key and video id from the intent
 * extras and starts the player, which onInitializationSuccess then loads. It binds the views, then
 * sends a view-count update and a details request whose response fills the text, icons and
 * likestatus. The like and dislike taps read likestatus to pick the status they send, and each
 * reply writes the new state back. The like, dislike and favourite buttons are made unclickable
 * while their request is pending and clickable again when a reply or error arrives.
 */
package com.melvitix.dunia.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.melvitix.dunia.R
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.youtubepackage.YouTubeFailureRecoveryActivity

import org.json.JSONException
import org.json.JSONObject

class Videos_Activity : YouTubeFailureRecoveryActivity() {


    lateinit var name: TextView
    lateinit var views: TextView
    lateinit var likecount: TextView
    lateinit var dislikecount: TextView
    lateinit var description: TextView
    lateinit var upload: TextView
    lateinit var like: ImageView
    lateinit var dislike: ImageView
    lateinit var share: ImageView
    lateinit var addfavorite: ImageView
    internal var youtubekey = ""
    internal var videoid = ""
    /**
     * Starts as "2" (neither), so a tap on like before the details load sends "like", and a tap on
     * dislike sends "dislike".
     */
    internal var likestatus = "2"
    var video_url = "https://www.youtube.com/"

    /**
     * The player view in the activity_videos_ layout is the provider the base activity uses.
     */
    override fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youtube_view)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        // A restored player keeps its own state, so the video is cued and loaded only on a fresh
        // start; loadVideo also starts playback.
        if (!wasRestored) {
            player!!.cueVideo(youtubekey)
            player.loadVideo(youtubekey)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videos_)

        // Both extras are required: `!!` throws NullPointerException if either key is absent,
        // before the player or views are set up.
        youtubekey = intent.extras?.getString("videoUrl")!!
        videoid = intent.extras?.getString("videoid")!!

        findViewById<YouTubePlayerView>(R.id.youtube_view)
                .initialize(resources.getString(R.string.YOUTUBE_DEVELOPER_KEY), this)

        // Has to run before the requests below and before any listener, because their handlers
        // write to these lateinit fields.
        assignids()

        // onCreate already runs on the main thread, so this block runs at once; updateviews sends
        // the id from the intent, and data() may later replace videoid with the server's value.
        runOnUiThread {
            updateviews()
            data()
        }
        // Disabling the button until likedislike's reply or error re-enables it keeps a second tap
        // from sending a duplicate request.
        like.setOnClickListener {
            like.isClickable = false
            like.isFocusable = false
            // A liked video ("1") is un-liked; from any other state, such as "0" (disliked), a tap
            // sends "like" and the server returns the new userlike.
            if (likestatus == "1") {
                likedislike("unlike")
            } else
                likedislike("like")
        }
        share.setOnClickListener {
            try{
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
                // The message uses whatever name shows at tap time, so before details load it is
                // the layout's text.
                intent.putExtra(Intent.EXTRA_TEXT, "I am watching ${name.text} on ${resources.getString(R.string.app_name)} app. Download the app from link below and enjoy latest Video and audio songs." +
                        "https://play.google.com/store/apps/details?id=$packageName\n")
                startActivity(Intent.createChooser(intent, "Share By"))
            }catch (e:Exception){

            }
        }
        addfavorite.setOnClickListener {
            // Favourites require the "islogin" flag in the Loginpref preferences to equal "yes"; a
            // missing flag reads as "no" and shows the login popup.
            val pref = getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
            val islogin = pref.getString("islogin","no")
            if (islogin == "yes"){
                addremovefavorite(videoid)
                Log.i("VOLLEY_res", "Constant.Username>>" + Constant.UserId)
            }else{
                Dialog_POP_Alert(it);
            }
        }
        dislike.setOnClickListener {
            dislike.isClickable = false
            dislike.isFocusable = false
            // Mirrors the like handler: "0" (already disliked) sends "undislike", every other
            // state sends "dislike".
            if (likestatus == "0") {
                likedislike("undislike")
            } else
                likedislike("dislike")
        }
    }
    /**
     * Shows the popup_show_alert layout centred with the keyboard hidden; it closes through
     * Tv_dismiss or the back key, not by touching outside, and any exception is only printed.
     */
    private fun Dialog_POP_Alert(layout:View) {
        try {
            val builder = AlertDialog.Builder(this)
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.popup_show_alert, null)
            val dialog = builder.create()
            val window = dialog.window!!
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            dialog.setView(view, 0, 0, 0, 0)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(true)
            val wmlp = window.attributes
            wmlp.gravity = Gravity.CENTER
            val Tv_dismiss = view.findViewById<TextView>(R.id.Tv_dismiss)
            Tv_dismiss.setOnClickListener { dialog.dismiss() }
            builder.setView(view)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun assignids() {
        name = findViewById(R.id.name)
        views = findViewById(R.id.views)
        likecount = findViewById(R.id.likecount)
        dislikecount = findViewById(R.id.dislikecount)
        like = findViewById(R.id.like)
        dislike = findViewById(R.id.dislike)
        share = findViewById(R.id.share)
        addfavorite = findViewById(R.id.favorite)
        description = findViewById(R.id.description)
        upload = findViewById(R.id.uploaddate)
    }

    /**
     * Requests the video details and applies the first element of the reply's "data" array to the
     * screen and to likestatus, videoid and video_url.
     */
    internal fun data() {
        val requestQueue = Apis.requestQueue(this)
        val postrequest = object : StringRequest(Request.Method.POST, Apis.Api,
                Response.Listener { response ->
                    Log.i("VOLLEY_res", "my responce>>$response")
                    try {
                        val data = JSONObject(response).getJSONArray("data")
                        val videodata = data.getJSONObject(0)
                        // Replaces the id from the intent, so later like, dislike and favourite
                        // requests send the server's id.
                        videoid = videodata.getString("id")
                        val videotittle = videodata.getString("video_title")
                        val videodesc = videodata.getString("video_description")
                        video_url = videodata.getString("video_url")
                        // The value is unused, but getString throws JSONException when the key is
                        // missing, so the whole update is skipped.
                        videodata.getString("video_duration")
                        val views = videodata.getString("total_views")
                        val createdate = videodata.getString("createDate")
                        val userlike = videodata.getString("userlike")
                        val thumbs_up = videodata.getString("thumbs_up")
                        val thumbs_down = videodata.getString("thumbs_down")
                        val favcheck = videodata.getString("favourite_check")

                        description.text = videodesc
                        likecount.text = thumbs_up
                        dislikecount.text = thumbs_down
                        // `this.` is needed because the local `views` string shadows the TextView
                        // field; "120" becomes "120 views".
                        this.views.text = views + " views"
                        name.text = videotittle
                        upload.text = "Uploaded on  " + createdate
                        // "1" is liked, "0" disliked, "2" neither; any other value is still stored
                        // but leaves the icons as they were.
                        likestatus = userlike
                        if (userlike == "1") {
                            like.setImageResource(R.drawable.ic_thumb_up_filled)
                            dislike.setImageResource(R.drawable.ic_thumb_down)
                        } else if (userlike == "0") {
                            like.setImageResource(R.drawable.ic_thumb_up)
                            dislike.setImageResource(R.drawable.ic_thumb_down_filled)
                        } else if (userlike == "2") {
                            like.setImageResource(R.drawable.ic_thumb_up)
                            dislike.setImageResource(R.drawable.ic_thumb_down)
                        }
                        // Only "0" shows the blank heart; every other value shows the filled one.
                        if (favcheck == "0") {
                            addfavorite.setImageResource(R.drawable.ic_favorite_blank)
                        } else {
                            addfavorite.setImageResource(R.drawable.ic_favorite_fill)
                        }
                        // Like and dislike become clickable only after the parse succeeds; on a
                        // JSON error they keep their prior state.
                        like.isClickable = true
                        dislike.isClickable = true
                        like.isFocusable = true
                        dislike.isFocusable = true
                    } catch (e: JSONException) {
                        Log.i("VOLLEY_res", "eerr2>>$e")
                        e.printStackTrace()

                    }

                }, Response.ErrorListener { error ->
                Log.i("VOLLEY_res", "eerr2>>$error")
            }) {
            // Volley calls this when it builds the request body, so videoid is read at send time,
            // not when the request object is created.
            override fun getParams(): Map<String, String> {
                val parm = HashMap<String, String>()
                parm["videodetail"] = "true"
                parm["uid"] = Constant.UserId
                parm["vid"] = videoid
                return parm
            }
        }
        requestQueue.add(postrequest)
    }

    /**
     * Reports one view of this video; the reply is only logged and changes nothing on screen.
     */
    internal fun updateviews() {
        val requestQueue = Apis.requestQueue(this)
        val postrequest = object : StringRequest(Request.Method.POST, Apis.Api,
                Response.Listener { response -> Log.i("VOLLEY_res", "my responce>>$response") }, Response.ErrorListener { error ->
            Log.i("VOLLEY_res", "eerr2>>$error")
        }) {
            override fun getParams(): Map<String, String> {
                val parm = HashMap<String, String>()
                parm["updateviews"] = "true"
                parm["type"] = "video"
                parm["id"] = videoid
                return parm
            }
        }
        requestQueue.add(postrequest)
    }

    /**
     * status is one of "like", "unlike", "dislike" or "undislike" from the tap handlers; every
     * reply and error path makes like and dislike clickable again.
     */
    internal fun likedislike(status: String) {
        val requestQueue = Apis.requestQueue(this)
        val postrequest = object : StringRequest(Request.Method.POST, Apis.Api,
                Response.Listener { response ->
                    Log.i("VOLLEY_res", "my responce>>$response")
                    try {
                        val jsnobject = JSONObject(response)
                        val result = jsnobject.getString("result")
                        // Only result "1" carries a "data" object; any other result is shown as
                        // not logged in.
                        if (result == "1") {
                            val data = jsnobject.getJSONObject("data")
                            val thumbs_up = data.getString("thumbs_up")
                            val thumbs_down = data.getString("thumbs_down")
                            val userlike = data.getString("userlike")
                            // Storing the server's state makes the next tap toggle correctly:
                            // after "unlike" returns "2", both icons are outlines and the next
                            // like tap sends "like".
                            likestatus = userlike
                            if (userlike == "1") {
                                like.setImageResource(R.drawable.ic_thumb_up_filled)
                                dislike.setImageResource(R.drawable.ic_thumb_down)
                            } else if (userlike == "0") {
                                like.setImageResource(R.drawable.ic_thumb_up)
                                dislike.setImageResource(R.drawable.ic_thumb_down_filled)
                            } else if (userlike == "2") {
                                like.setImageResource(R.drawable.ic_thumb_up)
                                dislike.setImageResource(R.drawable.ic_thumb_down)
                            }
                            likecount.text = thumbs_up
                            dislikecount.text = thumbs_down
                            like.isClickable = true
                            dislike.isClickable = true
                            // This path and the not-logged-in path also re-enable the favourite
                            // button; the JSON-error and network-error paths leave it unchanged.
                            addfavorite.isClickable = true
                            like.isFocusable = true
                            dislike.isFocusable = true
                            addfavorite.isFocusable = true
                        }else{
                            Toast.makeText(this@Videos_Activity, "You are not Logged in", Toast.LENGTH_SHORT).show()
                            like.isClickable = true
                            dislike.isClickable = true
                            addfavorite.isClickable = true
                            like.isFocusable = true
                            dislike.isFocusable = true
                            addfavorite.isFocusable = true
                        }
                    } catch (e: JSONException) {
                        Log.i("VOLLEY_res", "eerr2>>$e")
                        e.printStackTrace()
                        like.isClickable = true
                        dislike.isClickable = true
                        like.isFocusable = true
                        dislike.isFocusable = true
                    }

                }, Response.ErrorListener { error ->
                Log.i("VOLLEY_res", "eerr2>>$error")
                like.isClickable = true
                dislike.isClickable = true
                like.isFocusable = true
                dislike.isFocusable = true
            }) {
            override fun getParams(): Map<String, String> {
                val parm = HashMap<String, String>()
                parm["likedislike"] = "true"
                parm["uid"] = Constant.UserId
                parm["vid"] = videoid
                parm["status"] = status
                return parm
            }
        }
        requestQueue.add(postrequest)
    }

    /**
     * The favourite button is disabled for the request and enabled again on every outcome; id is
     * the video id sent with action "video".
     */
    internal fun addremovefavorite(id: String) {
        addfavorite.isClickable = false
        addfavorite.isFocusable = false
        val requestQueue = Apis.requestQueue(this)
        val postrequest = object : StringRequest(Request.Method.POST, Apis.Api,
                Response.Listener { response ->
                    Log.i("VOLLEY_res", "my responce>>$response")
                    try {
                        val jsnobject = JSONObject(response)
                        // "data" is read before "status" is checked, so a reply without "data"
                        // goes to the catch block and shows the generic error.
                        val result = jsnobject.getString("data")
                        // On status "1", data "1" means the video is now a favourite (filled
                        // heart) and any other value means it is not; on another status the data
                        // string is shown as the message.
                        if (jsnobject.getString("status")=="1"){
                            if (result == "1") {
                                addfavorite.setImageResource(R.drawable.ic_favorite_fill)
                            } else {
                                addfavorite.setImageResource(R.drawable.ic_favorite_blank)
                            }
                        }else{
                            Toast.makeText(this@Videos_Activity, result, Toast.LENGTH_SHORT).show()
                        }
                        addfavorite.isClickable = true
                        addfavorite.isFocusable = true
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(this@Videos_Activity, "Something went wrong", Toast.LENGTH_SHORT).show()
                        addfavorite.isClickable = true
                        addfavorite.isFocusable = true
                    }

                }, Response.ErrorListener { error ->
                Log.i("VOLLEY_res", "eerr2>>$error")
                // Network failures show the same generic message as an unparseable reply.
                Toast.makeText(this@Videos_Activity, "Something went wrong", Toast.LENGTH_SHORT).show()
                addfavorite.isClickable = true
                addfavorite.isFocusable = true
            }) {
            override fun getParams(): Map<String, String> {
                val parm = HashMap<String, String>()
                parm["addtofavourite"] = "true"
                parm["uid"] = Constant.UserId
                parm["id"] = id
                parm["action"] = "video"
                return parm
            }
        }
        requestQueue.add(postrequest)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
