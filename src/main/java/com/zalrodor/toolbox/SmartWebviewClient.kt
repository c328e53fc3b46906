package com.zalrodor.toolbox

import android.webkit.WebView
import android.webkit.WebViewClient

/** A WebViewClient whose [onFinish] runs when a page has finished loading. */
open class SmartWebviewClient : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onFinish(view)
    }

    open fun onFinish(view: WebView?) = Unit
}
