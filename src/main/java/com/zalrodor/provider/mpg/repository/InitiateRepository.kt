/*
 * Fetches the payment details for a token: the base repository requests the URL that the config's
 * tokenUrlBuilder builds from the token, and getDeserialize parses the response body into a
 * PaymentInfo.
 */
package com.zalrodor.provider.mpg.repository

import android.content.Context

import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.mpg.MpgConfig
import com.zalrodor.provider.mpg.model.PaymentInfo

internal class InitiateRepository(
    context: Context,
    token: String
) : Repository<PaymentInfo>(context, MpgConfig.getInstance().tokenUrlBuilder.invoke(token)) {

    override fun getDeserialize(body: String): PaymentInfo {
        return PaymentInfo().toDeserialize(body)
    }

    override fun onFailure(code: Int, body: String?) {
        super.onFailure(code, body)
    }
}
