/*
 * Selects which screen PayPayActivity opens: QR code or charge.
 */
package jp.dalronex.android.ext.sdk.presenter

enum class Screen {
  QRCODE,
  CHARGE
}
