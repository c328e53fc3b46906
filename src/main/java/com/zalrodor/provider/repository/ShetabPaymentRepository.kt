/*
 * Pays by card: the serialized ShetabPayRequest is posted, the reply becomes a ShetabResponse, and
 * the access token from getInstance authorizes it. Two extra headers carry the app package name
 * and a fingerprint hashed from the current authority and that package name.
 */
package com.zalrodor.provider.repository

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.model.request.ShetabPayRequest
import com.zalrodor.provider.model.response.ShetabResponse
import com.zalrodor.toolbox.getAuthorityInfo
import com.zalrodor.toolbox.getInstance
import com.zalrodor.toolbox.toMD5
import org.json.JSONException

/**
 * This is Repository class for [API.ZalroDor.PAY_VIA_CARD]
 */
class ShetabPaymentRepository(context: Context, private val viaCard: ShetabPayRequest)
    : Repository<ShetabResponse>(context, API.ZalroDor.PAY_VIA_CARD()) {

    override fun getBody(): String {
        return viaCard.toSerialize()
    }

    override fun getDeserialize(body: String): ShetabResponse {
        return ShetabResponse().toDeserialize(body)
    }

    override fun getAuthorization(): String? {
        return getInstance()?.accessToken
    }

    override fun getHeader(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("app-fingerprint", getAuthorityHeader())
            put("app-package", context.packageName)
        }
    }

    @Throws(JSONException::class)
    override fun onFailure(code: Int, body: String?) {
        super.onFailure(code, body)
    }

    private fun getAuthorityHeader(): String {
        // The fingerprint is toMD5 of the authority, a fixed infix and the package name. If
        // getAuthorityInfo returns null, Kotlin puts the text "null" where the authority goes, so
        // a hash is still produced.
        return (getAuthorityInfo()?.authority + "-app.example-" + context.packageName).toMD5()
    }
}
