package com.zalrodor.provider.core.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * The setting that points the SDK at another gateway, e.g. -Dzalrodor.gateway=http://127.0.0.1:8080
 * for a stand-in: a request to a zalrodor.com host then goes there, with the same path and query.
 * Unset, every request keeps its written address.
 */
const val GATEWAY_PROPERTY = "zalrodor.gateway"

fun Request.toGateway(): Request {
    val gateway = System.getProperty(GATEWAY_PROPERTY)?.toHttpUrlOrNull() ?: return this
    if (url.host != "zalrodor.com" && !url.host.endsWith(".zalrodor.com")) return this
    return newBuilder()
        .url(url.newBuilder().scheme(gateway.scheme).host(gateway.host).port(gateway.port).build())
        .build()
}
