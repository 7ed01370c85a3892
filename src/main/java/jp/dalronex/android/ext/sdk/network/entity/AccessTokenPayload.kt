/*
 * Pairs an optional response header with an optional login token.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class AccessTokenPayload(
    val header: PaypayHttpResponseHeader?,
    val payload: LoginToken?
)
