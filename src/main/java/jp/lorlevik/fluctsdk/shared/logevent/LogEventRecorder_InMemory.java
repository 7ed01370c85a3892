/*
 * Records log events by batching them in memory and sending each batch over HTTP. addEvent hands
 * the work to a thread pool, which snapshots the event and adds it to a Debouncer built with a 20
 * second span and a limit of 10. When the Debouncer calls the filter, tryRequest sends the batch
 * through a fresh LogEventSender and returns the events that failed. IDependencies supplies the
 * sender, the Debouncer and the endpoint formatting, so each can be replaced.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lorlevik.fluctsdk.debounce.Debouncer;
import jp.lorlevik.fluctsdk.internal.obfuscated.HttpResponse;
import jp.lorlevik.fluctsdk.internal.obfuscated.LogEventSender;
import jp.lorlevik.fluctsdk.shared.LogWriter;

class LogEventRecorder_InMemory extends LogEventRecorder {
    private static final String TAG = LogEventRecorder_InMemory.class.getSimpleName();

    @NonNull
    private final Context applicationContext;
    @NonNull
    private final LogWriter logcat;

    @NonNull
    private final Debouncer<ImmutableLogEvent> logger;

    @NonNull
    private final IDependencies deps;

    /**
     * Field initializers run before the constructor body, so this is already set when it is passed
     * to newLogger.
     */
    final Debouncer.Filter<ImmutableLogEvent> callback = new Debouncer.Filter<ImmutableLogEvent>() {
        @NonNull
        @Override
        public List<ImmutableLogEvent> debounced(@NonNull List<ImmutableLogEvent> events) {
            // The list handed back holds only events from failed requests; successful ones are
            // left out.
            return tryRequest(events);
        }
    };

    private final ExecutorService warmer = Executors.newCachedThreadPool();

    LogEventRecorder_InMemory(
            @NonNull Context context,
            @NonNull LogWriter logcat
    ) {
        this(context, logcat, new IDependencies() {
            @NonNull
            @Override
            public LogEventSender<ImmutableLogEvent> newLogEventSender(
                    @NonNull Context context,
                    @NonNull LogWriter logWriter
            ) {
                return new LogEventSender<>(context, logWriter);
            }

            @NonNull
            @Override
            public Debouncer<ImmutableLogEvent> newLogger(
                    long spanMilliTime,
                    @NonNull Debouncer.Filter<ImmutableLogEvent> callback,
                    int limitCount
            ) {
                return new Debouncer<>(spanMilliTime, callback, limitCount);
            }

            @NonNull
            @Override
            public String retrieveEndpoint(@NonNull URL endpoint) {
                // Drops the query string, so the logged endpoint shows only scheme, host and path.
                Uri uri = Uri.parse(endpoint.toString()).buildUpon()
                        .clearQuery()
                        .build();
                return uri.toString();
            }
        });
    }

    @NonNull
    private List<ImmutableLogEvent> tryRequest(@NonNull List<ImmutableLogEvent> events) {
        List<ImmutableLogEvent> unsent = new LinkedList<>();

        // A new sender is created for each batch.
        LogEventSender<ImmutableLogEvent> sender = deps.newLogEventSender(applicationContext, logcat);
        // Each pair holds one response and the events that went with it, so one batch can yield
        // several results.
        List<Pair<HttpResponse, List<ImmutableLogEvent>>> responses = sender.send(events);

        for (Pair<HttpResponse, List<ImmutableLogEvent>> response : responses) {
            if (LogEventSender.isSuccessful(response.first)) {
                String endpoint = deps.retrieveEndpoint(response.first.getRequest().getUrl());
                // For example, a successful request carrying 3 events logs a message built from
                // the count 3 and the query-free endpoint.
                String message = LogEventSender.describeSentEvents(response.second.size(), endpoint);
                logcat.debug(TAG, message);
            } else {
                logcat.warn(TAG, "failed to send LogEvents");
                // Only events from failed requests are kept, so a partial failure returns just
                // that part.
                unsent.addAll(response.second);
            }
        }

        return unsent;
    }

    @Override
    public void addEvent(final LogEvent mutable) {
        // addEvent returns at once; the copy and queueing happen on a cached thread pool.
        warmer.execute(new Runnable() {
            @Override
            public void run() {
                // The copy also runs loadProvider. It happens when the pool task runs, not at the
                // addEvent call, so the time fields reflect that later moment.
                final ImmutableLogEvent logEvent = mutable.copyAsImmutable();
                logger.add(logEvent);
                logcat.debug(TAG, LogEventSender.describeQueuedEvent(logEvent));
            }
        });
    }

    LogEventRecorder_InMemory(
            @NonNull Context context,
            @NonNull LogWriter logcat,
            @NonNull IDependencies deps
    ) {
        this.applicationContext = context.getApplicationContext();
        this.logcat = logcat;
        // EVENT_SEND_INTERVAL and LOGEVENT_LIMIT from LogEventRecorder set the batching span and
        // size.
        this.logger = deps.newLogger(EVENT_SEND_INTERVAL, callback, LOGEVENT_LIMIT);
        this.deps = deps;
    }

    interface IDependencies {
        @NonNull
        LogEventSender<ImmutableLogEvent> newLogEventSender(
                @NonNull Context context,
                @NonNull LogWriter logWriter
        );

        @NonNull
        Debouncer<ImmutableLogEvent> newLogger(
                long spanMilliTime,
                @NonNull Debouncer.Filter<ImmutableLogEvent> callback,
                int limitCount
        );

        @NonNull
        String retrieveEndpoint(@NonNull URL endpoint);
    }
}
