// Stand-in for a part of the push SDK (push service not rebuilt here): settings, alarms and broadcasts; no alarm is scheduled here, so none is cancelled; the only forwarded intent handled is a tapped push notification's.
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import jp.quavalor.popinfo.sdk.fcm.FcmHandler;

public final class ConfigUtil {

    public static String getString(Context context, String key) {
        return AppConfig.getString(context, key);
    }

    public static String getConfigValue(Context context, String key) {
        return AppConfig.getString(context, key);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void cancelAlarm(Context context, String action) {
    }

    public static void forwardIntent(Context context, Intent intent) {
        if (FcmHandler.ACTION_OPEN.equals(intent.getAction())) {
            FcmHandler.open(context, intent);
        }
    }

    public static void sendBroadcastAction(Context context, String action) {
        BroadcastSender.send(context, new Intent(action));
    }
}
