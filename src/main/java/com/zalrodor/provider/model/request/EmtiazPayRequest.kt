/*
 * Payment request naming an authority; provider defaults to "Emz" and force_get to true.
 */
package com.zalrodor.provider.model.request

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

class EmtiazPayRequest(
    private val authority:String,
    val provider:String="Emz",
    @SerializedName("force_get")
    private val isForceGet:Boolean=true
) : Model()
