/*
 * Bundles a handler name, its server request parameters and a callback id.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class RequestServerEntity(
    val handlerName: String,
    val params: RequestServerParams,
    val callbackId: String
)
