/*
 * Holds the process-wide recorder that accepts finished LogEvents. getInstance creates the
 * in-memory implementation on first use, under a shared lock. switchInstance lets a caller run
 * code with another recorder in place.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;

public abstract class LogEventRecorder {
    /**
     * Passed, together with EVENT_SEND_INTERVAL (20 000 ms), as the limit count of the Debouncer
     * that batches events.
     */
    public static final int LOGEVENT_LIMIT = 10;

    @NonNull
    private static final Object lock = new Object();
    @NonNull
    private static final LogWriter logcat = new LogWriterImpl(null, null);
    private static LogEventRecorder instance;

    /**
     * sending interval.
     */
    protected static final long EVENT_SEND_INTERVAL = 20 * 1000L;

    protected LogEventRecorder() {}

    @NonNull
    public static LogEventRecorder getInstance(@NonNull Context context) {
        synchronized (lock) {
            if (instance == null) {
                // The application context is stored so the static instance does not keep a
                // shorter-lived context.
                Context applicationContext = context.getApplicationContext();
                instance = newInstance(applicationContext);
            }
            return instance;
        }
    }

    @NonNull
    protected static LogEventRecorder newInstance(@NonNull Context context) {
        return new LogEventRecorder_InMemory(context, logcat);
    }

    public static <T> T switchInstance(
            @NonNull LogEventRecorder instance,
            @NonNull SwitchInstanceRunnable<T> r
    ) {
        LogEventRecorder loggerBackup = null;
        try {
            synchronized (lock) {
                loggerBackup = LogEventRecorder.instance;
                LogEventRecorder.instance = instance;
            }
            return r.run();
        } finally {
            // Runs even if r throws, putting the previous recorder back.
            LogEventRecorder.instance = loggerBackup;
        }
    }

    public abstract void addEvent(LogEvent logEvent);

    public interface SwitchInstanceRunnable<T> {
        T run();
    }
}
