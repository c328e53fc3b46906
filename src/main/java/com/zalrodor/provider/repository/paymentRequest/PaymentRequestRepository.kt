package com.zalrodor.provider.repository.paymentRequest

import android.content.Context
import com.zalrodor.provider.core.repository.Repository
import org.json.JSONObject

internal class PaymentRequestRepository(context: Context, private val request: Request) :
    Repository<String>(context, "https://www.zalrodor.com/pg/rest/WebGate/PaymentRequest.json") {

    override fun getBody(): String {
        return request.serialize
    }

    /**
     * Only the Authority field is returned; getString throws JSONException when it is missing.
     */
    override fun getDeserialize(body: String): String {
        return JSONObject(body).getString("Authority")
    }
}
