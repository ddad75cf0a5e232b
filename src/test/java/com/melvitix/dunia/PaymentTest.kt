/*
 * Robolectric tests of buying a track and of the standalone payment screen, run against the
 * App.server test backend. A played top song opens a buy dialog whose price check decides between
 * Buy and Download. Buy sends a Braintree drop-in request, and the nonce the test hands back is
 * posted to the backend's checkout. The backend answers unpaid until a test marks the track paid,
 * after which Download saves the file. The helpers keep the track current, wait for the price
 * reply, fill a DropInResult by reflection and read or clear MainActivity's private token.
 */
package com.melvitix.dunia

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.braintreepayments.api.dropin.DropInActivity
import com.braintreepayments.api.dropin.DropInRequest
import com.braintreepayments.api.dropin.DropInResult
import com.braintreepayments.api.models.CardNonce
import com.braintreepayments.api.models.PaymentMethodNonce
import com.braintreepayments.cardform.view.CardForm
import com.melvitix.dunia.App.playTopSong
import com.melvitix.dunia.App.settle
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.activities.Payment_Activity_two
import com.melvitix.dunia.constant.Apis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PaymentTest : AppTest() {

    /** A top song, kept playing by repeat-one so that it stays the track in the player. */
    private fun playTopSong(activity: MainActivity, index: Int = 0) {
        // This is a call with an explicit receiver, so it resolves to the imported App extension
        // and not to this helper, which takes the activity as a parameter.
        activity.playTopSong(index)
        // A single tap sets repeat-one, as PlayerTest shows. Without it the short test track ends
        // and the player moves on to the next recommended one.
        activity.findViewById<View>(R.id.repeatsong).performClick()
    }

    /** The buy dialog, once the price check has answered. */
    private fun openBuyDialog(activity: MainActivity): View {
        // The tap starts the price check. The buy button becomes visible only once the reply has
        // been handled, so settle polls for that.
        activity.findViewById<View>(R.id.downloadsong).performClick()
        val button = activity.Btn_BUY_DOWNLOAD
        assertTrue(settle { button.visibility == View.VISIBLE })
        // The button's root view is the dialog's own tree, so callers can find Tv_Song_Name and
        // Tv_Price in it by id.
        return button.rootView
    }

    /** What the drop-in hands back: the nonce, and the device data MainActivity asks it to collect. */
    private fun dropInResult(nonce: PaymentMethodNonce) = DropInResult().also {
        // The result's setters are reached through reflection and made accessible before they are
        // invoked on the fresh DropInResult.
        DropInResult::class.java.getDeclaredMethod("paymentMethodNonce", PaymentMethodNonce::class.java)
            .apply { isAccessible = true }.invoke(it, nonce)
        DropInResult::class.java.getDeclaredMethod("deviceData", String::class.java)
            .apply { isAccessible = true }.invoke(it, """{"correlation_id":"test-device"}""")
    }

    /** The token MainActivity got from the payment backend (null until it answers). */
    private var MainActivity.token: String?
        get() = MainActivity::class.java.getDeclaredField("mAuthorization").apply { isAccessible = true }.get(this) as String?
        set(value) = MainActivity::class.java.getDeclaredField("mAuthorization").apply { isAccessible = true }.set(this, value)

    /**
     * The nonce string and the Visa card type come back in the checkout request as "nonce" and
     * "transaction_type".
     */
    private val card = CardNonce.fromJson("""{"creditCards":[{"nonce":"fake-card-nonce","type":"CreditCard","description":"ending in 11","details":{"cardType":"Visa","lastTwo":"11","lastFour":"1111"}}]}""")

    @Test
    fun signedOutTheDownloadButtonAsksToSignIn() {
        val activity = App.launch()
        playTopSong(activity)
        activity.findViewById<View>(R.id.downloadsong).performClick()
        // One settle pass lets the posted click handling show the sign-in dialog.
        settle(1)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun buyGoesThroughTheDropInToACheckoutThatAnswersUnpaidUntilATestPaysThenDownloadSavesTheTrack() {
        val activity = App.signedIn()
        playTopSong(activity)
        val dialog = openBuyDialog(activity)
        assertEquals("Upepo Mpya", dialog.findViewById<TextView>(R.id.Tv_Song_Name).text)
        assertEquals("$ 0.99", dialog.findViewById<TextView>(R.id.Tv_Price).text)
        assertEquals("Buy", activity.Btn_BUY_DOWNLOAD.text)
        // Buy needs the backend token. With a null token it only toasts, as
        // withoutATokenBuySaysToTryLater shows.
        assertTrue(settle { activity.token != null })

        activity.Btn_BUY_DOWNLOAD.performClick()
        // This pops the intent MainActivity started for a result, so it can be answered with
        // receiveResult below.
        val dropIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DropInActivity::class.java.name, dropIn.intent.component!!.className)
        val request = dropIn.intent.getParcelableExtra<DropInRequest>(DropInRequest.EXTRA_CHECKOUT_REQUEST)!!
        // The amount is the shown price without the "$ " prefix.
        assertEquals("0.99", DropInRequest::class.java.getDeclaredMethod("getAmount").apply { isAccessible = true }.invoke(request))
        assertEquals(CardForm.FIELD_DISABLED, request.cardholderNameStatus)

        shadowOf(activity).receiveResult(dropIn.intent, Activity.RESULT_OK,
            Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, dropInResult(card)))
        assertTrue(settle { App.server.lastCheckout() != null })
        // The nonce and card type come from the card nonce, the names and userId from the
        // signed-in user, and trackId "1" from the first top song.
        assertEquals(mapOf("nonce" to "fake-card-nonce", "transaction_type" to "Visa", "first_name" to "Amina", "last_name" to "Juma",
            "email" to "amina@example.com", "userId" to "1", "trackId" to "1"), App.server.lastCheckout())
        // The backend answers unpaid, so after one more pass the button still reads Buy and no
        // success toast has appeared.
        settle(1)
        assertEquals("Buy", activity.Btn_BUY_DOWNLOAD.text)
        assertTrue(ShadowToast.getTextOfLatestToast() != "Transaction Successfull")

        // Once track "1" is paid, the next price check answers with Download.
        App.server.markPaid("1")
        openBuyDialog(activity)
        assertEquals("Download", activity.Btn_BUY_DOWNLOAD.text)
        activity.Btn_BUY_DOWNLOAD.performClick()
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Upepo Mpya.wav")
        // The download runs in the background, so this waits until more than 160000 bytes are in
        // the file.
        assertTrue(settle { saved.length() > 160000 })
    }

    @Test
    fun withoutATokenBuySaysToTryLater() {
        val activity = App.signedIn()
        // a track nobody has paid for
        playTopSong(activity, 1)
        openBuyDialog(activity)
        // The token is cleared after the dialog opens because it may already have arrived by then.
        activity.token = null
        activity.Btn_BUY_DOWNLOAD.performClick()
        assertEquals("Try after Sometime", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun thePriceCheckShowsBuyOrDownloadAndZeroWhenTheReplyHasNoPrice() {
        val activity = App.signedIn()
        playTopSong(activity)
        App.server.markPaid("1")
        openBuyDialog(activity)
        assertEquals("Download", activity.Btn_BUY_DOWNLOAD.text)
        // the lyrics server answers {"lyrics": ""}: no price in it
        Apis.Api = App.server.url() + "/api/lyrics.php"
        activity.findViewById<View>(R.id.downloadsong).performClick()
        val progress = activity.Btn_BUY_DOWNLOAD.rootView.findViewById<View>(R.id.Progress_bar)
        // Hiding the progress bar marks the reply as handled. Only then are the zero price and the
        // hidden button checked.
        assertTrue(settle { progress.visibility == View.GONE })
        assertEquals("$ 0", activity.Tv_Price.text)
        assertEquals(View.INVISIBLE, activity.Btn_BUY_DOWNLOAD.visibility)
    }

    @Test
    fun thePaymentScreenGetsItsTokenNeedsAnAmountThenPostsTheNonceToACheckoutThatAnswersUnpaid() {
        val server = App.server
        // setup() takes the activity through create, start and resume, which starts the token
        // request.
        val screen = Robolectric.buildActivity(Payment_Activity_two::class.java).setup().get()
        val pay = screen.findViewById<Button>(R.id.Btn_click)
        // the token arrives from its https backend: the button is no longer dimmed
        assertTrue(settle { pay.alpha == 1f })
        // With the amount field empty, the click only toasts and starts no drop-in.
        pay.performClick()
        assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(screen).nextStartedActivityForResult)

        screen.findViewById<EditText>(R.id.edttxt).setText("5")
        pay.performClick()
        val dropIn = shadowOf(screen).nextStartedActivityForResult
        assertEquals(DropInActivity::class.java.name, dropIn.intent.component!!.className)
        // RESULT_FIRST_USER with an EXTRA_ERROR is the drop-in's error result. It must raise a
        // dialog and send nothing to checkout.
        shadowOf(screen).receiveResult(dropIn.intent, Activity.RESULT_FIRST_USER,
            Intent().putExtra(DropInActivity.EXTRA_ERROR, Exception("Card declined")))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Every click starts a new drop-in, so the earlier error does not block a retry.
        pay.performClick()
        val again = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(again.intent, Activity.RESULT_OK,
            Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, dropInResult(card)))
        // This screen posts different field names from MainActivity: the nonce as
        // payment_method_nonce and the typed amount, here "5".
        assertTrue(settle { server.lastCheckout() == mapOf("payment_method_nonce" to "fake-card-nonce", "amount" to "5") })
        assertTrue(settle { ShadowLog.getLogsForTag("ApiCHECKOUT").any { it.msg == "unpaid" } })
        // no receipt: the user is told
        assertTrue(settle { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "Transaction failed" })
    }
}
