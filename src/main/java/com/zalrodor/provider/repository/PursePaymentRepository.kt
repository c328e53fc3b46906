/*
 * Pays from a purse: the serialized PursePayRequest is the body, and only the transaction_id
 * string is kept from the reply.
 */
package com.zalrodor.provider.repository

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.model.request.PursePayRequest
import com.zalrodor.toolbox.getInstance
import org.json.JSONException
import org.json.JSONObject

/**
 * This is Repository class for [API.ZalroDor.PAY_VIA_PURSE]
 */
class PursePaymentRepository(context: Context, private val payPurse: PursePayRequest)
    : Repository<String>(context, API.ZalroDor.PAY_VIA_PURSE()) {

    override fun getBody(): String {
        return payPurse.toSerialize()
    }

    @Throws(JSONException::class)
    override fun getDeserialize(body: String): String {
        // If transaction_id is absent, JSONException is thrown rather than an empty result
        // returned.
        return JSONObject(body).getString("transaction_id")
    }

    override fun getAuthorization(): String? {
        // Yields null when getInstance returns null, because the ?. call stops there.
        return getInstance()?.accessToken
    }
}
