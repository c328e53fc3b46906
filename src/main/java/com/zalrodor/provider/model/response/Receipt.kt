/*
 * Holds a payment receipt read from JSON, with the merchant name taken from the current authority
 * info.
 */
package com.zalrodor.provider.model.response

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model
import com.zalrodor.toolbox.authorityInfo

class Receipt : Model() {

  var amount: Long = 0
    private set
  val status = "NOK"
  val provider = ""
  val description = ""
  val date = ""
  /**
   * Captured once when the receipt is built, and null if authorityInfo is null.
   */
  val merchantName = authorityInfo?.merchantInfo?.name
  @SerializedName("redirect_url") val redirectURL = ""
  @SerializedName("ref_id") val transactionID = ""
  private val message = ""
}
