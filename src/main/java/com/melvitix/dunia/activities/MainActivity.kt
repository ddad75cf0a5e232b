/*
 * MainActivity hosts the bottom-navigation fragment container, a full-screen player panel that
 * slides over it, a mini player bar, a lyrics panel and a purchase dialog. Playback goes through
 * the static Services player: play() saves the track as the recent one, fills the views and starts
 * the service, asks the server for a recommended queue in songlist, and starts a 500 ms
 * SetCurrentDuration loop on handler. Media-session callbacks, notification broadcasts, headset
 * keys and the noisy-audio receiver all end up as clicks on playpause, playnext or playprev, so
 * one path updates Constant.playpause and the icons. Cross-screen state lives in Constant fields
 * such as trackIndex, Playing_type, fragcount and the current song names. A purchase runs
 * Call_TOKEN_API, then launchDropIn, onActivityResult, displayResult and finally
 * set_payment_method.
 */
package com.melvitix.dunia.activities

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.media.session.MediaButtonReceiver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.braintreepayments.api.dropin.DropInRequest
import com.braintreepayments.api.dropin.DropInResult
import com.braintreepayments.api.models.CardNonce
import com.braintreepayments.api.models.GooglePaymentCardNonce
import com.braintreepayments.api.models.PayPalAccountNonce
import com.braintreepayments.api.models.PaymentMethodNonce
import com.braintreepayments.api.models.PostalAddress
import com.braintreepayments.api.models.VenmoAccountNonce
import com.bumptech.glide.Glide
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.Player
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.braintree_api.Settings
import com.melvitix.dunia.adapters.New_tracks_adapter
import com.melvitix.dunia.adapters.New_tracks_adapter_two
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.fragments.Browsefragment
import com.melvitix.dunia.fragments.Homefragment
import com.melvitix.dunia.fragments.LoginFragment
import com.melvitix.dunia.fragments.Musicfragment
import com.melvitix.dunia.fragments.Playlistfragment
import com.melvitix.dunia.fragments.Searchfragment
import com.melvitix.dunia.javacode.SquareRelativeLayout
import com.melvitix.dunia.modelclases.ModelMain
import com.melvitix.dunia.modelclases.PlayerModel
import com.melvitix.dunia.preferences.Recent_Song_Data_Preference
import com.melvitix.dunia.services.DownloadService
import com.melvitix.dunia.services.Notification_Service_class
import com.melvitix.dunia.services.Services
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.vodyasov.amr.AudiostreamMetadataManager
import com.vodyasov.amr.OnNewMetadataListener
import com.vodyasov.amr.UserAgent

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the seek-bar listener so user drags on timeseek become seeks, and the gesture
 * listener so mDetector can turn touches on the square artwork area into swipe directions;
 * showInterstitial comes from MainInterstitial.
 */
class MainActivity : MainInterstitial(), SeekBar.OnSeekBarChangeListener, GestureDetector.OnGestureListener {

    lateinit var miniimage: ImageView
    lateinit var imageplayer: SimpleDraweeView
    lateinit var playpausemini: ImageView
    lateinit var playprev: ImageView
    lateinit var playpause: ImageView
    lateinit var Progress_Bar: ProgressBar
    lateinit var playnext: ImageView
    lateinit var songname_mini: TextView
    lateinit var miniplayer: RelativeLayout
    lateinit var starttime: TextView
    lateinit var timeseek: SeekBar
    lateinit var endtime: TextView
    lateinit var artistname_mini: TextView
    lateinit var addfavorite: ImageView
    lateinit var share: ImageView
    lateinit var songname: TextView
    lateinit var Square_Relativelayout: SquareRelativeLayout
    lateinit var artistname: TextView
    lateinit var Progress_Bar_lyrics: ProgressBar
    lateinit var lyricstext: TextView
    lateinit var lyrics_not_found: TextView
    lateinit var lyricslay: RelativeLayout
    lateinit var lyricshide: ImageView
    lateinit var lyrics: ImageView
    lateinit var downloadsong: ImageView
    lateinit var Floating_action_collapse: FloatingActionButton
    lateinit var playerrv: RecyclerView
    lateinit var repeatsong: ImageView
    lateinit var Btn_BUY_DOWNLOAD: Button
    lateinit var nestedscroll: NestedScrollView
    lateinit var Tv_Price: TextView
    lateinit var servicecall: Services
    /**
     * Panel state as a string: "hidden", "showing" or "lyrics". showplayer, hideplayer and the
     * lyrics button set it, and onBackPressed reads it first, so back closes the lyrics panel,
     * then the player, before any fragment navigation happens.
     */
    var player = "hidden"
    /**
     * Reset to false by play() and set true only once SetCurrentDuration sees a positive duration
     * (or buffered position for stations). onProgressChanged ignores drags while it is false, so a
     * drag before the track length is known cannot seek.
     */
    var isplaying = false
    var service_initialize = false
    /**
     * Price text taken from the server's price_value in Track_Price_Check; it stays "0" until that
     * response arrives and is passed unchanged as the Drop-in amount.
     */
    var track_price = "0"
    private var progressDialog: ProgressDialog? = null
    lateinit var navView: BottomNavigationView
    private lateinit var mediaSessionCompat: MediaSessionCompat
    private var mTransportController: MediaControllerCompat.TransportControls? = null
    internal var reciever_playpause: PlayPause? = null
    /**
     * Created in onCreate and reused for the updateTime loop; onDestroy clears its queue, which is
     * what ends that loop.
     */
    internal lateinit var handler: Handler
    lateinit var mAdView: AdView
    private val DEBUG_TAG = "Gestures"
    /**
     * Request code that onActivityResult matches to know a result came from the Drop-in screen
     * started by launchDropIn.
     */
    private val DROP_IN_REQUEST = 100
    /**
     * GET endpoint whose JSON field access_token becomes mAuthorization in Call_TOKEN_API.
     */
    internal var URL_TOKEN = " http://api.example/app/zpy.php"
    /**
     * POST endpoint that set_payment_method sends the nonce and payer details to.
     */
    internal var URL_CHECKOUT = " http://api.example/app/ws.php"
    /**
     * The four payer fields are filled by displayResult from the nonce or the login preferences
     * and read only inside set_payment_method's getParams, so they must be assigned before that
     * request is built.
     */
    internal lateinit var transaction_type: String
    internal lateinit var first_name: String
    internal lateinit var last_name: String
    internal lateinit var email: String
    /**
     * The recommended queue that recomendedsongs fills; Constant.trackIndex points into it, and
     * next/previous and end-of-track handling check it for emptiness before indexing.
     */
    private var songlist = ArrayList<ModelMain>()
    private lateinit var mDetector: GestureDetectorCompat
    private var mNonce: PaymentMethodNonce? = null
    private val AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged"
    /**
     * Action of the metadata broadcast sent by bluetoothNotifyChange on every play().
     */
    private val AVRCP_META_CHANGED = "com.android.music.metachanged"
    /**
     * Matches only ACTION_AUDIO_BECOMING_NOISY and is what becomingNoisyReceiver is registered
     * with in the session's onPlay.
     */
    private val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    /** Whether becomingNoisyReceiver is registered: from the session's play to its pause or stop. */
    private var noisyRegistered = false
    /**
     * Id of the track now loaded; play() copies it into Constant.track_id, and the favorite button
     * sends it to addremovefavorite.
     */
    var track_id = "0"
    /**
     * String flag, "true" or "false", toggled by the repeat button. When a track ends, "true"
     * replays the saved recent track and "false" moves to the next queue entry; play() resets it
     * to "false" whenever a fresh queue is loaded.
     */
    var str_repeat_song = "false"
    /**
     * Client token for Drop-in, null until the first token response; the Buy button shows a toast
     * instead of opening payment while it is null.
     */
    protected var mAuthorization: String? = null

    override fun onDown(event: MotionEvent): Boolean {
        Log.d(DEBUG_TAG, "onDown: $event")
        return false
    }

    /**
     * Compares raw start and end coordinates with a 50 px threshold, checking vertical before
     * horizontal. For example, a fling that moves 60 px up and 80 px left reports "up", because
     * that branch is tested first. Every path returns true, so the fling always counts as
     * consumed.
     */
    override fun onFling(event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        Log.d(DEBUG_TAG, "onFling: $event1 $event2")
        if (event1.y - event2.y > 50) {
            Toast.makeText(this, "You Swiped up!", Toast.LENGTH_LONG).show()
            return true
        } else if (event2.y - event1.y > 50) {
            Toast.makeText(this, "You Swiped Down!", Toast.LENGTH_LONG).show()
            return true
        } else if (event1.x - event2.x > 50) {

            Toast.makeText(this, "You Swiped Left!", Toast.LENGTH_LONG).show()
            return true
        } else if (event2.x - event1.x > 50) {
            Toast.makeText(this, "You Swiped Right!", Toast.LENGTH_LONG).show()
            return true
        }
        return true
    }

    override fun onLongPress(event: MotionEvent) {
        Log.d(DEBUG_TAG, "onLongPress: $event")
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        Log.d(DEBUG_TAG, "onScroll: $e1 $e2")
        return true
    }

