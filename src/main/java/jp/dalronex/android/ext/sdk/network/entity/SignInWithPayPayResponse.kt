/*
 * Pairs a response header with a LoginToken payload, which may be null.
 */
package jp.dalronex.android.ext.sdk.network.entity

internal data class SignInWithPayPayResponse(
    val header: PaypayHttpResponseHeader,
    val payload: LoginToken?
)
