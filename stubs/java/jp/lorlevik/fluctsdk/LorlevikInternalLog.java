// Stand-in for a part of the ad SDK (ads are not rebuilt here): its debug log, written to Android's log.
package jp.lorlevik.fluctsdk;

import android.util.Log;

public final class LorlevikInternalLog {

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
