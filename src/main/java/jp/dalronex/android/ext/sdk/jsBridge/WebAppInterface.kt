package jp.dalronex.android.ext.sdk.jsBridge

import app.network.api.SocketEventListener
import java.net.URISyntaxException
import jp.dalronex.android.ext.sdk.entity.jsBridge.OpenWebViewError
import jp.dalronex.android.ext.sdk.entity.jsBridge.OpenWebViewStyle
import jp.dalronex.android.ext.sdk.entity.jsBridge.QrCodeScanCallback
import jp.dalronex.android.ext.sdk.network.entity.PayPaySdkWebSocketParameter
import jp.dalronex.android.ext.sdk.network.entity.RequestServerEntity
import jp.dalronex.android.ext.sdk.network.entity.ShareData

@Suppress("UNUSED")
interface WebAppInterface {
    /**
     * Takes a callback instead of returning anything, so the implementation decides when it runs.
     */
    fun onPageWillAppearObserver(callback: () -> Unit)

    /**
     * @param value [Boolean] フラグ
     */
    fun onSetPermissionStatus(value: Boolean)

    /**
     * クライアントIDを取得する
     */
    fun getClientId(completionCallback: (String) -> Unit)

    /**
     * テキストをクリップボードにコピーする
     */
    fun onCopyText(clipboardText: String)

    /**
     * 残高のapi cacheを破棄する
     */
    fun onInvalidateBalanceCache(callback: () -> Unit)

    /**
     * Uses the same RequestServerEntity payload as the sign-in and token-refresh handlers. It has
     * no completion callback.
     */
    fun onRequestInternal(request: RequestServerEntity)

    /**
     * 別のWebViewを立ち上げる
     */
    fun onOpenWebView(style: OpenWebViewStyle, url: String, callback: (OpenWebViewError) -> Unit)

    /**
     * WebViewを閉じる
     */
    fun onCloseWebView(completionCallback: () -> Unit)

    /**
     * コードをスキャンする
     */
    fun onScanCode(callback: (QrCodeScanCallback) -> Unit)

    /**
     * サインイン通知
     * @param request [RequestServerEntity]
     */
    fun onSignIn(request: RequestServerEntity)

    /**
     * SMSでのサインイン通知
     * @param request [RequestServerEntity]
     */
    fun onSignInWithSms(request: RequestServerEntity)

    /**
     * サインアウト通知
     * @param request [RequestServerEntity]
     */
    @Suppress("UNUSED_PARAMETER")
    fun onSignOut(request: RequestServerEntity)

    /**
     * ユーザー登録/サインアップリクエスト通知
     * @param request [RequestServerEntity]
     */
    fun onRegisterUser(request: RequestServerEntity)

    /**
     * 認証通知
     * @param callbackId [String] 該当するコールバックID
     */
    fun onAuthenticate(callbackId: String)

    /**
     * セキュリティ設定状態取得通知
     * @param callbackId [String] 該当するコールバックID
     */
    fun onGetSecurity(callbackId: String)

    /**
     * セキュリティ設定通知
     * @param isBiometricEnable [Boolean] 生体認証の有効可否
     * @param callbackId [String] 該当するコールバックID
     */
    fun onSetSecurity(isBiometricEnable: Boolean, callbackId: String)

    /**
     * アクセストークン保存通知
     * @param accessToken [String] 取得されたアクセストークン
     * @param completionCallback [() -> Unit] 保存完了後に実行する処理
     */
    fun onSaveAccessToken(accessToken: String, completionCallback: () -> Unit)

    /**
     * アクセストークン更新通知
     * @param request [RequestServerEntity] request payload
     */
    fun onRefreshAccessToken(request: RequestServerEntity)

    /**
     * WebSocketメッセージ送信通知
     * @param parameter [PayPaySdkWebSocketParameter] request payload
     * @param listener [SocketEventListener] ソケットイベントのリスナー
     */
    @Throws(URISyntaxException::class)
    fun onSendSocketMessage(parameter: PayPaySdkWebSocketParameter, listener: SocketEventListener)

    /**
     * WebSocketメッセージ送信通知（内部用）
     * @param parameter [PayPaySdkWebSocketParameter] request payload
     * @param listener [SocketEventListener] ソケットイベントのリスナー
     */
    @Throws(URISyntaxException::class)
    fun onSendSocketMessageInternal(parameter: PayPaySdkWebSocketParameter, listener: SocketEventListener)

    /**
     * WebSocket閉じる通知
     */
    fun onCloseSocket(completionCallback: () -> Unit)

    /**
     * 描画完了通知
     */
    fun didFinishRendering(completionCallback: () -> Unit)

    /**
     * データ共有通知
     */
    fun onShareData(data: ShareData, completionCallback: () -> Unit)

    /**
     * スクリーンショット設定変更通知
     */
    fun onScreenshotSettingChange(isScreenshotEnable: Boolean, completionCallback: () -> Unit)

    /**
     * 音量を取得する
     */
    fun onGetSoundVolume(): Int

    /**
     * スクリーンの明るさ値設定
     */
    fun onSetScreenBrightness(value: Double)

    /**
     * 音量を設定する
     */
    fun onSetSoundVolume(soundVolumeRange: Int)

    /**
     * 効果音再生
     */
    fun onPlaySound(completionCallback: () -> Unit)
}
