/*
 * Sends a mobile payment: the serialized EmtiazPayRequest is the request body, and the reply is
 * parsed into a new ShetabResponse. Unlike the purse and card payment repositories, it does not
 * override authorization.
 */
package com.zalrodor.provider.repository

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.model.request.EmtiazPayRequest
import com.zalrodor.provider.model.response.ShetabResponse

/**
 * This is Repository class for [API.ZalroDor.PAY_VIA_MOBILE]
 */
class EmtiazPaymentRepository(context: Context, private val emtiaz: EmtiazPayRequest)
    : Repository<ShetabResponse>(context, API.ZalroDor.PAY_VIA_MOBILE()) {

    override fun getBody(): String {
        return emtiaz.toSerialize()
    }

    override fun getDeserialize(body: String): ShetabResponse {
        return ShetabResponse().toDeserialize(body)
    }
}
