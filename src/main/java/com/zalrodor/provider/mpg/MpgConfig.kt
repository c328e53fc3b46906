/*
 * Keeps one process-wide configuration, replaced on every init call. The URL builders append paths
 * straight onto the endpoint, so the endpoint must already end with its separator.
 */
package com.zalrodor.provider.mpg

class MpgConfig private constructor(
    private var endpoint: String,
    val harim: String

) {

    val payUrlBuilder = { "${endpoint}pay.json" }

    val tokenUrlBuilder = { token: String -> "${endpoint}token/${token}.json" }

    companion object {
        private var instance: MpgConfig? = null

        fun init(endpoint: String, harim: String) {
            instance = MpgConfig(endpoint, harim)
        }

        fun getInstance(): MpgConfig {
            // Throws NullPointerException if init has not run yet.
            return instance!!
        }
    }
}
