/*
 * Shows a merchant app's minimum steps, printing what the sheet displays instead of asserting it.
 * It starts a GatewayStub, points the SDK at it through GATEWAY_PROPERTY and registers a merchant.
 * It then calls init and start with a payment request and a receipt callback, and builds the
 * launcher from the started intent. Once the sheet holds two child fragments, it prints the
 * authority, amount, merchant name and method titles, then shuts the stub down.
 */
package com.zalrodor.example

import android.os.Looper
import android.widget.TextView
import com.zalrodor.LauncherActivity
import com.zalrodor.ZalroDor
import com.zalrodor.provider.R
import com.zalrodor.provider.core.network.GATEWAY_PROPERTY
import com.zalrodor.provider.repository.paymentRequest.Request
import com.zalrodor.provider.view.bottomSheets.MasterBottomSheet
import com.zalrodor.stub.GatewayStub
import com.zalrodor.toolbox.authorityInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A merchant app's part, with Robolectric as its Android and the gateway stand-in as the gateway:
 * mvn -B test -Dtest=MerchantExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class MerchantExample {

    @Test
    fun pay() {
        val gateway = GatewayStub()
        System.setProperty(GATEWAY_PROPERTY, gateway.start())
        gateway.addMerchant("a1b2c3d4-0000-4000-8000-000000000001", "Ketab Shop")

        val app = RuntimeEnvironment.getApplication()
        // The lambda receives the receipt and its JSON and is the merchant's only hook for the
        // result.
        ZalroDor.init(app).start(
            Request.asPaymentRequest("a1b2c3d4-0000-4000-8000-000000000001", 25000L, "https://shop.example/back", "Two books")
        ) { receipt, _ -> println("Paid, reference ${receipt.transactionID}") }

        // Android would start the activity that the SDK asked for; under Robolectric, the example does.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val sheet = launcher.get().supportFragmentManager.fragments.filterIsInstance<MasterBottomSheet>().single()
        // Checkout answers arrive on other threads, so the loop idles the main looper and sleeps
        // until the sheet holds two child fragments; it has no time limit.
        while (sheet.childFragmentManager.fragments.size < 2) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val view = sheet.requireView()
        println("Authority: ${authorityInfo!!.authority}")
        // No space follows the colon, because the amount text already begins with one.
        println("Amount:${view.findViewById<TextView>(R.id.txt_amount).text}")
        println("Merchant: ${view.findViewById<TextView>(R.id.txt_name_of_merchant).text}")
        println("Payment methods: ${authorityInfo!!.paymentMethods!!.joinToString { it.title }}")
        gateway.shutdown()
    }
}
