/*
 * Holds a single Android string value, which is allowed to be null.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class SupportedConsumerApp(
    val android: String?
)
