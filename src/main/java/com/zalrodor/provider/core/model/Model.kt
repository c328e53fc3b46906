/*
 * Converts any subclass instance to JSON with Gson and parses JSON back, either into a given class
 * or into the receiver's runtime class.
 */
package com.zalrodor.provider.core.model

import com.google.gson.GsonBuilder

open class Model {
    fun toSerialize(): String
    {
        return GsonBuilder().create().toJson(this)
    }

    /**
     * A new Gson is built per call, and the receiver's own fields are neither read nor changed.
     */
    fun <T> toDeserialize(json: String, clazz: Class<T>): T {
        return GsonBuilder().create().fromJson(json, clazz)
    }

    // Deserializes into the runtime class of this instance
    @Suppress("UNCHECKED_CAST")
    fun <T> toDeserialize(json:String): T{
        return toDeserialize(json, javaClass) as T
    }
}
