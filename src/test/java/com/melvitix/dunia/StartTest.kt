/*
 * Robolectric tests of the first screen and navigation. Launch must show the toolbar title in the
 * bundled bold font and a home fragment filled from the server. Each bottom navigation item must
 * swap in its fragment and title. A denied storage permission must finish MainActivity. Each test
 * launches fresh through App.launch.
 */
package com.melvitix.dunia

import android.graphics.Typeface
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvitix.dunia.App.screen
import com.melvitix.dunia.App.title
import com.melvitix.dunia.fragments.Browsefragment
import com.melvitix.dunia.fragments.Homefragment
import com.melvitix.dunia.fragments.LoginFragment
import com.melvitix.dunia.fragments.Playlistfragment
import com.melvitix.dunia.fragments.Searchfragment
import com.nabinbhandari.android.permissions.PermissionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.pm.PackageManager

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun opensWithToolbarNavigationAndHomeFilledFromTheServer() {
        val activity = App.launch()
        assertEquals("Dunia", activity.title())
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // single() fails unless the toolbar has exactly one TextView child, which is its title.
        val title = (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<TextView>().single()
        // the bundled font, in bold
        val font = shadowOf(title.typeface).fontDescription
        assertEquals(listOf("fonts/text.ttf", Typeface.BOLD), listOf(font.familyName, font.style))
        assertTrue(activity.screen() is Homefragment)
        val songs = activity.findViewById<RecyclerView>(R.id.SongRecycler)
        assertTrue(App.settle { "Upepo Mpya" in App.texts(songs) })
        val genres = activity.findViewById<RecyclerView>(R.id.GenreRecycler)
        // The genre list is checked right away, with no settle, so its five entries must already
        // be bound.
        assertEquals(5, genres.adapter!!.itemCount)
        assertTrue("Bongo Flava" in App.texts(genres))
    }

    @Test
    fun eachBottomItemOpensItsScreen() {
        val activity = App.launch()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        // Each entry is an item id, the title it must set and the fragment class it must show. The
        // list ends on home, so that switch back is checked too.
        val screens = listOf(
            Triple(R.id.navigation_browse, "Browse", Browsefragment::class.java),
            Triple(R.id.navigation_my_music, "Sign In", LoginFragment::class.java),
            Triple(R.id.navigation_playlist, "Playlists", Playlistfragment::class.java),
            Triple(R.id.navigation_search, "Search", Searchfragment::class.java),
            Triple(R.id.navigation_home, "Dunia", Homefragment::class.java))
        for ((item, title, screen) in screens) {
            // Setting selectedItemId runs the navigation listener as a tap would.
            nav.selectedItemId = item
            App.settle(1)
            assertEquals(title, activity.title())
            assertTrue(screen.isInstance(activity.screen()))
        }
    }

    @Test
    fun deniedStoragePermissionClosesTheApp() {
        // With storage not granted, MainActivity starts PermissionsActivity with the permissions
        // it needs.
        val activity = App.launch(grantStorage = false)
        val ask = shadowOf(activity).nextStartedActivity
        assertEquals(PermissionsActivity::class.java.name, ask.component!!.className)
        val dialog = Robolectric.buildActivity(PermissionsActivity::class.java, ask).setup().get()
        val asked = ask.getStringArrayListExtra("permissions")!!.toTypedArray()
        // A denial is sent for every permission read back from the request's "permissions" extra.
        // The launching activity must then finish.
        dialog.onRequestPermissionsResult(6739, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(activity.isFinishing)
    }
}
