/*
 * Holds a payment authority response mapped by Gson: amount, merchant details, tracing key,
 * remaining time, coupon flag and payment providers. Providers are filtered on each read, and
 * hasForceProvider works on that filtered view.
 */
package com.zalrodor.provider.model.response

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

class AuthorityInfo : Model() {
  var authority: String = "0"
  lateinit var type: String
  lateinit var description: String
  var amount: Long = 0
  /**
   * Each read builds a new filtered array, and the stored field stays unchanged.
   */
  var paymentMethods: Array<PaymentProvider>? = null
    get() {
      // unavailable USSD providers are hidden, everything else is kept
      return field?.filter { it.isAvailable || it.provider.lowercase() != "ussd" }?.toTypedArray()
    }
  @SerializedName("merchant_info") lateinit var merchantInfo: MerchantInfo
  @SerializedName("tracing_key") lateinit var tracingKey: String
  @SerializedName("remaining_time") var remainingTime: Long = 0
  @SerializedName("is_coupon_active") var hasCoupon: Boolean = false

  /**
   * True only when exactly one provider survives the filter and it is available; a lone
   * unavailable USSD entry filters to size 0, giving false.
   */
  val hasForceProvider get() = paymentMethods != null && paymentMethods!!.size == 1 && paymentMethods?.first()?.isAvailable ?: false

  class MerchantInfo : Model() {
    lateinit var name: String
    lateinit var avatar: String
    lateinit var description: String
    lateinit var url: String
  }

  class PaymentProvider : Model() {
    lateinit var provider: String
    lateinit var title: String
    lateinit var description: String
    lateinit var icon: String
    private lateinit var status: String
    val isAvailable get() = status == "available"
  }

}
