/*
 * Shows a payment page inside a WebView. On view creation it shows progress, subscribes to the
 * view model's endpoint LiveData and asks the view model to apply the current authority. Each
 * endpoint string that arrives is loaded into the web view, and only when that page finishes
 * loading is the web view made visible and the progress faded.
 */
package com.zalrodor.provider.view.fragments.payment

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.Observer
import com.zalrodor.provider.R
import com.zalrodor.provider.core.ViewModelPresenter
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.viewModel.EmtiazPaymentViewModel
import com.zalrodor.toolbox.SmartWebviewClient
import com.zalrodor.toolbox.authorityInfo
import com.zalrodor.toolbox.load

class EmtiazPaymentProviderFragment : BasePaymentProviderFragment() {

    var webView: WebView? = null
    /**
     * Null-safe on webView, so an endpoint that arrives while there is no web view is dropped
     * without loading anything.
     */
    private val emtiazEndpointObserver: Observer<String> = Observer<String> {
        webView?.load(it, object : SmartWebviewClient() {
            override fun onFinish(view: WebView?) {
                super.onFinish(view)
                view?.visibility = View.VISIBLE
                fadeProgressVisible(false)
            }
        })
    }
    private var parent: View? = null

    override fun getLayout(viewGroup: ViewGroup?): Int {
        return R.layout.fragment_emtiaz_payment
    }

    override fun onCreateView(view: View) {
        super.onCreateView(view)
        webView = view.findViewById(R.id.web_view)
        val emtiazPaymentViewModel: EmtiazPaymentViewModel =
            ViewModelPresenter.of(this, EmtiazPaymentViewModel::class.java).get()
        fadeProgressVisible(true)
        emtiazPaymentViewModel.mutableEndpointLiveData.observe(this, emtiazEndpointObserver)
        // Requires authorityInfo and its authority to be non-null at this point, otherwise the !!
        // throws.
        emtiazPaymentViewModel.apply(authorityInfo?.authority!!)
    }

    override fun onChanged(t: ZException?) {
        super.onChanged(t)
        //Nothing todo
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the client so its onFinish, which touches this fragment's views, is no longer
        // reached from the web view.
        webView?.webViewClient = null
    }
}
