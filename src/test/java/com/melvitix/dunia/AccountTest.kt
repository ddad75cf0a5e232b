/*
 * Robolectric tests of the account flows: the sign-in and sign-up form checks, the session kept in
 * "Loginpref" and in Constant's static fields, the My Music screen, logout, and the player's
 * favourite heart. Each test launches MainActivity through App, fills and taps views by id with
 * the local type, tap, signIn and signUp extensions, and polls with settle for replies that come
 * from other threads. refused groups the three checks that a rejected form must pass.
 */
package com.melvitix.dunia

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvitix.dunia.App.list
import com.melvitix.dunia.App.open
import com.melvitix.dunia.App.playTopSong
import com.melvitix.dunia.App.screen
import com.melvitix.dunia.App.settle
import com.melvitix.dunia.App.texts
import com.melvitix.dunia.App.title
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Constant
import com.melvitix.dunia.fragments.LoginFragment
import com.melvitix.dunia.fragments.Musicfragment
import com.melvitix.dunia.fragments.SignupFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    /**
     * Sets the text directly, with no key events.
     */
    private fun MainActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun MainActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // One second of looper ticks lets the click's work, and any quick reply, finish before the
        // next step.
        settle(1)
    }

    private fun MainActivity.signIn(email: String, password: String) {
        type(R.id.email, email)
        type(R.id.passward, password)
        tap(R.id.sign_in)
    }

    private fun MainActivity.signUp(first: String, last: String, email: String, password: String) {
        type(R.id.fname, first)
        type(R.id.lname, last)
        type(R.id.email, email)
        type(R.id.passward, password)
        tap(R.id.register)
    }

    /** A refused form says why, keeps its screen and sends nothing (the spinner never shows). */
    private fun MainActivity.refused(message: String, screen: Class<*>) {
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isInstance(screen()))
        assertEquals(View.GONE, findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun signInRefusesEmptyFieldsAndBadEmailsAndTheEyeShowsThePassword() {
        // The refusals run in turn on one form, so each relies on the one before having kept
        // LoginFragment on screen.
        val activity = App.launch()
        activity.open(R.id.navigation_my_music)
        activity.signIn("", "secret1")
        activity.refused("Please fill all the fields", LoginFragment::class.java)
        activity.signIn("amina@example.com", "")
        activity.refused("Please fill all the fields", LoginFragment::class.java)
        // An address with no dot after the @ is refused as invalid.
        activity.signIn("amina@example", "secret1")
        activity.refused("Invalid Email", LoginFragment::class.java)

        val password = activity.findViewById<EditText>(R.id.passward)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        // Two taps on the eye must bring back the masked PasswordTransformationMethod; between
        // them the icon is R.drawable.eye, compared by the resource id it was created from.
        activity.tap(R.id.Iv_pass_hide)
        assertTrue(password.transformationMethod !is PasswordTransformationMethod)
        assertEquals(R.drawable.eye, App.drawn(activity.findViewById<ImageView>(R.id.Iv_pass_hide)))
        activity.tap(R.id.Iv_pass_hide)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun aGoodSignInSavesTheSessionAndOpensMyMusic() {
        val activity = App.launch()
        activity.open(R.id.navigation_my_music)
        activity.signIn("amina@example.com", "secret1")
        // The switch to My Music waits on the reply, so it is polled rather than checked once.
        assertTrue(settle { activity.screen() is Musicfragment })
        assertEquals("My Music", activity.title())
        // Mode 0 is MODE_PRIVATE. The session must be both saved in preferences and copied into
        // Constant.
        val saved = activity.getSharedPreferences("Loginpref", 0)
        assertEquals("yes", saved.getString("islogin", ""))
        assertEquals("1", saved.getString("UserId", ""))
        assertEquals(listOf("yes", "1", "amina@example.com", "Amina Juma"),
            listOf(Constant.islogin, Constant.UserId, Constant.username, Constant.uname))
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val activity = App.launch()
        activity.open(R.id.navigation_my_music)
        activity.signIn("amina@example.com", "wrong")
        // The toast carries the reply's text, so it is polled for; the form stays on
        // LoginFragment.
        assertTrue(settle { ShadowToast.getTextOfLatestToast() == "Wrong email or password" })
        assertTrue(activity.screen() is LoginFragment)
    }

    @Test
    fun signUpRefusesBlankFieldsShortPasswordsAndBadEmailsAndGoesBackToSignIn() {
        val activity = App.launch()
        activity.open(R.id.navigation_my_music)
        activity.tap(R.id.create_account)
        assertEquals("Sign Up", activity.title())
        activity.signUp("", "Said", "juma@example.com", "pass1234")
        activity.refused("Please fill all the fields", SignupFragment::class.java)
        activity.signUp("Juma", "Said", "juma@example.com", "abc")
        activity.refused("Please create a password of least 4 characters", SignupFragment::class.java)
        activity.signUp("Juma", "Said", "juma.example.com", "pass1234")
        activity.refused("Invalid Email", SignupFragment::class.java)
        // This address differs only in letter case from the account used for sign-in, and it must
        // still be reported as registered.
        activity.signUp("Juma", "Said", "AMINA@example.com", "pass1234")
        assertTrue(settle { ShadowToast.getTextOfLatestToast() == "This email is already registered" })
        // On the sign-up form, the sign_in id leads back to LoginFragment.
        activity.tap(R.id.sign_in)
        assertTrue(activity.screen() is LoginFragment)
    }

    @Test
    fun signUpSavesTheSessionAndTheNewUserCanSignInAgain() {
        val activity = App.launch()
        activity.open(R.id.navigation_my_music)
        activity.tap(R.id.create_account)
        // a domain with a hyphen is a good email
        activity.signUp("Juma", "Said", "juma.said@mail-box.example", "pass1234")
        assertTrue(settle { activity.screen() is Musicfragment })
        assertEquals("yes", activity.getSharedPreferences("Loginpref", 0).getString("islogin", ""))
        // Logging out brings back the sign-in form, so the new account is then checked by an
        // ordinary sign-in.
        activity.tap(R.id.logout)

        activity.signIn("juma.said@mail-box.example", "pass1234")
        assertTrue(settle { activity.screen() is Musicfragment })
    }

    @Test
    fun myMusicShowsTheUsersFavouritesAndFollowingsAndLogsOut() {
        val activity = App.signedIn()
        // Makes the next "following" request fail, so the first load of the followings grid gets
        // no data.
        App.server.failNext("following")
        activity.open(R.id.navigation_my_music)
        assertTrue(settle { "Safari Yangu" in texts(activity.list(R.id.favoritemusic)) })
        // the followings failed: their grid keeps its five placeholders through its next layout
        activity.list(R.id.myfollowings).requestLayout()
        settle(1)
        assertEquals(List(5) { "Loading..." }, texts(activity.list(R.id.myfollowings)))
        (activity.screen() as Musicfragment).onRefresh()
        assertTrue(settle { "Neema Sefu" in texts(activity.list(R.id.myfollowings)) })
        assertTrue("Radio Upepo" in texts(activity.list(R.id.favoritePodcast)))
        assertTrue("Upepo video" in texts(activity.list(R.id.favoriteVideos)))
        (activity.screen() as Musicfragment).onRefresh()
        // A second refresh must turn its spinner off again without emptying the favourites.
        assertTrue(settle { !activity.findViewById<SwipeRefreshLayout>(R.id.refreshlayout).isRefreshing })
        assertTrue("Safari Yangu" in texts(activity.list(R.id.favoritemusic)))

        activity.tap(R.id.logout)
        assertTrue(activity.screen() is LoginFragment)
        assertEquals("Sign In", activity.title())
        // Logout resets Constant and the saved flag, and it switches to LoginFragment titled Sign
        // In.
        assertEquals(listOf("no", "0"), listOf(Constant.islogin, Constant.UserId))
        assertEquals("no", activity.getSharedPreferences("Loginpref", 0).getString("islogin", ""))
    }

    @Test
    fun myMusicSaysSoWhenTheListsAreEmpty() {
        // User 2 has nothing in any of the four lists, so every empty label must become visible.
        val activity = App.signedIn(userId = "2", email = "neema@example.com")
        activity.open(R.id.navigation_my_music)
        val labels = listOf(R.id.nomusic, R.id.noPodcast, R.id.novideo, R.id.nofollowings)
        assertTrue(settle { labels.all { activity.findViewById<View>(it).visibility == View.VISIBLE } })
    }

    @Test
    fun aRestartAfterSigningInRestoresTheSession() {
        val first = App.launch()
        first.open(R.id.navigation_my_music)
        first.signIn("amina@example.com", "secret1")
        assertTrue(settle { first.screen() is Musicfragment })

        // Resetting the statics acts as a new process while relaunch keeps the preferences, so
        // MainActivity must read the session back from "Loginpref".
        Constant.islogin = "no"
        Constant.UserId = "0"
        val again = App.relaunch()
        assertEquals(listOf("yes", "1"), listOf(Constant.islogin, Constant.UserId))
        again.open(R.id.navigation_my_music)
        // With the restored session, My Music opens directly instead of the sign-in form.
        assertTrue(again.screen() is Musicfragment)
    }

    @Test
    fun theHeartFollowsTheServerForTheSignedInAndAsksOthersToSignIn() {
        val activity = App.signedIn()
        activity.playTopSong()
        activity.tap(R.id.repeatsong)
        val heart = activity.findViewById<ImageView>(R.id.addfavorite)
        // Waits until the heart can be clicked, then checks that it starts blank for this song.
        assertTrue(settle { heart.isClickable })
        assertEquals(R.drawable.ic_favorite_blank, App.drawn(heart))
        heart.performClick()
        assertTrue(settle { App.drawn(heart) == R.drawable.ic_favorite_fill })
        activity.open(R.id.navigation_my_music)
        // A favourite added on the player must appear in My Music's list.
        assertTrue(settle { "Upepo Mpya" in texts(activity.list(R.id.favoritemusic)) })
        heart.performClick()
        assertTrue(settle { App.drawn(heart) == R.drawable.ic_favorite_blank })
        (activity.screen() as Musicfragment).onRefresh()
        // After removal, a refresh must drop that song and keep the favourite that was there
        // before.
        assertTrue(settle { "Upepo Mpya" !in texts(activity.list(R.id.favoritemusic)) && "Safari Yangu" in texts(activity.list(R.id.favoritemusic)) })

        // With the saved session cleared, a new launch is signed out, and a tap on the heart must
        // open a dialog.
        activity.getSharedPreferences("Loginpref", 0).edit().clear().commit()
        val signedOut = App.launch()
        signedOut.findViewById<View>(R.id.addfavorite).performClick()
        settle(1)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
