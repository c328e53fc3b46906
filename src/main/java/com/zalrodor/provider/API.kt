/*
 * Builds the endpoint URLs for two services: ZalroDor checkout, purse, socket and OAuth routes,
 * and PNA gate routes. Most entries are lambdas that return a new string on each call, so callers
 * invoke them, as in PAY_VIA_CARD(), rather than read a value. Any argument is spliced into the
 * path as is, with no encoding.
 */
package com.zalrodor.provider

class API {
    class ZalroDor {
        companion object {
            /**
             * Root of the v3 REST routes below, including the nested OAuth ones.
             */
            private const val API_BASE_URL = "https://api.zalrodor.com/rest/v3"

            const val IC_ZALRODOR = "https://cdn.zalrodor.com/sdk/assets/images/zalrodor.png"
            const val IC_SHETAB = "https://cdn.zalrodor.com/sdk/assets/images/shetab.png"

            /**
             * A plain constant, unlike the lambdas, on the www host rather than under
             * API_BASE_URL.
             */
            const val PAYMENT_REQUEST_URL =
                "https://www.zalrodor.com/pg/rest/WebGate/PaymentRequest.json"

            val LOGO: (merchantId: String) -> String = { merchantId -> "" }
            val AUTHORITY_CHECKOUT: (authority: String) -> String =
                { auth -> "$API_BASE_URL/checkout/$auth.json" }
            val PAY_VIA_PURSE: () -> String = { "$API_BASE_URL/checkout/payByPurse.json" }
            val PAY_VIA_CARD: () -> String = { "$API_BASE_URL/checkout/payByCard.json" }
            val PAY_VIA_MOBILE: () -> String = { "$API_BASE_URL/checkout/payByMobile.json" }
            val PURSE_BALANCE: (purseId: Int) -> String =
                { purseId -> "$API_BASE_URL/purse/balance/$purseId.json" }

            /**
             * Written out in full on the www host instead of being built from API_BASE_URL.
             */
            val SHETAB_VERIFICATION: () -> String =
                { "https://www.zalrodor.com/rest/v3/checkout/VerificationMpg.json" }

            /**
             * The payment-result socket of an authority, keyed by its tracing key.
             */
            val SOCKET: (tracingKey: String) -> String =
                { tracingKey -> "wss://socket.zalrodor.com/socket/$tracingKey" }
        }

        class OAuth {
            companion object {
                val INIT: () -> String = { "$API_BASE_URL/oauth/initializeLogin.json" }
                val ISSUE: () -> String = { "$API_BASE_URL/oauth/issueAccessToken.json" }
                val BASIC_INFO: () -> String = { "$API_BASE_URL/app/basicInfo.json" }
            }
        }
    }

    class PNA {
        companion object {
            /**
             * Root of every PNA gate route below.
             */
            private const val END_POINT = "http://zpipg.test"

            val PAY_API: () -> String = { "${END_POINT}/api/gate/pay.json" }
            val GET_TOKEN_API: () -> String = { "${END_POINT}/api/gate/getToken.json" }
            val TOKEN_DETAILS_API: (token: String) -> String =
                { token -> "${END_POINT}/api/gate/token/$token.json" }

            val VERIFY_API: () -> String = { "${END_POINT}/api/gate/verify.json" }
        }
    }
}
