package jp.dalronex.android.ext.sdk.entity.jsBridge

/**
 * ヘッダーパラメータ
 *
 */
internal data class HeaderResponse(
    val statusCode: Int
)
