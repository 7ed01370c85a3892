/*
 * Turns a balance reply into tasks posted on the client's main-thread handler. A success body is
 * parsed as a balance response and posted in a success task; any other reply posts an error task.
 * Both tasks receive this object, whose callback is exposed as a plain Java field.
 */
package app.network.api2

import jp.dalronex.android.ext.sdk.network.entity.Amount
import jp.dalronex.android.ext.sdk.network.entity.Callback
import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse
import jp.dalronex.android.ext.sdk.network.entity.UserBalanceResponse
import app.sdk.internal.core.impl.json.JsonConverter

class UserBalanceCallback(
    val client: ApiClient,
    @JvmField val callback: Callback<Pair<Amount, String>>
) : (PayPayHttpResponse) -> Unit {
    override fun invoke(response: PayPayHttpResponse) {
        val handler = client.mainHandler
        if (response is PayPayHttpResponse.PayPayHttpSuccess) {
            val parsed = JsonConverter.JsonParser.fromJson(response.response, UserBalanceResponse::class.java)
            handler.post(BalanceSuccessTask(this, parsed))
        } else {
            // An error reply, or any type other than success, takes this branch.
            handler.post(BalanceErrorTask(this))
        }
    }
}
