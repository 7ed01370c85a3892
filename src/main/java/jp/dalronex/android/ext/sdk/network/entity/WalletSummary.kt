/*
 * Wraps a single Amount as the total balance information.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class WalletSummary(
    val totalBalanceInfo: Amount
)
