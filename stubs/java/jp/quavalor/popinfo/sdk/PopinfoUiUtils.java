// Stand-in for a part of the push SDK (push service not rebuilt here): no push notification of its own is shown here, so there is none to clear.
package jp.quavalor.popinfo.sdk;

import android.content.Context;

public final class PopinfoUiUtils {

    public static void clearNotification(Context context) {
    }
}
