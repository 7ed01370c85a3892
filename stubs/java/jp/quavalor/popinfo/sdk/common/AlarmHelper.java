// Stand-in for a part of the push SDK (push service not rebuilt here): no background work is scheduled here.
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;

public final class AlarmHelper {

    public static void schedule(Context context, long elapsedRealtime, String action) {
    }
}
