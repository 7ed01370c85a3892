// Stand-in for a part of the push SDK (push service not rebuilt here): push is used; event tracking is off, since there is no event server.
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;

public final class PopinfoConfig {

    public static boolean usesPush(Context context) {
        return true;
    }

    public static boolean isEventEnabled(Context context) {
        return false;
    }
}
