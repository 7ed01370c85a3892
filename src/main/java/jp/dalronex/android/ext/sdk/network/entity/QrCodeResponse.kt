/*
 * Carries a code string from a response, and the code may be null.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class QrCodeResponse(val code: String?)
