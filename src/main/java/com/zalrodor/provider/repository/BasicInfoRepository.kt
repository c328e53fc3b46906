/*
 * Fetches basic account info with an access token the caller supplies. The response body is parsed
 * into a fresh BasicInfo, and the token is returned as authorization unchanged.
 */
package com.zalrodor.provider.repository

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.model.response.BasicInfo

/**
 * This is Repository class for [API.ZalroDor.OAuth.BASIC_INFO]
 */
class BasicInfoRepository(context: Context, private val accessToken: String) :
    Repository<BasicInfo>(context, API.ZalroDor.OAuth.BASIC_INFO()) {
    override fun getDeserialize(body: String): BasicInfo {
        return BasicInfo().toDeserialize(body)
    }

    override fun getAuthorization(): String {
        return accessToken
    }
}
