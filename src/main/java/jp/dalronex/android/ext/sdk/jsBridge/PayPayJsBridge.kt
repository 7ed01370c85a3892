/*
 * Connects JavaScript running in a WebView to native handlers. Page JavaScript calls the
 * @JavascriptInterface methods of PayPayJsBridge with a JSON string. Each method either reads
 * "callbackId" and "params" from that string or parses the whole string into an entity, then
 * passes the work to the WebAppInterface listener. Replies are CallbackToWeb objects, serialized
 * with Moshi and run in the page through window._PayPayJsBridge._handleMessageFromNative on the
 * WebView's thread. A normal reply is a SUCCESS or FAILURE message followed by a COMPLETE message
 * with the same id; socket events and page-appear notifications leave out COMPLETE, and a socket
 * disconnect sends COMPLETE alone.
 */
package jp.dalronex.android.ext.sdk.jsBridge

import android.webkit.JavascriptInterface
import android.webkit.WebView

import java.net.URISyntaxException

import org.json.JSONObject

import app.sdk.internal.core.impl.json.JsonConverter.JsonParser
import app.network.api.SocketEventListener

import jp.dalronex.android.ext.sdk.entity.jsBridge.CallbackData
import jp.dalronex.android.ext.sdk.entity.jsBridge.CallbackStatus
import jp.dalronex.android.ext.sdk.entity.jsBridge.CallbackStatus.FAILURE
import jp.dalronex.android.ext.sdk.entity.jsBridge.CallbackStatus.SUCCESS
import jp.dalronex.android.ext.sdk.entity.jsBridge.CallbackToWeb
import jp.dalronex.android.ext.sdk.entity.jsBridge.OpenWebViewParameter
import jp.dalronex.android.ext.sdk.entity.jsBridge.PermissionStatusMessage
import jp.dalronex.android.ext.sdk.entity.jsBridge.SetSecurityParameter
import jp.dalronex.android.ext.sdk.network.entity.CopyTextParameter
import jp.dalronex.android.ext.sdk.network.entity.PayPaySdkWebSocketEntity
import jp.dalronex.android.ext.sdk.network.entity.QrCodeResponse
import jp.dalronex.android.ext.sdk.network.entity.RequestServerEntity
import jp.dalronex.android.ext.sdk.network.entity.ShareParameter
import jp.dalronex.android.ext.sdk.network.entity.SoundManagerParam
import jp.dalronex.android.ext.sdk.network.entity.SoundManagerParameter

/**
 * Holds only the WebView it answers into and the listener that does the native work; each call's
 * callback id travels in the request string or in a closure captured for that call.
 */
