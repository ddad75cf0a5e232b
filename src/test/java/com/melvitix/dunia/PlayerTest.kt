package com.melvitix.dunia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.melvitix.dunia.App.list
import com.melvitix.dunia.App.open
import com.melvitix.dunia.App.settle
import com.melvitix.dunia.App.texts
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.services.Services
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric's AudioTrack takes audio as fast as it is written, so a track plays through as soon
 * as it is READY; the tests follow it through the states Services broadcasts.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private val states = ArrayList<Int>()

    private fun record() = RuntimeEnvironment.getApplication().registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            states.add(intent.getIntExtra("playbackstate", -1))
        }
    }, IntentFilter(Constant.RECIEVER_PLAYBACK_STATE))

    /** The player's own views: lists on screen reuse ids such as songname and artistname. */
    private fun MainActivity.text(id: Int) = (nestedscroll.findViewById<TextView>(id) ?: findViewById(id)).text.toString()

    private fun MainActivity.image(id: Int) = App.drawn(findViewById<ImageView>(id))

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Home, then a tap on its first top song. */
    private fun playFirstTopSong(): MainActivity {
        val activity = App.launch()
        record()
        val songs = activity.list(R.id.SongRecycler)
        assertTrue(settle { "Upepo Mpya" in texts(songs) })
        songs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return activity
    }

    @Test
    fun aTrackPlaysInBothPlayersThenTheNextRecommendedOne() {
        val activity = playFirstTopSong()
        assertEquals(listOf("Upepo Mpya", "Upepo Mpya", "Zuri Mwamba", "Zuri Mwamba"),
            listOf(R.id.songname, R.id.songname_mini, R.id.artistname, R.id.artistname_mini).map { activity.text(it) })
        assertTrue(settle { Player.STATE_ENDED in states })
        assertEquals(listOf(Player.STATE_BUFFERING, Player.STATE_READY, Player.STATE_ENDED), states.distinct())
        assertTrue(settle { activity.text(R.id.songname) == "Safari Yangu" })
        assertEquals(23, activity.list(R.id.playerrv).adapter!!.itemCount)
        assertEquals(0, Constant.trackIndex)
    }

    @Test
    fun playPauseTogglesBothButtonsAndThePlayerAndTheSeekBarFollowsIt() {
        val activity = playFirstTopSong()
        assertTrue(settle { Services.exoPlayer != null })
        activity.tap(R.id.playpausemini)
        assertEquals(listOf(R.drawable.ic_play_button, R.drawable.ic_play_button_mini), listOf(activity.image(R.id.playpause), activity.image(R.id.playpausemini)))
        assertFalse(Services.exoPlayer.playWhenReady)
        activity.tap(R.id.playpause)
        assertEquals(listOf(R.drawable.ic_pause_button, R.drawable.ic_pause_button_mini), listOf(activity.image(R.id.playpause), activity.image(R.id.playpausemini)))
        assertTrue(Services.exoPlayer.playWhenReady)

        assertTrue(settle { activity.text(R.id.endtime) == "00:10" })
        val seek = activity.findViewById<SeekBar>(R.id.timeseek)
        assertEquals(10000, seek.max)
        activity.onProgressChanged(seek, 4000, true)
        assertTrue(Services.exoPlayer.currentPosition in 4000..10000)
    }

    @Test
    fun nextAndPreviousMoveThroughTheRecommendedListAndWrapAtBothEnds() {
        val activity = playFirstTopSong()
        assertTrue(settle { activity.list(R.id.playerrv).adapter!!.itemCount == 23 })
        activity.tap(R.id.playprev)
        assertEquals(22, Constant.trackIndex)
        assertEquals("Kesho Tena", activity.text(R.id.songname))
        activity.tap(R.id.playnext)
        assertEquals(0, Constant.trackIndex)
        assertEquals("Safari Yangu", activity.text(R.id.songname))
        activity.tap(R.id.playprev)
        assertEquals(22, Constant.trackIndex)
    }

    @Test
    fun repeatOneReplaysTheSameTrackAtItsEnd() {
        val activity = playFirstTopSong()
        activity.tap(R.id.repeatsong)
        assertEquals(R.drawable.ic_repeat_one, activity.image(R.id.repeatsong))
        assertTrue(settle { states.count { it == Player.STATE_ENDED } >= 2 })
        assertEquals("Upepo Mpya", activity.text(R.id.songname))
    }

    @Test
    fun aStationIsLiveShowsItsStreamTitleAndItsPauseDropsTheStream() {
        val activity = App.launch()
        record()
        activity.open(R.id.navigation_playlist)
        val stations = activity.list(R.id.stationsRecycler)
        assertTrue(settle { "Radio Upepo" in texts(stations) })
        App.tapRow(stations, 0)
        assertEquals("Radio Upepo", activity.text(R.id.songname))
        assertTrue(settle { activity.text(R.id.endtime) == "live" })
        assertTrue(settle { activity.text(R.id.artistname).contains(" - ") })
        // the station plays its genre's songs
        assertTrue(Regex("(Zuri Mwamba|Amani Tatu|Faraja Mlima) - .+").matches(activity.text(R.id.artistname)))
        activity.tap(R.id.playpause)
        assertEquals(Player.STATE_IDLE, Services.exoPlayer.playbackState)
    }
}
