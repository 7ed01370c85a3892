// Stand-in for the payment SDK's code scanning errors.
package jp.dalronex.android.ext.sdk.entity.jsBridge

enum class QrCodeReadingError {
    CANCELED, PERMISSION_DENIED, UNKNOWN
}
