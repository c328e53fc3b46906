/*
 * Runs one request built from a Method over OkHttp, with certificate pinning and 30-second
 * timeouts. It reports the outcome both as a Response value and through an optional
 * HttpClientCallback. The callback form stores the callback and launches the suspend get in
 * GlobalScope. A direct suspend call uses whichever callback was stored last, or none.
 */
package com.zalrodor.provider.core.network

import android.content.Context
import android.net.ConnectivityManager

import com.zalrodor.provider.core.network.methods.Method
import com.zalrodor.provider.core.network.responses.ConnectionFailure
import com.zalrodor.provider.core.network.responses.ExceptionResponse
import com.zalrodor.provider.core.network.responses.FailureResponse
import com.zalrodor.provider.core.network.responses.OKResponse
import com.zalrodor.provider.core.network.responses.Response

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

import ru.gildor.coroutines.okhttp.await

class HttpClient(private val context: Context, private val method: Method) : ISSLCertificatePinning {
    /**
     * This is the base client. Each request derives a configured copy with newBuilder, so the
     * pinner and timeouts apply per call and this instance stays unmodified.
     */
    private val client: OkHttpClient = OkHttpClient()
    private var callback: HttpClientCallback? = null
    /**
     * Read fresh from ConnectivityManager on each access. It is true only when an active network
     * exists and reports connected.
     */
    private val isNetworkConnectionAvailable: Boolean
        get() {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connectivity.activeNetworkInfo
            return (info != null
                    && info.isConnected)
        }

    /**
     * Returns at once, and the callback then runs on a GlobalScope coroutine rather than the
     * caller's thread.
     */
    fun get(callback: HttpClientCallback) {
        this.callback = callback
        GlobalScope.launch {
            get()
        }
    }

    /**
     * Built on every access. A handshake with *.zalrodor.com passes if any one of the three pins
     * matches the certificate chain.
     */
    override val x509CertificateRemoteEndpoint: CertificatePinner
        get() = CertificatePinner.Builder()
                .add("*.zalrodor.com", "sha256/wSos11wUfwKnbBBbm/lGRRAoJ4tmDEurPxAjj5NGTtI=")
                .add("*.zalrodor.com", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=")
                .add("*.zalrodor.com", "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=")
                .build()

    suspend fun get(): Response {
        // Reported as an exception, before any request is made.
        if (!isNetworkConnectionAvailable) {
            callback?.onException(Exception("No internet connection"))
            return ConnectionFailure()
        }
        // Any exception while building, awaiting or reading the body, including a pin mismatch,
        // becomes ExceptionResponse.
        return try {
            val call = client.newBuilder()
                    .certificatePinner(x509CertificateRemoteEndpoint)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build().newCall(method.build().toGateway())
                    .await()
            // The body can only be consumed once
            val body = call.body?.string()
            // isSuccessful covers codes 200 to 299, so a 404, for example, goes to onFailure with
            // its body. If onSuccess or onFailure throws, the catch also calls onException.
            if (call.isSuccessful) {
                callback?.onSuccess(call.code, body)
                OKResponse(body)
            } else {
                callback?.onFailure(call.code, body)
                FailureResponse(call.code, body)
            }
        } catch (e: Exception) {
            callback?.onException(e)
            ExceptionResponse(e)
        }
    }
}
