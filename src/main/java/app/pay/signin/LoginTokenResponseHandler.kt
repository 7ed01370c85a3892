/*
 * Converts the login token HTTP response into a single LoginCallback call. A success body that
 * parses as SignInWithPayPayResponse with a non-null payload goes to onTokenReceived. A null parse
 * result, a null payload or an error response goes to onError.
 */
package app.pay.signin

import app.sdk.internal.core.impl.json.JsonConverter.JsonParser
import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse
import jp.dalronex.android.ext.sdk.network.entity.SignInWithPayPayResponse

/**
 * Handles login token HTTP response.
 */
class LoginTokenResponseHandler(
    private val repository: SignInApiClient,
    private val callback: LoginCallback
) : (PayPayHttpResponse) -> Unit {

    override fun invoke(response: PayPayHttpResponse) {
        // Each branch makes one callback call, so one invocation notifies the callback at most
        // once.
        when (response) {
            is PayPayHttpResponse.PayPayHttpSuccess -> {
                val json = JsonParser.fromJson(
                    response.response,
                    SignInWithPayPayResponse::class.java
                )
                val loginToken = json?.payload
                if (loginToken != null) {
                    callback.onTokenReceived(loginToken)
                } else {
                    callback.onError()
                }
            }

            is PayPayHttpResponse.PayPayHttpError -> callback.onError()
        }
    }
}
