/*
 * Drives the Emz method from the checkout sheet: openEmtiaz taps the Emz row, takes the single
 * EmtiazPaymentProviderFragment and waits for its WebView to load a URL. One test checks that URL
 * is the gateway address plus /emz/ and the authority, then confirms through the stub and expects
 * an Emz receipt; the other checks the WebView stays invisible until its page finishes.
 */
package com.zalrodor

import android.view.View
import android.webkit.WebView
import com.zalrodor.provider.core.network.GATEWAY_PROPERTY
import com.zalrodor.provider.view.fragments.payment.EmtiazPaymentProviderFragment
import com.zalrodor.toolbox.authorityInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EmtiazPaymentTest : GatewayTest() {

    private fun openEmtiaz(): WebView {
        val sheet = startShown()
        choose(sheet, "Emz")
        val fragment = sheet.childFragmentManager.fragments.filterIsInstance<EmtiazPaymentProviderFragment>().single()
        // The page loads only after the fragment sets itself up, so the test polls for a URL
        // instead of reading it at once.
        waitFor { shadowOf(fragment.webView).lastLoadedUrl != null }
        return fragment.webView!!
    }

    @Test
    fun theOperatorsPageIsLoadedAndItsPaymentReachesTheMerchant() {
        val webView = openEmtiaz()
        val authority = authorityInfo!!.authority
        assertEquals(System.getProperty(GATEWAY_PROPERTY) + "/emz/$authority", shadowOf(webView).lastLoadedUrl)

        post("/emz/$authority/confirm")
        waitFor { receipts.isNotEmpty() }

        assertEquals("Emz", receipts.single().first.provider)
    }

    @Test
    fun theWebViewShowsOnceThePageHasLoaded() {
        val webView = openEmtiaz()
        assertEquals(View.INVISIBLE, webView.visibility)

        // Robolectric loads no real page, so the test fires the client's finish callback itself
        // with the last URL.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)

        assertEquals(View.VISIBLE, webView.visibility)
    }
}
