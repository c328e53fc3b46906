/*
 * Holds the details of one payment: amount, merchant, provider and secret. remaining_time arrives
 * in seconds.
 */
package com.zalrodor.provider.mpg.model

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

class PaymentInfo : Model() {
    val id: String = ""
    var amount: Long = 0
        private set
    @SerializedName("remaining_time")
    private var remainingTime: Int = 0
    lateinit var merchant: Merchant
    lateinit var psp: ProviderInfo
    private val description: String = ""
    @SerializedName("secret")
    lateinit var secretKey: String

    /**
     * Multiplies seconds by 1000, so 120 becomes 120000 milliseconds.
     */
    val remainingTimeMillis: Int
        get() = remainingTime * 1000
}
