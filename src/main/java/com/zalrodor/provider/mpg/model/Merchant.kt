/*
 * Holds a merchant's name, logo and domain. value() returns the name and throws if the name was
 * never set.
 */
package com.zalrodor.provider.mpg.model

import com.zalrodor.provider.core.model.Model

class Merchant : Model() {
    private var id: Int = 0
    lateinit var name: String
    lateinit var logo: String
    lateinit var domain: String

    fun value(): String = name
}
