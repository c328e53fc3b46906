/*
 * Verifies a card payment session by posting a JSON object of session id, token, amount and a
 * fixed OK status. The response body comes back as raw text.
 */
package com.zalrodor.provider.repository

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import org.json.JSONObject

/**
 * This is Repository class for [API.ZalroDor.SHETAB_VERIFICATION]
 */
class ShetabVerificationRepository(context: Context, private val id: String,
                                   private val token: String,
                                   private val amount: Long)
    : Repository<String>(context, API.ZalroDor.SHETAB_VERIFICATION()) {

    override fun getBody(): String {
        return JSONObject().apply {
            put("session_id", id)
            put("token", token)
            // amount goes in as a JSON number, not a string, so 15000 is serialized as 15000.
            put("amount", amount)
            put("status", "OK")
        }.toString()
    }

    override fun getDeserialize(body: String): String {
        return body
    }
}
