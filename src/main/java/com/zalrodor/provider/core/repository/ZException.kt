/*
 * An error filled from a server error body: buildThrowable parses the JSON, prefers its "meta"
 * object, and lets Gson set code, type and message, which keep their defaults for absent keys.
 */
package com.zalrodor.provider.core.repository

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

open class ZException: Exception() {

    val code: Int = -100

    @SerializedName("error_type")
    val type: String = "unknown"

    @SerializedName("error_message")
    override val message: String = "unknown error"

    /**
     * On first read, an empty value is replaced by message and kept.
     */
    var localizationMessage :String= ""
        get() {
            if (field.isEmpty())
                field = message
            return field
        }

    companion object{

        fun buildThrowable(body:String?):ZException {

            // Null or empty bodies give the defaults.
            if (body.isNullOrEmpty())return ZException()

            // A body that is not JSON, such as an HTML error page, also yields the defaults.
            var data = try { JSONObject(body) } catch (e: JSONException) { return ZException() }
            if (data.has("meta")){
                data = data.getJSONObject("meta") ?: data
            }

              return GsonBuilder().create()
                .fromJson(data.toString(),ZException::class.java)

        }

    }
}
