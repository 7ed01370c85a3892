package jp.dalronex.android.ext.sdk.entity.jsBridge

/**
 * JsBridgeでCallbackに渡すdata
 */
internal data class CallbackToWeb(
    val responseId: String,
    val responseData: CallbackData
)
