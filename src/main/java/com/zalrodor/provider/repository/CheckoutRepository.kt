/*
 * Requests checkout info for one authority, whose value is built into the endpoint and kept for
 * tagging the parsed result.
 */
package com.zalrodor.provider.repository

import android.content.Context
import com.zalrodor.provider.API
import com.zalrodor.provider.core.repository.Repository
import com.zalrodor.provider.model.response.AuthorityInfo

/**
 * This is Repository class for [API.ZalroDor.AUTHORITY_CHECKOUT]
 */
class CheckoutRepository(context: Context, private val authority: String) :
    Repository<AuthorityInfo>(context, API.ZalroDor.AUTHORITY_CHECKOUT(authority)) {
    override fun getDeserialize(body: String): AuthorityInfo {
        // The parsed result's authority is always set to the requested one, which overwrites
        // whatever the body supplied.
        return AuthorityInfo().toDeserialize<AuthorityInfo>(body).apply {
            authority = this@CheckoutRepository.authority
        }
    }
}
