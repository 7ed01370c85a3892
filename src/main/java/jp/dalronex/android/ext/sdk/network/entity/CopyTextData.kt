/*
 * Wraps the single text value carried by CopyTextParameter params.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class CopyTextData(
    val text: String
)
