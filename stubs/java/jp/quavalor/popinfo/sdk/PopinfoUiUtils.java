// Stand-in for a part of the push SDK (push service not rebuilt here): clears the SDK's push notifications.
package jp.quavalor.popinfo.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import jp.quavalor.popinfo.sdk.fcm.FcmHandler;

public final class PopinfoUiUtils {

    public static void clearNotification(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (FcmHandler.TAG.equals(notification.getTag())) {
                manager.cancel(notification.getTag(), notification.getId());
            }
        }
    }
}
