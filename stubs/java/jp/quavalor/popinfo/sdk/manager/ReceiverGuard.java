// Stand-in for a part of the push SDK (push service not rebuilt here): the SDK handles system broadcasts once it has been initialised.
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

public final class ReceiverGuard {

    public static boolean isSdkReady(Context context) {
        return PopinfoManager.isInitialized(context);
    }
}
