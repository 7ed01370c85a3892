/*
 * Passes each reply unchanged to the wrapped callback, and does nothing when that callback is
 * null.
 */
package app.network.api2

import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse

class OptionalResponseForwarder(
    private val callback: ((PayPayHttpResponse) -> Unit)?
) : (PayPayHttpResponse) -> Unit {
    override fun invoke(response: PayPayHttpResponse) {
        if (callback != null) {
            callback.invoke(response)
        }
    }
}
