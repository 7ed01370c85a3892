/*
 * Pairs a response header with a sign-in session payload that may be null.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class PayPaySignInSessionResponse(
        val header: PaypayHttpResponseHeader,
        val payload: PayPaySignInSession?
)
