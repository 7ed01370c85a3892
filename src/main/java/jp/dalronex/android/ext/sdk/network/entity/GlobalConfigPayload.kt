/*
 * Pairs a required response header with a possibly absent GlobalConfig payload.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class GlobalConfigPayload(
    val header: PaypayHttpResponseHeader,
    val payload: GlobalConfig?
)
