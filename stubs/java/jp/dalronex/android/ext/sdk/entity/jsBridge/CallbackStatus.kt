// Stand-in for the payment SDK's status values of its answers to the web page.
package jp.dalronex.android.ext.sdk.entity.jsBridge

enum class CallbackStatus(val rawValue: String) {
    SUCCESS("success"), FAILURE("failure"), COMPLETE("complete")
}
