// Stand-in for a part of the push SDK (push service not rebuilt here): its log, written to Android's log.
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.util.Log;

public final class PLog {

    private static final String TAG = "Popinfo";

    public static final class Writer {
        public void write(Context context, String message) {
            Log.d(TAG, message);
        }

        public void log(String message) {
            Log.d(TAG, message);
        }
    }

    public static final Writer logger = new Writer();
    public static final Writer debugLog = new Writer();

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static boolean isDebugSdk(Context context) {
        return false;
    }
}
