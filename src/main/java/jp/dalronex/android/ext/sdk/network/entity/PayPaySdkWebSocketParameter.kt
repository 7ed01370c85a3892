/*
 * Holds a WebSocket URL with optional parameter and header maps, all nullable.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class PayPaySdkWebSocketParameter(val url: String?, val parameters: Map<String, Any>?, val headers: Map<String, Any>?)
