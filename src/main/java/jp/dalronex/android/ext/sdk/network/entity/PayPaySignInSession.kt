/*
 * Holds a sign-in session as a login URL and a session id, both required.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class PayPaySignInSession(
        val loginUrl: String,
        val sessionId: String
)
