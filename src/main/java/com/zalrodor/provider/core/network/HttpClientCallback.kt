/*
 * Receives an HttpClient outcome: a status code with body for success or failure, or the raised
 * exception.
 */
package com.zalrodor.provider.core.network

import org.json.JSONException

interface HttpClientCallback {
    @Throws(JSONException::class)
    fun onSuccess(code: Int, body: String?)

    @Throws(JSONException::class)
    fun onFailure(code: Int, body: String?)

    fun onException(ex: Exception)
}
