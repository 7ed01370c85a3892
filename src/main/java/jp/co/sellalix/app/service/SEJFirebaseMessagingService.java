/*
 * Receives Firebase Cloud Messaging callbacks and passes them on. Each incoming message is handled
 * first by the Marketing Cloud base service and then by Popinfo. Each new registration token goes
 * to the base service, then Popinfo, then AppsFlyer.
 */
package jp.co.sellalix.app.service;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.messages.push.MCFirebaseMessagingService;

import jp.quavalor.popinfo.sdk.Popinfo;

/**
 * 受信したプッシュ通知とトークンを各SDKへ渡すサービス
 */
public class SEJFirebaseMessagingService extends MCFirebaseMessagingService {

    /**
     * @see MCFirebaseMessagingService#onMessageReceived(RemoteMessage)
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Popinfo.fcmMessageHandler(this, remoteMessage);
    }

    /**
     * @see MCFirebaseMessagingService#onNewToken(String)
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Popinfo.setToken(this, token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }
}
