/*
 * Carries one integer volume, and this class sets no range on it.
 */
package jp.dalronex.android.ext.sdk.network.entity

internal data class SoundManagerParam(
    val volume: Int
)
