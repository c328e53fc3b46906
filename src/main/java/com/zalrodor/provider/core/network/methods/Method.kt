/*
 * Base for HTTP request descriptions: it holds a URL and optional headers, and build turns them
 * into an OkHttp Request.
 */
package com.zalrodor.provider.core.network.methods

import okhttp3.Request

 abstract class  Method (
    var URL:String
){

    var header: java.util.HashMap<String, String>? = null


    /**
     * Comes from the subclass's uppercased name, so Post gives "POST".
     */
    open fun getMethod(): String = this::class.java.simpleName.uppercase(java.util.Locale.getDefault())


     open fun build ():Request{
         val reqBuilder = Request.Builder()

         reqBuilder.url(URL)

         header?.iterator()?.let {
             it.forEach {(key, value)-> reqBuilder.addHeader(key,value)}
         }
         return reqBuilder.build()
     }
}