internal class PayPayJsBridge(
    private val webView: WebView,
    private val listener: WebAppInterface,
) {
    /**
     * Reads the top-level "callbackId" string; JSONObject throws JSONException when the text is
     * not a JSON object or the key is missing, and that exception propagates out of the calling
     * bridge method.
     */
    private fun getCallbackId(json: String) =
        JSONObject(json)
            .getString("callbackId")

    /**
     * Returns the "params" value as a string, which callers parse again as a second JSON document
     * or, in allowScreenshot, as a boolean; a missing key throws JSONException.
     */
    private fun getParams(json: String) =
        JSONObject(json)
            .getString("params")

    /**
     * Delivers the callback to the page's JS bridge on the WebView's thread.
     */
    private fun invokeJsInternal(responseToWeb: CallbackToWeb) {
        // The adapter serializes the whole reply envelope; if Moshi returns null, error() throws
        // IllegalStateException before anything is posted.
        val adapter = JsonParser.moshi().adapter(CallbackToWeb::class.java)
            ?: error("Error getting adapter from Moshi")
        // The serialized JSON is placed straight into a javascript: URL, so loading it calls
        // _handleMessageFromNative in the page with the reply as an object literal.
        val finalRequest =
            "javascript:window._PayPayJsBridge._handleMessageFromNative(" + adapter.toJson(responseToWeb) + ");"

        // JavascriptInterface methods run on a WebView background thread, but WebView methods must
        // be called on its UI thread, so loadUrl is queued with post; replies reach the page
        // asynchronously and in posting order.
        webView.post {
            webView.loadUrl(finalRequest)
        }
    }

    /**
     * Notifies the listener that rendering finished
     *
     * @param response Contains [CallbackId]
     */
    @JavascriptInterface
    fun didFinishRendering(response: String) =
        listener.didFinishRendering {
            // Runs only when the listener invokes the closure, so the page hears back after the
            // native work ends; invokeJS sends SUCCESS and then COMPLETE for the same id.
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = SUCCESS.rawValue,
                        result = null,
                    ),
                ),
            )
        }

    /**
     * Get Client ID
     *
     * @param response Contains [CallbackId]
     */
    @JavascriptInterface
    fun getClientId(response: String) =
        listener.getClientId {
            // The client id is wrapped as a one-entry map and serialized to JSON text, so result
            // carries a JSON string, not a nested object; for example, a value abc gives the text
            // {"clientId":"abc"}.
            val clientId =
                mapOf(
                    Pair("clientId", it),
                )
            val callbackId = getCallbackId(response)
            val adapter = JsonParser.moshi().adapter(Map::class.java)
                ?: error("Error getting adapter from Moshi")
            invokeJS(
                CallbackToWeb(
                    callbackId,
                    CallbackData(
                        status = SUCCESS.rawValue,
                        result = adapter.toJson(clientId),
                    ),
                ),
            )
        }

    /**
     * Auth Register User
     *
     * @param response Request forwarded to the listener
     */
    @JavascriptInterface
    fun auth_registerUser(response: String) {
        // The whole request string, not only params, is parsed into RequestServerEntity; if
        // parsing yields null nothing is forwarded and this class sends no reply, so any answer to
        // the page must come from the listener.
        JsonParser.fromJson(response, RequestServerEntity::class.java)?.let {
            listener.onRegisterUser(it)
        }
    }

    /**
     * Auth Sign In
     *
     * @param response Request forwarded to the listener
     */
    @JavascriptInterface
    fun auth_signIn(response: String) {
        // Same handling as auth_registerUser: the request is parsed whole, forwarded on success
        // and dropped without a reply when parsing yields null.
        JsonParser.fromJson(response, RequestServerEntity::class.java)?.let {
            listener.onSignIn(it)
        }
    }

    /**
     * Auth Sign In With SMS
     *
     * @param response Request forwarded to the listener
     */
    @JavascriptInterface
    fun auth_signInWithSms(response: String) {
        JsonParser.fromJson(response, RequestServerEntity::class.java)?.let {
            listener.onSignInWithSms(it)
        }
    }

    /**
     * Auth Set Permission Status
     *
     * @param response Contains [CallbackId] & Params
     */
    @JavascriptInterface
    fun auth_setPermissionStatus(response: String) {
        // getParams throws before any reply if "params" is missing, so the FAILURE branch below
        // only covers params that parse to null.
        val params = getParams(response)

        JsonParser.fromJson(params, PermissionStatusMessage::class.java)?.let {
            // Only the isGranted flag reaches the listener, and the reply follows at once without
            // waiting for the listener to finish.
            listener.onSetPermissionStatus(it.data.isGranted)
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = SUCCESS.rawValue,
                        result = null,
                    ),
                ),
            )
        } ?: run {
            // A null parse still answers the page, with FAILURE followed by COMPLETE.
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = FAILURE.rawValue,
                        result = null,
                    ),
                ),
            )
        }
    }

    /**
     * Auth Sign Out
     *
     * @param response Request forwarded to the listener
     *
     */
    @JavascriptInterface
    fun auth_signOut(response: String) {
        JsonParser.fromJson(response, RequestServerEntity::class.java)?.let {
            listener.onSignOut(it)
        }
    }

    /**
     * Auth Refresh Access Token
     *
     * @param response Request forwarded to the listener
     *
     */
    @JavascriptInterface
    fun auth_refreshAccessToken(response: String) {
        JsonParser.fromJson(response, RequestServerEntity::class.java)?.let {
            listener.onRefreshAccessToken(it)
        }
    }

    /**
     * Internal server request
     *
     * @param response Request forwarded to the listener
     *
     */
    @JavascriptInterface
    fun requestInternal(response: String) {
        JsonParser.fromJson(response, RequestServerEntity::class.java)?.let {
            listener.onRequestInternal(it)
        }
    }

    /**
     * Get Profile Security
     *
     * @param response Contains [CallbackId]
     *
     */
    @JavascriptInterface
    fun profile_getSecurity(response: String) =
        listener.onGetSecurity(getCallbackId(response))

    /**
     * Profile Set Security
     *
     * @param response Contains [CallbackId] & Params
     *
     */
    @JavascriptInterface
    fun profile_setSecurity(response: String) {
        val params = getParams(response)

        // A null parse sends no reply; otherwise the listener gets the activated flag and the
        // callback id and must answer the page itself, for instance through invokeJS, which is not
        // private.
        JsonParser.fromJson(params, SetSecurityParameter::class.java)?.let {
            listener.onSetSecurity(
                it.activated,
                getCallbackId(response),
            )
        }
    }

    /**
     * Profile Get SoundVolume
     *
     * @param response Contains [CallbackId]
     *
     */
    @JavascriptInterface
    fun profile_getSoundVolume(response: String) {
        val callbackId = getCallbackId(response)
        // The volume is read synchronously from the listener and returned in result as serialized
        // SoundManagerParam JSON.
        val soundManagerParameter = SoundManagerParam(listener.onGetSoundVolume())
        invokeJS(
            CallbackToWeb(
                callbackId,
                CallbackData(
                    status = SUCCESS.rawValue,
                    result = JsonParser.toJson(soundManagerParameter, SoundManagerParam::class.java),
                ),
            ),
        )
    }

    /**
     * Profile Set SoundVolume
     *
     * @param response Contains [CallbackId] & Params
     *
     */
    @JavascriptInterface
    fun profile_setSoundVolume(response: String) {
        // Parses the whole request as SoundManagerParameter and takes its params field, so a null
        // from either the parse or the field leads to the FAILURE branch.
        val params = JsonParser.fromJson(response, SoundManagerParameter::class.java)?.params
        if (params != null) {
            listener.onSetSoundVolume(params.volume)
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = SUCCESS.rawValue,
                        result = null,
                    ),
                ),
            )
        } else {
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = FAILURE.rawValue,
                        result = null,
                    ),
                ),
            )
        }
    }

    /**
     * Play sound
     *
     * @param response Contains [CallbackId]
     *
     */
    @JavascriptInterface
    fun playSound(response: String) =
        listener.onPlaySound {
            // The reply waits until the listener calls this closure; if it never does, the page
            // gets no answer.
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = SUCCESS.rawValue,
                        result = null,
                    ),
                ),
            )
        }

    /**
     * Start Biometric Authentication
     *
     * @param response Contains [CallbackId]
     *
     */
    @JavascriptInterface
    fun startBiometricAuthentication(response: String) =
        listener.onAuthenticate(getCallbackId(response))

    /**
     * Open a web view
     *
     * @param response Contains [CallbackId] & Params
     *
     */
    @JavascriptInterface
    fun openWebview(response: String) {
        val params = getParams(response)
        // If params parse to null, nothing is opened and no reply is sent.
        val parameters = JsonParser.fromJson(params, OpenWebViewParameter::class.java)
        parameters?.let {
            // The closure only handles errors, so the bridge itself sends no message when the open
            // succeeds.
            listener.onOpenWebView(it.style, it.url) { error ->
                val data: HashMap<String, String> = HashMap()
                // The error's name becomes errorCode; for example, an error named X gives a
                // FAILURE result of {"errorCode":"X"}, followed by COMPLETE.
                data["errorCode"] = error.name
                val adapter = JsonParser.moshi().adapter(Map::class.java)
                    ?: throw IllegalStateException("Error getting adapter from Moshi")
                val errorJson = adapter.toJson(data)
                invokeJS(
                    CallbackToWeb(
                        getCallbackId(response),
                        CallbackData(
                            status = FAILURE.rawValue,
                            result = errorJson,
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Close Web View
     *
     * @param response Contains [CallbackId]
     *
     */
    @JavascriptInterface
    fun closeWebview(response: String) =
        listener.onCloseWebView {
            // Sent only once the listener reports the close by running this closure.
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = SUCCESS.rawValue,
                        result = null,
                    ),
                ),
            )
        }

    /**
     * QR code transaction
     *
     * @param response Contains [CallbackId]
     *
     */
    @JavascriptInterface
    fun transaction_scanCode(response: String) {
        // The callback id is read before the scanner starts, so a malformed request throws here
        // instead of inside the scan callback.
        val callbackId = getCallbackId(response)
        listener.onScanCode {
            // Each branch wraps a single string in QrCodeResponse: the error's name under FAILURE,
            // or the scanned result under SUCCESS; a non-null error takes precedence.
            invokeJS(
                CallbackToWeb(
                    callbackId,
                    it.error?.let { error ->
                        CallbackData(
                            status = FAILURE.rawValue,
                            result = JsonParser.toJson(QrCodeResponse(error.name), QrCodeResponse::class.java),
                        )
                    } ?: run {
                        // Inside run, the implicit it still refers to the scan result passed to
                        // the onScanCode closure.
                        CallbackData(
                            status = SUCCESS.rawValue,
                            result = JsonParser.toJson(QrCodeResponse(it.result), QrCodeResponse::class.java),
                        )
                    },
                ),
            )
        }
    }

    /**
     * Copies text only when the parsed request, its params and params.text are all non-null; a
     * null at any level falls through to the FAILURE reply at the end.
     */
    @JavascriptInterface
    fun copyText(response: String) {
        JsonParser.fromJson(response, CopyTextParameter::class.java)?.let { parameter ->
            parameter.params?.let {
                it.text?.let { textToCopy ->
                    listener.onCopyText(textToCopy)
                    invokeJS(
                        CallbackToWeb(
                            getCallbackId(response),
                            CallbackData(
                                status = SUCCESS.rawValue,
                                result = null,
                            ),
                        ),
                    )
                    // Returning here skips the FAILURE reply below, which is reached only when one
                    // of the nested lets got null.
                    return
                }
            }
        }
        invokeJS(
            CallbackToWeb(
                getCallbackId(response),
                CallbackData(
                    status = FAILURE.rawValue,
                    result = null,
                ),
            ),
        )
    }

    /**
     * Reads a numeric params.value; a missing key answers FAILURE, while a value that getDouble
     * cannot read as a number throws JSONException instead of replying.
     */
    @JavascriptInterface
    fun setScreenBrightness(response: String) {
        val params = getParams(response)
        val json = JSONObject(params)
        if (json.has("value")) {
            listener.onSetScreenBrightness(json.getDouble("value"))
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = SUCCESS.rawValue,
                        result = null,
                    ),
                ),
            )
        } else {
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = FAILURE.rawValue,
                        result = null,
                    ),
                ),
            )
        }
    }

    /**
     * Answers only after the listener runs the closure to report the socket closed.
     */
    @JavascriptInterface
    fun closeSocket(response: String) =
        listener.onCloseSocket {
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = SUCCESS.rawValue,
                        result = null,
                    ),
                ),
            )
        }

    /**
     * Streams socket events for one callback id: each event goes out without COMPLETE so the page
     * keeps the callback open, and a disconnect ends the stream; a null parse starts nothing.
     */
    @JavascriptInterface
    @Throws(URISyntaxException::class)
    fun sendSocketMessageInternal(response: String) {
        JsonParser.fromJson(response, PayPaySdkWebSocketEntity::class.java)?.let { entity ->
            listener.onSendSocketMessageInternal(
                entity.params,
                object : SocketEventListener {
                    // Sends COMPLETE alone, with no SUCCESS before it, which tells the page the
                    // stream for this id has ended.
                    override fun onDisconnect() =
                        invokeJsInternal(
                            CallbackToWeb(
                                entity.callbackId,
                                CallbackData(
                                    status = CallbackStatus.COMPLETE.rawValue,
                                    result = null,
                                ),
                            ),
                        )

                    override fun onEvent(event: String) {
                        // Each event is wrapped as a one-entry map and serialized; for example, an
                        // event ping gives result {"event":"ping"}, whereas sendSocketMessage
                        // passes the raw event string.
                        val eventData =
                            mapOf(
                                Pair("event", event),
                            )
                        val callbackId = entity.callbackId
                        val adapter = JsonParser.moshi().adapter(Map::class.java)
                            ?: error("Error getting adapter from Moshi")
                        // Passing false suppresses COMPLETE so more events can follow under the
                        // same id.
                        invokeJS(
                            CallbackToWeb(
                                callbackId,
                                CallbackData(
                                    status = SUCCESS.rawValue,
                                    result = adapter.toJson(eventData),
                                ),
                            ),
                            false,
                        )
                    }
                },
            )
        }
    }

    /**
     * Kotlin's toBoolean is true only for the text "true" in any letter case, so "TRUE" passes
     * true to the listener while "1", "yes" or an empty string pass false.
     */
    @JavascriptInterface
    fun allowScreenshot(response: String) =
        getParams(response).toBoolean().let {
            listener.onScreenshotSettingChange(it) {
                invokeJS(
                    CallbackToWeb(
                        getCallbackId(response),
                        CallbackData(
                            status = SUCCESS.rawValue,
                            result = null,
                        ),
                    ),
                )
            }
        }

    /**
     * Registers an observer; the id is read once here, and each firing sends SUCCESS without
     * COMPLETE, so the page's callback stays usable if the observer fires again.
     */
    @JavascriptInterface
    fun pageWillAppear(response: String) {
        val callbackId = getCallbackId(response)
        listener.onPageWillAppearObserver {
            invokeJS(
                CallbackToWeb(
                    callbackId,
                    CallbackData(
                        status = SUCCESS.rawValue,
                        result = null,
                    ),
                ),
                false,
            )
        }
    }

    /**
     * WebSocket
     *
     * @param response Contains [CallbackId]
     *
     */
    @JavascriptInterface
    @Throws(URISyntaxException::class)
    fun sendSocketMessage(response: String) {
        // Follows the same stream protocol as sendSocketMessageInternal, but goes to
        // onSendSocketMessage and puts each event string in result unchanged.
        JsonParser.fromJson(response, PayPaySdkWebSocketEntity::class.java)?.let { entity ->
            listener.onSendSocketMessage(
                entity.params,
                object : SocketEventListener {
                    override fun onDisconnect() =
                        invokeJsInternal(
                            CallbackToWeb(
                                entity.callbackId,
                                CallbackData(
                                    status = CallbackStatus.COMPLETE.rawValue,
                                    result = null,
                                ),
                            ),
                        )

                    override fun onEvent(event: String) =
                        invokeJS(
                            CallbackToWeb(
                                entity.callbackId,
                                CallbackData(
                                    status = SUCCESS.rawValue,
                                    result = event,
                                ),
                            ),
                            false,
                        )
                },
            )
        }
    }

    /**
     * Save access token
     *
     * @param response Contains [CallbackId] & Params
     *
     */
    @JavascriptInterface
    fun saveAccessToken(response: String) {
        // The token must be a key inside params; a missing key answers FAILURE at once, while a
        // present one waits for the listener's closure before answering SUCCESS.
        val json = JSONObject(getParams(response))
        if (json.has("accessToken")) {
            val accessToken = json.getString("accessToken")
            listener.onSaveAccessToken(accessToken) {
                invokeJS(
                    CallbackToWeb(
                        getCallbackId(response),
                        CallbackData(
                            status = SUCCESS.rawValue,
                            result = null,
                        ),
                    ),
                )
            }
        } else {
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = FAILURE.rawValue,
                        result = null,
                    ),
                ),
            )
        }
    }

    @JavascriptInterface
    fun share(response: String) {
        // Like profile_setSoundVolume, this parses the whole request and uses its params field;
        // null answers FAILURE, otherwise the reply waits for the listener's closure.
        val params = JsonParser.fromJson(response, ShareParameter::class.java)?.params
        if (params != null) {
            listener.onShareData(params) {
                invokeJS(
                    CallbackToWeb(
                        getCallbackId(response),
                        CallbackData(
                            status = SUCCESS.rawValue,
                            result = null,
                        ),
                    ),
                )
            }
        } else {
            invokeJS(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = FAILURE.rawValue,
                        result = null,
                    ),
                ),
            )
        }
    }

    @JavascriptInterface
    fun invalidateBalanceCache(response: String) {
        listener.onInvalidateBalanceCache {
            // Calls invokeJsInternal directly, so once the listener runs the closure the page
            // receives only COMPLETE, with no SUCCESS message.
            invokeJsInternal(
                CallbackToWeb(
                    getCallbackId(response),
                    CallbackData(
                        status = CallbackStatus.COMPLETE.rawValue,
                        result = null,
                    ),
                ),
            )
        }
    }

    /**
     * Sends the result to the page, followed by a completion callback when requested.
     */
    fun invokeJS(
        responseToWeb: CallbackToWeb,
        shouldCallCompletionCallback: Boolean = true,
    ) {
        // The result is posted first, so the page sees the payload before the COMPLETE message for
        // the same responseId.
        invokeJsInternal(responseToWeb)

        // Streams pass false because more results follow under the same id; for example,
        // invokeJS(reply) for id c1 posts the reply and then COMPLETE, while invokeJS(reply,
        // false) posts only the reply.
        if (shouldCallCompletionCallback) {
            invokeJsInternal(
                CallbackToWeb(
                    responseToWeb.responseId,
                    CallbackData(
                        status = CallbackStatus.COMPLETE.rawValue,
                        result = null,
                    ),
                ),
            )
        }
    }
}
