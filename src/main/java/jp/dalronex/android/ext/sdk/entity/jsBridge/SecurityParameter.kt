package jp.dalronex.android.ext.sdk.entity.jsBridge

import androidx.annotation.Keep

/**
 *  セキュリティ対策別アクティベーションステータス
 */
@Keep
data class SecurityParameter(
    val activated: Boolean,
    val securityType: SecurityType
)
