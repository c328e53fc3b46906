/*
 * Payment request from a purse, whose id is renamed to "purse" for Gson.
 */
package com.zalrodor.provider.model.request

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

class PursePayRequest(
    @SerializedName("purse")
    private val id:Int,
    private val authority: String
                      ) : Model()
