/*
 * Checks the two ways of starting a payment: with an authority that the merchant's server already
 * obtained, and with a payment request that the SDK turns into an authority. The first test
 * asserts that no PaymentRequest call follows the start. The second asserts that the checkout
 * fills the sheet, and that only a PaymentRequest and then a checkout request reached the stub,
 * apart from socket traffic.
 */
package com.zalrodor

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrodor.provider.R
import com.zalrodor.provider.repository.paymentRequest.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test

class StartTest : GatewayTest() {

    @Test
    fun startWithAnAuthorityLaunchesTheLauncherWhoseSheetShowsItsCheckout() {
        // Made by the merchant's server, before the app starts the SDK.
        val authority = JSONObject(post("/pg/rest/WebGate/PaymentRequest.json",
            """{"MerchantID":"$MERCHANT_ID","Amount":1000,"Description":"d","CallbackURL":"https://s.example"}"""))
            .getString("Authority")
        assertEquals("A00000000000000000000000000000123456", authority)
        // Clears the log so that the check below sees only the requests the SDK made.
        stub.requests.clear()

        startShown(Request.asAuthority(authority))

        assertTrue(LauncherActivity.isRunning())
        // Given an authority, the SDK goes straight to the checkout and never asks for a new one.
        assertFalse(stub.requests.any { it.contains("PaymentRequest") })
    }

    @Test
    fun aPaymentRequestGivesAnAuthorityWhoseCheckoutFillsTheSheet() {
        val sheet = startShown()

        val view = sheet.requireView()
        assertEquals("#123456", view.findViewById<TextView>(R.id.txt_authority).text)
        assertEquals("Ketab Shop", view.findViewById<TextView>(R.id.txt_name_of_merchant).text)
        assertEquals("Two books", view.findViewById<TextView>(R.id.txt_description).text)
        // One row for each payment method in the checkout.
        assertEquals(3, view.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals(
            listOf("/pg/rest/WebGate/PaymentRequest.json", "/rest/v3/checkout/A00000000000000000000000000000123456.json"),
            stub.requests.filter { !it.startsWith("/socket") })
    }
}
