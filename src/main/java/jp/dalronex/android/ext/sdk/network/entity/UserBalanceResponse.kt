/*
 * Pairs a header that may be null with a required UserBalancePayload.
 */
package jp.dalronex.android.ext.sdk.network.entity

internal data class UserBalanceResponse(
    val header: PaypayHttpResponseHeader?,
    val payload: UserBalancePayload
)
