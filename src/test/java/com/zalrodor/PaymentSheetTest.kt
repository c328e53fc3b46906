/*
 * Covers the checkout sheet's life: showing and copying the authority, passing a receipt that
 * arrives through the socket to the merchant callback and restoring it after recreation, closing
 * the socket when the sheet is cancelled, and two error types. Each test starts from GatewayTest's
 * fresh stub and cleared SDK state. Each test also polls with waitFor, because gateway answers
 * arrive on other threads.
 */
package com.zalrodor

import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zalrodor.provider.R
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.repository.paymentRequest.Request
import com.zalrodor.provider.view.bottomSheets.MasterBottomSheet
import com.zalrodor.toolbox.authorityInfo
import com.zalrodor.toolbox.instance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PaymentSheetTest : GatewayTest() {

    @Test
    fun theSheetShowsThePaymentAndHandsTheSocketsReceiptToTheMerchant() {
        val launcher = start(paymentRequest(), showInvoice = true)
        val sheet = launcher.get().supportFragmentManager.fragments.filterIsInstance<MasterBottomSheet>().single()
        // Two child fragments mark a filled checkout, as in startShown; the launcher is built here
        // so that it can be recreated later.
        waitFor { sheet.childFragmentManager.fragments.size == 2 }
        val view = sheet.requireView()
        val number = view.findViewById<TextView>(R.id.txt_authority)
        assertEquals("#123456", number.text)
        // The leading space comes from toCurrency with a unit: 25000 is grouped as 25,000 and
        // Toman is set apart.
        assertEquals(" 25,000 Toman", view.findViewById<TextView>(R.id.txt_amount).text)
        // Tapping the number copies it without the leading # and shows the clipboard toast.
        number.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.zp_sdk_authority_clipboard), ShadowToast.getTextOfLatestToast())

        // The customer pays on the operator's page; the gateway reports it through the socket.
        post("/emz/${authorityInfo!!.authority}/confirm")
        waitFor { receipts.isNotEmpty() }

        val (receipt, json) = receipts.single()
        assertEquals(25000, receipt.amount)
        assertTrue(json.contains("\"provider\":\"Emz\""))
        // Once the receipt is handed over, the sheet is no longer added.
        assertFalse(sheet.isAdded)
        launcher.recreate() // the device turns: the receipt is restored, and no new sheet opens
        // single() fails unless exactly one DialogFragment is attached after recreation; its view
        // is the receipt.
        val dialog = launcher.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val receiptView = dialog.requireView()
        assertEquals(app.getString(R.string.zp_sdk_status_true), receiptView.findViewById<TextView>(R.id.txt_status).text)
        assertEquals(receipt.transactionID, receiptView.findViewById<TextView>(R.id.txt_transaction).text)
        receiptView.findViewById<TextView>(R.id.txt_ok).performClick()
        // Pressing OK on the receipt finishes the launcher.
        waitFor { launcher.get().isFinishing }
    }

    @Test
    fun aSheetClosedWithoutPaymentClosesItsSocket() {
        val sheet = startShown()
        val key = authorityInfo!!.tracingKey
        // The socket subscription starts after the sheet shows, so the test first waits until the
        // stub reports it is listening on the tracing key.
        waitFor { stub.isListening(key) }
        sheet.dialog!!.cancel()
        waitFor { !stub.isListening(key) }
    }

    @Test
    fun anInvalidSessionShowsItsLocalizedMessageAndClosesTheSheet() {
        // The test expects the gateway to reject this authority as an invalid session; the
        // launcher then finishes, and the toast carries the localized text for that error type.
        val launcher = start(Request.asAuthority("A00000000000000000000000000000999999"))

        waitFor { launcher.get().isFinishing }
        assertEquals(app.getString(R.string.zp_sdk_error_TransactionInvalidSession), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAccessDeniedErrorForgetsTheAccessToken() {
        val sheet = startShown()
        instance!!.accessToken = "expired"

        // Feeds the error straight into the sheet's observer, with no network call.
        sheet.onChanged(ZException.buildThrowable("""{"meta":{"error_type":"OauthAccessDenied"}}"""))

        assertNull(instance!!.accessToken)
    }
}
