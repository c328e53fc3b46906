/*
 * Robolectric tests of the card payment from the merchant's sheet through
 * ShaparakMobilePaymentActivity and back to the receipt callback. openGateway shows the sheet,
 * picks Shetab, taps pay and builds the activity from the intent the launcher started for a
 * result. The tests then fill the fields, both directly and by tapping the safe keyboard's buttons
 * by label. They check the gateway's requests and tokens against stub, and the outcome against
 * receipts. The main looper is advanced by hand through idle, so timers and posted work run only
 * when a test asks.
 */
package com.zalrodor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zalrodor.provider.R
import com.zalrodor.provider.core.ButtonProgress
import com.zalrodor.provider.core.network.GATEWAY_PROPERTY
import com.zalrodor.provider.mpg.MpgConfig
import com.zalrodor.provider.mpg.ShaparakMobilePaymentActivity
import com.zalrodor.provider.mpg.views.ZVInputEditText
import com.zalrodor.provider.view.fragments.payment.ShetabPaymentProviderFragment
import com.zalrodor.safekeyboard.SafeKeyboardSheet
import com.zalrodor.toolbox.authorityInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The gateway property and the stub used here come from GatewayTest.
 */
class CardPaymentTest : GatewayTest() {
    private val pan = "6037991111111112" // Luhn-valid, Bank Melli
    /**
     * Set in openGateway; it is the activity whose started intents waitForGateway reads.
     */
    private lateinit var launcher: LauncherActivity
    /**
     * The gateway activity's intent and request code, captured by waitForGateway.
     */
    private lateinit var started: IntentForResult

