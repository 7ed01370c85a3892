/*
 * Stores log events through LogEventDataSource and sends them in batches after a 20-second delay
 * posted to the main looper. addEvent saves each event and calls sendEvents, which posts a
 * LogEventSendRunnable only when none is pending, so events added within that window share one
 * send. The runnable starts a LogEventSendTask whose listener clears the pending flag on finish
 * and schedules another send while stored events remain.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import jp.lorlevik.fluctsdk.internal.LegacyLogEventConfig;
import jp.lorlevik.fluctsdk.internal.LogEventDataSource;
import jp.lorlevik.fluctsdk.internal.LogEventDatabase;
import jp.lorlevik.fluctsdk.internal.LogEventSendTask;
import jp.lorlevik.fluctsdk.internal.LogEventStore;
import jp.lorlevik.fluctsdk.internal.LogEventStoreTask;

public class LogEventRecorder_Legacy extends LogEventRecorder {

    private static final int SEND_EVENTS_DELAY_MILLISEC = 20000;

    private final Handler eventSendHandler;
    /**
     * Held weakly so the recorder does not keep the context alive; get() returns null once it has
     * been collected, and that null is what the send task then receives.
     */
    private final WeakReference<Context> mWeakContext;
    private final LogEventDataSource mLogEventDataSource;
    /**
     * Non-null from the moment a send is posted until LogEventSendTask reports completion,
     * including while the task runs; sendEvents relies on it alone to avoid posting twice.
     */
    private Runnable eventSendRunnable = null;

    public LogEventRecorder_Legacy(@NonNull Context context) {
        this(
                context,
                new LogEventDataSource(new LogEventStore(new LogEventDatabase(context)))
        );
    }

    private LogEventRecorder_Legacy(
            @NonNull Context context,
            @NonNull LogEventDataSource dataSource
    ) {
        this.mWeakContext = new WeakReference<>(context);
        this.mLogEventDataSource = dataSource;
        // Binding to the main looper makes run execute on the main thread whichever thread called
        // addEvent.
        this.eventSendHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void addEvent(LogEvent event) {
        // When LegacyLogEventConfig.isEnabled() is false, the event is neither stored nor is a send scheduled.
        if(!LegacyLogEventConfig.isEnabled()) {
            return;
        }

        // Crash events are stored on the calling thread before returning. Other events go through
        // LogEventStoreTask.
        if (event.isCrashEvent()) {
            mLogEventDataSource.add(event);
        } else {
            LogEventStoreTask task = new LogEventStoreTask(mLogEventDataSource);
            task.execute(event);
        }

        // Called for every accepted event, but only the first one since the last finish actually
        // posts a send.
        sendEvents();
    }

    private void sendEvents() {
        if (eventSendRunnable != null) {
            return;
        }

        eventSendRunnable = new LogEventSendRunnable();
        eventSendHandler.postDelayed(eventSendRunnable, SEND_EVENTS_DELAY_MILLISEC);
    }

    public class LogEventSendRunnable implements Runnable {
        private LogEventSendRunnable() {}

        @Override
        public void run() {
            LogEventSendTask eventSendTask = new LogEventSendTask(
                    mLogEventDataSource,
                    mWeakContext.get());

            eventSendTask.setListener(new LogEventSendListener());
            eventSendTask.execute();
            debug_assertValidState();
        }

        private void debug_assertValidState() {
        }
    }

    public class LogEventSendListener implements LogEventSendTask.Listener {
        private LogEventSendListener() {}

        @Override
        public void onFinished() {
            // This drops any pending posts, then clears the flag. While count() stays positive,
            // another send follows 20 seconds later.
            eventSendHandler.removeCallbacksAndMessages(null);
            eventSendRunnable = null;
            if (0 < mLogEventDataSource.count()) {
                sendEvents();
            }
        }
    }
}
