// Stand-in for the payment SDK's web view opening errors.
package jp.dalronex.android.ext.sdk.entity.jsBridge

enum class OpenWebViewError {
    INVALID_URL, NOT_SUPPORTED
}
