package com.melvitix.dunia

import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.fragments.LoginFragment
import com.melvitix.dunia.fragments.Musicfragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)

    private fun MainActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun MainActivity.openSignIn() {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_my_music
        App.settle(1)
    }

    @Test
    fun signUpStoresAUserThatCanThenSignIn() {
        val activity = App.launch()
        activity.openSignIn()
        activity.findViewById<android.view.View>(R.id.create_account).performClick()
        App.settle(1)
        activity.type(R.id.fname, "Juma")
        activity.type(R.id.lname, "Said")
        activity.type(R.id.email, "juma.said@example.com")
        activity.type(R.id.passward, "pass1234")
        activity.findViewById<android.view.View>(R.id.register).performClick()
        assertTrue(App.settle { activity.screen() is Musicfragment })

        val again = App.launch()
        again.getSharedPreferences("Loginpref", 0).edit().clear().commit()
        com.melvitix.dunia.constant.Constant.islogin = "no"
        again.openSignIn()
        assertTrue(again.screen() is LoginFragment)
        again.type(R.id.email, "juma.said@example.com")
        again.type(R.id.passward, "pass1234")
        again.findViewById<android.view.View>(R.id.sign_in).performClick()
        assertTrue(App.settle { again.screen() is Musicfragment })
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val activity = App.launch()
        activity.openSignIn()
        activity.type(R.id.email, "amina@example.com")
        activity.type(R.id.passward, "wrong")
        activity.findViewById<android.view.View>(R.id.sign_in).performClick()
        assertTrue(App.settle { ShadowToast.getTextOfLatestToast() == "Wrong email or password" })
        assertTrue(activity.screen() is LoginFragment)
    }
}
