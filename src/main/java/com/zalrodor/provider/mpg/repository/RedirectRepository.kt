/*
 * Submits card parameters to the payment URL from the config and turns the reply into a result
 * Uri. getBody sends the serialized CardParams; a successful body supplies identifier, token and
 * amount, which become query parameters next to status OK. On failure the base handling is
 * replaced: the body's data object is read into a ProviderError and handed to the callback.
 */
package com.zalrodor.provider.mpg.repository

import android.content.Context
import android.net.Uri

import com.google.gson.Gson
import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.mpg.MpgConfig
import com.zalrodor.provider.mpg.model.CardParams
import com.zalrodor.provider.mpg.model.ProviderError

import org.json.JSONObject

internal class RedirectRepository constructor(
        context: Context,
        private val shaparakParams: CardParams,
) : Repository<Uri>(context, MpgConfig.getInstance().payUrlBuilder.invoke()) {

    override fun getDeserialize(body: String): Uri {
        val jsonObject = JSONObject(body)
        // getString throws JSONException if identifier, token or amount is absent from the body.
        return Uri.Builder().authority("zalrodor.com")
                .appendQueryParameter("id", jsonObject.getString("identifier"))
                .appendQueryParameter("token", jsonObject.getString("token"))
                .appendQueryParameter("amount", jsonObject.getString("amount"))
                .appendQueryParameter("status", "OK")
                .build()
    }

    override fun getBody(): String {
        return shaparakParams.toSerialize()
    }

    override fun onFailure(code: Int, body: String?) {
        val data = JSONObject(body).getJSONObject("data").toString()
        callback.onFailure(
                Gson().fromJson(data, ProviderError::class.java)
        )
    }
}
