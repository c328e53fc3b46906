/*
 * Opens one OkHttp WebSocket to the address API gives for the tracing key, redirected by toGateway
 * when the gateway property is set. Every socket event is posted to the main thread as a connected
 * flag plus an optional JSON object. Call connect before close; close only asks for a normal
 * shutdown, whose onClosed still reaches the listener.
 */
package com.zalrodor.toolbox

import android.os.Handler
import android.os.Looper
import com.zalrodor.provider.API
import com.zalrodor.provider.core.network.toGateway
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * The gateway's payment-result socket for one tracing key: each text message is the payment's
 * result as JSON. Events reach the listener on the main thread.
 */
class Socket(private val trackKey: String) {

    /**
     * connected is true on open and on each message, and false on close or failure; json is
     * non-null only for a message that parses.
     */
    interface SocketEventListener {
        fun onEventReceive(socket: Socket, connected: Boolean, json: JSONObject?)
    }

    /**
     * OkHttp calls WebSocketListener on its own threads, so every event is re-posted through this
     * main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stays null until connect, so close before connect does nothing.
     */
    private var webSocket: WebSocket? = null

    fun connect(listener: SocketEventListener) {
        val request = Request.Builder().url(API.ZalroDor.SOCKET(trackKey)).build().toGateway()
        webSocket = OkHttpClient().newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = deliver(listener, true, null)

            override fun onMessage(webSocket: WebSocket, text: String) =
                deliver(listener, true, runCatching { JSONObject(text) }.getOrNull())

            // A close and a failure reach the listener the same way, as not connected with no
            // JSON.
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = deliver(listener, false, null)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
                deliver(listener, false, null)
        })
    }

    private fun deliver(listener: SocketEventListener, connected: Boolean, json: JSONObject?) {
        // Posting keeps events in arrival order, but they can still arrive after close has been
        // called.
        handler.post { listener.onEventReceive(this, connected, json) }
    }

    fun close() {
        // 1000 is the WebSocket code for a normal closure.
        webSocket?.close(1000, null)
    }
}
