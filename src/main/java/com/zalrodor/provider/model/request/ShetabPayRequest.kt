/*
 * Open payment request by card, with id renamed to card_id; unlike EmtiazPayRequest, force_get
 * defaults to false.
 */
package com.zalrodor.provider.model.request

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

 open class ShetabPayRequest(
     @SerializedName("card_id")
     val id:String,
     private val authority: String,
    @SerializedName("force_get")
    private val isForceGet:Boolean=false
                             ) : Model()