    override fun onShowPress(event: MotionEvent) {
        Log.d(DEBUG_TAG, "onShowPress: $event")
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        Log.d(DEBUG_TAG, "onSingleTapUp: $event")
        return true
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * Only user drags seek, never stations. Progress is in milliseconds because SetCurrentDuration
     * sets max to the track duration, so dragging to 90000 on a 180000 bar seeks to 1:30.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser && Constant.Playing_type != "station") {
            if (isplaying)
                Services.exoPlayer.seekTo(progress.toLong())
        }
    }

    /**
     * The headset hook button goes through playpause's click handler, so it toggles exactly like a
     * tap on the screen button.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        Log.e("EVENT_CALL", event.keyCode.toString() + "")
        when (keyCode) {
            KeyEvent.KEYCODE_HEADSETHOOK -> {
                Log.i("CALLED", "onKeyUp" + event.keyCode)
                playpause.callOnClick()
                return true
            }
            else -> return super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Below Lollipop the media keys arrive here and are mapped to the same button clicks as the
     * on-screen controls; from Lollipop on, every key goes to super, and media keys reach the app
     * through the media session callback.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e("EVENT_CALL", event.keyCode.toString() + "")
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    Log.i("CALLED", "KEYCODE_VOLUME_UP" + event.keyCode)
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    Log.i("CALLED", "KEYCODE_VOLUME_DOWN" + event.keyCode)
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    Log.i("CALLED", "KEYCODE_MEDIA_PLAY_PAUSE" + event.keyCode)
                    playpause.callOnClick()
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    Log.i("CALLED", "KEYCODE_MEDIA_PLAY" + event.keyCode)
                    playpause.callOnClick()
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    Log.i("CALLED", "KEYCODE_MEDIA_PAUSE" + event.keyCode)
                    playpause.callOnClick()
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_NEXT -> {
                    Log.i("CALLED", "KEYCODE_MEDIA_NEXT" + event.keyCode)
                    playnext.callOnClick()
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                    Log.i("CALLED", "KEYCODE_MEDIA_PREVIOUS" + event.keyCode)
                    playprev.callOnClick()
                    return true
                }
                else -> return super.onKeyDown(keyCode, event)
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Runs before onKeyDown and onKeyUp. Next and previous act only on ACTION_DOWN, so one press
     * and release skips once, and returning true for both halves keeps these keys from reaching
     * onKeyDown. Enter is consumed in both directions and never reaches views; volume keys are
     * only logged and then passed on.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val action = event.action
        when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (action == KeyEvent.ACTION_DOWN) {
                    Log.i("CALLED", "dispatchKeyEvent >>> KEYCODE_VOLUME_UP" + event.keyCode)
                }
                return super.dispatchKeyEvent(event)
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (action == KeyEvent.ACTION_DOWN) {
                    Log.i("CALLED", "dispatchKeyEvent >>> KEYCODE_VOLUME_DOWN" + event.keyCode)
                }
                return super.dispatchKeyEvent(event)
            }
            KeyEvent.KEYCODE_ENTER -> {
                if (action == KeyEvent.ACTION_DOWN) {
                    Log.i("CALLED", "dispatchKeyEvent >>> KEYCODE_ENTER" + event.keyCode)
                }
                return true
            }
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                if (action == KeyEvent.ACTION_DOWN) {
                    Log.i("CALLED", "dispatchKeyEvent >>> KEYCODE_MEDIA_NEXT" + event.keyCode)
                    playnext.callOnClick()
                }
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                if (action == KeyEvent.ACTION_DOWN) {
                    Log.i("CALLED", "dispatchKeyEvent >>> KEYCODE_MEDIA_PREVIOUS" + event.keyCode)
                    playprev.callOnClick()
                }
                return true
            }
            else -> return super.dispatchKeyEvent(event)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fresco must be initialized before setContentView, because the layout inflates
        // SimpleDraweeView widgets.
        Fresco.initialize(this)
        setContentView(R.layout.activity_main)
        // Binds every lateinit view; clicks(), the seek listener and the ad code below all depend
        // on these being set first.
        assignids()
        mAdView = findViewById(R.id.adView)
        // The Banner_Ads_Visibility resource works as a switch: "1" initializes Mobile Ads and
        // loads the banner, and any other value removes the ad view from layout.
        if (resources.getString(R.string.Banner_Ads_Visibility) == "1") {
            MobileAds.initialize(this, OnInitializationCompleteListener { })
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
            Banner_Ads_Listeners()
        } else {
            mAdView.visibility = View.GONE
        }
        // Must exist before anything calls SetCurrentDuration, because sendbroadcast posts to it.
        handler = Handler()
        takeKeyEvents(true)
        mDetector = GestureDetectorCompat(this, this)
        initMediaSession()
        // On Android 6 and later the storage permissions are requested at start; if the user
        // denies them the activity finishes, and granting needs no further action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Permissions.check(this/*context*/, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), ""/*rationale*/, Permissions.Options().setSettingsDialogTitle("Warning!").setRationaleDialogTitle("Info")/*options*/, object : PermissionHandler() {
                override fun onGranted() {

                }

                override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                    super.onDenied(context, deniedPermissions)
                    finish()
                }
            })
        }

        val preferences_login: SharedPreferences = getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
        // Restores the saved login into Constant so that the My Music tab and favorite requests
        // see the user as logged in without signing in again.
        if (preferences_login.getString("islogin", "no") == "yes") {
            Constant.islogin = "yes"
            Constant.UserId = preferences_login.getString("UserId", "")!!
            Constant.username = preferences_login.getString("Username", "")!!
            Constant.uname = preferences_login.getString("uname", "")!!
            Log.i("VOLLEY_res", "Constant.Username>>" + Constant.UserId)
        }
        navView = findViewById(R.id.nav_view)
        findViewById<Toolbar>(R.id.toolbar).title = resources.getString(R.string.app_name)
        // The toolbar here is the AppCompat one, so this call goes to the top-level
        // Toolbar.changeToolbarFont and not the member extension, which is declared for
        // android.widget.Toolbar. The title is set on the line before because that function finds
        // the title view by matching its text.
        findViewById<Toolbar>(R.id.toolbar).changeToolbarFont()
        navView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        // Startup order: home fragment first, then receivers, then click listeners, then
        // placeholder rows in the queue list.
        openfragment(Homefragment())
        RegisterReciever()
        clicks()
        demodata()
    }

    private fun Banner_Ads_Listeners() {
        mAdView.adListener = object : AdListener() {
        }
    }

    /**
     * Shown instead of the favorite or download action when the preferences say the user is not
     * logged in. Back dismisses it, a tap outside does not, and Tv_dismiss closes it; any
     * exception while building it is only printed.
     */
    private fun Dialog_POP_Alert(layout: View) {
        try {
            val builder = AlertDialog.Builder(this)
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val convertView = inflater.inflate(R.layout.popup_show_alert, null)
            val m_Dialog = builder.create()
            val window = m_Dialog.window
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            m_Dialog.setView(convertView, 0, 0, 0, 0)
            m_Dialog.setCanceledOnTouchOutside(false)
            m_Dialog.setCancelable(true)
            val wmlp = m_Dialog.window!!.attributes
            wmlp.gravity = Gravity.CENTER
            val Tv_dismiss = convertView.findViewById<TextView>(R.id.Tv_dismiss)
            Tv_dismiss.setOnClickListener { m_Dialog.dismiss() }
            builder.setView(convertView)
            m_Dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds the purchase dialog for the current track. Its button and price view are stored in
     * activity fields, so the asynchronous price check and the checkout response can update them
     * later. The button's text then decides the action: "Buy" opens Drop-in when a token exists,
     * and "Download" hands the saved recent track to DownloadService.
     */
    private fun Dialog_Buy_Track(layout: View) {
        try {
            val builder = AlertDialog.Builder(this)
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val convertView = inflater.inflate(R.layout.popup_buy_track, null)
            val m_Dialog = builder.create()
            val window = m_Dialog.window
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            m_Dialog.setView(convertView, 0, 0, 0, 0)
            m_Dialog.setCanceledOnTouchOutside(false)
            m_Dialog.setCancelable(true)
            val wmlp = m_Dialog.window!!.attributes
            wmlp.gravity = Gravity.CENTER
            val Iv_Track_Image = convertView.findViewById<SimpleDraweeView>(R.id.Iv_Track_Image)
            val Iv_dismiss = convertView.findViewById<ImageView>(R.id.Iv_dismiss)
            val Tv_Song_Name = convertView.findViewById<TextView>(R.id.Tv_Song_Name)
            Btn_BUY_DOWNLOAD = convertView.findViewById<Button>(R.id.Btn_BUY_DOWNLOAD)
            val Progress_bar = convertView.findViewById<ProgressBar>(R.id.Progress_bar)
            Tv_Price = convertView.findViewById<TextView>(R.id.Tv_Price)

            Iv_Track_Image.setImageURI(Constant.track_image)
            Tv_Song_Name.text = Constant.song_name

            // Uses Constant.track_id, which play() set for the loaded track, so the price and
            // Buy/Download state refer to what is playing.
            Track_Price_Check(Constant.track_id, Progress_bar, Btn_BUY_DOWNLOAD)

            Iv_dismiss.setOnClickListener { m_Dialog.dismiss() }

            // Runs right after the request is queued; the response is delivered later on the main
            // thread, so the VISIBLE set by Track_Price_Check comes after this and the button
            // appears only once its label is known.
            Btn_BUY_DOWNLOAD.visibility = View.INVISIBLE
            Btn_BUY_DOWNLOAD.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    if (Btn_BUY_DOWNLOAD.text.equals("Buy")) {
                        if (mAuthorization != null) {
                            launchDropIn(v)
                        } else {
                            Toast.makeText(this@MainActivity, "Try after Sometime", Toast.LENGTH_SHORT).show()
                        }
                    } else if (Btn_BUY_DOWNLOAD.text.equals("Download")) {
                        // Downloads whatever play() last saved as the recent song, not anything
                        // read from the dialog itself.
                        val playerModel = Recent_Song_Data_Preference.getInstance(this@MainActivity).getSave(this@MainActivity)
                        val intent = Intent(this@MainActivity, DownloadService::class.java)
                        intent.putExtra("file", playerModel)
                        startService(intent)
                    }
                }
            })
            builder.setView(convertView)
            m_Dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //SHOWING INTERSTITIAL AD AT FIXED POSITION >>>>>>>
    fun Call_Interstitial() {
        // Counts calls against the Clicks_after_Ad_Loads resource. With a value of 3 and the
        // counter starting at 0, the first three calls raise it to 3 and the fourth shows the
        // interstitial and resets it, so one ad appears every fourth call.
        if (Constant.InterstitialAd_counter == (resources.getString(R.string.Clicks_after_Ad_Loads)).toInt()) {
            showInterstitial()
            Constant.InterstitialAd_counter = 0
        } else {
            Constant.InterstitialAd_counter++
        }
    }
//SHOWING INTERSTITIAL AD AT FIXED POSITION <<<<<<<

    private fun clicks() {
        // The artwork area passes every touch to mDetector and returns its verdict, which drives
        // the swipe callbacks above.
        Square_Relativelayout.setOnTouchListener { v, motionEvent -> mDetector.onTouchEvent(motionEvent) }
        repeatsong.setOnClickListener {
            if (str_repeat_song.equals("false")) {
                repeatsong.setImageResource(R.drawable.ic_repeat_one)
                str_repeat_song = "true"
            } else if (str_repeat_song.equals("true")) {
                repeatsong.setImageResource(R.drawable.ic_not_repeating)
                str_repeat_song = "false"
            }
        }
        // Login is read from preferences at tap time, so a login made elsewhere takes effect on
        // the next tap.
        addfavorite.setOnClickListener { view: View ->
            val preferences_login: SharedPreferences = getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
            if (preferences_login.getString("islogin", "no").equals("yes")) {
                addremovefavorite(track_id)
                Log.i("VOLLEY_res", "Constant.Username>>" + Constant.UserId)
            } else {
                Dialog_POP_Alert(view)
            }
        }
        share.setOnClickListener { view: View ->
            Constant.ShareTrack(this@MainActivity, Constant.song_name)
        }
        downloadsong.setOnClickListener { view: View ->
            val preferences_login: SharedPreferences = getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
            if (preferences_login.getString("islogin", "no").equals("yes")) {
                Dialog_Buy_Track(view)
            } else {
                Dialog_POP_Alert(view)
            }
        }
        Floating_action_collapse.setOnClickListener { view: View ->
            hideplayer()
        }
        miniplayer.setOnClickListener {
            showplayer()
        }

        playpausemini.setOnClickListener {
            playpause.callOnClick()
        }

        playprev.setOnClickListener {
            try {
                if (songlist.isEmpty()) {
                    Log.e("SONGLIST", "NOT AVAILABLE")
                } else {
                    method_play_previous()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        playnext.setOnClickListener {
            try {
                if (songlist.isEmpty()) {
                    Log.e("SONGLIST", "NOT AVAILABLE")
                } else {
                    method_play_next()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Constant.playpause holds the wanted play state, and this handler is the single toggle
        // that headset keys, notification actions, the mini button and the noisy receiver all
        // reuse. To resume a station it initializes the stream again from Constant.Playing_url
        // instead of calling start(); a track simply resumes. The notification is refreshed after
        // either change, and nothing happens until Services.exoPlayer exists.
        playpause.setOnClickListener {
            if (Services.exoPlayer != null) {
                if (!Constant.playpause) {
                    Constant.playpause = true
                    if (Constant.Playing_type == "station") {
                        Services.initialize(this, Constant.Playing_url)
                        val startIntent = Intent(this, Services::class.java)
                        startIntent.action = Constant.ACTION_ENABLE_STICKING
                        startService(startIntent)
                    } else {
                        Services.start()
                    }
                    playpause.setImageResource(R.drawable.ic_pause_button)
                    playpausemini.setImageResource(R.drawable.ic_pause_button_mini)
                } else {
                    Constant.playpause = false
                    if (Constant.Playing_type == "station") {
                        Services.pauseall()
                    } else {
                        Services.pausesong()
                    }
                    playpause.setImageResource(R.drawable.ic_play_button)
                    playpausemini.setImageResource(R.drawable.ic_play_button_mini)
                }
                send_notification()
            }
        }

    }

    /**
     * Steps back with wraparound: with 10 songs and index 0 it jumps to 9. list_without_shufle
     * "true" tells play() to keep the current queue instead of requesting new recommendations, and
     * play() sets the flag back to "false".
     */
    private fun method_play_previous() {
        if (Constant.trackIndex <= 0) {
            Constant.trackIndex = songlist.size - 1
        } else {
            Constant.trackIndex = Constant.trackIndex - 1
        }
        Log.e("TRACK_INDEX", "" + Constant.trackIndex)

        val id = songlist[Constant.trackIndex].id
        val name = songlist[Constant.trackIndex].title
        val artist = songlist[Constant.trackIndex].artist_name
        val image = songlist[Constant.trackIndex].coverImage
        val streamurl = songlist[Constant.trackIndex].mp3
        val playerModel = PlayerModel(id, name, artist, image, streamurl)
        Constant.list_without_shufle = "true"
        play(Constant.Playing_type, playerModel)
    }

    /**
     * Steps forward with wraparound: with 10 songs and index 9 it goes back to 0. Like previous,
     * it sets list_without_shufle so play() keeps the queue.
     */
    private fun method_play_next() {
        if (Constant.trackIndex == songlist.size - 1) {
            Constant.trackIndex = 0
        } else {
            Constant.trackIndex = Constant.trackIndex + 1
            playprev.isClickable = true
            playprev.alpha = 1f
        }
        Log.e("TRACK_INDEX", "" + Constant.trackIndex)
        val id = songlist[Constant.trackIndex].id
        val name = songlist[Constant.trackIndex].title
        val artist = songlist[Constant.trackIndex].artist_name
        val image = songlist[Constant.trackIndex].coverImage
        val streamurl = songlist[Constant.trackIndex].mp3
        val playerModel = PlayerModel(id, name, artist, image, streamurl)
        Constant.list_without_shufle = "true"
        play(Constant.Playing_type, playerModel)
    }

    private fun assignids() {
        miniplayer = findViewById(R.id.toppannel)

        Floating_action_collapse = findViewById<FloatingActionButton>(R.id.Floating_action_collapse)
        playerrv = findViewById(R.id.playerrv)

        nestedscroll = findViewById(R.id.nestedscroll)

        nestedscroll.isClickable = false
        nestedscroll.isFocusable = false
        // The list sits inside nestedscroll, so its own nested scrolling is turned off and the
        // outer view scrolls the whole player.
        playerrv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        playerrv.isNestedScrollingEnabled = false
        miniimage = findViewById(R.id.miniimage)
        playpausemini = findViewById(R.id.playpausemini)
        songname_mini = findViewById(R.id.songname_mini)
        artistname_mini = findViewById(R.id.artistname_mini)


        lyricslay = findViewById(R.id.lyricslay)


        imageplayer = findViewById(R.id.imageplayer)

        starttime = findViewById(R.id.starttime)
        endtime = findViewById(R.id.endtime)
        timeseek = findViewById(R.id.timeseek)
        timeseek.setOnSeekBarChangeListener(this)
        playprev = findViewById(R.id.playprev)
        playpause = findViewById(R.id.playpause)
        Progress_Bar = findViewById(R.id.Progress_Bar)
        playnext = findViewById(R.id.playnext)
        addfavorite = findViewById(R.id.addfavorite)
        share = findViewById(R.id.share)
        songname = findViewById(R.id.songname)
        songname.isSelected = true
        artistname = findViewById(R.id.artistname)
        Progress_Bar_lyrics = findViewById(R.id.Progress_Bar_lyrics)
        repeatsong = findViewById(R.id.repeatsong)
        lyrics = findViewById(R.id.lyrics)
        lyricstext = findViewById(R.id.lyricstext)
        lyrics_not_found = findViewById(R.id.lyrics_not_found)
        downloadsong = findViewById(R.id.downloadsong)
        Square_Relativelayout = findViewById(R.id.Square_Relativelayout)

        lyricshide = findViewById(R.id.lyricshide)

        // The lyrics panel slides into place and player becomes "lyrics", so the next back press
        // slides it away by its own height instead of closing the player.
        lyrics.setOnClickListener {
            lyricslay.animate().translationY(0f)
            player = "lyrics"
            getLyrics_API()
            Log.e("LYRICS_CHECK", "CALLED")
        }
        lyricshide.setOnClickListener {
            lyricslay.animate().translationY(lyricslay.height.toFloat())
        }
    }

    /**
     * Each tab swaps the container through openfragment, which resets the back depth to 0. My
     * Music opens the login fragment unless Constant.islogin is "yes". Handled items return true
     * so the tab is shown as selected; unknown ids return false.
     */
    private val onNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                settitle(resources.getString(R.string.app_name))
                val fragment1 = Homefragment()
                findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
                openfragment(fragment1)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_browse -> {
                settitle("Browse")
                val fragment = Browsefragment()
                openfragment(fragment)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_my_music -> {
                if (Constant.islogin == "yes") {
                    settitle("My Music")
                    val fragment = Musicfragment()
                    openfragment(fragment)
                } else {
                    settitle("Sign In")
                    val fragment = LoginFragment()
                    openfragment(fragment)
                }
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_playlist -> {
                settitle("Playlists")
                val fragment = Playlistfragment()
                openfragment(fragment)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_search -> {
                settitle("Search")
                val fragment = Searchfragment()
                openfragment(fragment)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    /**
     * Used for every non-"track" play type. It matches setplayerdataforsong but also starts
     * stream-metadata reading, because for these streams the artist line is replaced by titles
     * from the stream.
     */
    private fun setplayerdatapodcast(bean: PlayerModel) {
        imageplayer.setImageURI(bean.image, applicationContext)
        Glide.with(this).load(bean.image).into(miniimage)
        songname_mini.text = bean.name
        songname.text = bean.name
        artistname.text = bean.artist
        artistname_mini.text = bean.artist
        playpause.setImageResource(R.drawable.ic_pause_button)
        playpausemini.setImageResource(R.drawable.ic_pause_button_mini)
        getdata(bean.streamurl)
    }

    private fun setplayerdataforsong(bean: PlayerModel) {
        imageplayer.setImageURI(bean.image, applicationContext)
        Glide.with(this).load(bean.image).into(miniimage)
        songname_mini.text = bean.name
        songname.text = bean.name
        artistname.text = bean.artist
        artistname_mini.text = bean.artist
        playpause.setImageResource(R.drawable.ic_pause_button)
        playpausemini.setImageResource(R.drawable.ic_pause_button_mini)
    }

    /**
     * Entry point for starting any item. It shows or hides the banner, saves the model as the
     * recent song (which repeat and Download read back), opens the player, clears isplaying until
     * the length is known, and records the type and track id for the price, favorite and purchase
     * calls.
     */
    fun play(playtype: String, model: PlayerModel) {
        if (resources.getString(R.string.Banner_Ads_Visibility) == "1") {
            mAdView.visibility = View.VISIBLE
        } else {
            mAdView.visibility = View.GONE
        }
        Recent_Song_Data_Preference.getInstance(this).save(this, model)
        showplayer()
        isplaying = false
        Constant.Playing_type = playtype
        checkfavorite(model.id)
        track_id = model.id
        Constant.track_id = track_id

        // A "false" flag means the user picked a new item: a recommended queue is requested for
        // its id and repeat is switched off. A "true" flag, set by next, previous or repeat, is
        // consumed here so the existing queue stays.
        if (Constant.list_without_shufle == "false") {
            Constant.recommended_position = 15
            recomendedsongs(model.id, playtype)

            str_repeat_song = ("false")
            if (str_repeat_song.equals("false")) {
                repeatsong.setImageResource(R.drawable.ic_not_repeating)
            } else {
                repeatsong.setImageResource(R.drawable.ic_repeat_one)
            }

        } else {
            Constant.list_without_shufle = "false"
        }
        // Only real tracks can repeat or be bought. Metadata reading stops because a track's title
        // is fixed, and a fresh payment token is requested for each track. Other types dim both
        // buttons to 0.3 alpha and turn on metadata reading through setplayerdatapodcast.
        if (playtype == "track") {
            setplayerdataforsong(model)
            playsong(model.streamurl, model)
            Constant.Playing_url = model.streamurl
            Constant.track_image = model.image
            repeatsong.alpha = 1f
            repeatsong.isClickable = true
            downloadsong.alpha = 1f
            downloadsong.isClickable = true
            if (AudiostreamMetadataManager.getInstance() != null) {
                AudiostreamMetadataManager.getInstance().stop()
            }
            Call_TOKEN_API()

        } else {
            repeatsong.alpha = 0.3f
            repeatsong.isClickable = false
            downloadsong.alpha = 0.3f
            downloadsong.isClickable = false
            setplayerdatapodcast(model)
            playsong(model.streamurl, model)
            Constant.Playing_url = model.streamurl
        }

        Log.d("Playtype", ">>>> " + playtype)
        // Pushes the Constant artist and song names that playsong just stored to the metadata
        // broadcast.
        bluetoothNotifyChange("")
    }

    private fun demodata() {
        // The placeholders have a list of their own, so songlist stays empty until the
        // recommended songs arrive and next / previous play nothing before that.
        val placeholders = ArrayList<ModelMain>()
        // Ten blank rows fill the list with New_tracks_adapter; the adapter is rebuilt on each
        // pass, so the last one holds all ten. recomendedsongs later replaces it with
        // New_tracks_adapter_two.
        for (i in 0..9) {
            placeholders.add(ModelMain(""))
            val adapter = New_tracks_adapter(this, placeholders, 1, 0, "track")
            playerrv.adapter = adapter
        }
    }

    /**
     * POSTs the track id and reads two objects. isDownload.download equal to "1" labels the button
     * Download, anything else Buy; track.price_value goes into track_price and shows as "$ 4.99"
     * for a value of 4.99. On a network error, or a parse error before isDownload is read, the
     * price shows "$ 0" and the button stays invisible, so nothing can be bought or downloaded.
     */
    internal fun Track_Price_Check(track_id: String, progress_bar: ProgressBar, btnBuyDownload: Button) {
        progress_bar.visibility = View.VISIBLE
        val preferences_login: SharedPreferences = getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
        if (preferences_login.getString("islogin", "no") == "yes") {
            Constant.UserId = preferences_login.getString("UserId", "")!!
        }
        val queue = Apis.requestQueue(this)
        queue.add(
                object : StringRequest(Request.Method.POST, Apis.Api,
                        Response.Listener<String> { response ->
                            Log.i("VOLLEY_Track_Price", "my responce>>" + response)
                            try {
                                val jo = JSONObject(response)
                                val isDownload_Jo = jo.getJSONObject("isDownload")
                                val isDownload = isDownload_Jo.getString("download")
                                val isText = isDownload_Jo.getString("text")
                                if (isDownload.contentEquals("1")) {
                                    btnBuyDownload.visibility = View.VISIBLE
                                    btnBuyDownload.text = "Download"
                                } else {
                                    btnBuyDownload.visibility = View.VISIBLE
                                    btnBuyDownload.text = "Buy"
                                }

                                val track_Jo = jo.getJSONObject("track")
                                val price_value = track_Jo.getString("price_value")
                                track_price = price_value
                                Tv_Price.text = "$ $price_value"
                                Log.e("PRICE_VALUE", "" + price_value)
                                progress_bar.visibility = View.GONE
                            } catch (e: JSONException) {
                                progress_bar.visibility = View.GONE
                                Tv_Price.text = "$ 0"
                                e.printStackTrace()
                                Log.i("VOLLEY_Track_Price", "eerr2>>$e")
                            }
                        }, Response.ErrorListener { error ->
                    Tv_Price.text = "$ 0"

                    progress_bar.visibility = View.GONE
                    Log.i("VOLLEY_Track_Price", "eerr2>>$error")
                }) {

                    override fun getParams(): MutableMap<String, String> {
                        val params = HashMap<String, String>()
                        params["track_id"] = track_id
                        return params
                    }
                })
    }

    /**
     * Only Drop-in results matter here. RESULT_OK passes the nonce and device data to
     * displayResult, a cancel is silent, and any other result code shows an error toast.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == DROP_IN_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The extra key is the Drop-in library's result key, under which it places the
                // DropInResult parcel.
                val result = data!!.getParcelableExtra<DropInResult>("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT")
                assert(result.paymentMethodNonce != null)
                displayResult(result.paymentMethodNonce!!, result.getDeviceData())
                Log.e("DISPLAY_RESULT", "" + result.getDeviceData()!!)
            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(this, "Error Try after Sometime", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Fetches a client token with a GET and stores access_token in mAuthorization. Errors are
     * ignored, so a failure leaves the previous token, or null on the first try, and the Buy
     * button then only shows a toast.
     */
    private fun Call_TOKEN_API() {
        val queue = Apis.requestQueue(this)
        queue.add(object : StringRequest(Request.Method.GET, URL_TOKEN,
                Response.Listener { s ->
                    // The response carries the access token, so only its arrival is logged.
                    Log.d("Apidatapppppp", "token response received")
                    try {
                        val jsonobject: JSONObject = JSONObject(s)
                        mAuthorization = jsonobject.getString("access_token")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { }) {
        })
    }

    /**
     * The amount is the price text from Track_Price_Check, and the client token is mAuthorization.
     * 3-D Secure and device-data collection are requested, and the cardholder-name setting comes
     * from Settings. The result returns through onActivityResult under DROP_IN_REQUEST.
     */
    fun launchDropIn(v: View) {
        val dropInRequest = DropInRequest()
                .tokenizationKey("YOUR_TOKENIZATION_KEY")
                .amount(track_price)
                .clientToken(mAuthorization)
                .maskCardNumber(true)
                .maskSecurityCode(true)
                .requestThreeDSecureVerification(true)
                .collectDeviceData(true)
        startActivityForResult(dropInRequest.cardholderNameStatus(Settings.getCardholderNameStatus(this)).getIntent(this), DROP_IN_REQUEST)
    }

    /**
     * POSTs the given id as artistId and rebuilds songlist from the data array. The artist comes
     * from artist_name for tracks and from alias for other types. The list is cleared inside the
     * try, so a malformed response leaves it empty or holding only the entries parsed before the
     * error, while a network error keeps the old queue. The adapter is replaced on every item, so
     * the final one shows the whole list.
     */
    internal fun recomendedsongs(id: String, playtype: String) {
        val queue = Apis.requestQueue(this)
        queue.add(
                object : StringRequest(Request.Method.POST, Apis.Api,
                        Response.Listener<String> { response ->
                            Log.i("VOLLEY_res", "my responce>>" + response)
                            try {
                                songlist.clear()
                                val jo = JSONObject(response)
                                val array = jo.getJSONArray("data")
                                for (i in 0 until array.length()) {
                                    val childdobject = array.getJSONObject(i)
                                    val id = childdobject.getString("id")
                                    val name = childdobject.getString("title")
                                    val mp3 = childdobject.getString("mp3")
                                    val image = childdobject.getString("coverImage")
                                    val artist: String
                                    if (playtype == "track") {
                                        artist = childdobject.getString("artist_name")
                                    } else {
                                        artist = childdobject.getString("alias")
                                    }
                                    val track_id = childdobject.getString("track_id")
                                    songlist.add(ModelMain(id, name, mp3, image, artist, track_id,""))
                                    val adapter = New_tracks_adapter_two(this@MainActivity, songlist, 1, 2, playtype)
                                    playerrv.adapter = adapter
                                }
                            } catch (e: JSONException) {

                                e.printStackTrace()
                                Log.i("VOLLEY_res", "eerr2>>$e")
                            }
                        }, Response.ErrorListener { }) {

                    override fun getParams(): MutableMap<String, String> {
                        val params = HashMap<String, String>()
                        params["artistId"] = id
                        return params
                    }
                }
        )
    }

    /**
     * Shows a non-cancelable progress dialog and POSTs the nonce, payer fields, user id and
     * Constant.track_id. Any response that parses as JSON counts as success: the dialog closes and
     * the purchase button changes to Download, so the next tap downloads. A non-JSON response only
     * closes the dialog.
     */
    private fun set_payment_method(mNonce: String) {
        val progressDialog = ProgressDialog(this)
        this.progressDialog = progressDialog
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Please Wait....")
        progressDialog.setTitle("Transaction Under Process")
        progressDialog.show()
        val queue = Apis.requestQueue(this)
        val preferences_login: SharedPreferences = getSharedPreferences("Loginpref", Context.MODE_PRIVATE)

        if (preferences_login.getString("islogin", "no")!!.equals("yes", ignoreCase = true)) {
            Constant.UserId = preferences_login.getString("UserId", "")!!
        }
        val request = object : StringRequest(Request.Method.POST, URL_CHECKOUT,
                Response.Listener { s ->
                    Log.d("ApiCHECKOUT", s)
                    try {
                        JSONObject(s)
                        this@MainActivity.progressDialog?.dismiss()
                        Btn_BUY_DOWNLOAD.text = "Download"
                        Toast.makeText(this@MainActivity, "Transaction Successfull", Toast.LENGTH_SHORT).show()

                    } catch (e: JSONException) {
                        this@MainActivity.progressDialog?.dismiss()
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { }){

            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["nonce"] = mNonce
                params["transaction_type"] = transaction_type
                params["first_name"] = first_name
                params["last_name"] = last_name
                params["email"] = email
                params["userId"] = Constant.UserId
                params["trackId"] = Constant.track_id
                return params
            }
        }
        // Sets an initial timeout of 0 with the default retry count and backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(request)
    }

    // Use the nonce to get the user's credit or payment method details from your server
    private fun displayResult(mNonce: PaymentMethodNonce, deviceData: String?) {
        this.mNonce = mNonce
        if (mNonce is CardNonce) {
            val cardNonce = mNonce

            // Access additional information
            var res = "Card Last Two: " + cardNonce.lastTwo + "\n"
            res += "3DS isLiabilityShifted: ${cardNonce.threeDSecureInfo.isLiabilityShifted}\n"
            res += "3DS isLiabilityShiftPossible: ${cardNonce.threeDSecureInfo.isLiabilityShiftPossible}\n"
            transaction_type = cardNonce.cardType
            val preferences_login: SharedPreferences = getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
            if (preferences_login.getString("islogin", "no")!!.equals("yes", ignoreCase = true)) {
                Constant.UserId = preferences_login.getString("UserId", "")!!
                first_name = preferences_login.getString("first_name", "")!!
                last_name = preferences_login.getString("last_name", "")!!
                email = preferences_login.getString("Username", "")!!
            }

        } else if (mNonce is PayPalAccountNonce) {
            val paypalAccountNonce = mNonce

            Log.e("INTO_PAYPAL", "YES")
            // Access additional information
            var res = "First name: " + paypalAccountNonce.firstName + "\n"
            res += "Last name: " + paypalAccountNonce.lastName + "\n"
            res += "Email: " + paypalAccountNonce.email + "\n"
            res += "Phone: " + paypalAccountNonce.phone + "\n"

            res += "Payer id: " + paypalAccountNonce.payerId + "\n"
            res += "Type: " + paypalAccountNonce.typeLabel + "\n"
            res += "Client metadata id: " + paypalAccountNonce.clientMetadataId + "\n"
            res += "Billing address: " + formatAddress(paypalAccountNonce.billingAddress) + "\n"
            res += "Shipping address: " + formatAddress(paypalAccountNonce.shippingAddress) + "\n"

            transaction_type = paypalAccountNonce.typeLabel
            first_name = paypalAccountNonce.firstName
            last_name = paypalAccountNonce.lastName
            email = paypalAccountNonce.email

        } else if (mNonce is VenmoAccountNonce) {
            val venmoAccountNonce = mNonce

            // Access additional information
            var res = "Username: " + venmoAccountNonce.username
        } else if (mNonce is GooglePaymentCardNonce) {
            val googlePaymentCardNonce = mNonce
            // Access additional information
            var res = "Underlying Card Last Two: " + googlePaymentCardNonce.lastTwo + "\n"
            res += "Email: " + googlePaymentCardNonce.email + "\n"
            res += "Billing address: " + formatAddress(googlePaymentCardNonce.billingAddress!!) + "\n"
            res += "Shipping address: " + formatAddress(googlePaymentCardNonce.shippingAddress!!) + "\n"
        }
        set_payment_method(this.mNonce!!.nonce)
    }

    /**
     * Joins the address parts with single spaces; Kotlin string concatenation prints a null part
     * as "null".
     */
    private fun formatAddress(address: PostalAddress): String {
        return address.recipientName + " " + address.streetAddress + " " + address.extendedAddress + " " +
                address.locality + " " + address.region + " " + address.postalCode + " " +
                address.countryCodeAlpha2
    }

    /**
     * Slides the bottom navigation and the mini player down by their own heights, off screen,
     * while the full player is open; showBottomNavigationView brings both back to 0.
     */
    private fun hideBottomNavigationView(view: BottomNavigationView) {
        view.animate().translationY(view.height.toFloat())
        miniplayer.animate().translationY(miniplayer.height.toFloat())
    }

    private fun showBottomNavigationView(view: BottomNavigationView) {
        view.animate().translationY(0f)
        miniplayer.animate().translationY(0f)
    }

    /**
     * Both calls set a target on the same animator and the second replaces the first, so the ad
     * ends up moved down by the mini player's height.
     */
    private fun hideBottomAd() {
        mAdView.animate().translationY(mAdView.height.toFloat())
        mAdView.animate().translationY(miniplayer.height.toFloat())
    }

    private fun showBottomAd() {
        mAdView.animate().translationY(0f)
        mAdView.animate().translationY(0f)
    }

    /**
     * Logged-out users always see an empty heart. The player slides to 0 and scrolls to its top,
     * the navigation and mini player move away, and player becomes "showing" so back closes it
     * first.
     */
    private fun showplayer() {
        val preferences_login: SharedPreferences = getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
        if (preferences_login.getString("islogin", "no") == "no") {
            addfavorite.setImageResource(R.drawable.ic_favorite_blank)
        }
        hideBottomNavigationView(navView)
        nestedscroll.animate().translationY(0f)
        nestedscroll.smoothScrollTo(0, 0)
        player = "showing"
        showBottomAd()
    }

    private fun hideplayer() {
        hideBottomAd()
        nestedscroll.animate().translationY(nestedscroll.height.toFloat())
        // The navigation comes back 200 ms later so it does not slide in under the player while
        // the player is still moving down.
        Handler().postDelayed({ showBottomNavigationView(navView) }, 200)
        player = "hidden"
    }


    /**
     * Root level: fragcount 0 makes onBackPressed fall through to the title check that returns to
     * Home or leaves the app.
     */
    fun openfragment(fragment: Fragment) {
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        supportFragmentManager
                .beginTransaction().setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out).replace(R.id.container, fragment).commit()
        Constant.fragcount = 0
    }

    /**
     * Depth 1: shows a back arrow and remembers the fragment and title that back should restore
     * through openfragment.
     */
    fun openonefragment(fragment: Fragment, lastfrag: Fragment, title: String) {
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = resources.getDrawable(R.drawable.ic_arrow_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        supportFragmentManager
                .beginTransaction().setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out).replace(R.id.container, fragment).commit()
        Constant.fragcount = 1
        Constant.fragmentone = lastfrag
        Constant.titleone = title
    }

    /**
     * Depth 2: keeps lastfrag and title in the second slot. Back from here calls
     * openonefragment(fragmenttwo, fragmentone, titleone), which restores the level-two screen and
     * drops the depth to 1, so two back presses return to the root.
     */
    fun opentwofragment(fragment: Fragment, lastfrag: Fragment, title: String) {
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = resources.getDrawable(R.drawable.ic_arrow_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        supportFragmentManager
                .beginTransaction().setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out).replace(R.id.container, fragment).commit()
        Constant.fragcount = 2
        Constant.fragmenttwo = lastfrag
        Constant.titletwo = title
    }

    fun settitle(title: String) {
        findViewById<Toolbar>(R.id.toolbar).title = title
        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE

    }

    /**
     * Marks playback as wanted, initializes Services with the URL and starts its service, then
     * stores the artist, name and image in Constant before refreshing the notification service.
     * SetCurrentDuration starts the 500 ms progress loop.
     */
    fun playsong(url: String, model: PlayerModel) {
        service_initialize = false
        Constant.playpause = true
        Services.initialize(this, url)
        val startIntent = Intent(this, Services::class.java)
        startIntent.action = Constant.ACTION_ENABLE_STICKING
        startService(startIntent)
        Constant.artist_name = model.artist
        Constant.song_name = model.name
        Constant.imageurl = model.image
        Log.e("MODEL VALUES", "Artist name>> " + Constant.artist_name + " Song Name>>> " + Constant.song_name)
        send_notification()
        SetCurrentDuration()
        playpause.setImageResource(R.drawable.ic_pause_button)
        playpausemini.setImageResource(R.drawable.ic_pause_button_mini)
    }

    /**
     * Starts the notification service after each state or metadata change; the same action is sent
     * every time.
     */
    private fun send_notification() {
        val startIntent = Intent(this, Notification_Service_class::class.java)
        startIntent.action = Constant.ACTION_ENABLE_STICKING
        startService(startIntent)
    }


    /**
     * One PlayPause instance serves four notification and session actions; activityReceiver
     * receives player state changes. onDestroy unregisters both.
     */
    private fun RegisterReciever() {
        reciever_playpause = PlayPause()
        registerReceiver(reciever_playpause, IntentFilter(Constant.RECIEVER_NOTI_PLAYPAUSE))
        registerReceiver(reciever_playpause, IntentFilter(Constant.RECIEVER_STOP))
        registerReceiver(reciever_playpause, IntentFilter(Constant.RECIEVER_PREV_PLAY))
        registerReceiver(reciever_playpause, IntentFilter(Constant.RECIEVER_NEXT_PLAY))
        val filter = IntentFilter(Constant.RECIEVER_PLAYBACK_STATE)
        registerReceiver(activityReceiver, filter)
    }

    /**
     * The session handles media buttons and transport controls and advertises play, pause, seek,
     * stop and skip. Its metadata is taken from Constant only here, at creation; later track
     * changes reach listeners through bluetoothNotifyChange. Each callback becomes a broadcast to
     * PlayPause.
     */
    private fun initMediaSession() {
        Log.e("CALLED", "initMediaSession")
        val mediaButtonReceiver = ComponentName(applicationContext, MediaButtonReceiver::class.java)
        mediaSessionCompat = MediaSessionCompat(applicationContext, "MyMediasession", mediaButtonReceiver, null)
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        val stateBuilder = PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
        mediaSessionCompat.setPlaybackState(stateBuilder.build())
        mTransportController = mediaSessionCompat.controller.transportControls
        val metadata = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Constant.song_name)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Constant.artist_name)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Constant.artist_name)
                .build()
        mediaSessionCompat.setMetadata(metadata)
        mediaSessionCompat.setCallback(callback)
        mediaSessionCompat.isActive = true
        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.setClass(this, MediaButtonReceiver::class.java)
        val mbrIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0)
        mediaSessionCompat.setMediaButtonReceiver(mbrIntent)

    }

    /**
     * When audio becomes noisy, for example headphones unplugged, it taps the play/pause toggle.
     * It is registered only from the session's onPlay until its onPause or onStop.
     */
    val becomingNoisyReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("CALLED", "becomingNoisyReceiver" + intent.action)
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                playpause.callOnClick()
            }
        }
    }

    private val callback = object : MediaSessionCompat.Callback() {

        override fun onPlay() {
            super.onPlay()
            Log.e("CALLED", "onPlay")
            // noisyRegistered keeps the receiver from being registered twice, and the pause, stop
            // and onDestroy paths from unregistering it when it is not registered, which the
            // platform rejects with an exception.
            if (!noisyRegistered) registerReceiver(becomingNoisyReceiver, intentFilter)
            noisyRegistered = true
            // Play and pause both send the same toggle broadcast, which PlayPause turns into a
            // playpause click, so the session acts as a toggle and relies on Constant.playpause
            // for the direction.
            val intent = Intent(Constant.RECIEVER_NOTI_PLAYPAUSE)
            sendBroadcast(intent)
        }

        override fun onPause() {
            super.onPause()
            Log.e("CALLED", "onPause")
            if (noisyRegistered) unregisterReceiver(becomingNoisyReceiver)
            noisyRegistered = false
            val intent = Intent(Constant.RECIEVER_NOTI_PLAYPAUSE)
            sendBroadcast(intent)
        }

        override fun onStop() {
            Log.e("CALLED", "onStop")
            if (noisyRegistered) unregisterReceiver(becomingNoisyReceiver)
            noisyRegistered = false
        }

        override fun onSkipToNext() {
            Log.e("CALLED", "onSkipToNext")
            super.onSkipToNext()
            val intent = Intent(Constant.RECIEVER_NEXT_PLAY)
            sendBroadcast(intent)
        }

        override fun onSkipToPrevious() {
            Log.e("CALLED", "onSkipToPrevious")

            super.onSkipToPrevious()
            val intent = Intent(Constant.RECIEVER_PREV_PLAY)
            sendBroadcast(intent)
        }

        override fun onFastForward() {
            Log.e("CALLED", "onFastForward")
            super.onFastForward()
        }
    }

    /**
     * Maps ExoPlayer state codes from the playbackstate extra, which defaults to 0, to the UI.
     * While buffering a spinner replaces the play button, and for tracks an idle player does the
     * same. Any other state brings the button back.
     */
    private val activityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.i("Receiver", "Broadcast received: " + action)
            if (action.equals(Constant.RECIEVER_PLAYBACK_STATE, ignoreCase = false)) {
                if (Services.exoPlayer != null) {
                    val state = intent.getIntExtra("playbackstate", 0)
                    if (Constant.Playing_type == "station") {
                        when (state) {
                            Player.STATE_BUFFERING -> {
                                Progress_Bar.visibility = View.VISIBLE
                                playpause.visibility = View.INVISIBLE
                            }
                            // At the end of a station stream the UI only switches to paused and
                            // the notification is refreshed.
                            Player.STATE_ENDED -> {
                                playpause.setImageResource(R.drawable.ic_play_button)
                                playpausemini.setImageResource(R.drawable.ic_play_button_mini)
                                Constant.playpause = false
                                send_notification()
                            }
                            else -> {
                                Progress_Bar.visibility = View.INVISIBLE
                                playpause.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        when (state) {
                            Player.STATE_BUFFERING -> {
                                Progress_Bar.visibility = View.VISIBLE
                                playpause.visibility = View.INVISIBLE
                            }
                            Player.STATE_IDLE -> {
                                Progress_Bar.visibility = View.VISIBLE
                                playpause.visibility = View.INVISIBLE
                            }
                            // At the end of a track: with repeat off, the queue moves to the next
                            // entry and wraps to the first after the last; with repeat on, the
                            // saved recent model is replayed through play() and the queue is kept.
                            // Either way the notification is refreshed.
                            Player.STATE_ENDED -> {
                                if (str_repeat_song.equals("false")) {
                                    try {
                                        if (songlist.isEmpty()) {
                                            Log.e("SONGLIST", "NOT AVAILABLE")
                                        } else {
                                            method_play_next()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    playpause.setImageResource(R.drawable.ic_play_button)
                                    playpausemini.setImageResource(R.drawable.ic_play_button_mini)
                                    Constant.playpause = false
                                    val playerModel = Recent_Song_Data_Preference.getInstance(context).getSave(context)
                                    Constant.list_without_shufle = "true"
                                    play(Constant.Playing_type, playerModel!!)
                                }
                                send_notification()
                            }
                            else -> {
                                Progress_Bar.visibility = View.INVISIBLE
                                playpause.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each run calls SetCurrentDuration, which posts this runnable again after 500 ms, so the seek
     * bar updates about twice a second until onDestroy clears the handler.
     */
    private val updateTime = object : Runnable {

        override fun run() {
            SetCurrentDuration()
            Log.e("durationcheck", "current>> YES RUNNABLE")
        }
    }

    /**
     * Sends the music metadata-changed broadcast with Constant's names; the artist name also fills
     * the album field.
     */
    private fun bluetoothNotifyChange(what: String) {
        try {
            val i = Intent(AVRCP_META_CHANGED)
            // Share this information with others
            i.putExtra("artist", Constant.artist_name)
            i.putExtra("album", Constant.artist_name)
            i.putExtra("track", Constant.song_name)
            sendBroadcast(i)
        } catch (e: Exception) {
            Log.e("EXCEPTION BLUETOOTH", "" + e)
        }

    }

    /**
     * Turns the notification and session broadcasts into clicks on the player buttons. Stop is the
     * exception: it pauses without toggling, sets the play icons, clears every notification of the
     * app and stops the notification service; exceptions there are ignored.
     */
    inner class PlayPause : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action!!
            if (action.equals(Constant.RECIEVER_NOTI_PLAYPAUSE, ignoreCase = true)) {
                playpause.callOnClick()
            } else if (action.equals(Constant.RECIEVER_PREV_PLAY, ignoreCase = true)) {
                playprev.callOnClick()
            } else if (action.equals(Constant.RECIEVER_NEXT_PLAY, ignoreCase = true)) {
                playnext.callOnClick()
            } else if (action.equals(Constant.RECIEVER_STOP, ignoreCase = true)) {
                try {
                    if (Services.exoPlayer != null) {
                        Constant.playpause = false
                        if (Constant.Playing_type == "station") {
                            Services.pauseall()
                        } else {
                            Services.pausesong()
                        }
                        playpause.setImageResource(R.drawable.ic_play_button)
                        playpausemini.setImageResource(R.drawable.ic_play_button_mini)
                    }
                    clearNotification()
                    val startIntent = Intent(this@MainActivity, Notification_Service_class::class.java)
                    startIntent.action = Constant.ACTION_ENABLE_STICKING
                    stopService(startIntent)
                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Back closes things in priority order: open player, then lyrics panel, then fragment depth 2
     * or 1. At the root, a tab other than Home returns to Home by selecting it, which runs the
     * navigation listener. On Home, if playback is active the user goes to the launcher and audio
     * keeps playing; if it is paused the player stops, the notification goes away and the activity
     * finishes.
     */
    override fun onBackPressed() {
        if (player == "showing") {
            hideplayer()
        } else if (player == "lyrics") {
            lyricslay.animate().translationY(lyricslay.height.toFloat())
            player = "showing"
        } else if (Constant.fragcount == 1) {
            openfragment(Constant.fragmentone)
            settitle(Constant.titleone)
        } else if (Constant.fragcount == 2) {
            openonefragment(Constant.fragmenttwo, Constant.fragmentone, Constant.titleone)
            settitle(Constant.titletwo)
        } else {
            val title = findViewById<Toolbar>(R.id.toolbar).title
            if (title == resources.getString(R.string.app_name)) {
                if (Services.exoPlayer != null) {
                    Log.e("EXOSERVICE", "RUNNING ONBACKPRESS")
                    if (Constant.playpause) {
                        val startMain = Intent(Intent.ACTION_MAIN)
                        startMain.addCategory(Intent.CATEGORY_HOME)
                        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(startMain)
                    } else {
                        Services.exoPlayer.stop()
                        clearNotification()
                        val startIntent = Intent(this, Notification_Service_class::class.java)
                        startIntent.action = Constant.ACTION_ENABLE_STICKING
                        stopService(startIntent)
                        super.onBackPressed()
                    }
                } else {
                    super.onBackPressed()
                }
            } else {
                navView.selectedItemId = R.id.navigation_home
            }
        }
    }

    /**
     * Locks the heart button while asking whether the track is a favorite. Status "1" with data
     * "1" fills the heart, and status "1" with other data empties it. Any other status shows the
     * server's data text as a toast. Parse or network errors show an empty heart, and every path
     * unlocks the button.
     */
    internal fun checkfavorite(id: String) {
        addfavorite.isClickable = false
        addfavorite.isFocusable = false
        val queue = Apis.requestQueue(this)
        queue.add(object : StringRequest(Request.Method.POST,
                Apis.Api,
                Response.Listener<String> { response ->
                    Log.i("VOLLEY_res", "my responce>>" + response)
                    try {
                        val jo = JSONObject(response)
                        val data = jo.getString("data")
                        if (jo.getString("status") == "1") {
                            if (data == "1") {
                                addfavorite.setImageResource(R.drawable.ic_favorite_fill)
                            } else {
                                addfavorite.setImageResource(R.drawable.ic_favorite_blank)
                            }
                        } else {
                            Toast.makeText(this@MainActivity, data, Toast.LENGTH_SHORT).show()
                        }
                        addfavorite.isClickable = true
                        addfavorite.isFocusable = true
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        addfavorite.setImageResource(R.drawable.ic_favorite_blank)
                        addfavorite.isClickable = true
                        addfavorite.isFocusable = true
                    }
                }, Response.ErrorListener { error ->
            Log.i("VOLLEY_res", "eerr2>>$error")
            addfavorite.setImageResource(R.drawable.ic_favorite_blank)
            addfavorite.isClickable = true
            addfavorite.isFocusable = true
        }) {
                    override fun getParams(): MutableMap<String, String> {
                        val params = HashMap<String, String>()
                        params["trackId"] = id
                        params["userId"] = Constant.UserId
                        return params
                    }
                })
    }

    /**
     * Same request as checkfavorite plus addtofavourite=true. The server decides the new state and
     * its answer sets the icon, so repeated taps flip whatever state the server holds; a failure
     * keeps the icon and shows a toast.
     */
    internal fun addremovefavorite(id: String) {
        addfavorite.isClickable = false
        addfavorite.isFocusable = false
        val queue = Apis.requestQueue(this)
        queue.add(object : StringRequest(Request.Method.POST,
                Apis.Api,
                Response.Listener<String> { response ->
                    Log.i("VOLLEY_res", "my responce>>" + response)
                    try {
                        val jo = JSONObject(response)
                        val data = jo.getString("data")
                        if (jo.getString("status") == "1") {
                            if (data == "1") {
                                addfavorite.setImageResource(R.drawable.ic_favorite_fill)
                            } else {
                                addfavorite.setImageResource(R.drawable.ic_favorite_blank)
                            }
                        } else {
                            Toast.makeText(this@MainActivity, data, Toast.LENGTH_SHORT).show()
                        }
                        addfavorite.isClickable = true
                        addfavorite.isFocusable = true
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        Toast.makeText(this@MainActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                        addfavorite.isClickable = true
                        addfavorite.isFocusable = true
                    }
                }, Response.ErrorListener { error ->
            Log.i("VOLLEY_res", "eerr2>>$error")
            Toast.makeText(this@MainActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            addfavorite.isClickable = true
            addfavorite.isFocusable = true
        }
        ) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["addtofavourite"] = "true"
                params["trackId"] = id
                params["userId"] = Constant.UserId
                return params
            }
        })
    }

    private class BecomingNoisyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
            }
        }
    }

    /**
     * Builds the lyrics query from Constant's artist and song names, both URI-encoded. An empty
     * lyrics field shows the not-found label and hides the text; otherwise the string is rendered
     * as HTML. Parse and network errors also show not-found, and the spinner is hidden on every
     * path.
     */
    internal fun getLyrics_API() {
        lyricstext.text = " "
        Progress_Bar_lyrics.visibility = View.VISIBLE
        val queue = Apis.requestQueue(this)

        val url = "http://lyrics.example/api/lyrics.php?format=json&artist=" + Uri.encode(Constant.artist_name) + "&title=" + Uri.encode(Constant.song_name)
        val request = object : StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    Log.i("VOLLEY_lyrics", "my responce>>" + response)
                    try {
                        val jo = JSONObject(response)
                        val lyrics_string = jo.getString("lyrics")
                        Log.e("LYRICS_CHECK", "" + lyrics_string)
                        if (lyrics_string.length == 0) {
                            lyrics_not_found.visibility = View.VISIBLE
                            lyricstext.visibility = View.GONE
                            Progress_Bar_lyrics.visibility = View.GONE
                        } else {
                            lyricstext.visibility = View.VISIBLE
                            lyricstext.text = Html.fromHtml(lyrics_string)
                            Progress_Bar_lyrics.visibility = View.GONE
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        lyrics_not_found.visibility = View.VISIBLE
                        Progress_Bar_lyrics.visibility = View.GONE
                    }
                }, Response.ErrorListener {
                    lyrics_not_found.visibility = View.VISIBLE
                    Progress_Bar_lyrics.visibility = View.GONE
                }) {
        }
        request.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(request)
    }

    /**
     * Refreshes the seek bar and time labels from the player, then schedules the next run. With no
     * player it resets the bar to 0 of 100.
     */
    fun SetCurrentDuration() {
        if (Services.exoPlayer != null) {

            val playWhenReady = Services.getPlayWhenReady()
            val playbackState = Services.getPlaybackState()

            // For stations the bar swallows touches and shows elapsed time against "live" in red.
            // Its max is current plus buffered plus 100000, so with current 30000 and buffered
            // 35000 the max is 165000 and the progress is 30000. Nothing updates until the
            // buffered position is positive.
            if (Constant.Playing_type == "station") {
                timeseek.setOnTouchListener { view, motionEvent -> true }
                val seekbarcurrent = Services.exoPlayer.currentPosition
                val playerduration = Services.exoPlayer.bufferedPosition
                val seekbarsecondary = Services.exoPlayer.bufferedPosition
                if (playerduration > 0) {
                    val total = seekbarcurrent + playerduration + 100000
                    isplaying = true
                    timeseek.progress = seekbarcurrent.toInt()
                    timeseek.max = total.toInt()
                    timeseek.secondaryProgress = seekbarsecondary.toInt()
                    Log.d("durationcheck", "current>> $seekbarcurrent total>> $playerduration")
                    // mm:ss comes from whole minutes and the leftover seconds: 125000 ms gives 2
                    // minutes and 125 - 120 = 5 seconds, so "02:05".
                    val _starttime = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(seekbarcurrent),
                            TimeUnit.MILLISECONDS.toSeconds(seekbarcurrent) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekbarcurrent)))
                    starttime.text = _starttime
                    endtime.text = "live"
                    endtime.setTextColor(ContextCompat.getColor(this, R.color.red))
                }

            } else {
                // For tracks, touches reach the bar again and max is the duration, so progress is
                // in milliseconds. For example 185000 ms shows "03:05" in white. The update waits
                // until the duration is positive, because the player reports no positive length
                // before that.
                timeseek.setOnTouchListener { view, motionEvent -> false }

                val currentPosition = Services.exoPlayer.currentPosition
                val totalDuration = Services.exoPlayer.duration
                val totalbuffereddurtion = Services.exoPlayer.bufferedPosition
                if (totalDuration > 0) {
                    isplaying = true
                    timeseek.progress = currentPosition.toInt()
                    timeseek.max = totalDuration.toInt()
                    timeseek.secondaryProgress = totalbuffereddurtion.toInt()
                    Log.d("durationcheck", "current>> $currentPosition total>> $totalDuration")
                    val _starttime = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                            TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition)))
                    starttime.text = _starttime
                    val _totaltime = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(totalDuration),
                            TimeUnit.MILLISECONDS.toSeconds(totalDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDuration)))
                    endtime.text = _totaltime
                    endtime.setTextColor(ContextCompat.getColor(this, R.color.white))
                }
            }
            sendbroadcast()

        } else {
            isplaying = false
            timeseek.progress = 0
            timeseek.max = 100
            sendbroadcast()
        }
    }

    private fun sendbroadcast() {
        Log.d("durationcheck", "sendbroadcast")
        handler.postDelayed(updateTime, 500)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Releases everything this activity set up: the three receivers (the noisy one only if
     * registered), the media session, and, when a player exists, the player itself, all
     * notifications, both services and the handler loop. Finally it stops the stream-metadata
     * manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(reciever_playpause)
        unregisterReceiver(activityReceiver)
        if (noisyRegistered) unregisterReceiver(becomingNoisyReceiver)
        noisyRegistered = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaSessionCompat.isActive) {
                Log.e("CALLED", "mediaSessionCompat.isActive")
            }
        }
        mediaSessionCompat.isActive = false
        mediaSessionCompat.release()
        if (Services.exoPlayer != null) {
            Log.e("EXOSERVICE", "RUNNING ONDESTROY")
            Services.exoPlayer.stop()
            clearNotification()
            val startIntent = Intent(this, Notification_Service_class::class.java)
            startIntent.action = Constant.ACTION_ENABLE_STICKING
            stopService(startIntent)
            val startIntent1 = Intent(this, Services::class.java)
            startIntent1.action = Constant.ACTION_DISABLE_STICKING
            stopService(startIntent1)
            if (handler != null) {
                Log.e("HANDLER_CHECK", "CALLED")
                handler.removeCallbacksAndMessages(null)
                handler.removeCallbacks(updateTime)
            }

        }

        if (AudiostreamMetadataManager.getInstance() != null) {
            AudiostreamMetadataManager.getInstance().stop()
        }
    }

    /**
     * Cancels the playback notification by id, then every notification the app has posted.
     */
    private fun clearNotification() {
        val notificationManager = getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(Constant.notification_id)
        notificationManager.cancelAll()
    }

    /**
     * Starts reading stream metadata for non-empty URLs on versions after KitKat, identifying as
     * Windows Media Player through the library's UserAgent constant. Each new stream title is
     * cleaned up and shown on the artist lines in place of the artist name.
     */
    fun getdata(streamurl: String) {
        if (streamurl != "") {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                val surl = Uri.parse(streamurl)

                AudiostreamMetadataManager.getInstance()
                        .setUri(surl)
                        .setOnNewMetadataListener(object : OnNewMetadataListener {
                            override fun onNewStreamTitle(stringUri: String?, streamTitle: String?) {
                                var title = streamTitle
                                Log.d("title2", streamTitle!!)
                                if (streamTitle.contains("http")) {
                                    // This replaces all the url's.
                                    title = streamTitle.replace("https?://\\S+\\s?".toRegex(), "")
                                    Log.d("title", title)
                                    Log.d("metadatname", "1>> $title")

                                    if (title.contains("StreamUrl=")) {
                                        title = title.replace("StreamUrl=", "")
                                        Log.d("title1", title)
                                    }
                                    Log.d("metadatname", "2>> $title")
                                    if (title.contains("&")) {
                                        title = title.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                                    }
                                    Log.d("metadatname", "3>> $title")


                                } else if (streamTitle.contains("StreamUrl=")) {
                                    title = streamTitle.replace("StreamUrl=", "")
                                    if (title.contains("&")) {
                                        title = title.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                                    }
                                    Log.d("metadatname", "3>> $title")

                                }

                                // A title with a dash is shown whole as the artist line and pushed
                                // to the notification; the part before the dash is only logged. If
                                // the dash is the first character, dashpos is -1, substring
                                // throws, and the catch leaves the views unchanged. An empty title
                                // shows "Unknown...", and any other title is shown as it is.
                                if (title!!.contains("-")) {
                                    if (title.contains("&")) {
                                        title = title.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                                    }
                                    Log.d("metadatname", "3>> $title")
                                    try {
                                        val dashpos = title.indexOf("-") - 1
                                        val Songname = title.substring(0, dashpos)
                                        Constant.artist_name = title
                                        artistname.text = title
                                        artistname_mini.text = title
                                        Log.d("imageurl", Songname)
                                        send_notification()
                                    } catch (e: Exception) {

                                    }
                                } else if (title.isEmpty()) {
                                    Constant.artist_name = "Unknown..."
                                    artistname.text = Constant.artist_name
                                    artistname_mini.text = Constant.artist_name
                                    Log.d("imageurl", "error in fetching data")
                                } else {
                                    Constant.artist_name = title
                                    artistname.text = Constant.artist_name
                                    artistname_mini.text = Constant.artist_name
                                }
                            }

                            override fun onNewHeaders(stringUri: String?, name: MutableList<String>?, desc: MutableList<String>?, br: MutableList<String>?, genre: MutableList<String>?, info: MutableList<String>?) {
                            }
                        }).setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER).start()
            }
        }
    }

    fun android.widget.Toolbar.changeToolbarFont() {
    }
}

/**
 * Restyles the toolbar's title view with the bundled font from assets.
 */
fun Toolbar.changeToolbarFont() {
    // Scans only the toolbar's direct children and needs the title to be set beforehand. It loads
    // the packaged fonts/text.ttf asset on every call, and the second setTypeface adds bold on top
    // of the loaded face.
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        // Only the first child whose text matches the toolbar title is changed, and the loop stops
        // there.
        if (view is TextView && view.text == title) {
            view.typeface = Typeface.createFromAsset(view.context.assets, "fonts/text.ttf")
            view.setTypeface(view.typeface, Typeface.BOLD)
            break
        }
    }
}
