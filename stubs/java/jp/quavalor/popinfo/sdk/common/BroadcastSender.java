// Stand-in for a part of the push SDK (push service not rebuilt here): nothing inside the app listens to its internal broadcasts, so none is sent.
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.Intent;

public final class BroadcastSender {

    public static void send(Context context, Intent intent) {
    }
}
