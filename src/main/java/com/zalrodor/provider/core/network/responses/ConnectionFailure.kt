/*
 * An ExceptionResponse for a lost connection, carrying a fixed message.
 */
package com.zalrodor.provider.core.network.responses

 class ConnectionFailure : ExceptionResponse(Exception("No internet connection"))
