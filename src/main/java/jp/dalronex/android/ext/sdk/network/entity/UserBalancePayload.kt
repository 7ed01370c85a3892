/*
 * Combines a WalletSummary with an updatedAt value kept as a plain string.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class UserBalancePayload(
    val walletSummary: WalletSummary,
    val updatedAt: String
)
