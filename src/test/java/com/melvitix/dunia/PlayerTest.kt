/*
 * Robolectric tests of playback through MainActivity, Services.exoPlayer and the notification
 * service. record() registers a receiver that appends each RECIEVER_PLAYBACK_STATE broadcast's
 * playbackstate to states, so tests can check the order of states. Helpers start either a top
 * song, which ends within seconds, or the first station, an endless stream with 10 recommended
 * entries. After every action the tests read the shared Constant.trackIndex and Constant.playpause
 * and the player's own state. settle runs queued work and broadcasts before each assertion.
 */
package com.melvitix.dunia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.app.NotificationManager
import android.media.AudioManager
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.melvitix.dunia.App.list
import com.melvitix.dunia.App.open
import com.melvitix.dunia.App.playTopSong
import com.melvitix.dunia.App.settle
import com.melvitix.dunia.App.texts
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.services.Notification_Service_class
import com.melvitix.dunia.services.Services
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

/**
 * Robolectric's AudioTrack takes audio as fast as it is written, so a track plays through as soon
 * as it is READY; the tests follow it through the states Services broadcasts.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {

    /**
     * This list fills in arrival order. JUnit makes a new test instance for every test, so each
     * test starts with it empty.
     */
    private val states = ArrayList<Int>()

    /**
     * It is registered on the application, not the activity, so broadcasts are caught whichever
     * component sends them.
     */
    private fun record() = RuntimeEnvironment.getApplication().registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra records -1, which never equals a Player state.
            states.add(intent.getIntExtra("playbackstate", -1))
        }
    }, IntentFilter(Constant.RECIEVER_PLAYBACK_STATE))

    /** The player's own views: lists on screen reuse ids such as songname and artistname. */
    private fun MainActivity.text(id: Int) = (nestedscroll.findViewById<TextView>(id) ?: findViewById(id)).text.toString()

    /**
     * The result is compared against R.drawable ids in assertions.
     */
    private fun MainActivity.image(id: Int) = App.drawn(findViewById<ImageView>(id))

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Home, then a tap on its first top song. */
    private fun playFirstTopSong(): MainActivity {
        val activity = App.launch()
        // The receiver is registered before playback starts, so the first BUFFERING broadcast is
        // not missed.
        record()
        activity.playTopSong()
        return activity
    }

    @Test
    fun aTrackPlaysInBothPlayersThenTheNextRecommendedOne() {
        val activity = playFirstTopSong()
        // repeated until the recommended list is there, as a track lasts but Robolectric's doesn't
        activity.tap(R.id.repeatsong)
        // The full player and the mini player must show the same song and artist.
        assertEquals(listOf("Upepo Mpya", "Upepo Mpya", "Zuri Mwamba", "Zuri Mwamba"),
            listOf(R.id.songname, R.id.songname_mini, R.id.artistname, R.id.artistname_mini).map { activity.text(it) })
        assertTrue(settle { Player.STATE_ENDED in states })
        // distinct() folds repeated broadcasts together, leaving only the order in which states
        // first appeared.
        assertEquals(listOf(Player.STATE_BUFFERING, Player.STATE_READY, Player.STATE_ENDED), states.distinct())
        // The recommended list for this song holds 23 entries once loaded.
        assertTrue(settle { activity.list(R.id.playerrv).adapter!!.itemCount == 23 })
        // A second tap leaves repeat-one, so the next end moves to recommended entry 0, "Safari
        // Yangu".
        activity.tap(R.id.repeatsong)
        assertTrue(settle { activity.text(R.id.songname) == "Safari Yangu" })
        assertEquals(0, Constant.trackIndex)
    }

    @Test
    fun playPauseTogglesBothButtonsAndThePlayerAndTheSeekBarFollowsIt() {
        val activity = playFirstTopSong()
        // Because elvis binds tighter than !=, a null player counts as IDLE until the service
        // creates one.
        assertTrue(settle { Services.exoPlayer?.playbackState ?: Player.STATE_IDLE != Player.STATE_IDLE })
        activity.tap(R.id.playpausemini)
        // Pausing from the mini button must switch the icons of both players.
        assertEquals(listOf(R.drawable.ic_play_button, R.drawable.ic_play_button_mini), listOf(activity.image(R.id.playpause), activity.image(R.id.playpausemini)))
        assertFalse(Services.exoPlayer.playWhenReady)
        // a track's pause keeps it where it is
        assertTrue(Services.exoPlayer.playbackState != Player.STATE_IDLE)
        activity.tap(R.id.playpause)
        assertEquals(listOf(R.drawable.ic_pause_button, R.drawable.ic_pause_button_mini), listOf(activity.image(R.id.playpause), activity.image(R.id.playpausemini)))
        assertTrue(Services.exoPlayer.playWhenReady)

        // "00:10" is a ten-second track. The seek bar's max is the duration in milliseconds, so
        // 10000.
        assertTrue(settle { activity.text(R.id.endtime) == "00:10" })
        val seek = activity.findViewById<SeekBar>(R.id.timeseek)
        assertEquals(10000, seek.max)
        // The listener is called directly with fromUser true. The position is allowed to range up
        // to the end because playback may run on after the seek to 4000.
        activity.onProgressChanged(seek, 4000, true)
        assertTrue(Services.exoPlayer.currentPosition in 4000..10000)
    }

    @Test
    fun nextAndPreviousMoveThroughTheRecommendedListAndWrapAtBothEnds() {
        val activity = playFirstStation()
        // The station list holds indexes 0..9. Previous from 0 wraps to 9, next from 9 wraps back
        // to 0, and previous wraps again.
        activity.tap(R.id.playprev)
        assertEquals(9, Constant.trackIndex)
        assertEquals("Radio Mwezi", activity.text(R.id.songname))
        activity.tap(R.id.playnext)
        assertEquals(0, Constant.trackIndex)
        assertEquals("Radio Jioni", activity.text(R.id.songname))
        activity.tap(R.id.playprev)
        assertEquals(9, Constant.trackIndex)
    }

    @Test
    fun repeatOneReplaysTheSameTrackAtItsEnd() {
        val activity = playFirstTopSong()
        activity.tap(R.id.repeatsong)
        assertEquals(R.drawable.ic_repeat_one, activity.image(R.id.repeatsong))
        // Two ENDED broadcasts mean the track finished once and was played again from the start.
        assertTrue(settle { states.count { it == Player.STATE_ENDED } >= 2 })
        assertEquals("Upepo Mpya", activity.text(R.id.songname))
    }

    @Test
    fun aStationIsLiveShowsItsStreamTitleAndItsPauseDropsTheStream() {
        val activity = playFirstStation()
        assertEquals("Radio Upepo", activity.text(R.id.songname))
        // A live stream has no duration, so the end time reads "live" instead of mm:ss.
        assertTrue(settle { activity.text(R.id.endtime) == "live" })
        // the station plays its genre's songs
        assertTrue(settle { Regex("(Zuri Mwamba|Amani Tatu|Faraja Mlima) - .+").matches(activity.text(R.id.artistname)) })
        // the screen is kept on while the station plays, and no longer once it is stopped
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        activity.tap(R.id.playpause)
        // Pausing a station releases the stream, so the player goes IDLE and the wake lock is let
        // go.
        assertEquals(Player.STATE_IDLE, Services.exoPlayer.playbackState)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    /** Playlists, then its first station: a stream that never ends, so the player stays put. */
    private fun playFirstStation(): MainActivity {
        val activity = App.launch()
        record()
        activity.open(R.id.navigation_playlist)
        val stations = activity.list(R.id.stationsRecycler)
        // The stations load from the server, so the test waits until "Radio Upepo" is listed
        // before tapping row 0.
        assertTrue(settle { "Radio Upepo" in texts(stations) })
        App.tapRow(stations, 0)
        // The test returns only once the player exists and the 10 stations fill the recommended
        // list. That list is what next and previous wrap through.
        assertTrue(settle { Services.exoPlayer != null && activity.list(R.id.playerrv).adapter!!.itemCount == 10 })
        return activity
    }

    @Test
    fun theNotificationShowsTheSongAndItsButtonsDoWhatThePlayersDo() {
        val activity = playFirstStation()
        val app = RuntimeEnvironment.getApplication()
        // App.service gives the running service instance, or null once it has stopped, as checked
        // at the end of this test.
        val note = shadowOf(App.service(Notification_Service_class::class.java)).lastForegroundNotification
        // The big layout is inflated into a throwaway parent so its text can be read and its
        // buttons clicked.
        val big = note.bigContentView.apply(app, FrameLayout(app))
        assertEquals("Radio Upepo", big.findViewById<TextView>(R.id.tv_radiostationname).text)
        // The title shows "artist - song" from the stream or the genre's live fallback text.
        assertTrue(Regex("(Zuri Mwamba|Amani Tatu|Faraja Mlima) - .+|Bongo Flava live").matches(big.findViewById<TextView>(R.id.tv_title).text))

        big.findViewById<View>(R.id.iv_playpause).performClick()
        settle(1)
        assertFalse(Constant.playpause)
        assertEquals(R.drawable.ic_play_button, activity.image(R.id.playpause))
        big.findViewById<View>(R.id.iv_next).performClick()
        settle(1)
        assertEquals("Radio Jioni", activity.text(R.id.songname))
        big.findViewById<View>(R.id.ic_prev).performClick()
        settle(1)
        assertEquals(9, Constant.trackIndex)
        // Close must pause, stop the player, stop the notification service and remove every
        // notification.
        big.findViewById<View>(R.id.close).performClick()
        settle(1)
        assertFalse(Constant.playpause)
        assertEquals(Player.STATE_IDLE, Services.exoPlayer.playbackState)
        assertEquals(null, App.service(Notification_Service_class::class.java))
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun theHeadsetKeyAndTheMediaSessionDoWhatTheButtonsDo() {
        val activity = playFirstStation()
        // An ACTION_UP of the headset hook toggles play and pause, here from playing to paused.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK))
        assertFalse(Constant.playpause)
        // what the media session calls when the system hands it a transport control
        val session = MainActivity::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(activity) as MediaSessionCompat.Callback
        // a stop before any play
        session.onStop()
        session.onPlay()
        settle(1)
        assertTrue(Constant.playpause)
        // The noisy broadcast, sent when headphones are unplugged, must pause like the pause
        // button.
        activity.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        settle(1)
        assertFalse(Constant.playpause)
        session.onPlay()
        session.onPause()
        session.onStop()
        settle(1)
        assertFalse(Constant.playpause)
        // The session's skips and the hardware keys each move to 0 and back to 9, the same wrap as
        // the player's buttons.
        session.onSkipToNext()
        settle(1)
        assertEquals(0, Constant.trackIndex)
        session.onSkipToPrevious()
        settle(1)
        assertEquals(9, Constant.trackIndex)
        // the hardware keys
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))
        settle(1)
        assertEquals(0, Constant.trackIndex)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS))
        settle(1)
        assertEquals(9, Constant.trackIndex)
    }

    @Test
    fun servicesDucksPausesAndResumesOnAudioFocusAndMainActivityShowsBuffering() {
        val activity = playFirstStation()
        // This is the listener Services passed with its last audio focus request.
        val focus = shadowOf(activity.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        // A duckable loss lowers the volume to 0.1. A full loss drops the stream to IDLE. A
        // regained focus restores 1.0 and prepares again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertEquals(0.1f, Services.exoPlayer.volume)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertEquals(Player.STATE_IDLE, Services.exoPlayer.playbackState)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(1.0f, Services.exoPlayer.volume)
        assertTrue(settle { Services.exoPlayer.playbackState != Player.STATE_IDLE })

        activity.tap(R.id.playpause)
        settle(1)
        // A faked BUFFERING broadcast must swap the play button for the progress bar.
        activity.sendBroadcast(Intent(Constant.RECIEVER_PLAYBACK_STATE).putExtra("playbackstate", Player.STATE_BUFFERING))
        settle(1)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.Progress_Bar).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.playpause).visibility)
    }

    @Test
    fun shareSendsTheTrackThroughAChooser() {
        val activity = playFirstTopSong()
        activity.tap(R.id.share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text starts with the playing track's name.
        assertTrue(text.startsWith("I am listening to Upepo Mpya on Dunia app."))
    }

    @Test
    fun lyricsShowWhatTheServerHasAndTheHideButtonClosesThem() {
        val activity = playFirstTopSong()
        activity.tap(R.id.lyrics)
        assertTrue(settle { activity.text(R.id.lyricstext).startsWith("Upepo wa jioni") })
        // translationY 0 means the lyrics panel is on screen. A positive value means it has slid
        // away.
        assertEquals(0f, activity.lyricslay.translationY)
        activity.tap(R.id.lyricshide)
        settle(1)
        assertTrue(activity.lyricslay.translationY > 0)
    }

    @Test
    fun backClosesTheLyricsThenThePlayerThenGoesHomeWhereItKeepsPlayingOrStops() {
        val activity = playFirstStation()
        activity.tap(R.id.lyrics)
        // This station has no lyrics on the server, so the not-found view appears.
        assertTrue(settle { activity.findViewById<View>(R.id.lyrics_not_found).visibility == View.VISIBLE })
        // Back first hides the lyrics, then the player, then returns to the home fragment. While
        // playing, it then sends the user to the launcher instead of finishing.
        activity.onBackPressed()
        settle(1)
        assertTrue(activity.lyricslay.translationY > 0)
        assertEquals("showing", activity.player)
        activity.onBackPressed()
        settle(1)
        assertEquals("hidden", activity.player)
        activity.onBackPressed()
        settle(1)
        assertEquals("Dunia", activity.findViewById<Toolbar>(R.id.toolbar).title)
        activity.onBackPressed()
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(Services.exoPlayer.playWhenReady)

        // Once paused, back finishes the activity, stops the player and stops the notification
        // service.
        activity.tap(R.id.playpause)
        activity.onBackPressed()
        settle(1)
        assertTrue(activity.isFinishing)
        assertEquals(Player.STATE_IDLE, Services.exoPlayer.playbackState)
        assertEquals(null, App.service(Notification_Service_class::class.java))
    }

    @Test
    fun anHlsStationIsPreparedToLoopAndOtherStreamsAreExtracted() {
        val activity = App.launch()
        activity.open(R.id.navigation_search)
        activity.findViewById<EditText>(R.id.search).setText("radio")
        val stations = activity.list(R.id.favoritePodcast)
        // Searching "radio" lists 11 stations. Row 10 is Radio Mwezi, whose stream is prepared to
        // loop.
        assertTrue(settle { stations.adapter!!.itemCount == 11 && "Radio Upepo" in texts(stations) })
        App.tapRow(stations, 10)
        assertEquals("Radio Mwezi", activity.text(R.id.songname))
        assertTrue(settle { Services.exoPlayer?.currentTimeline?.isEmpty == false })
        // looped: the stream's one window follows itself
        assertEquals(0, Services.exoPlayer.currentTimeline.getNextWindowIndex(0, Player.REPEAT_MODE_OFF, false))

        // the player is only used on its own thread
        Services.exoPlayer.setThrowsWhenUsingWrongThread(true)
        // Row 0's stream is prepared after the thread check is turned on, so any call off the
        // player's thread would throw here.
        App.tapRow(stations, 0)
        assertEquals("Radio Upepo", activity.text(R.id.songname))
        assertTrue(settle { Services.exoPlayer.currentMediaItem?.playbackProperties?.uri.toString().endsWith("/101") && !Services.exoPlayer.currentTimeline.isEmpty })
        // This stream is not looped, so window 0 has no next window.
        assertEquals(C.INDEX_UNSET, Services.exoPlayer.currentTimeline.getNextWindowIndex(0, Player.REPEAT_MODE_OFF, false))
    }
}
