/*
 * Drives UpiBackendActivity under Robolectric against a PaymentBackend on a loopback port.
 * Requests run on real threads, so settle alternates idling the main looper with short sleeps. The
 * open, pay and answer helpers wrap three steps: the screen's start, the UPI hand-off it starts
 * for result, and the reply a UPI app would send back.
 */
package com.dratavio.add_payment_by_upi

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.PaymentBackend
import com.dratavio.network.APIClient
import com.dratavio.utilities.AppPreference
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Tries up to 500 rounds 10 ms apart, about 5 s in all, and returns quietly on timeout, leaving
 * the caller's assertions to fail.
 */
internal fun settle(done: () -> Boolean) {
    for (i in 1..500) {
        shadowOf(getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
}

/**
 * Collects, depth first, the texts of all TextViews below a view, buttons and edit fields
 * included; a ViewGroup adds only its children's texts, and other leaves add nothing.
 */
internal fun texts(view: View): List<String> = (view as? ViewGroup)?.let { group ->
    (0 until group.childCount).flatMap { texts(group.getChildAt(it)) }
} ?: listOfNotNull((view as? TextView)?.text?.toString())

/**
 * Both settings are made before setup so the requests the activity sends while starting reach this
 * backend as user u1.
 */
internal fun open(backend: PaymentBackend): UpiBackendActivity {
    APIClient.baseUrl = "http://localhost:${backend.port}/"
    AppPreference.savePreference(RuntimeEnvironment.getApplication(), "user_id", "u1")
    val screen = Robolectric.buildActivity(UpiBackendActivity::class.java).setup().get()
    settle { screen.binding.walletAmount.text.isNotEmpty() && !screen.waitting.isShowing }
    return screen
}

/** The start: opens the screen on the backend stand-in and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val backend = PaymentBackend(0)
        val b = open(backend).binding
        println("${b.tvHeader.text}\nWallet: ${b.walletAmount.text}\nHistory: " + if (b.rvlist.isShown) texts(b.rvlist) else "hidden")
        backend.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
class UpiBackendActivityTest {
    /**
     * Fields initialise in order, so the backend listens before open runs; JUnit builds a new
     * instance, and so a new backend and screen, for each test.
     */
    private val backend = PaymentBackend(0)
    private var screen = open(backend)
    private val b get() = screen.binding

    @After
    fun stop() = backend.stop()

    private fun onScreen() = texts(screen.window.decorView)

    private fun inDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    /**
     * Null means nothing was started within settle's timeout.
     */
    private fun pay(amount: String): Intent? {
        b.amountField.setText(amount)
        b.pay.performClick()
        settle { shadowOf(screen).peekNextStartedActivityForResult() != null }
        return shadowOf(screen).nextStartedActivityForResult?.intent
    }

    /**
     * A null response sends no data Intent, as a dismissed UPI app would.
     */
    private fun answer(upi: Intent, result: Int, response: String?) {
        shadowOf(screen).receiveResult(upi, result, response?.let { Intent().putExtra("response", it) })
        settle { !screen.waitting.isShowing }
    }

    @Test
    fun opens() {
        assertEquals(listOf("Add Payment", "₹0"), listOf(b.tvHeader.text.toString(), b.walletAmount.text.toString()))
        assertEquals(listOf(View.GONE, View.GONE), listOf(b.tvAddAmountText.visibility, b.rvlist.visibility))
        b.ivBack.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun presetsFillTheAmount() {
        for ((button, amount) in listOf(b.materialButton1 to "2000", b.materialButton2 to "1000", b.materialButton3 to "500",
            b.materialButton4 to "10000", b.materialButton5 to "5000", b.materialButton6 to "3000")) {
            button.performClick()
            // The cursor ends after the text, e.g. "10000" leaves selection 5.
            assertEquals(amount to amount.length, b.amountField.text.toString() to b.amountField.selectionStart)
        }
    }

    @Test
    fun shortAmountIsRefused() {
        // Below the minimum of 100, nothing is started and no payment is created.
        assertNull(pay("99"))
        assertTrue("Minimum Amount should be 100 or more" in onScreen())
        assertTrue(backend.payments.isEmpty())
    }

    @Test
    fun successIsVerifiedCreditedAndListed() {
        val upi = pay("250")!!
        val payment = backend.payments.single()
        // The amount travels as the am query parameter, and the field is cleared once the payment
        // is created.
        assertEquals(listOf(Intent.ACTION_VIEW, "250", ""), listOf(upi.action, upi.data!!.getQueryParameter("am"), b.amountField.text.toString()))

        answer(upi, RESULT_OK, "txnId=1&Status=success")
        assertTrue("Payment Successful" in onScreen())
        assertEquals(listOf("Payment Successful"), inDialogs())
        // Five seconds of looper time lets the screen finish itself after success.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(screen.isFinishing)

        // Reopening on the same backend shows the credited wallet and the now-paid entry.
        screen = open(backend)
        assertEquals("₹250", b.walletAmount.text.toString())
        assertEquals(View.VISIBLE, b.tvAddAmountText.visibility)
        assertEquals(listOf("₹250  paid  ${payment.invoice_no}"), texts(b.rvlist))
    }

    @Test
    fun failureOrCancelStays() {
        answer(pay("500")!!, RESULT_OK, "Status=FAILURE")
        assertTrue("Payment Failed" in onScreen())
        assertEquals(listOf("Payment Failed"), inDialogs())
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The failure dialog is gone within 5 s, yet the screen stays open.
        assertEquals(listOf<String>(), inDialogs())
        assertFalse(screen.isFinishing)

        answer(pay("500")!!, RESULT_CANCELED, null)
        assertTrue("Payment Cancelled" in onScreen())
    }

    @Test
    fun failedVerificationIsNoSuccess() {
        val upi = pay("250")!!
        // With the saved order changed, verification matches no pending payment, so the refusal
        // shows no success.
        AppPreference.savePreference(screen, "order", "unknown")
        answer(upi, RESULT_OK, "SUCCESS")
        assertFalse("Payment Successful" in onScreen())
        assertEquals(listOf<String>(), inDialogs())
        // A stopped backend makes the request fail outright, which gets its own message.
        backend.stop()
        answer(upi, RESULT_OK, "SUCCESS")
        assertTrue("Payment Verification Failed" in onScreen())
    }
}
