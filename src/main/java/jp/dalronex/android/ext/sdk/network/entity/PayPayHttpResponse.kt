/*
 * Either a success with body text and status code, or an error carrying only a message.
 */
package jp.dalronex.android.ext.sdk.network.entity

sealed class PayPayHttpResponse {

    data class PayPayHttpSuccess(
        val response: String,
        val statusCode: Int
    ): PayPayHttpResponse()

    data class PayPayHttpError(
        val errorMessage: String,
    ) : PayPayHttpResponse()
}
