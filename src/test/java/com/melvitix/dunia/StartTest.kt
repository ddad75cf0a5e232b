package com.melvitix.dunia

import android.Manifest
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.fragments.Homefragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun opensHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals("Dunia", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is Homefragment)
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_browse
        ShadowLooper.idleMainLooper()
        assertEquals("Browse", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }
}
