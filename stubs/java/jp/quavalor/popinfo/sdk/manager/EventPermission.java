// Stand-in for a part of the push SDK (push service not rebuilt here): whether the user allows event tracking.
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

public final class EventPermission {

    public static boolean isGranted(Context context) {
        return SettingsManager.isEventTrackingEnabled(context);
    }
}
