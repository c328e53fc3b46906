/*
 * Sends a ready IssueAuthentication to the OAuth issue endpoint through the Repository hooks and
 * parses the reply body into an AuthInfo.
 */
package com.zalrodor.provider.repository.authentication

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.model.request.IssueAuthentication
import com.zalrodor.provider.model.response.AuthInfo

internal class IssueTokenAuthenticationRepository(
    context: Context,
    private val issueAuthentication: IssueAuthentication
) :
    Repository<AuthInfo>(context, API.ZalroDor.OAuth.ISSUE()) {

    override fun getBody(): String {
        return issueAuthentication.toSerialize()
    }

    override fun getDeserialize(body: String): AuthInfo {
        // Here the type argument is inferred from the return type.
        return AuthInfo().toDeserialize(body)
    }
}
