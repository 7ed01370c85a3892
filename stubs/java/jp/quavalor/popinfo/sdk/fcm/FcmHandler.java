// Stand-in for a part of the push SDK (push service not rebuilt here): its pushes come from its own server, which is not here, so a message is left alone.
package jp.quavalor.popinfo.sdk.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public final class FcmHandler {

    public static void handleMessage(Context context, RemoteMessage message) {
    }
}
