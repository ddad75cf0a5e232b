/*
 * Robolectric tests of the video screens, ads and saved preferences. A Playlists video row starts
 * Videos_Activity for a YouTube video or Video_Activity_Local_Videos for a file URL. The tests
 * build that screen from the started intent and wait for its details from App.server. Likes,
 * dislikes, favourites and view counts follow the server, and some need a signed-in user. A
 * recovery dialog leads to the store when the YouTube app is absent. The interstitial counter
 * resets at its threshold, and the last played item and login values survive in shared
 * preferences.
 */
package com.melvitix.dunia

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.ads.AdView
import com.google.android.youtube.player.YouTubePlayerView
import com.melvitix.dunia.App.list
import com.melvitix.dunia.App.open
import com.melvitix.dunia.App.playTopSong
import com.melvitix.dunia.App.settle
import com.melvitix.dunia.App.texts
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.activities.Video_Activity_Local_Videos
import com.melvitix.dunia.activities.Videos_Activity
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.preferences.Preference_saved
import com.melvitix.dunia.preferences.Recent_Song_Data_Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoTest : AppTest() {

    /** The YouTube app, the host that plays these videos, as installed on the device. */
    private fun installYouTube() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.google.android.youtube" })

    /** Playlists, then a tap on video row [index]: the screen the app starts for it. */
    private fun openVideo(activity: MainActivity, index: Int): Intent {
        activity.open(R.id.navigation_playlist)
        val videos = activity.list(R.id.VideoRecycler)
        assertTrue(settle { "Upepo video" in texts(videos) })
        App.tapRow(videos, index)
        // This is the intent for the screen the row starts. Tests build that screen themselves.
        return shadowOf(activity).nextStartedActivity
    }

    /** The YouTube screen of the first video in Playlists, once its details have arrived. */
    private fun openUpepoVideo(activity: MainActivity): Videos_Activity {
        val screen = Robolectric.buildActivity(Videos_Activity::class.java, openVideo(activity, 0)).setup().get()
        // The details arrive from the server after setup, so the test waits for the name to
        // appear.
        assertTrue(settle { screen.text(R.id.name) == "Upepo video" })
        return screen
    }

    private fun Videos_Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Videos_Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // One settle pass lets the click's request and its reply handling run.
        settle(1)
    }

    @Test
    fun aYouTubeVideoShowsItsDetailsCountsAViewAndIsCuedInTheYouTubeApp() {
        installYouTube()
        val intent = openVideo(App.launch(), 0)
        val screen = Robolectric.buildActivity(Videos_Activity::class.java, intent).setup().get()
        assertTrue(settle { screen.text(R.id.name) == "Upepo video" })
        assertEquals("The upepo of Zuri Mwamba", screen.text(R.id.description))
        assertEquals("Uploaded on  2026-02-01", screen.text(R.id.uploaddate))
        assertTrue(screen.text(R.id.views).matches(Regex("\\d+ views")))
        assertEquals(listOf("0", "0"), listOf(screen.text(R.id.likecount), screen.text(R.id.dislikecount)))
        assertEquals(R.drawable.ic_favorite_blank, App.drawn(screen.findViewById<ImageView>(R.id.favorite)))
        // The player view's only text is the cued video's URL, which ends with the video id.
        assertTrue(texts(screen.findViewById<YouTubePlayerView>(R.id.youtube_view)).single().endsWith("yt0000001"))

        // each opening counts one view, whether its details are read before the count or after
        val before = screen.text(R.id.views).substringBefore(" ").toInt()
        // This second opening is not kept. Its count request alone must raise the views that the
        // third opening reads.
        Robolectric.buildActivity(Videos_Activity::class.java, intent).setup()
        settle(1)
        val again = Robolectric.buildActivity(Videos_Activity::class.java, intent).setup().get()
        // A view text that does not yet parse as a number counts as 0, so polling goes on until a
        // count above the first one is shown.
        assertTrue(settle { again.text(R.id.views).substringBefore(" ").toIntOrNull() ?: 0 > before })

        again.tap(R.id.share)
        val chooser = shadowOf(again).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("I am watching Upepo video on Dunia app."))
        // The share text ends with the app's store page id and a newline.
        assertTrue(text.endsWith("details?id=com.melvitix.dunia\n"))
    }

    @Test
    fun likesDislikesAndTheFavouriteFollowTheServerForTheSignedIn() {
        installYouTube()
        val screen = openUpepoVideo(App.signedIn())
        val like = screen.findViewById<ImageView>(R.id.like)
        val dislike = screen.findViewById<ImageView>(R.id.dislike)
        // Each tap flips the button and its count between 0 and 1, following the server's reply.
        screen.tap(R.id.like)
        assertTrue(settle { App.drawn(like) == R.drawable.ic_thumb_up_filled })
        assertEquals("1", screen.text(R.id.likecount))
        screen.tap(R.id.like)
        assertTrue(settle { App.drawn(like) == R.drawable.ic_thumb_up })
        assertEquals("0", screen.text(R.id.likecount))
        screen.tap(R.id.dislike)
        assertTrue(settle { App.drawn(dislike) == R.drawable.ic_thumb_down_filled })
        assertEquals("1", screen.text(R.id.dislikecount))
        screen.tap(R.id.dislike)
        assertTrue(settle { App.drawn(dislike) == R.drawable.ic_thumb_down })
        assertEquals("0", screen.text(R.id.dislikecount))
        // a like that fails leaves both buttons to tap again
        App.server.failNext("likedislike")
        screen.tap(R.id.like)
        assertTrue(settle { like.isClickable && dislike.isClickable })
        assertEquals(R.drawable.ic_thumb_up, App.drawn(like))

        // Amina's seed favourites hold this video
        val heart = screen.findViewById<ImageView>(R.id.favorite)
        // The heart is filled without waiting, since the favourites are read before the details
        // the helper waited for.
        assertEquals(R.drawable.ic_favorite_fill, App.drawn(heart))
        screen.tap(R.id.favorite)
        assertTrue(settle { App.drawn(heart) == R.drawable.ic_favorite_blank })
        screen.tap(R.id.favorite)
        assertTrue(settle { App.drawn(heart) == R.drawable.ic_favorite_fill })
    }

    @Test
    fun signedOutTheServerRefusesLikesAndTheFavouriteAsksToSignIn() {
        installYouTube()
        val screen = openUpepoVideo(App.launch())
        screen.tap(R.id.like)
        // Signed out, the server refuses the like and the screen shows its message as a toast.
        assertTrue(settle { ShadowToast.getTextOfLatestToast() == "You are not Logged in" })
        screen.tap(R.id.favorite)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun withoutTheYouTubeAppTheRecoveryDialogOffersItAndThePlayerStartsOnceItIsThere() {
        val intent = openVideo(App.launch(), 0)
        val screen = Robolectric.buildActivity(Videos_Activity::class.java, intent).setup().get()
        // The platform AlertDialog type is needed to reach its buttons.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.isShowing)
        // Each call removes one queued intent, so the loop empties the queue and the next read
        // returns the store intent.
        while (shadowOf(screen).nextStartedActivityForResult != null) Unit // what was started before
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        settle(1)
        val store = shadowOf(screen).nextStartedActivityForResult
        // The positive button opens the store page for the YouTube app.
        assertTrue(store.intent.data.toString().endsWith("com.google.android.youtube"))
        installYouTube()
        // Returning RESULT_OK with the app now installed makes the screen start the player and cue
        // the video.
        shadowOf(screen).receiveResult(store.intent, Activity.RESULT_OK, null)
        assertTrue(texts(screen.findViewById<YouTubePlayerView>(R.id.youtube_view)).single().endsWith("yt0000001"))
    }

    @Test
    fun anotherVideoPlaysWithExoPlayerFromItsUrl() {
        val intent = openVideo(App.launch(), 1)
        // A row whose video is a file URL opens the ExoPlayer screen with that URL as the intent
        // data.
        assertEquals(Video_Activity_Local_Videos::class.java.name, intent.component!!.className)
        assertTrue(intent.data.toString().endsWith("/media/video/202.mp4"))
        val screen = Robolectric.buildActivity(Video_Activity_Local_Videos::class.java, intent).setup()
        // The player is read from the activity's private field.
        val player = Video_Activity_Local_Videos::class.java.getDeclaredField("player").apply { isAccessible = true }.get(screen.get()) as SimpleExoPlayer
        assertTrue(settle { player.playbackState == Player.STATE_READY })
        assertTrue(player.playWhenReady)
        // The test file plays through to its end, since Robolectric takes audio as fast as it is
        // written.
        assertTrue(settle { player.playbackState == Player.STATE_ENDED })
        screen.destroy()
    }

    @Test
    fun theBannerIsSetUpAndEveryFewTapsTheInterstitialIsShownOrAskedForAgain() {
        val activity = App.launch()
        val banner = activity.findViewById<AdView>(R.id.adView)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("ca-app-pub-0000000000000000/0000000000", banner.adUnitId)
        val genres = activity.list(R.id.GenreRecycler)
        assertTrue(settle { genres.adapter!!.itemCount == 5 })
        // The threshold is a string resource parsed as an Int.
        val every = activity.getString(R.string.Clicks_after_Ad_Loads).toInt()
        repeat(every) {
            // Each call raises the counter by one, so after `every` calls it equals the threshold.
            activity.Call_Interstitial()
        }
        assertEquals(every, Constant.InterstitialAd_counter)
        // The next genre tap reaches the threshold and resets the counter to 0.
        App.tapRow(genres, 0)
        assertEquals(0, Constant.InterstitialAd_counter)
    }

    @Test
    fun theLastPlayedItemIsKeptAcrossARestartAndPreferenceSavedKeepsItsValues() {
        val activity = App.launch()
        activity.playTopSong()
        // Playing a song stores it as JSON under "userdata" in the default shared preferences.
        val saved = PreferenceManager.getDefaultSharedPreferences(activity).getString("userdata", "")!!
        assertTrue(saved.contains("\"name\":\"Upepo Mpya\""))
        // The relaunched activity must read that same song back through
        // Recent_Song_Data_Preference.
        val again = App.relaunch()
        assertEquals("Upepo Mpya", Recent_Song_Data_Preference.getInstance(again).getSave(again)!!.name)

        val values = Preference_saved.getInstance(activity)
        // Fresh defaults are login type "fan", login flag "false" and an empty email.
        assertEquals(listOf("fan", "false", ""), listOf(values.getloginType(), values.check_login(), values.getEmail()))
        values.setEmail("amina@example.com")
        values.set_check_login("true")
        assertEquals(listOf("amina@example.com", "true"), listOf(values.getEmail(), values.check_login()))
        // clear() resets the login flag to "false" but keeps the stored email.
        values.clear()
        assertEquals(listOf("amina@example.com", "false"), listOf(values.getEmail(), values.check_login()))
    }
}
