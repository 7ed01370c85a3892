/*
 * Turns a config reply into the caller's Callback. A success body that parses into a global config
 * payload goes to onSuccess. An error reply, or a body that yields null, goes to onError, on
 * whichever thread invokes it.
 */
package app.network.api2

import jp.dalronex.android.ext.sdk.network.entity.Callback
import jp.dalronex.android.ext.sdk.network.entity.GlobalConfigPayload
import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse
import app.sdk.internal.core.impl.json.JsonConverter

class GlobalConfigCallback(
    private val callback: Callback<Any>
) : (PayPayHttpResponse) -> Unit {
    override fun invoke(response: PayPayHttpResponse) {
        val parsed = (response as? PayPayHttpResponse.PayPayHttpSuccess)?.let {
            JsonConverter.JsonParser.fromJson(it.response, GlobalConfigPayload::class.java)
        }

        if (parsed != null) {
            callback.onSuccess(parsed)
        } else {
            callback.onError()
        }
    }
}
