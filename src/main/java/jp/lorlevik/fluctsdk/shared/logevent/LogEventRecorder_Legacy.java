package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import jp.lorlevik.fluctsdk.internal.g_2;
import jp.lorlevik.fluctsdk.internal.j0.a;
import jp.lorlevik.fluctsdk.internal.j0.c;
import jp.lorlevik.fluctsdk.internal.j0.d;
import jp.lorlevik.fluctsdk.internal.j0.e_2;

public class LogEventRecorder_Legacy extends LogEventRecorder {

    private static final int SEND_EVENTS_DELAY_MILLISEC = 20000;

    private final Handler eventSendHandler;
    private final WeakReference<Context> mWeakContext;
    private final a mLogEventDataSource;
    /**
     * This is non-null while a send is scheduled or running. sendEvents does nothing until
     * onFinished clears it, so at most one send is pending.
     */
    private Runnable eventSendRunnable = null;

    public LogEventRecorder_Legacy(@NonNull Context context) {
        this(
                context,
                new a(new jp.lorlevik.fluctsdk.internal.f0.a(new d(context)))
        );
    }

    private LogEventRecorder_Legacy(
            @NonNull Context context,
            @NonNull a dataSource
    ) {
        this.mWeakContext = new WeakReference<>(context);
        this.mLogEventDataSource = dataSource;
        this.eventSendHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void addEvent(LogEvent event) {
        // When g_2.d() is false, the event is neither stored nor is a send scheduled.
        if(!g_2.d()) {
            return;
        }

        // Crash events are stored on the calling thread before returning. Other events go through
        // task c.
        if (event.isCrashEvent()) {
            mLogEventDataSource.a(event);
        } else {
            c task = new c(mLogEventDataSource);
            task.execute(event);
        }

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
            e_2 eventSendTask = new e_2(
                    mLogEventDataSource,
                    mWeakContext.get());

            eventSendTask.a(new LogEventSendListener());
            eventSendTask.execute();
            debug_assertValidState();
        }

        private void debug_assertValidState() {
        }
    }

    public class LogEventSendListener implements e_2.a {
        private LogEventSendListener() {}

        @Override
        public void onFinished() {
            // This drops any pending posts, then clears the flag. While b() stays positive,
            // another send follows 20 seconds later.
            eventSendHandler.removeCallbacksAndMessages(null);
            eventSendRunnable = null;
            if (0 < mLogEventDataSource.b()) {
                sendEvents();
            }
        }
    }
}
