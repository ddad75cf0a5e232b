/*
 * Robolectric tests of the screens that list the server's content: home, genre, album and artist
 * details, browse, the new-music, new-video and latest-podcast lists, playlists and search. They
 * check what each list shows and that a list pages on at its last row. They also check that a
 * failed page is asked for again, that pull-to-refresh ends and that the screens share one Volley
 * request queue. Failures are injected either with App.server.failNext or by pointing Apis.Api at
 * the lyrics endpoint.
 */
package com.melvitix.dunia

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.NetworkDispatcher
import com.melvitix.dunia.App.list
import com.melvitix.dunia.App.open
import com.melvitix.dunia.App.screen
import com.melvitix.dunia.App.settle
import com.melvitix.dunia.App.texts
import com.melvitix.dunia.App.title
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.fragments.AlbumDetailsfragment
import com.melvitix.dunia.fragments.Browsefragment
import com.melvitix.dunia.fragments.ArtistDetailsfragment
import com.melvitix.dunia.fragments.GenreDetailsfragment
import com.melvitix.dunia.fragments.Homefragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BrowseTest : AppTest() {

    @Test
    fun homeShowsAFeaturedGenreAndPullToRefreshReloads() {
        val activity = App.launch()
        val name = activity.findViewById<TextView>(R.id.name)
        // The featured name shows "Loading..." until the reply lands; which genre is featured can
        // vary, so any of the five is accepted.
        assertTrue(settle { name.text != "Loading..." })
        assertTrue(name.text.toString() in listOf("Bongo Flava", "Taarab", "Gospel", "Jazz", "Zouk"))
        val home = activity.screen() as Homefragment
        // onRefresh is called directly, as the swipe gesture would. The spinner must be on at once
        // and off after the reloads.
        home.onRefresh()
        assertTrue(activity.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing)
        assertTrue(settle { !activity.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing })
        assertEquals(5, activity.list(R.id.GenreRecycler).adapter!!.itemCount)
        assertEquals(8, activity.list(R.id.SongRecycler).adapter!!.itemCount)
    }

    @Test
    fun genreDetailsShowTheGenresSectionsAndBackReturnsHome() {
        val activity = App.launch()
        val genres = activity.list(R.id.GenreRecycler)
        // The result is ignored, since tapRow fails anyway if the row never appears.
        settle { genres.adapter!!.itemCount == 5 }
        App.tapRow(genres, 0)
        assertTrue(activity.screen() is GenreDetailsfragment)
        assertEquals("Bongo Flava", activity.title())
        assertTrue(settle { "Upepo Mpya" in texts(activity.list(R.id.musicrv)) })
        assertTrue("Radio Upepo" in texts(activity.list(R.id.PodcastRv)))
        assertTrue("Upepo video" in texts(activity.list(R.id.VideosRv)))
        assertTrue("Upepo Vol. 1" in texts(activity.list(R.id.albumsrv)))
        // The first genre has items in all four sections, so every empty label stays GONE.
        for (empty in listOf(R.id.trackempty, R.id.podcastempty, R.id.videoempty, R.id.albumempty)) {
            assertEquals(View.GONE, activity.findViewById<View>(empty).visibility)
        }
        // Back pops the detail fragment and brings back the Dunia title.
        activity.onBackPressed()
        settle(1)
        assertTrue(activity.screen() is Homefragment)
        assertEquals("Dunia", activity.title())

        settle { genres.adapter!!.itemCount == 5 }
        // Row 4, the last genre, has nothing in any section, so all four empty labels must show.
        App.tapRow(activity.list(R.id.GenreRecycler), 4)
        assertEquals("Zouk", activity.title())
        settle(2)
        for (empty in listOf(R.id.trackempty, R.id.podcastempty, R.id.videoempty, R.id.albumempty)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(empty).visibility)
        }
    }

    @Test
    fun browsePagesAlbumsAndArtistsAndOpensAnAlbum() {
        val activity = App.launch()
        activity.open(R.id.navigation_browse)
        val albums = activity.list(R.id.AlbumRecycler)
        val artists = activity.list(R.id.ArtistRecycler)
        // The first album page is ten rows, while the artist list may already hold more.
        assertTrue(settle { albums.adapter!!.itemCount == 10 && artists.adapter!!.itemCount >= 10 })
        // a next page that fails is asked for again when the last row shows again
        Apis.Api = App.server.url() + "/api/lyrics.php"
        // This page request goes to the lyrics endpoint, whose reply lacks the list keys, so the
        // album count must stay at 10.
        App.scrollToEnd(albums)
        Apis.Api = App.server.apiUrl()
        assertEquals(10, albums.adapter!!.itemCount)
        // Leaving the last row and reaching it again asks for the failed page once more; the extra
        // trips to the end let both lists reach 12.
        App.scrollToStart(albums)
        App.scrollToEnd(albums)
        App.scrollToEnd(artists)
        App.scrollToEnd(albums)
        App.scrollToEnd(artists)
        assertEquals(12, albums.adapter!!.itemCount)
        assertEquals(12, artists.adapter!!.itemCount)

        App.tapRow(albums, 0)
        assertTrue(activity.screen() is AlbumDetailsfragment)
        val tracks = activity.list(R.id.musicrv)
        assertTrue(settle { tracks.adapter!!.itemCount >= 10 })
        // Track paging works the same way: the next album_track request fails, and a return to the
        // end retries it until there are 12 tracks.
        App.server.failNext("album_track")
        App.scrollToEnd(tracks)
        App.scrollToStart(tracks)
        App.scrollToEnd(tracks)
        assertEquals(12, tracks.adapter!!.itemCount)
        assertTrue("Kesho Yangu" in texts(tracks))
    }

    @Test
    fun newMusicNewVideosAndLatestPodcastsPageOnAtTheLastRow() {
        val activity = App.launch()
        // each list ends in a footer row
        for ((link, first, all) in listOf(Triple(R.id.newmusic, 11, 25), Triple(R.id.newvideos, 11, 12), Triple(R.id.latestpodcast, 11, 12))) {
            activity.open(R.id.navigation_browse)
            activity.findViewById<View>(link).performClick()
            settle(1)
            val rows = activity.list(R.id.Recycler)
            assertTrue(settle { rows.adapter!!.itemCount == first })
            // the first next page fails and is asked for again
            App.server.failNext("page")
            App.scrollToEnd(rows)
            // The failed page adds nothing.
            assertEquals(first, rows.adapter!!.itemCount)
            App.scrollToStart(rows)
            // Three more trips to the end are enough for every list to load all its pages.
            repeat(3) { App.scrollToEnd(rows) }
            assertEquals(all, rows.adapter!!.itemCount)
        }
        // The loop ends on latest podcasts, so that screen is the one still open.
        assertEquals("Latest Podcasts", activity.title())
        assertTrue("Radio Mwezi" in texts(activity.list(R.id.Recycler)))
    }

    @Test
    fun screensRefreshesAndPagesShareTheAppsOneRequestQueue() {
        val activity = App.launch()
        activity.open(R.id.navigation_browse)
        settle(2)
        // Counts live Volley NetworkDispatcher threads. Every started RequestQueue runs its own
        // dispatchers, so an unchanged count shows that refreshes, paging and screen changes all
        // reused the one queue.
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive } }
        val before = dispatchers()
        repeat(3) {
            (activity.screen() as Browsefragment).onRefresh()
            settle(1)
        }
        App.scrollToEnd(activity.list(R.id.AlbumRecycler))
        activity.open(R.id.navigation_playlist)
        activity.open(R.id.navigation_home)
        assertEquals(before, dispatchers())
    }

    /** Browse, then a tap on artist row [index]. */
    private fun openArtist(activity: MainActivity, index: Int) {
        activity.open(R.id.navigation_browse)
        val artists = activity.list(R.id.ArtistRecycler)
        // At least ten artists, so rows 0 and 1 both exist.
        settle { artists.adapter!!.itemCount >= 10 }
        App.tapRow(artists, index)
    }

    @Test
    fun artistDetailsShowAlbumsVideosAndFollowersAndAskSignedOutUsersToSignIn() {
        val activity = App.launch()
        openArtist(activity, 0)
        assertTrue(activity.screen() is ArtistDetailsfragment)
        assertEquals("Artist", activity.title())
        val followers = activity.findViewById<TextView>(R.id.followers)
        assertTrue(settle { followers.text == "0 Followers" })
        assertTrue("Upepo Vol. 1" in texts(activity.list(R.id.albumsrv)))
        assertTrue("Upepo video" in texts(activity.list(R.id.VideosRv)))
        // For a signed-out user, the follow button opens a dialog.
        activity.findViewById<View>(R.id.followcheck).performClick()
        settle(1)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun signedInUsersFollowAndUnfollowAnArtist() {
        val activity = App.signedIn()
        openArtist(activity, 1)
        val follow = activity.findViewById<ImageView>(R.id.followcheck)
        val followers = activity.findViewById<TextView>(R.id.followers)
        assertTrue(settle { followers.text == "0 Followers" })
        follow.performClick()
        // The icon changes once the reply arrives; the follower count is checked only after an
        // explicit refresh.
        assertTrue(settle { App.drawn(follow) == R.drawable.ic_likedid })
        (activity.screen() as ArtistDetailsfragment).onRefresh()
        assertTrue(settle { followers.text == "1 Followers" })
        follow.performClick()
        assertTrue(settle { App.drawn(follow) == R.drawable.ic_like_not })
        (activity.screen() as ArtistDetailsfragment).onRefresh()
        assertTrue(settle { followers.text == "0 Followers" })
    }

    @Test
    fun playlistsShowAlbumsStationsAndVideos() {
        val activity = App.launch()
        activity.open(R.id.navigation_playlist)
        assertTrue(settle { "Upepo Vol. 1" in texts(activity.list(R.id.MusicRecycler)) })
        assertTrue("Radio Upepo" in texts(activity.list(R.id.stationsRecycler)))
        assertTrue("Upepo video" in texts(activity.list(R.id.VideoRecycler)))
    }

    @Test
    fun searchShowsOnlyWhatMatchesOnceTypingPausesAndTakesAVoiceResult() {
        val activity = App.launch()
        activity.open(R.id.navigation_search)
        val field = activity.findViewById<EditText>(R.id.search)
        // Setting the two texts straight after each other checks that only the later query's
        // results end up on screen.
        field.setText("upep")
        field.setText("upepo")
        val songs = listOf("Upepo Mpya", "Zuri Mwamba", "Upepo Leo", "Baraka Njoro")
        // Search fills the same list ids as My Music, and the songs are compared in order.
        assertTrue(settle { texts(activity.list(R.id.favoritemusic)) == songs })
        // Only the texts of the matching station or video are picked out, so the other texts in
        // those rows do not matter.
        assertEquals(listOf("Radio Upepo"), texts(activity.list(R.id.favoritePodcast)).filter { it.startsWith("Radio") })
        assertEquals(listOf("Upepo video"), texts(activity.list(R.id.favoriteVideos)).filter { it.endsWith("video") })
        // The followings section finds nothing for this query, so its empty label shows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nofollowings).visibility)

        activity.findViewById<View>(R.id.speechinput).performClick()
        // The mic asks for a speech-recognition result, which the test supplies itself with two
        // candidates.
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.action)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("zuri", "zurii")))
        // Only the first candidate goes into the field, and it starts a new search.
        assertEquals("zuri", field.text.toString())
        assertTrue(settle { texts(activity.list(R.id.myfollowings)) == listOf("Zuri Mwamba") })
        // For this query the songs section is empty and its label shows, while followings hold
        // exactly one row.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nomusic).visibility)
    }

    @Test
    fun aReplyMissingAKeyLeavesTheScreenAsItWasAndStopsTheSpinner() {
        val activity = App.launch()
        // the lyrics server answers every request with {"lyrics": ""}: no "data", no "total_pages"
        Apis.Api = App.server.url() + "/api/lyrics.php"
        activity.open(R.id.navigation_browse)
        // The spinner must stop even though the reply lacks the keys.
        assertTrue(settle { !activity.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing })
        for (list in listOf(activity.list(R.id.AlbumRecycler), activity.list(R.id.ArtistRecycler))) {
            // Four placeholder rows, all still "Loading...", because the reply replaced nothing.
            assertEquals(4, list.adapter!!.itemCount)
            assertEquals(listOf("Loading..."), texts(list).distinct())
        }
    }
}
