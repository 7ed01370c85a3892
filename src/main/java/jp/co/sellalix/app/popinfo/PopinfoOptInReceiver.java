/*
 * Listens for Popinfo SDK local broadcasts and logs the Popinfo id it receives. When opt-in ends,
 * it compares the SDK's push result with the OS notification setting and stores the OS value in
 * AppPreferences only when the two differ. It then calls Popinfo.unregisterReceiver with the same
 * context.
 */
package jp.co.sellalix.app.popinfo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.PopinfoLocalBroadcastReceiver;

public class PopinfoOptInReceiver extends PopinfoLocalBroadcastReceiver {

    /**
     * This context is kept for the receiver's lifetime and serves the notification-manager lookup,
     * the preference write and the unregister call.
     */
    private Context context;

    public PopinfoOptInReceiver(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void onGotPopinfoId(String popinfoId) {
        Logger.logInfo("popinfo onGotPopinfoId popinfoId=" + popinfoId);
    }


    @Override
    public void onOptInEnded(boolean pushEnabled, boolean locationEnabled) {
        super.onOptInEnded(pushEnabled, locationEnabled);
        Logger.logInfo("popinfo onOptInEnded pushEnabled=" + pushEnabled);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        Logger.logInfo("popinfo onOptInEnded os setting.=" + notificationManagerCompat.areNotificationsEnabled());
        // When the opt-in push flag differs from the value returned by
        // notificationManagerCompat.areNotificationsEnabled(), that value is saved as the OS push setting.
        if (pushEnabled != notificationManagerCompat.areNotificationsEnabled()) {
            Logger.logInfo("popinfo onOptInEnded no match os setting.");
            AppPreferences.setOsPushEnabled(context, notificationManagerCompat.areNotificationsEnabled());
        }
        // Unregistering happens after any preference write, so the mismatch check always completes
        // first.
        Popinfo.unregisterReceiver(context);
    }
}
