// Stand-in for the payment SDK's screen-lock kinds.
package jp.dalronex.android.ext.sdk.entity.jsBridge

enum class SecurityType {
    BIOMETRIC, PASSCODE
}
