/*
 * Sends SDK HTTP requests with OkHttp and delivers each reply to the caller's callback through the
 * main looper. request builds a GET or POST and enqueues it, and postResponse delivers most
 * replies. A 401 on a request not yet retried goes, under the shared lock, to handleUnauthorized.
 * That either resends the request once with a newer token or starts a single access-token refresh
 * and queues other 401s behind it. dispatchResponse stores tokens from any succeeded token payload
 * before forwarding the reply.
 */
package app.network.api2

import android.os.Handler
import android.os.Looper
import app.network.api.ClientFactories
import app.network.api.RequestHeaders
import app.sdk.config.SdkState
import jp.dalronex.android.ext.sdk.network.entity.AccessTokenPayload
import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse
import jp.dalronex.android.ext.sdk.network.entity.RequestServerParams
import jp.dalronex.android.ext.sdk.presenter.PayPayScreen
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import app.sdk.internal.core.impl.json.JsonConverter
import java.io.IOException

open class ApiClient {
    /**
     * Built per instance from the shared factory; every call from request is enqueued on it.
     */
    private var httpClient: OkHttpClient = ClientFactories.factory.createClient()
    /**
     * Main-thread handler that UserBalanceCallback posts its result tasks to.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    companion object {
        /**
         * Held while a 401 is inspected and its refresh or retry is started; one for all clients,
         * as each request has a client of its own.
         */
        private val lock = Any()
        /**
         * Non-null while a refresh is in flight: the 401s that carried the same token wait here.
         */
        private var refreshWaiters: MutableList<() -> Unit>? = null

        // Forwards a reply to the callback, first storing the tokens when a success body parses as
        // an access-token payload with a succeeded result code. Any other success body is
        // forwarded as a new success with the same body and status code. Errors pass through
        // unchanged, and nothing is delivered when callback is null.
        fun dispatchResponse(
            client: ApiClient,
            response: PayPayHttpResponse,
            callback: ((PayPayHttpResponse) -> Unit)?
        ) {
            if (response is PayPayHttpResponse.PayPayHttpSuccess) {
                val parsed = JsonConverter.JsonParser.fromJson(response.response, AccessTokenPayload::class.java)
                if (parsed?.header?.resultCode?.isSucceeded() == true) {
                    client.saveTokens(parsed)
                    if (callback != null) {
                        callback.invoke(response)
                    }
                } else {
                    val resultCode = parsed?.header?.resultCode

                    if (resultCode.toString() == "S1004") {
                        val altSuccess = PayPayHttpResponse.PayPayHttpSuccess(
                            response.response,
                            response.statusCode
                        )
                        callback?.invoke(altSuccess)
                    } else {
                        val fallback = PayPayHttpResponse.PayPayHttpSuccess(
                            response.response,
                            response.statusCode
                        )
                        callback?.invoke(fallback)
                    }
                }
            } else if (response is PayPayHttpResponse.PayPayHttpError) {
                if (callback != null) {
                    callback.invoke(response)
                }
            }
        }

        // Wraps the raw OkHttp response and the callback in a task run on the main looper.
        private fun postResponse(
            client: ApiClient,
            response: Response,
            callback: ((PayPayHttpResponse) -> Unit)?
        ) {
            Handler(Looper.getMainLooper()).post(HttpResponseTask(callback, response))
        }