    /**
     * The whole happy path, from the sheet through the gateway activity and back to the merchant's
     * receipt.
     */
    @Test
    fun aCardPaymentThroughTheGatewayActivityReachesTheMerchant() {
        val mpg = openGateway { shetab ->
            assertEquals("bank card", shetab.findViewById<TextView>(R.id.txt_title).text)
            // 25,000 Toman is the same amount the gateway activity shows as 250,000 Rial in the
            // next test.
            assertEquals("Pay 25,000 Toman", shetab.findViewById<ButtonProgress>(R.id.btn_pay).text)
        }
        mpg.field(R.id.edt_pan).setText(pan) // a valid PAN hands the focus to CVV2 and its safe keyboard
        idle()
        // type presses each digit's button by its label, so it works wherever the shuffle has
        // placed the digit.
        mpg.type("123")
        mpg.button(R.id.btn_otp).performClick()
        // The PIN is read from stub only once the OTP request has reached it.
        waitFor { stub.dynamicPin(pan) != null }
        mpg.press("Next") // to the PIN
        idle()
        mpg.type(stub.dynamicPin(pan)!!)
        mpg.press("Next") // to the date; the keyboard closes
        idle()
        assertTrue(mpg.field(R.id.edt_date).edt!!.isFocused)
        assertNull(mpg.keyboard())
        // The date is in year/month order, so 05/12 means month 12.
        mpg.field(R.id.edt_date).setText("05/12")
        mpg.button(R.id.btn_pay).performClick()
        waitFor { shadowOf(mpg).resultIntent != null }
        assertTrue(mpg.isFinishing)

        // Feeds the gateway's result back to the launcher, which passes it on to its sheet.
        shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(mpg).resultIntent)
        waitFor { receipts.isNotEmpty() }
        val receipt = receipts.single().first
        // The receipt is checked as a pair of its provider and its amount.
        assertEquals("Shetab" to 25000L, receipt.provider to receipt.amount)
        assertTrue(stub.requests.any { it.endsWith("VerificationMpg.json") })
    }

    /**
     * Checks the URLs built from the redirect, the session id and the amount in Rial. It also
     * checks the timer, which shows 10:00 or 09:xx after two seconds and finishes the activity
     * once ten minutes have run.
     */
    @Test
    fun theRedirectGivesTheAddressesThePaymentInfoAndACountdownThatEndsTheActivity() {
        val mpg = openGateway()
        val base = System.getProperty(GATEWAY_PROPERTY) + "/mpg/api/gate/"
        val config = MpgConfig.getInstance()
        assertEquals(listOf(base + "pay.json", base + "token/t.json", base + "otp.json"),
            listOf(config.payUrlBuilder(), config.tokenUrlBuilder("t"), config.harim))
        assertEquals(36, mpg.findViewById<TextView>(R.id.txt_transaction_id).text.length) // the session id
        assertEquals("Pay 250,000 Rial", mpg.button(R.id.btn_pay).text)
        idle(2000)
        assertTrue(mpg.findViewById<TextView>(R.id.txt_timer).text.matches(Regex("(09|10):\\d\\d")))
        // 600,000 ms is ten minutes, the length of the countdown.
        idle(600_000)
        assertTrue(mpg.isFinishing)
    }

    /**
     * The '+' matters because a second form-style decoding would turn it into a space and break
     * the Base64. A pay URL built from base_url therefore shows the params were decoded only once.
     * An activity whose data lacks params or otp finishes at once.
     */
    @Test
    fun theRedirectsParamsAreDecodedOnceAndOneLackingAValueClosesTheGateway() {
        // A Persian title puts a '+' in the Base64.
        val json = """{"base_url":"https://mpg.zalrodor.com/mpg/api/gate/","title":"درگاه پرداخت"}"""
        val params = java.util.Base64.getEncoder().encodeToString(json.toByteArray())
        assertTrue('+' in params)
        // Builds the gateway activity from a page URL whose query holds the given pairs, and
        // creates it.
        fun open(vararg values: Pair<String, String>) = Robolectric.buildActivity(ShaparakMobilePaymentActivity::class.java,
            Intent().setData(Uri.parse("https://mpg.zalrodor.com/mpg/page").buildUpon()
                .apply { values.forEach { (key, value) -> appendQueryParameter(key, value) } }.build())).create().get()
        assertFalse(open("token" to "t", "params" to params, "otp" to "o").isFinishing)
        assertEquals("https://mpg.zalrodor.com/mpg/api/gate/pay.json", MpgConfig.getInstance().payUrlBuilder())
        assertTrue(open("token" to "t", "otp" to "o").isFinishing)
        assertTrue(open("token" to "t", "params" to params).isFinishing)
    }

    /**
     * A second tap on pay after returning must start the gateway with a new token rather than
     * reuse the first.
     */
    @Test
    fun payingAgainOpensTheGatewayForANewSession() {
        lateinit var pay: ButtonProgress
        openGateway { pay = it.findViewById(R.id.btn_pay) }
        // The token query parameter ShetabWrapper put on the first gateway intent.
        val first = started.intent.data!!.getQueryParameter("token")
        idle(3000) // the customer is back from the gateway and pays again
        pay.performClick()
        waitForGateway()
        assertNotEquals(first, started.intent.data!!.getQueryParameter("token"))
    }

    /**
     * Types the PAN one digit at a time. A dash appears after each group of four digits, and the
     * issuer icon shows once the prefix is known. text returns the digits without dashes.
     */
    @Test
    fun thePanIsDashedCheckedByLuhnAndShowsItsIssuer() {
        val edtPan = openGateway().field(R.id.edt_pan)
        "6037991".forEach { edtPan.edt!!.append(it.toString()) }
        assertEquals("6037-991", edtPan.edt!!.text.toString())
        assertEquals(R.drawable.ic_melli, shadowOf(edtPan.startIconDrawable).createdFromResId)
        "111111112".forEach { edtPan.edt!!.append(it.toString()) }
        assertEquals("6037-9911-1111-1112" to pan, edtPan.edt!!.text.toString() to edtPan.text)
        assertTrue(edtPan.isValidPan())
        // In the Luhn check of the valid PAN, the doubled digits give 28 and the others 22, for a
        // total of 50. Changing the last digit to 3 makes the total 51, which is not divisible by
        // 10, so the number is rejected.
        edtPan.setText("6037991111111113")
        assertFalse(edtPan.isValidPan())
        assertEquals("Invalid card number", edtPan.shownError())
        edtPan.setText("1234567")
        assertNull(edtPan.startIconDrawable)
    }

    /**
     * One tap on pay marks every bad field at once, and no pay request goes out. The cases bracket
     * the bounds: months 13 and 00 fail, PINs of 4 and 13 digits fail while 5 and 12 pass, and
     * CVV2s of 2 and 5 digits fail while 3 and 4 pass. The PAN is empty throughout, so it is
     * always marked.
     */
    @Test
    fun payMarksEveryInvalidFieldAtOnceByTheDatePinAndCvv2Bounds() {
        val mpg = openGateway()
        // Fills date, PIN and CVV2, taps pay, and returns the fields that show an error.
        fun marked(date: String, pin: String, cvv: String): List<Int> {
            mpg.field(R.id.edt_date).setText(date); mpg.field(R.id.edt_pin).setText(pin); mpg.field(R.id.edt_cvv).setText(cvv)
            mpg.button(R.id.btn_pay).performClick()
            return listOf(R.id.edt_pan, R.id.edt_date, R.id.edt_pin, R.id.edt_cvv).filter { mpg.field(it).shownError() != null }
                .also { idle(2500) } // errors clear and pay takes taps again
        }
        assertEquals(listOf(R.id.edt_pan, R.id.edt_date, R.id.edt_pin, R.id.edt_cvv), marked("", "", ""))
        assertEquals(listOf(R.id.edt_pan, R.id.edt_date, R.id.edt_pin, R.id.edt_cvv), marked("0513", "1234", "12"))
        assertEquals(listOf(R.id.edt_pan, R.id.edt_date, R.id.edt_pin, R.id.edt_cvv), marked("0500", "1234567890123", "12345"))
        assertEquals(listOf(R.id.edt_pan), marked("05/01", "12345", "123"))
        assertEquals(listOf(R.id.edt_pan), marked("0512", "123456789012", "1234"))
        assertFalse(stub.requests.any { it.endsWith("pay.json") })
    }

    /**
     * Toast count: one for the missing CVV2, one for the failed request, one for the first code
     * sent, and one for the second code.
     */
    @Test
    fun theOtpButtonNeedsPanAndCvv2AsksTheGatewayAndCountsTwoMinutesDown() {
        val mpg = openGateway()
        val otp = mpg.button(R.id.btn_otp)
        mpg.field(R.id.edt_pan).setText(pan)
        otp.performClick()
        assertEquals("Enter the card number and CVV2 first.", ShadowToast.getTextOfLatestToast())
        assertFalse(stub.requests.any { it.endsWith("otp.json") })

        mpg.field(R.id.edt_cvv).setText("123")
        mpg.field(R.id.edt_pan).setText("603799111111116") // Luhn-valid, but the gateway wants 16 digits
        otp.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "The one-time password couldn't be requested. Try again." }
        assertEquals("Get one-time password", otp.text)

        mpg.field(R.id.edt_pan).setText(pan)
        otp.performClick()
        // The button text counts down from 02:00 through 01:xx.
        waitFor { otp.text!!.matches(Regex("0[12]:\\d\\d")) } // two minutes down
        assertEquals("The one-time password was sent.", ShadowToast.getTextOfLatestToast())
        assertEquals(3, ShadowToast.shownToastCount())
        assertTrue(stub.dynamicPin(pan) != null)
        // 121 s is just past the two-minute cooldown, so the button reads its label again.
        idle(121_000)
        assertEquals("Get one-time password", otp.text)
        otp.performClick() // a second code, once the cooldown is over
        waitFor { otp.text!!.matches(Regex("0[12]:\\d\\d")) }
        assertEquals(4, ShadowToast.shownToastCount())
    }

    /**
     * A refused payment shows the gateway's message and clears the PIN and CVV2. The activity
     * stays open with no result, and stub records no payment for the authority.
     */
    @Test
    fun aRefusedPaymentShowsTheGatewaysMessageAndClearsPinAndCvv2() {
        val mpg = openGateway()
        mpg.field(R.id.edt_pan).setText(pan)
        idle()
        mpg.type("123")
        // Tapping the PIN field moves the safe keyboard to it.
        mpg.field(R.id.edt_pin).edt!!.performClick()
        idle()
        mpg.type("12345") // no OTP was asked: no dynamic PIN matches
        // Done closes the keyboard without moving to the date field.
        mpg.press("Done")
        idle()
        assertNull(mpg.keyboard())
        mpg.field(R.id.edt_date).setText("0512")
        mpg.button(R.id.btn_pay).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong PIN" }
        assertEquals("" to "", mpg.field(R.id.edt_pin).text to mpg.field(R.id.edt_cvv).text)
        assertNull(shadowOf(mpg).resultIntent)
        assertFalse(stub.isPaid(authorityInfo!!.authority!!))
    }

    /** Taps the card row in the sheet, then pay on the Shetab screen; builds the activity it started. */
    private fun openGateway(onShetab: (View) -> Unit = {}): ShaparakMobilePaymentActivity {
        // startShown and choose come from GatewayTest: they show the sheet and pick the provider
        // by its name.
        val sheet = startShown()
        launcher = sheet.requireActivity() as LauncherActivity
        choose(sheet, "Shetab")
        // Exactly one Shetab fragment must be in the sheet at this point.
        val shetab = sheet.childFragmentManager.fragments.filterIsInstance<ShetabPaymentProviderFragment>().single().requireView()
        onShetab(shetab)
        shetab.findViewById<ButtonProgress>(R.id.btn_pay).performClick()
        waitForGateway()
        // setup runs create, start and resume, as when the gateway activity is opened for real.
        val mpg = Robolectric.buildActivity(ShaparakMobilePaymentActivity::class.java, started.intent).setup().get()
        // The activity is not used until it has loaded the merchant's name.
        waitFor { mpg.findViewById<TextView>(R.id.txt_merchant_name).text == "Ketab Shop" }
        return mpg
    }

    // The queue also holds the launcher's own start, asked for no result.
    private fun waitForGateway() =
        waitFor { shadowOf(launcher).nextStartedActivityForResult?.takeIf { it.requestCode == 1401 }?.also { started = it } != null }
    /**
     * Advances the main looper's clock by the given time and runs whatever falls due.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun Activity.field(id: Int) = findViewById<ZVInputEditText>(id)
    private fun Activity.button(id: Int) = findViewById<ButtonProgress>(id)
    /**
     * The safe keyboard's root view is the grid of key buttons, or null when the sheet is not
     * shown.
     */
    private fun ShaparakMobilePaymentActivity.keyboard() =
        supportFragmentManager.fragments.filterIsInstance<SafeKeyboardSheet>().singleOrNull()?.view as ViewGroup?
    private fun ShaparakMobilePaymentActivity.press(key: String) = keyboard()!!.let { keys ->
        (0 until keys.childCount).map { keys.getChildAt(it) as Button }.single { it.text == key }.performClick()
    }
    /**
     * Each digit is a separate key press, so a watcher sees the text after every digit.
     */
    private fun ShaparakMobilePaymentActivity.type(digits: String) = digits.forEach { press(it.toString()) }
    /**
     * The error is the single visible TextView child; null means the field shows no error.
     */
    private fun ZVInputEditText.shownError() = (0 until childCount).map { getChildAt(it) }
        .filterIsInstance<TextView>().singleOrNull { it.visibility == View.VISIBLE }?.text?.toString()
}
