package jp.dalronex.android.ext.sdk.entity.jsBridge

/**
 * webViewスタイルとURL
 */
internal data class OpenWebViewParameter(
    val style: OpenWebViewStyle,
    val url: String
)
