/*
 * Holds a required handshake timeout plus two optional configuration fields.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class GlobalConfig(
    val handshakeTimeout: Double,
    val supportedOsOfConsumerApp: SupportedConsumerApp?,
    val scanUsageUrlPath: String?
)
