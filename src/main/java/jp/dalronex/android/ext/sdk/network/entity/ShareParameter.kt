/*
 * Bundles a handler name, the share content and a callback id.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class ShareParameter(
    val handlerName: String,
    val params: ShareData,
    val callbackId: String
)
