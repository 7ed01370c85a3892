/*
 * Groups a handler name, its SoundManagerParam values and a callback identifier string.
 */
package jp.dalronex.android.ext.sdk.network.entity

internal data class SoundManagerParameter(
    val handlerName: String,
    val params: SoundManagerParam,
    val callbackId: String
)
