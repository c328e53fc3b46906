/*
 * A Response built from a status code and body given by the caller.
 */
package com.zalrodor.provider.core.network.responses

 class FailureResponse(code : Int , body : String?) : Response(code, body)
