/*
 * Customises Popinfo SDK behaviour. After opt-in it asks the application to check location. It
 * builds each push notification on the sejapp channel with the app's title, icon, sound and
 * vibration. It routes notification taps to an activity through a scheme intent built by
 * SEJApplication. Received pushes go to the base callback and are followed by an asynchronous
 * message update whose result is ignored.
 */
package jp.co.sellalix.app.popinfo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;

public class SEJPopinfoCallback extends PopinfoBaseCallback {

    @Override
    public void onOptInEnded(Context context, boolean pushEnabled, boolean locationEnabled) {
        Logger.logInfo("SEJPopinfoCallback onOptInEnded pushEnabled:" + pushEnabled + ", locationEnabled:" + locationEnabled);
        super.onOptInEnded(context, pushEnabled, locationEnabled);
        Context appContext = context.getApplicationContext();
        // checkLocation runs only when the application object is an SEJApplication; otherwise only
        // the base handling happens.
        if (appContext instanceof SEJApplication) {
            ((SEJApplication)appContext).checkLocation();
        }
    }

    @Override
    public Notification onNotificaitonAppeared(Context context, String popupId, String tag, Bitmap largeIcon, PendingIntent pendingIntent) {

        Logger.logInfo("SEJPopinfoCallback onNotificaitonAppeared ");

        // Notification channels exist only from API 26. Creating the channel again with an
        // existing id does not replace it; only its name and description can change, so this call
        // is repeated for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
           
            String description = context.getResources().getString(R.string.channel_description);
            NotificationChannel mChannel = new NotificationChannel("sejapp",  context.getResources().getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The channel id must match the one registered above; before API 26 the id is ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "sejapp");
        builder.setTicker(tag);
        builder.setContentText(tag);
        builder.setContentTitle(context.getResources().getString(R.string.channel_name));
        builder.setSmallIcon(R.drawable.popinfo_notification_icon);
        builder.setContentIntent(pendingIntent);
        // The sound resource is addressed as android.resource, followed by the package name and
        // the raw resource id.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);
        builder.setSound(soundUri);
        // The pattern alternates off and on times in milliseconds: wait 1000, vibrate 1000, wait
        // 1000, vibrate 1000, wait 1000. From API 26, the channel's own sound and vibration
        // settings take the place of these builder values.
        long[] vib = {1000, 1000, 1000, 1000, 1000};
        builder.setVibrate(vib);

        return builder.build();
    }




    @Override
    public boolean onPopupViewAppeared(Context context, String popupId) {
        Logger.logInfo("SEJPopinfoCallback onPopupViewAppeared");

        return false;
    }

    @Override
    public boolean onInfoTapAction(Context context, long messageId, String tag, Intent pushIntent) {


        // A tap without a link_url extra still opens the app, passing an empty URL to the scheme
        // intent.
        String url = pushIntent.getStringExtra("link_url");
        if (!TextUtils.isEmpty(url)) {
            Logger.logInfo("PopinfoCallback onInfoTapAction message.url" + url);

            openLink(context, url);

        } else {
            Logger.logInfo("PopinfoCallback onInfoTapAction no url");
            openLink(context, "");
        }

        // Notifications are cleared after the activity is started, in both branches.
        PopinfoUiUtils.clearNotification(context);
        return false;
    }

    @Override
    public void onReceivedPushMessage(Context context, Intent pushIntent) {

        Logger.logInfo("SEJPopinfoCallback onReceivedPushMessage");

        if (pushIntent != null) {
            pushIntent.getExtras();
        }

        super.onReceivedPushMessage(context,pushIntent);

        // The update runs after the base handling. The empty onResponse means its result is
        // neither checked nor logged.
        PopinfoUtilsAsync.updateMessages(context,new PopinfoAsyncCallback<Boolean>() {


            @Override
            public void onResponse(Boolean result) {

            }


        });

    }

    /**
     * Both tap branches go through here, so SEJApplication.createSchemePushIntent decides the
     * target screen for both empty and non-empty URLs.
     */
    private void openLink(Context context, String url) {

        Intent intent = SEJApplication.createSchemePushIntent(context, url, SEJApplication.PushType.Popinfo);
        context.startActivity(intent);
    }

}
