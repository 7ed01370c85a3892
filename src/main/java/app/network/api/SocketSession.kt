/*
 * Keeps one socket.io connection and forwards its server events to a SocketEventListener as plain
 * names. connect drops any earlier socket, registers every handler and opens the new one last, so
 * early events reach the handlers. For each transport the engine creates, outgoing request headers
 * get a freshly read bearer token when requested, plus the cookies saved from earlier responses.
 * Response headers feed those cookies back into the saved fields. disconnect does not clear the
 * cookie fields, so they carry over to the next connect.
 */
package app.network.api

import app.sdk.config.SdkState
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.engineio.client.Transport

class SocketSession : SocketClient() {
    private var socket: Socket? = null
    private var ingressCookie: String? = null
    private var ioCookie: String? = null

    override fun disconnect() {
        socket?.apply {
            // Inside apply, emit and disconnect are the Socket's own methods rather than this
            // class's, so there is no recursion; any exception they throw is ignored.
            try {
                emit("disconnect")
                disconnect()
                socket = null
            } catch (_: Exception) {
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun connect(
        url: String,
        options: IO.Options,
        listener: SocketEventListener,
        shouldSendAuthToken: Boolean,
    ) {
        // remove previous session before establishing a new one
        disconnect()
        val mSocket = IO.socket(url, options)
        socket = mSocket

        mSocket.on(Socket.EVENT_CONNECT) {
            // The field is already set when the socket is created, so disconnect() also reaches a
            // session that has not connected yet.
            socket = mSocket
            listener.onEvent("connect")
        }

        mSocket.on("invalid_client_for_merchant") {
            listener.onEvent("invalid_client_for_merchant")
        }

        mSocket.on("paycode_in_processing") {
            listener.onEvent("paycode_in_processing")
        }

        mSocket.on("payment_completed") {
            listener.onEvent("payment_completed")
        }

        mSocket.on("payment_failed") {
            listener.onEvent("payment_failed")
        }

        mSocket.on(Socket.EVENT_DISCONNECT) {
            listener.onDisconnect()
        }

        // On an error or a connect timeout, the socket is closed and the field is cleared, so a
        // later disconnect() finds nothing and a new connect() is needed.
        mSocket.on(Socket.EVENT_ERROR) {
            listener.onEvent("error")
            mSocket.disconnect()
            socket = null
        }

        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT) {
            listener.onEvent("connect_timeout")
            mSocket.disconnect()
            socket = null
        }

        // The manager emits transport with each transport the engine switches to, so the header
        // hooks below are attached to each one.
        mSocket.io().on("transport") { args ->
            val engine = args[0] as Transport

            engine.on("requestHeaders") { eventArgs ->
                val headers =
                    eventArgs
                        .filterIsInstance<MutableMap<String, List<String>>>()
                        .firstOrNull()

                headers?.let { map ->
                    val accessToken = SdkState.tokenManager.getAccessToken()
                    if (shouldSendAuthToken && accessToken != null) {
                        map["Authorization"] = listOf("Bearer $accessToken")
                    }
                    // For example, with INGRESSCOOKIE=abc and io=xyz stored, the header is
                    // INGRESSCOOKIE=abc; io=xyz; with only one stored, just that one is sent.
                    val combinedCookie =
                        when {
                            ingressCookie != null && ioCookie != null -> "$ingressCookie; $ioCookie"
                            ingressCookie != null -> ingressCookie
                            ioCookie != null -> ioCookie
                            else -> null
                        }
                    combinedCookie?.let { map["Cookie"] = listOf(it) }
                }
            }

            engine.on("responseHeaders") { eventArgs ->
                val headers =
                    eventArgs
                        .filterIsInstance<MutableMap<String, List<String>>>()
                        .firstOrNull()

                headers?.let { map ->
                    val cookies = map["Set-Cookie"]

                    // Iterate through individual cookies
                    var newIngressCookie: String? = null
                    var newIoCookie: String? = null
                    // Each Set-Cookie value is split on "; " and only the part containing the
                    // marker is kept, with the first match across the list winning. The stored
                    // values change only when a match is found, so a response without these
                    // cookies keeps the previous ones.
                    cookies?.forEach { cookie ->
                        val cookieParts = cookie.split("; ")
                        if (newIngressCookie == null) {
                            newIngressCookie = cookieParts.find { it.contains("INGRESSCOOKIE") }
                        }
                        if (newIoCookie == null) {
                            newIoCookie = cookieParts.find { it.contains("io=") }
                        }
                    }

                    // Store the cookies if they were found
                    if (newIngressCookie != null) {
                        ingressCookie = newIngressCookie
                    }
                    if (newIoCookie != null) {
                        ioCookie = newIoCookie
                    }
                }
            }
        }
        mSocket.connect()
    }
}
