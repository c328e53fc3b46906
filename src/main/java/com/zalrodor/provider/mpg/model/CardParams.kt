/*
 * Carries the card form used to create a payment: the constructor token plus pan, expiry, cvv2 and
 * pin. The expiry fields are serialized by Gson as expire_month and expire_year.
 */
package com.zalrodor.provider.mpg.model

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

internal class CardParams(private val token: String) : Model() {
    private val captcha: String = "12345"
    lateinit var pan: String
    @SerializedName("expire_month")
    lateinit var expireMonth: String
    @SerializedName("expire_year")
    lateinit var expireYear: String
    lateinit var cvv2: String
    lateinit var pin: String
}
