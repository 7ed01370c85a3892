package jp.dalronex.android.ext.sdk.entity.jsBridge

import androidx.annotation.Keep

/**
 *  セキュリティパラメータ
 */
@Keep
data class SetSecurityParameter(
    val activated: Boolean
)
