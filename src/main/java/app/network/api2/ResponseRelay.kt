/*
 * Works like ResponseForwarder: each reply goes through ApiClient.dispatchResponse, which stores
 * succeeded tokens before calling the callback.
 */
package app.network.api2

import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse

class ResponseRelay(
    private val apiClient: ApiClient,
    private val callback: ((PayPayHttpResponse) -> Unit)?
) : (PayPayHttpResponse) -> Unit {
    override fun invoke(response: PayPayHttpResponse) {
        ApiClient.dispatchResponse(apiClient, response, callback)
    }
}
