package jp.dalronex.android.ext.sdk.entity.jsBridge

/**
 * QRコード読み取りのコールバック
 *
 */
internal data class QrCodeScanCallback(
    val result: String?,
    val error: QrCodeReadingError?
)
