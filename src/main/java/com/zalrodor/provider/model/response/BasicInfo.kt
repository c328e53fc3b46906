/*
 * Holds a user's basic profile read from JSON, with purse and card lists that are filtered on
 * every read.
 */
package com.zalrodor.provider.model.response

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

class BasicInfo : Model() {

  var username: String? = null
  lateinit var name: String
  lateinit var mobile: String
  lateinit var avatar: String
  @SerializedName("public_id") lateinit var publicID: String

  /**
   * Purses with id 99 are dropped from every read.
   */
  var purses: Array<Purse>? = null
    get() = field?.filter { it.id != 99 }?.toTypedArray()

  /**
   * Only cards that are not legal and whose status is exactly "Active" are returned.
   */
  var cards: Array<Card>? = null
    get() = field?.filter { !it.isLegal && it.isActive() }?.toTypedArray()

  class Purse {
    @SerializedName("purse") var id: Int = -1
    lateinit var name: String
    var balance: Long = -1

  }

  class Card {
    var pan: String = ""

    @SerializedName("is_legal") var isLegal: Boolean = false

    @SerializedName("entity_id") lateinit var entityID: String
    lateinit var issuer: Issuer
    private lateinit var status: String
    /**
     * This is a lambda, so it is called as isActive(), and it throws if status was never set.
     */
    var isActive = { status == "Active" }

    class Issuer {
      lateinit var name: String
      lateinit var slug: String
    }
  }

}
