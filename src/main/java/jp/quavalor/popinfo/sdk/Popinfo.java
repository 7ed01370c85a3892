package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import jp.quavalor.popinfo.sdk.broadcast.LocalReceiverRegistry;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.fcm.FcmHandler;
import jp.quavalor.popinfo.sdk.manager.PopinfoManager;
import jp.quavalor.popinfo.sdk.manager.SdkInitializer;
import jp.quavalor.popinfo.sdk.manager.SettingsManager;

/**
 * Main class of the Popinfo SDK.
 */
public final class Popinfo {

    /**
     * Static facade only; not instantiable.
     */
    private Popinfo() {
    }

    /**
     * エンドユーザーの匿名IDを取得します。
     *
     * @param context Context to use
     * @return the identifier of app user
     */
    public static String getPopinfoId(Context context) {
        return PopinfoStorage.getPopinfoId(context);
    }

    /**
     * プライバシーコントロールの状態を取得します。
     *
     * @param context Context to use
     * @return the status of privacy control
     */
    public static PopinfoPrivacyControlStatus getPrivacyControlStatus(Context context) {
        return PopinfoStorage.getPrivacyControlStatus(context);
    }

    /**
     * 登録済みのトークンを取得します。
     *
     * @param context Context to use
     * @return the stored token
     */
    public static String getToken(Context context) {
        return PopinfoStorage.getToken(context);
    }

    /**
     * ユーザー識別子を取得します。
     *
     * @param context Context to use
     * @return the user identifier
     */
    public static String getUserId(Context context) {
        return PopinfoManager.getUserId(context);
    }

    /**
     * SDKのバージョンを数値で返します。
     *
     * @return version of the SDK code
     */
    public static int getVersionCode() {
        // Keep in step with getVersionName: 9.1.0 corresponds to 910.
        return 910;
    }

    /**
     * SDKのバージョンを文字列で返します。
     *
     * @return version name of the SDK
     */
    public static String getVersionName() {
        return String.format("%d.%d.%d", Integer.valueOf(9), Integer.valueOf(1), Integer.valueOf(0));
    }

    /**
     * リモートメッセージのハンドラ。
     * Firebase Cloud Messagingから送信されたリモートメッセージを処理します。
     *
     * @param context Context to use
     * @param message received message instance
     */
    public static void fcmMessageHandler(Context context, RemoteMessage message) {
        FcmHandler.handleMessage(context, message);
    }

    /**
     * SDKを初期化します。
     *
     * @param app {@code Application} object of the app
     */
    public static void init(Application app) {
        // Until PopinfoManager is initialized, PopinfoReceiver drops every broadcast it gets.
        PopinfoManager.init(app);
        SdkInitializer.initialize(app);
    }

    /**
     * {@code PopinfoLocalBroadcastReceiver}を登録します。
     *
     * @param context  Context to use
     * @param receiver implementation of the receiver
     */
    public static void registerReceiver(Context context, PopinfoLocalBroadcastReceiver receiver) {
        LocalReceiverRegistry.getInstance().register(context, receiver);
    }

    /**
     * プライバシー制御ステータスを登録します。
     *
     * @param context  Context to use
     * @param status   New status of the privacy control
     * @param callback callback receiving the result
     */
    public static void setPrivacyControlStatus(final Context context,
                                              final PopinfoPrivacyControlStatus status,
                                              final PopinfoAsyncCallback<Boolean> callback){
        // The result arrives through the callback. PopinfoPrivacyControlActivity finishes only
        // once the callback has been called.
        SettingsManager.setPrivacyControlStatus(context, status, callback);
    }

    /**
     * トークンを登録します。
     *
     * @param context Context to use
     * @param token   token value
     */
    public static void setToken(Context context, String token) {
        PopinfoManager.setToken(context, token);
    }

    /**
     * SDKの機能を開始します。
     *
     * @param context Context to use
     */
    public static void start(Context context) {
        // Same as start(context, false), so limited mode is off.
        PopinfoManager.start(context, false);
    }

    /**
     * SDKの機能を開始します。
     *
     * @param context Context to use
     * @param limited flag of using limited mode
     */
    public static void start(Context context, boolean limited) {
        PopinfoManager.start(context, limited);
    }

    /**
     * お知らせのオプトインを開始します。
     *
     * @param context Context to use
     */
    public static void startInformationOptin(Activity context) {
        // Unlike most entry points, the opt-in methods take an Activity rather than any Context.
        PopinfoManager.startInformationOptin(context);
    }

    /**
     * 位置情報のオプトインを開始します。
     *
     * @param context Context to use
     */
    public static void startLocationOptin(Activity context) {
        PopinfoManager.startLocationOptin(context);
    }

    /**
     * プッシュ通知のオプトインを開始します。
     *
     * @param context Context to use
     */
    public static void startPushOptin(Activity context) {
        PopinfoManager.startPushOptin(context);
    }

    /**
     * イベント計測を行います。
     *
     * @param context   Context to use
     * @param eventType event type
     * @param items     array of items
     * @return sending event has succeeded or not
     */
    public static boolean trackEvent(Context context, String eventType, List<PopinfoEventItem> items) {
        return EventTracker.addEventTracking2(context, eventType, items);
    }

    /**
     * {@code trackEvent}と同様にイベント計測を行います（unsafeフラグ付き）。
     *
     * @param context   Context to use
     * @param eventType event type
     * @param items     array of items
     * @return sending event has succeeded or not
     */
    public static boolean trackEventUnsafe(Context context, String eventType, List<PopinfoEventItem> items) {
        // Same as trackEvent except that it passes true as the extra flag (internal events allowed).
        return EventTracker.addValidatedEvent(context, eventType, items, true);
    }

    /**
     * 登録したBroadcastReceiverの登録を解除します。
     *
     * @param context Context to use
     */
    public static void unregisterReceiver(Context context) {
        LocalReceiverRegistry.getInstance().unregister(context);
    }
}
