/*
 * A request to the URL that carries a string body, labelled as UTF-8 JSON.
 */
package com.zalrodor.provider.core.network.methods

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the body as JSON.
 */
class Post(URL: String, private val body: String) : Method(URL) {

    /**
     * Starts from Method's request and swaps in the verb from getMethod and the JSON body.
     */
    override fun build(): Request = super.build().newBuilder()
        .method(getMethod(), body.toRequestBody("application/json; charset=utf-8".toMediaType()))
        .build()
}
