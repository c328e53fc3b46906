/*
 * Pairs a card number with a payment token in one Model object.
 */
package com.zalrodor.provider.mpg.model

import com.zalrodor.provider.core.model.Model

internal class CardRequest(private val pan: String, private val token: String) : Model()
