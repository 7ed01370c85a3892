// Stand-in for a part of the push SDK (push service not rebuilt here): a push of its own server (data
// "popinfo_message_id", "message" and "link_url") is handed, once the SDK is initialized and while its push is on, to the app's callback
// (named by the manifest meta-data POPINFO_CALLBACK), which builds the notification; a tap on it comes back through
// PopinfoReceiver to the callback's tap action. Other messages are left alone.
package jp.quavalor.popinfo.sdk.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.quavalor.popinfo.sdk.PopinfoReceiver;
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.manager.PopinfoManager;
import jp.quavalor.popinfo.sdk.manager.SettingsManager;

public final class FcmHandler {

    /** The action of a tapped notification, which PopinfoReceiver forwards. */
    public static final String ACTION_OPEN = "jp.quavalor.popinfo.sdk.action.OPEN_MESSAGE";
    /** The tag of the SDK's notifications. */
    public static final String TAG = "popinfo";

    public static void handleMessage(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        String id = data.get("popinfo_message_id");
        if (id == null || !PopinfoManager.isInitialized(context) || !SettingsManager.isPushEnabled(context)) {
            return;
        }
        Intent push = new Intent(ACTION_OPEN).setClass(context, PopinfoReceiver.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            push.putExtra(entry.getKey(), entry.getValue());
        }
        PopinfoBaseCallback callback = callback(context);
        callback.onReceivedPushMessage(context, push);
        int number = (int) Long.parseLong(id);
        Notification notification = callback.onNotificaitonAppeared(context, id, data.get("message"), null,
                PendingIntent.getBroadcast(context, number, push, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (notification != null) {
            context.getSystemService(NotificationManager.class).notify(TAG, number, notification);
        }
    }

    /** A tapped notification's push, forwarded by PopinfoReceiver. */
    public static void open(Context context, Intent push) {
        callback(context).onInfoTapAction(context, Long.parseLong(push.getStringExtra("popinfo_message_id")),
                push.getStringExtra("message"), push);
    }

    private static PopinfoBaseCallback callback(Context context) {
        String name = AppConfig.getString(context, "POPINFO_CALLBACK");
        try {
            return name == null ? new PopinfoBaseCallback() : (PopinfoBaseCallback) Class.forName(name).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
