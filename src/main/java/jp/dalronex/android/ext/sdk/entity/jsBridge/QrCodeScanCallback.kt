package jp.dalronex.android.ext.sdk.entity.jsBridge

/**
 * QRコード読み取りのコールバック
 *
 */
data class QrCodeScanCallback(
    val result: String?,
    val error: QrCodeReadingError?
)
