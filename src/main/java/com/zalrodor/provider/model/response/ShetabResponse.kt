/*
 * Holds an endpoint and optional parameters from a JSON response, and the private setters leave
 * these values to deserialization.
 */
package com.zalrodor.provider.model.response

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

class ShetabResponse : Model() {
  lateinit var endpoint: String
  var params: Param? = null
    private set

  class Param : Model() {
    /**
     * Mapped from the JSON key "otp".
     */
    @SerializedName("otp") var harim: String? = null
      private set
    var params: String? = null
      private set
    var token: String? = null
      private set
  }
}
