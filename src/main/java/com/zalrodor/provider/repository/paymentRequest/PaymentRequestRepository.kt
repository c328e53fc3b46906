/*
 * Posts a payment request to the payment request URL and returns only the Authority string from
 * the JSON reply.
 */
package com.zalrodor.provider.repository.paymentRequest

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import org.json.JSONObject

internal class PaymentRequestRepository(context: Context, private val request: Request) :
    Repository<String>(context, API.ZalroDor.PAYMENT_REQUEST_URL) {

    override fun getBody(): String {
        return request.serialize
    }

    override fun getDeserialize(body: String): String {
        // A JSONException is thrown if the body is not a JSON object or has no Authority key.
        return JSONObject(body).getString("Authority")
    }
}