        // Runs with lock held, called either from onResponse or from the refresh callback's flush
        // of waiters, which also holds lock. JVM monitors are reentrant, so the nested entry does
        // not block. tokenFromHeader is the bearer token the rejected request carried.
        private fun handleUnauthorized(
            client: ApiClient,
            callback: ((PayPayHttpResponse) -> Unit)?,
            element: Boolean,
            response: Response,
            requestParams: RequestServerParams,
            tokenFromHeader: String?
        ) {
            SdkState.tokenManager.run {
                val refreshToken = storage.get(application, "key_refresh_token_")
                val accessToken = this.getAccessToken()

                // With no stored refresh token or access token nothing can be refreshed, so the
                // original 401 is delivered as it is.
                if (refreshToken.isNullOrBlank() || accessToken.isNullOrEmpty()) {
                    Handler(Looper.getMainLooper()).post(HttpResponseTask(callback, response))
                    return
                }

                // Refresh only when the rejected request carried the current access token;
                // otherwise a newer token already exists, so just retry once with it.
                if (tokenFromHeader == accessToken) {
                    // A refresh already in flight is joined: this 401 is handled again once it has
                    // saved or cleared the tokens, so the refresh token is not sent twice.
                    val waiting = refreshWaiters
                    if (waiting != null) {
                        // Example: two requests sent with token A both get a 401, and the second
                        // lands here. If the refresh saves token B, the rerun finds A != B and
                        // resends once. If the refresh clears the tokens, the rerun finds no
                        // access token and posts its 401.
                        waiting.add { handleUnauthorized(client, callback, element, response, requestParams, tokenFromHeader) }
                        return
                    }
                    // An empty list marks a refresh as in flight until the flush below sets the
                    // field back to null.
                    refreshWaiters = mutableListOf()
                    val refreshRequest = RequestServerParams(
                        "/sdk/v1/refreshAccessToken",
                        "POST",
                        mutableMapOf<String, Any?>("refreshToken" to refreshToken),
                        true
                    )
                    client.request(refreshRequest, { refreshResult ->
                        if (refreshResult is PayPayHttpResponse.PayPayHttpSuccess) {
                            val refreshed = JsonConverter.JsonParser.fromJson(refreshResult.response, AccessTokenPayload::class.java)
                            if (refreshed?.header?.resultCode?.isSucceeded() == true) {
                                client.saveTokens(refreshed)
                                // Marks the original request as retried, so a second 401 on it is
                                // delivered instead of starting another refresh.
                                requestParams.ignoredTokenRefreshRequest = true
                                client.request(requestParams, callback, element)
                            } else {
                                // A rejected refresh ends the session: both tokens and the cached
                                // balance and config entries are removed, then the original 401 is
                                // delivered.
                                SdkState.tokenManager.clearAccessToken()
                                SdkState.tokenManager.clearRefreshToken()

                                val prefs = SdkState.preferences
                                if (prefs != null) {
                                    prefs.edit()?.apply {
                                        remove("cache_balance")
                                        remove("global_config")
                                        remove("global_config_store_time")
                                        remove("global_config_version")
                                        apply()
                                    }
                                }

                                postResponse(client, response, callback)
                            }
                        } else if (refreshResult is PayPayHttpResponse.PayPayHttpError) {
                            postResponse(client, response, callback)
                        }
                        // Runs whatever the refresh result, so queued 401s are not left waiting.
                        // The list is taken and the field cleared in one step under lock, so the
                        // rerun waiters see no refresh in flight.
                        synchronized(lock) { refreshWaiters.also { refreshWaiters = null }?.forEach { it() } }
                    }, false)
                } else {
                    // The stored token has changed since this request was sent, so it is resent
                    // once, marked so that another 401 is delivered.
                    requestParams.ignoredTokenRefreshRequest = true
                    client.request(requestParams, callback, element)
                }
            }
        }
    }

    /**
     * Passes both tokens from the payload to the token manager; either is null when the payload
     * section is missing.
     */
    fun saveTokens(parsed: AccessTokenPayload) {
        with(SdkState.tokenManager) {
            saveAccessToken(parsed.payload?.accessToken)
            saveRefreshToken(parsed.payload?.refreshToken)
        }
    }

    /**
     * Builds a request from requestParams and enqueues it asynchronously. element is handed to
     * RequestHeaders.buildHeaders and to any retry after a 401. Only POST and GET are given a URL.
     */
    fun request(
        requestParams: RequestServerParams,
        callback: ((PayPayHttpResponse) -> Unit)?,
        element: Boolean
    ) {
        val factory = ClientFactories.factory
        val requestBuilder: Request = when (requestParams.method) {
            "POST" -> {
                val mediaType = "application/json; charset=utf-8".toMediaType()
                val moshiAdapter = JsonConverter.JsonParser
                    .moshi()
                    .adapter(Map::class.java)
                    ?: throw IllegalStateException("Error getting adapter from Moshi")

                // The data map is written as a JSON object, and null data becomes an empty object.
                val jsonPayload = moshiAdapter.toJson(requestParams.data ?: emptyMap<String, String>())
                val postBody = jsonPayload.toRequestBody(mediaType)

                val requestBuilder = RequestHeaders()
                    .buildHeaders(element)
                    .post(postBody)

                requestBuilder.url(factory.buildUrl(requestParams, null))
                requestBuilder.build()
            }
            "GET" -> {
                val url = factory.buildUrl(requestParams, requestParams.data)
                val builder = RequestHeaders().buildHeaders(element)
                builder.url(url)
                builder.build()
            }
            else -> Request.Builder().build()
        }

        // Kept so the 401 path can read the Authorization header that was actually sent.
        val capturedRequest = requestBuilder
        httpClient.newCall(requestBuilder).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val code = response.code
                // Anything but a 401 is delivered directly, as is a 401 on a request already
                // resent after a refresh.
                if (code == 200 || code != 401 || requestParams.ignoredTokenRefreshRequest) {
                    postResponse(this@ApiClient, response, callback)
                } else {
                    // 401 on a request not yet retried: try a token refresh, one at a time
                    synchronized(lock) {
                        val token = capturedRequest.headers["Authorization"]
                        // Example: "Bearer abc" gives abc. With no header the token is null, which
                        // never equals a stored token, so the request is simply resent once.
                        val tokenFromHeader = token?.substringAfter("Bearer")?.trim()
                        handleUnauthorized(this@ApiClient, callback, element, response, requestParams, tokenFromHeader)
                    }
                }
            }

            // The callback gets an error with the exception message, or "error" when it has none,
            // through the main looper. The message is also added to PayPayScreen.errorMessage at
            // once on the calling thread.
            override fun onFailure(call: Call, error: IOException) {
                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        if (callback != null) {
                            val message = error.message ?: "error"
                            val wrapped = PayPayHttpResponse.PayPayHttpError(message)
                            callback.invoke(wrapped)
                        }
                    }
                })
                PayPayScreen.errorMessage.add(error.message ?: error.toString())
            }
        })
    }
}
