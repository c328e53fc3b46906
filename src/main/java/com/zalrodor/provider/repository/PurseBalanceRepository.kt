/*
 * Refreshes the balance of one purse, whose id is built into the endpoint. It authorizes with the
 * access token of the instance returned by getInstance.
 */
package com.zalrodor.provider.repository

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.toolbox.getInstance
import org.json.JSONException
import org.json.JSONObject

/**
 * This is Repository class for [API.ZalroDor.PURSE_BALANCE]
 */
class PurseBalanceRepository(context: Context, private val purse: BasicInfo.Purse)
    : Repository<BasicInfo.Purse>(context, API.ZalroDor.PURSE_BALANCE(purse.id)) {

    @Throws(JSONException::class)
    override fun getDeserialize(body: String): BasicInfo.Purse {
        // Changes and returns the same Purse passed in, so other holders see the new balance; a
        // missing or non-numeric balance throws JSONException.
        return purse.apply {
            balance = JSONObject(body).getLong("balance")
        }
    }

    override fun getAuthorization(): String? {
        return getInstance()?.accessToken
    }
}
