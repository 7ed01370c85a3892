/*
 * Holds a header that may be null alongside a required EmptyPayload.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class SignOutPayload(
    val header: PaypayHttpResponseHeader?,
    val payload: EmptyPayload
)
