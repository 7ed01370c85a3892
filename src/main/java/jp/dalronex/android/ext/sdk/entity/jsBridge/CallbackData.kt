package jp.dalronex.android.ext.sdk.entity.jsBridge

/**
 * JsBridgeのコールバックデータ
 */
internal data class CallbackData(
    val status: String,
    val result: String?
)
