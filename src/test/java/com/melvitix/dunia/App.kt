/*
 * A shared test harness. App starts the local server once and resets the app's static state as a
 * new process would have it. It then launches MainActivity under Robolectric and acts as the
 * system for the services the app starts. settle is the one way tests let time pass: each tick
 * runs pending service starts and stops, advances the main looper 100 ms, then checks a condition.
 * The MainActivity extensions and the row and scroll helpers find views by id and wait through
 * settle. AppTest stops the player after each test.
 */
package com.melvitix.dunia

import android.Manifest
import android.app.Service
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import backend.StandInServer
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.preferences.Preference_saved
import com.melvitix.dunia.preferences.Recent_Song_Data_Preference
import com.melvitix.dunia.services.Services
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * How the tests and the start run the app: the server stand-in on 127.0.0.1, Apis.Api and the
 * hosts the code names pointed at it (plain http by the http proxy, https through the stand-in's
 * CONNECT relay, its certificate trusted), then MainActivity as a user opens it.
 */
object App {

    /**
     * by lazy sets up the server and the JVM-wide properties once per JVM, on the first use of
     * App.server, which every relaunch triggers.
     */
    val server: StandInServer by lazy {
        StandInServer.start().also {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", it.port().toString())
            System.setProperty("https.proxyHost", "127.0.0.1")
            System.setProperty("https.proxyPort", it.proxyPort().toString())
            // Java reads the trust store when it builds its default SSL context, so these must be
            // set before the first HTTPS connection in the JVM.
            System.setProperty("javax.net.ssl.trustStore", StandInServer.KEYSTORE.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.KEYSTORE_PASSWORD)
        }
    }

    fun launch(grantStorage: Boolean = true): MainActivity {
        // a new process: no service, player or wake lock yet, nobody signed in until "Loginpref" says so
        services.clear()
        // The player and wakeLock are statics that outlive an activity in the same JVM; clearing
        // them lets the next launch create fresh ones.
        Services.exoPlayer?.release()
        Services.exoPlayer = null
        Services::class.java.getDeclaredField("wakeLock").apply { isAccessible = true }.set(null, null)
        Constant.islogin = "no"
        Constant.UserId = "0"
        Constant.InterstitialAd_counter = 0
        // Each preference class caches a single object in a private static "instance"; clearing it
        // makes the next use create a new one.
        for (single in listOf(Recent_Song_Data_Preference::class.java, Preference_saved::class.java)) {
            single.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        return relaunch(grantStorage)
    }

    /** MainActivity opened again in the same process. */
    fun relaunch(grantStorage: Boolean = true): MainActivity {
        // Reset on every launch, so a test that points Apis.Api elsewhere does not carry that into
        // the next launch.
        Apis.Api = server.apiUrl()
        if (grantStorage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** MainActivity opened by a user who signed in before, as "Loginpref" keeps it. */
    fun signedIn(userId: String = "1", email: String = "amina@example.com"): MainActivity {
        // commit writes the values at once, so they are in place before launch reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("Loginpref", 0).edit()
            .putString("islogin", "yes").putString("UserId", userId).putString("Username", email)
            .putString("first_name", "Amina").putString("last_name", "Juma").putString("uname", "Amina Juma").commit()
        return launch()
    }

    /** The resource id of the drawable an ImageView shows. */
    fun drawn(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * Keyed by class name, so a second start of a running service reuses its controller, as the
     * system reuses a running service.
     */
    private val services = HashMap<String, ServiceController<out Service>>()

    /** The system's part: starts and stops the services the app asked for. */
    private fun runServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Drains every start the app has asked for since the last call.
            val intent = app.nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            // Each start is run with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1)
        }
        // Stops are handled after starts, so a service started and stopped within one tick is
        // created, run and destroyed.
        while (true) {
            val intent = app.nextStoppedService ?: break
            // Removing the controller means a later start creates a new instance.
            services.remove(intent.component!!.className)?.destroy()
        }
    }

    /** A started service of the app, as the system runs it. */
    fun <T : Service> service(type: Class<T>): T? = services[type.name]?.get()?.let(type::cast)

    /** Runs the main looper in time, as replies arrive from other threads, until [done] or the time is up. */
    fun settle(seconds: Int = 5, done: () -> Boolean = { false }): Boolean {
        // seconds * 10 ticks, so settle(1) is 10 ticks of 100 ms of looper time, each followed by
        // 25 ms of real sleep so network threads can deliver. With the default done, it runs every
        // tick and returns false.
        repeat(seconds * 10) {
            runServices()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(25)
        }
        return done()
    }

    /** The texts shown in [view]; with [onScreen], only those a user can see without scrolling. */
    fun texts(view: View, onScreen: Boolean = false): List<String> {
        // getGlobalVisibleRect is false for a view clipped entirely out of sight, such as a row
        // scrolled past the edge.
        if (!view.isShown || onScreen && !view.getGlobalVisibleRect(android.graphics.Rect())) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        // Depth-first in child order, so the rows of a list come out in the order of its child
        // views.
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it), onScreen) } else emptyList()
    }

    fun MainActivity.title() = findViewById<Toolbar>(R.id.toolbar).title.toString()

    /**
     * The fragment now in R.id.container, or null if none.
     */
    fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)

    fun MainActivity.open(item: Int) {
        // Setting selectedItemId runs the same selection handling as a tap on the bottom bar.
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
        settle(1)
    }

    fun MainActivity.list(id: Int): RecyclerView = findViewById(id)

    /** Taps row [index] of [list], scrolling it into view first. */
    fun tapRow(list: RecyclerView, index: Int) {
        list.scrollToPosition(index)
        // scrollToPosition only asks for a layout; this waits for the row's view holder, and the
        // !! below fails the test if it never appears.
        settle(1) { list.findViewHolderForAdapterPosition(index) != null }
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        settle(1)
    }

    /** Home, then a tap on top song [index] once the grid has filled from the server. */
    fun MainActivity.playTopSong(index: Int = 0) {
        val songs = list(R.id.SongRecycler)
        assertTrue(settle { "Upepo Mpya" in texts(songs) })
        // No scroll here, so the row at index must already be laid out.
        songs.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    /** Scrolls [list] back to its first row as a finger would, so the rows it passes are recycled. */
    fun scrollToStart(list: RecyclerView) {
        // scrollBy stops at the first row, so any very large negative distance lands at the top.
        list.scrollBy(-1_000_000, -1_000_000)
        settle(1)
    }

    /** Scrolls [list] to its last row and waits for what that row loads. */
    fun scrollToEnd(list: RecyclerView) {
        // itemCount - 1 is the last row, a footer included; settle(2) gives any page request it
        // starts time to come back.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle(2)
    }
}

/** Each test ends with what it started delivered: the player stopped and late replies handled. */
abstract class AppTest {
    @After
    fun settleDown() {
        // Stopping playback keeps player callbacks from running into the next test, and settle(1)
        // drains the replies still queued for this one.
        Services.exoPlayer?.stop()
        App.settle(1)
    }
}
