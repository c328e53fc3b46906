/*
 * Describes one card issuer for display; index sits outside the constructor, so equals, hashCode
 * and copy ignore it.
 */
package com.zalrodor.provider.mpg.views.issuer

import com.google.gson.annotations.Expose

data class Issuer(
    val key: String? = null,
    val bank: String? = null,
    val name: String? = null,
    val logo: String? = null,
    val backgroundColor: String? = null
) {
    @Expose
    var index: Int = 0
}
