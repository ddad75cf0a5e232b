/*
 * Keeps app-wide mutable state in one companion object, so every screen reads and writes the same
 * login flags, selected genre, album and artist details, current-track details and fragment/title
 * slots. It also holds the action strings used for playback broadcasts, plus small helpers for
 * sharing a track, showing a toast and trimming text. No field is synchronized, and each value
 * lasts only as long as the process.
 */
package com.melvitix.dunia.constant

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.melvitix.dunia.R

class Constant {
    companion object{

        /**
         * The lateinit fields have no default value, so reading titletwo, fragmenttwo, fragmentone
         * or titleone before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var titletwo: String
        var fragcount: Int = 0
        lateinit var fragmenttwo: Fragment

        var uname: String = ""
        var username: String = ""
        var islogin: String = "no"

        var genreid: String = ""
        var genreimageurl: String = ""
        var genrename: String = ""
        var albumid: String = ""
        var albumimageurl: String = ""
        var albumname: String = ""
        var artistid: String = ""
        var artistimageurl: String = ""
        var artistname: String = ""

        lateinit var fragmentone: Fragment
        lateinit var titleone: String
        var placeholder = "https://images-na.ssl-images-amazon.com/images/I/41VXGF76krL.jpg"

        @JvmField
        var playpause:Boolean = false
        var list_without_shufle = "false"
        internal var trackIndex = -1;
        @JvmField
        var artist_name = ""
        @JvmField
        var song_name = ""
        @JvmField
        var imageurl = ""
        var recommended_position :Int =0


        /**
         * Builds a store link from the running package name, puts it into a plain-text ACTION_SEND
         * message and opens the system chooser instead of a fixed target app.
         */
        fun ShareTrack(context: Context,title: String){

            var product_url: String = "https://play.google.com/store/apps/details?id="+context.packageName
            val sharing_cont = "I am listening to $title on ${context.getString(R.string.app_name)} app. Download the app from: $product_url"
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, sharing_cont)
            context.startActivity(Intent.createChooser(intent, "Share via"))
        }

        @JvmField
        var UserId: String = "0"
        @JvmField
        var NOTIFICATION_CREATED: Boolean = false
        @JvmField
        var InterstitialAd_counter = 0
        @JvmField
        var notification_id = 990
        @JvmField
        var Playing_type="station"
        @JvmField
        var track_id: String = ""
        @JvmField
        var track_image: String = ""
        @JvmField
        var Playing_url: String = ""


        @JvmField
        var ACTION_ENABLE_STICKING = "play"
        @JvmField
        var ACTION_DISABLE_STICKING = "pause"
        @JvmField
        var RECIEVER_NOTI_PLAYPAUSE = "play_pause_reciever"
        @JvmField
        var RECIEVER_STOP = "play_stop_reciever"
        @JvmField
        var RECIEVER_NEXT_PLAY = "play_next_reciever"
        @JvmField
        var RECIEVER_PREV_PLAY = "play_prev_reciever"
        @JvmField
        var RECIEVER_PLAYBACK_STATE = "my.action.playbackstate"

        @JvmStatic fun Print_INFO(context: Context,title:String){
            Toast.makeText(context, "$title", Toast.LENGTH_SHORT).show()
        }

        /**
         * Only text ending in " - " is changed, and only its last character is dropped, so "Song -
         * " becomes "Song -" while "Song" comes back unchanged.
         */
        @JvmStatic fun trimRightComma(text: String): String {
            var s = text
            if (s.endsWith(" - ")) {
                // reduce s string by one char
                s = s.substring(0, s.length-1)
            }
            return s
        }

    }
}
