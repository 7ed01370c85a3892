// Stand-in for the payment SDK's screen-lock errors.
package jp.dalronex.android.ext.sdk.entity.jsBridge

enum class SecurityError {
    SECURITY_NOT_SETUP, USER_DENIED
}
