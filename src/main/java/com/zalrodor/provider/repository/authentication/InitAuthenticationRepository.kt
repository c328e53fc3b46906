/*
 * Builds the OAuth init request for a username and turns the server reply into an
 * InitAuthenticationInfo through the Repository hooks, where getBody supplies the serialized
 * request and getDeserialize parses the response body.
 */
package com.zalrodor.provider.repository.authentication

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.model.request.InitAuthentication
import com.zalrodor.provider.model.response.InitAuthenticationInfo

internal class InitAuthenticationRepository(context: Context, private val username: String) :
    Repository<InitAuthenticationInfo>(context, API.ZalroDor.OAuth.INIT()) {

    override fun getBody(): String {
        return InitAuthentication(username).toSerialize()
    }

    override fun getDeserialize(body: String): InitAuthenticationInfo {
        return InitAuthenticationInfo().toDeserialize<InitAuthenticationInfo>(body).apply {
            // The parsed reply takes the constructor's username, which replaces any username value
            // the body held.
            this.username = this@InitAuthenticationRepository.username
        }
    }
}
