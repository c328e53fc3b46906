package com.zalrodor.provider.core.network.responses

/**
 * What a request came to: the HTTP status code (-100 when none came back) and the body.
 */
open class Response(val code: Int, val body: String?)
