// Stand-in for a part of the ad SDK (ads are not rebuilt here): its log writer on Android's log.
package jp.lorlevik.fluctsdk.shared;

import android.content.Context;
import android.util.Log;

public class LogWriterImpl implements LogWriter {

    public enum Mode { ALWAYS, ONLY_ON_SDK_DEBUG }

    private final Mode mode;

    public LogWriterImpl(Context context, String prefix) {
        this(context, prefix, Mode.ALWAYS);
    }

    public LogWriterImpl(Context context, String prefix, Mode mode) {
        this.mode = mode;
    }

    @Override
    public void debug(String tag, String message) {
        if (mode == Mode.ALWAYS) {
            Log.d(tag, message);
        }
    }

    @Override
    public void verbose(String tag, String message) {
        if (mode == Mode.ALWAYS) {
            Log.v(tag, message);
        }
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    @Override
    public void warn(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }
}
