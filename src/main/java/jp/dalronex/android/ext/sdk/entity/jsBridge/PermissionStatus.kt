package jp.dalronex.android.ext.sdk.entity.jsBridge

/**
 * 許可ステータスレスポンス
 *
 */
internal data class PermissionStatus(val isGranted: Boolean)
