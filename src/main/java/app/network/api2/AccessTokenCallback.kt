/*
 * Handles the reply to a token request: a success body is parsed as an access-token payload, and
 * its tokens are stored on the client before the caller hears of it. This is the same flow as
 * ApiClient.dispatchResponse, except that each forwarded response is a newly built object.
 */
package app.network.api2

import jp.dalronex.android.ext.sdk.network.entity.AccessTokenPayload
import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse
import app.sdk.internal.core.impl.json.JsonConverter

class AccessTokenCallback(
    private val client: ApiClient,
    private val callback: ((PayPayHttpResponse) -> Unit)?
) : (PayPayHttpResponse) -> Unit {
    override fun invoke(response: PayPayHttpResponse) {
        if (response is PayPayHttpResponse.PayPayHttpSuccess) {
            val parsed = JsonConverter.JsonParser.fromJson(response.response, AccessTokenPayload::class.java)
            val resultCode = parsed?.header?.resultCode

            // Tokens are saved only when the body parses and carries a succeeded result code; any
            // other success body is still passed on as a success.
            if (parsed != null && resultCode != null && resultCode.isSucceeded()) {
                client.saveTokens(parsed)
                val success = PayPayHttpResponse.PayPayHttpSuccess(response.response, response.statusCode)
                callback?.invoke(success)
            } else {
                val passthrough = PayPayHttpResponse.PayPayHttpSuccess(response.response, response.statusCode)
                callback?.invoke(passthrough)
            }
        } else if (response is PayPayHttpResponse.PayPayHttpError) {
            // Only the error message is carried over into the new error.
            val failed = PayPayHttpResponse.PayPayHttpError(response.errorMessage)
            callback?.invoke(failed)
        }
    }
}
