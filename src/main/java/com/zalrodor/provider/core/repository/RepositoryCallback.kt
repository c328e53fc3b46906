/*
 * Receives a repository call's outcome: the parsed result, or a ZException.
 */
package com.zalrodor.provider.core.repository

interface RepositoryCallback<T> {
    fun onResponse(result: T)

    fun onFailure(ex: ZException)
}
