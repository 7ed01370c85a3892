// Stand-in for a part of the push SDK (push service not rebuilt here): the app's hooks on SDK events, which here do nothing by default.
package jp.quavalor.popinfo.sdk.callback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class PopinfoBaseCallback {

    public void onOptInEnded(Context context, boolean pushEnabled, boolean locationEnabled) {
    }

    public Notification onNotificaitonAppeared(Context context, String popupId, String tag, Bitmap largeIcon,
                                               PendingIntent pendingIntent) {
        return null;
    }

    public boolean onPopupViewAppeared(Context context, String popupId) {
        return false;
    }

    public boolean onInfoTapAction(Context context, long messageId, String tag, Intent pushIntent) {
        return false;
    }

    public void onReceivedPushMessage(Context context, Intent pushIntent) {
    }
}
