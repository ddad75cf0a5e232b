/*
 * Shows one artist's page: a name and images read from Constant, a header background tinted from
 * the image's palette, a horizontal album row, a video row and a follow toggle. onAttach stores
 * the host activity. onCreateView binds the views, fills placeholders, and starts both the image
 * load and artistdata. Swiping down runs artistdata again. artistdata and followdata each POST
 * form fields to Apis.Api with Volley and update views in their callbacks. The field following
 * carries the follow state between them: both write it, and the click handler reads it to pick the
 * action to send.
 */
package com.melvitix.dunia.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.drawee.view.SimpleDraweeView
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.adapters.Browse_albums_adapter
import com.melvitix.dunia.adapters.Plalist_videos_adapter
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.modelclases.ModelMain

import org.json.JSONException
import org.json.JSONObject

class ArtistDetailsfragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    lateinit var artistimagemain: SimpleDraweeView
    lateinit var mainframe: FrameLayout
    lateinit var followers: TextView
    lateinit var followcheck: ImageView

    /**
     * Album rows parsed by artistdata. The list is cleared when each response arrives and handed
     * to a new Browse_albums_adapter once filled.
     */
    private var albumlist = ArrayList<ModelMain>()
    lateinit var albumempty: TextView
    /**
     * Tags read from the response's detail object are appended here, and nothing in this fragment
     * clears the list.
     */
    private var tagslist = ArrayList<String>()
    lateinit var albumsrv: RecyclerView
    lateinit var VideosRv: RecyclerView
    lateinit var videoempty: TextView
    lateinit var artistimage: SimpleDraweeView

    lateinit var artistname: TextView
    lateinit var refreshlayout: SwipeRefreshLayout
    /**
     * Holds "follow" after the artist is shown as followed and "unfollow" otherwise. The click
     * handler sends "follow" while it is "unfollow", and "unfollow" otherwise.
     */
    var following = "unfollow"

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so every method
     * below can use it as the Volley, dialog and adapter context.
     */
    lateinit var fragmentActivity: FragmentActivity

    /**
     * Holds demodata's four placeholder items first and the parsed videos afterwards. The album
     * row's first adapter is built over this list.
     */
    private var videolist = ArrayList<ModelMain>()

    /**
     * The SwipeRefreshLayout calls this on the main thread, where runOnUiThread runs artistdata at
     * once instead of posting it.
     */
    override fun onRefresh() {
        fragmentActivity.runOnUiThread {
            artistdata()
        }

    }

    override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View? {

        // Inflate the layout for this fragment

        val rootView = inflater.inflate(R.layout.fragment_artistdetails, container, false)

        // Must run first, because every lateinit view field used below is assigned there.
        assignids(rootView)
        // Fills the album row with four placeholder items until artistdata replaces its adapter.
        // artistdata clears videolist before parsing, so these placeholders never appear as videos.
        demodata()

        // Both header views load the same URL through Fresco, with the fragment's context passed
        // as the caller context.
        artistimage.setImageURI(Constant.artistimageurl, this.context)
        artistimagemain.setImageURI(Constant.artistimageurl, this.context)
        artistname.setText(Constant.artistname)
        (context as MainActivity).settitle("Artist")



        // Glide, tied to this fragment's lifecycle, decodes the artist image to a Bitmap and hands
        // it to the target below.
        Glide.with(this).asBitmap().load(Constant.artistimageurl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(

                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        // If the palette has no dark vibrant swatch, color is null, the !! throws,
                        // and the empty catch leaves the background as laid out.
                        try {

                            val color =
                                createPaletteSync(resource).darkVibrantSwatch?.rgb
                            mainframe.setBackgroundColor(color!!)

                        } catch (e: Exception) {
                        }
                    }

                    // There is nothing to release here, because the bitmap is used only inside
                    // onResourceReady and no reference to it is kept.
                    override fun onLoadCleared(
                            placeholder: Drawable?
                    ) {
                    }
                })
        // Starts the first load. The spinner that artistdata shows stays up until one of its
        // callbacks hides it.
        fragmentActivity.runOnUiThread {
            artistdata()
        }

        followcheck.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val prefs = fragmentActivity.getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
                val islogin = prefs.getString("islogin", "no")
                // Login state comes from the "islogin" string in the "Loginpref" preferences. A
                // missing value reads as "no", which shows the sign-in popup instead.
                if(islogin=="yes") {
                    if (following=="unfollow")
                    {
                        // Disabling the button before the request stops a second tap from sending
                        // another one. Each of followdata's three callbacks turns it back on.
                        followcheck.isClickable = false
                        followcheck.isFocusable = false
                        followdata("follow")

                    }else{
                        followcheck.isClickable = false
                        followcheck.isFocusable = false
                        followdata("unfollow")
                    }
                }
                else
                {
                    Dialog_POP_Alert(view!!)

                }
            }

        })

        return rootView
    }

    /**
     * Shows the popup_show_alert layout in a centered dialog. Touching outside does not close it,
     * but the back button or Tv_dismiss does. Any failure while building it is only printed.
     */
    private fun Dialog_POP_Alert(layout: View) {

        try {
            val builder: AlertDialog.Builder
            val inflater: LayoutInflater

            // initiate the popup
            builder = AlertDialog.Builder(fragmentActivity)
            inflater =
                    fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView =
                    inflater.inflate(R.layout.popup_show_alert, null)
            val alertDialog = builder.create()
            // Keeps the soft keyboard hidden while the dialog is up.
            alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            alertDialog.setView(dialogView, 0, 0, 0, 0)
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.setCancelable(true)
            val window = alertDialog.window
            val wlp = window!!.attributes
            wlp.gravity = Gravity.CENTER
            val Tv_dismiss = dialogView.findViewById<TextView>(R.id.Tv_dismiss)


            Tv_dismiss.setOnClickListener {
                alertDialog.dismiss()
            }
            builder.setView(dialogView)

            // show the popup
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun demodata() {

        // The four passes (0..3) add four empty items. An adapter is built on each pass, and only
        // the last one, over all four items, stays on albumsrv.
        for (i in 0..3) {

            videolist.add(ModelMain(""))
            val adapter = Browse_albums_adapter(fragmentActivity, videolist,1,0)
            albumsrv.setAdapter(adapter)

        }
    }

    /**
     * Finds every view the fragment keeps and registers the refresh listener. It also gives both
     * rows horizontal layout managers, because a RecyclerView shows no items until it has one.
     */
    private fun assignids(rootView: View?) {
        artistname = rootView!!.findViewById(R.id.artistname)
        refreshlayout = rootView.findViewById(R.id.refreshlayout)
        refreshlayout.setOnRefreshListener(this)
        artistimage = rootView.findViewById(R.id.artistimage)
        artistimagemain = rootView.findViewById(R.id.artistimagemain)
        mainframe = rootView.findViewById(R.id.mainframe)

        albumempty = rootView.findViewById(R.id.albumempty)
        albumsrv = rootView.findViewById(R.id.albumsrv)
        VideosRv = rootView.findViewById(R.id.VideosRv)
        videoempty = rootView.findViewById(R.id.videoempty)
        followers = rootView.findViewById(R.id.followers)
        followcheck = rootView.findViewById(R.id.followcheck)


        val albumsrvManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        albumsrv.setLayoutManager(albumsrvManager)

        val VideosRvManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        VideosRv.setLayoutManager(VideosRvManager)


    }

    internal fun artistdata() {
        // Shows the spinner. The success path, the JSON error path and the network error path each
        // hide it again.
        refreshlayout.isRefreshing = true

        val queue = Apis.requestQueue(fragmentActivity)

        val url = Apis.Api

        Log.i("VOLLEY_res", " id>>" + Constant.artistid)


        // Volley delivers both listeners on the main thread, so they can update views directly.
        val sr = object : StringRequest(Request.Method.POST, url,
                Response.Listener { response ->
                    Log.i("VOLLEY_res", "my responce>>$response")

                    // A missing "album" or "video" key throws JSONException here and is caught
                    // below. The lists then stay cleared, and the adapters showing them are told so.
                    try {
                        videolist.clear()
                        albumlist.clear()
                        albumsrv.adapter?.notifyDataSetChanged()
                        VideosRv.adapter?.notifyDataSetChanged()
                        val root = JSONObject(response)

                        try {
                            // A missing detail or tags entry is swallowed here. That also skips
                            // the follower count and follow state below, but albums and videos are
                            // still parsed.
                            val detail = root.getJSONObject("detail")
                            val array = detail.getJSONArray("tags")
                            for (i in 0 until array.length()) {
                                tagslist.add(array.getString(i))
                            }
                            try {
                                val followerCount = detail.getString("followers")
                                val follow_check = detail.getString("follow_check")
                                // A follow_check of "1" shows the ic_likedid icon and records
                                // "follow", so the next tap sends "unfollow".
                                if (follow_check == "1") {
                                    followcheck.setImageResource(R.drawable.ic_likedid)
                                    following = "follow"

                                } else {
                                    followcheck.setImageResource(R.drawable.ic_like_not)
                                    following = "unfollow"
                                }

                                // For example, a followers value of "12" shows "12 Followers".
                                followers.setText("$followerCount Followers")
                            } catch (e: Exception) {
                            }

                        } catch (e: Exception) {
                        }

                        ///////////////////////album data comes here

                        val albumobj = root.getJSONObject("album")
                        val albumarray = albumobj.getJSONArray("data")
                        // The empty label is shown only when the album array has no items.
                        if (albumarray.length() == 0) {
                            albumempty.visibility = View.VISIBLE

                        } else {
                            albumempty.visibility = View.GONE
                        }

                        // Each item needs all five keys. A missing key throws JSONException and
                        // jumps to the catch below, which skips the new album adapter and every
                        // video.
                        for (i in 0 until albumarray.length()) {
                            val jsonObject = albumarray.getJSONObject(i)
                            val id = jsonObject.getString("id")
                            val album_name = jsonObject.getString("album_name")
                            val description = jsonObject.getString("description")
                            val thumbnailImage = jsonObject.getString("thumbnailImage")
                            val views = jsonObject.getString("views")

                            albumlist.add(
                                ModelMain(
                                    id,
                                    album_name,
                                    description,
                                    thumbnailImage,
                                    views
                                )
                            )


                        }

                        // This adapter replaces the placeholder one, so the album row now shows
                        // albumlist instead of videolist.
                        val adapter = Browse_albums_adapter(fragmentActivity, albumlist,1,2)
                        albumsrv.setAdapter(adapter)

                        val videoobj = root.getJSONObject("video")
                        val videoarray = videoobj.getJSONArray("data")
                        if (videoarray.length() == 0) {
                            videoempty.visibility = View.VISIBLE

                        } else {
                            videoempty.visibility = View.GONE

                        }

                        // Each video item needs all eight keys, and the constant "0" is passed as
                        // the model's last argument.
                        for (i in 0 until videoarray.length()) {
                            val jsonObject1 = videoarray.getJSONObject(i)

                            val v_id = jsonObject1.getString("id")
                            val video_id = jsonObject1.getString("video_id")
                            val video_title = jsonObject1.getString("video_title")
                            val video_description = jsonObject1.getString("video_description")
                            val video_thumbnail = jsonObject1.getString("video_thumbnail")
                            val total_views = jsonObject1.getString("total_views")
                            val video_url = jsonObject1.getString("video_url")
                            val video_type = jsonObject1.getString("video_type")


                            videolist.add(
                                ModelMain(
                                    v_id,
                                    video_id,
                                    video_title,
                                    video_description,
                                    video_thumbnail,
                                    total_views,
                                    video_url,
                                    video_type,
                                    "0"
                                )
                            )


                        }

                        // The video row gets an adapter only here, so it has none until the first
                        // successful response.
                        val adapter1 = Plalist_videos_adapter(fragmentActivity, videolist,"yes")
                        VideosRv.setAdapter(adapter1)


                        refreshlayout.isRefreshing = false
                    } catch (e: JSONException) {
                        Log.i("VOLLEY_res", "eerr2>>$e")
                        e.printStackTrace()
                        refreshlayout.isRefreshing = false
                    }
                },
                Response.ErrorListener { error ->
                    Log.i("VOLLEY_res", "eerr2>>$error")
                    refreshlayout.isRefreshing = false
                }) {
            // These go out as form fields in the POST body. uid and artid are read from Constant
            // when Volley builds the body, so both must already be set.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["artist_detail"] = "true"
                params["uid"] = Constant.UserId
                params["artid"] = Constant.artistid
                params["albumscroll"] = "1"
                params["videoscroll"] = "1"
                return params
            }
        }
        queue.add(sr)

    }


    /**
     * Stores the host before calling super. The cast throws ClassCastException if the host is not
     * a FragmentActivity.
     */
    override fun onAttach(context: Context) {
        fragmentActivity = context as FragmentActivity
        super.onAttach(context)
    }

    /**
     * Sends the action chosen by the click handler ("follow" or "unfollow"). The reply then sets
     * the icon, following and a toast.
     */
    internal fun followdata(type: String) {

        val queue = Apis.requestQueue(fragmentActivity)

        val url = Apis.Api

        Log.i("VOLLEY_res", " id>>" + Constant.artistid)

        val sr = object : StringRequest(Request.Method.POST, url,
                Response.Listener { response ->
                    Log.i("VOLLEY_res", "my responce>>$response")

                    try {
                        val root = JSONObject(response)
                        // data is read before status is checked, so a reply without data goes to
                        // the catch and shows "something went wrong".
                        val data = root.getString("data")
                        if (root.getString("status") == "1") {
                            // With status "1", a data value of "unfollow" switches to ic_likedid
                            // and sets following to "follow". Any other value switches to
                            // ic_like_not and "unfollow".
                            if (data == "unfollow") {
                                followcheck.setImageResource(R.drawable.ic_likedid)
                                following = "follow"
                                Toast.makeText(fragmentActivity, "followed", Toast.LENGTH_SHORT).show()
                            } else {
                                followcheck.setImageResource(R.drawable.ic_like_not)
                                following = "unfollow"
                                Toast.makeText(fragmentActivity, "unfollowed", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // With any other status, the data text itself is shown as the toast.
                            Toast.makeText(fragmentActivity, data, Toast.LENGTH_SHORT).show()
                        }
                        // Re-enables the button that the click handler disabled.
                        followcheck.isClickable = true
                        followcheck.isFocusable = true
                    } catch (e: JSONException) {
                        Log.i("VOLLEY_res", "eerr2>>$e")
                        e.printStackTrace()
                        Toast.makeText(fragmentActivity, "something went wrong", Toast.LENGTH_SHORT).show()
                        followcheck.isClickable = true
                        followcheck.isFocusable = true
                    }
                },
                Response.ErrorListener { error ->
                    Log.i("VOLLEY_res", "eerr2>>$error")
                    Toast.makeText(fragmentActivity, "something went wrong", Toast.LENGTH_SHORT).show()
                    followcheck.isClickable = true
                    followcheck.isFocusable = true
                }) {
            // The action field carries type as given, for example "follow" when following was
            // "unfollow".
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["followartist"] = "true"
                params["uid"] = Constant.UserId
                params["artid"] = Constant.artistid
                params["action"] = type
                return params
            }
        }
        queue.add(sr)

    }
    /**
     * Builds the palette synchronously and blocks the caller until it is done. It is called from
     * Glide's onResourceReady.
     */
    fun createPaletteSync(bitmap: Bitmap): Palette {
        return Palette.from(bitmap).generate()
    }

}
