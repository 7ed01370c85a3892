/*
 * Lets ApiClient.dispatchResponse be used as a plain function value, so succeeded token replies
 * are stored before the callback runs.
 */
package app.network.api2

import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse

class ResponseForwarder(
    private val client: ApiClient,
    private val callback: ((PayPayHttpResponse) -> Unit)?
) : (PayPayHttpResponse) -> Unit {
    override fun invoke(response: PayPayHttpResponse) {
        val cb = callback
        ApiClient.dispatchResponse(client, response, cb)
    }
}
