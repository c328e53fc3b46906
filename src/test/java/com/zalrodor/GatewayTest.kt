package com.zalrodor

import android.app.Application
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.zalrodor.provider.R
import com.zalrodor.provider.core.network.GATEWAY_PROPERTY
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.provider.repository.paymentRequest.Request
import com.zalrodor.provider.view.bottomSheets.MasterBottomSheet
import com.zalrodor.stub.GatewayStub
import com.zalrodor.toolbox.authorityInfo
import com.zalrodor.toolbox.basicInfo
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

const val MERCHANT_ID = "a1b2c3d4-0000-4000-8000-000000000001"

/**
 * Runs the SDK against the gateway stand-in, which the zalrodor.gateway setting points it at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class GatewayTest {
    protected lateinit var stub: GatewayStub
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val receipts = mutableListOf<Pair<Receipt, String>>()

    @Before
    fun startGateway() {
        stub = GatewayStub()
        System.setProperty(GATEWAY_PROPERTY, stub.start())
        stub.addMerchant(MERCHANT_ID, "Ketab Shop")
        // The SDK's shared state outlives a test in the same sandbox.
        LauncherActivity.running = false
        authorityInfo = null
        basicInfo = null
    }

    @After
    fun stopGateway() {
        System.clearProperty(GATEWAY_PROPERTY)
        stub.shutdown()
    }

    /** Does the merchant app's part: init and start; returns the launcher that the SDK started. */
    protected fun start(request: Request, showInvoice: Boolean = false): ActivityController<LauncherActivity> {
        ZalroDor.init(app).apply { setEnableShowInvoice(showInvoice) }
            .start(request) { receipt, json -> receipts += receipt to json }
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
    }

    protected fun paymentRequest(amount: Long = 25000): Request =
        Request.asPaymentRequest(MERCHANT_ID, amount, "https://shop.example/back", "Two books")

    /** Starts a payment and waits until its sheet shows the checkout. */
    protected fun startShown(request: Request = paymentRequest()): MasterBottomSheet {
        val sheet = start(request).get().supportFragmentManager.fragments.filterIsInstance<MasterBottomSheet>().single()
        waitFor { sheet.childFragmentManager.fragments.size == 2 }
        return sheet
    }

    /** Taps the sheet's row of the given payment method, as a customer does. */
    protected fun choose(sheet: MasterBottomSheet, provider: String) {
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val position = authorityInfo!!.paymentMethods!!.indexOfFirst { it.provider == provider }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs the row's delayed click and the end of its rate limit (2 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    /** Posts to the stand-in as a merchant's server or a web page would; returns the body. */
    protected fun post(path: String, json: String = "{}"): String =
        OkHttpClient().newCall(
            okhttp3.Request.Builder().url(System.getProperty(GATEWAY_PROPERTY) + path)
                .post(json.toRequestBody("application/json".toMediaType())).build()
        ).execute().body!!.string()

    /** Runs the main looper until the condition holds; the SDK's requests answer on other threads. */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
