/*
 * A Response for thrown errors, always with code -100 and an empty body.
 */
package com.zalrodor.provider.core.network.responses

 open class ExceptionResponse(ex :Exception):Response(-100,"")
