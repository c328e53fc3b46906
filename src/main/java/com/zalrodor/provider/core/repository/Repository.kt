/*
 * Subclasses describe one endpoint by overriding the header, body, authorization and deserialize
 * hooks. enqueue builds the request, and the HttpClient reports back through the
 * HttpClientCallback methods, which unwrap or convert the reply and pass it to the stored
 * RepositoryCallback.
 */
package com.zalrodor.provider.core.repository

import android.content.Context
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.HttpClientCallback
import com.zalrodor.provider.core.network.methods.Get
import com.zalrodor.provider.core.network.methods.Method
import com.zalrodor.provider.core.network.methods.Post
import org.json.JSONObject

 abstract class Repository<T> (var context : Context , var URL : String ) : HttpClientCallback {

    private lateinit var httpClient: HttpClient
    lateinit var callback:RepositoryCallback<T>

    open fun getHeader(): java.util.HashMap<String, String> = hashMapOf()
    open fun getBody():String?= null
    open fun getAuthorization():String?=null


    abstract fun getDeserialize(body:String):T

    /**
     * A reply like {"data":{"id":1}} reaches getDeserialize as {"id":1}; without a "data" key, the
     * whole object is passed.
     */
    override fun onSuccess(code: Int, body: String?) {

        var data = JSONObject(body)
        if (data.has("data")){
            data = data.getJSONObject("data") ?: data
        }

        val deserialize = getDeserialize(data.toString())
        callback.onResponse(deserialize)
    }

    override fun onFailure(code: Int, body: String?) {
        callback.onFailure(ZException.buildThrowable(body))
    }

    /**
     * The exception itself is dropped, and the caller gets a default ZException.
     */
    override fun onException(ex: Exception) {
        callback.onFailure(ZException())
    }

    open fun enqueue(callback: RepositoryCallback<T>){

        // A non-null body selects POST, otherwise GET.
        val method: Method = if (getBody() != null){
            Post(URL,getBody()!!)
        }else
            Get(URL)

            method.header = getHeader()
            getAuthorization()?.let { method.header?.put("Authorization",it) }


        // Stored before the request starts, since the callback methods read it.
        this.callback = callback

        httpClient = HttpClient(context,method)
        httpClient.get(this)

    }


}
