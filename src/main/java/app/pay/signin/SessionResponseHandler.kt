/*
 * Converts the sign-in session HTTP response into a single SignInCallback call. A success body
 * that parses as PayPaySignInSessionResponse with a non-null payload passes that payload to
 * onSuccess. A null parse result, a null payload or an error response calls onError.
 */
package app.pay.signin

import app.sdk.internal.core.impl.json.JsonConverter.JsonParser
import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse
import jp.dalronex.android.ext.sdk.network.entity.PayPaySignInSessionResponse

/**
 * Handles session creation HTTP response.
 */
class SessionResponseHandler(
    private val repository: SignInApiClient,
    private val callback: SignInCallback
) : (PayPayHttpResponse) -> Unit {

    override fun invoke(response: PayPayHttpResponse) {
        // Each branch makes one callback call, so one invocation notifies the callback at most
        // once.
        when (response) {
            is PayPayHttpResponse.PayPayHttpSuccess -> {
                val json = JsonParser.fromJson(
                    response.response,
                    PayPaySignInSessionResponse::class.java
                )
                val sessionId = json?.payload
                if (sessionId != null) {
                    callback.onSuccess(sessionId)
                } else {
                    callback.onError()
                }
            }

            is PayPayHttpResponse.PayPayHttpError -> callback.onError()
        }
    }
}
