// Stand-in for a part of the push SDK (push service not rebuilt here): start gives the app a local user ID at once, where the SDK would register with its server,
// and tells the registered receiver; the token is kept; an opt-in reports the stored settings.
package jp.quavalor.popinfo.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.UUID;

import jp.quavalor.popinfo.sdk.PopinfoLocalBroadcastReceiver;
import jp.quavalor.popinfo.sdk.broadcast.LocalReceiverRegistry;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;

public final class PopinfoManager {

    private static boolean initialized;

    public static void init(Application app) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void start(Context context, boolean limited) {
        String id = PopinfoStorage.getPopinfoId(context);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            PopinfoStorage.putString(context, "popinfo_id", id);
            PopinfoLocalBroadcastReceiver receiver = LocalReceiverRegistry.getInstance().getReceiver();
            if (receiver != null) {
                receiver.onGotPopinfoId(id);
            }
        }
    }

    public static void setToken(Context context, String token) {
        PopinfoStorage.putString(context, "popinfo_token", token);
    }

    public static String getUserId(Context context) {
        return PopinfoStorage.getPopinfoId(context);
    }

    public static void clearUserState(Context context) {
        PopinfoStorage.putString(context, "popinfo_id", null);
    }

    public static void startPushOptin(Activity activity) {
        endOptIn(activity);
    }

    public static void startLocationOptin(Activity activity) {
        endOptIn(activity);
    }

    public static void startInformationOptin(Activity activity) {
        endOptIn(activity);
    }

    private static void endOptIn(Context context) {
        PopinfoLocalBroadcastReceiver receiver = LocalReceiverRegistry.getInstance().getReceiver();
        if (receiver != null) {
            receiver.onOptInEnded(SettingsManager.isPushEnabled(context), SettingsManager.isLocationEnabled(context));
        }
    }
}
