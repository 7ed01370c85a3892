/*
 * Bundles a handler name, WebSocket parameters and a callback ID together.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class PayPaySdkWebSocketEntity(
    val handlerName: String,
    val params: PayPaySdkWebSocketParameter,
    val callbackId: String
)
