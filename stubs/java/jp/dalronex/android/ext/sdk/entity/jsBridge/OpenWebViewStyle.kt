// Stand-in for the payment SDK's web view styles that its web page asks for.
package jp.dalronex.android.ext.sdk.entity.jsBridge

enum class OpenWebViewStyle {
    MODAL, PUSH, EXTERNAL
}
