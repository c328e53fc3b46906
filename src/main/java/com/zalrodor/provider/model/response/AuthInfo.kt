/*
 * The sign-in reply's token, which Gson fills from access_token.
 */
package com.zalrodor.provider.model.response

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

class AuthInfo : Model() {
  @SerializedName("access_token") lateinit var accessToken: String
}
