/*
 * Verifies a card number against the config's harim endpoint: getBody sends the pan and token as a
 * serialized CardRequest, and the result is true only when the response's status string equals
 * "1".
 */
package com.zalrodor.provider.mpg.repository

import android.content.Context

import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.mpg.MpgConfig
import com.zalrodor.provider.mpg.model.CardRequest

import org.json.JSONObject

class PanVerifyRepository(context: Context, private val pan: String, private val token: String) :
    Repository<Boolean>(context, MpgConfig.getInstance().harim) {
    override fun getDeserialize(body: String): Boolean {
        val jsonObject = JSONObject(body)
        return jsonObject.getString("status") == "1"
    }

    override fun getBody(): String {
        val cardRequest = CardRequest(pan, token)
        return cardRequest.toSerialize()
    }
}
