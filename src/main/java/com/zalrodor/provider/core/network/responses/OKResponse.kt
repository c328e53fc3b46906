/*
 * A Response whose code is always 200, carrying only the body.
 */
package com.zalrodor.provider.core.network.responses

 class OKResponse( body : String?) : Response(200,body)
