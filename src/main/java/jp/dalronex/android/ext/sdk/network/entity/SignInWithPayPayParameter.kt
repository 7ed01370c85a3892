/*
 * Holds the code, state and session id for a sign-in step, all required strings.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class SignInWithPayPayParameter(
        val code: String,
        val state: String,
        val sessionId: String
)
