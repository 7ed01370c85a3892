/*
 * Batches logged items and hands them to a caller-supplied callback after a quiet period. schedule
 * stores an item in an InMemoryRecorder, whose completion callback kicks the Debouncer; when the
 * delay ends, onDelayed takes up to bulkSendCount items and passes them to callback. Items the
 * callback returns as unsent are put back at the front of the queue.
 */
package jp.lorlevik.fluctsdk.eventlogger;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * ログを記録してくれるデバウンサー
 */
public class EventLogger<T> {
    public interface ICallback<T> {
        @NonNull List<T> debounced(@NonNull List<T> sendingList);
    }

    @NonNull private final Debouncer debouncer;
    @NonNull private final ICallback<T> callback;
    private final int bulkSendCount;
    private final InMemoryRecorder<T> recorder = new InMemoryRecorder<>();
    private final InMemoryRecorder.IRecordedCallback<T> recordedCallback = new InMemoryRecorder.IRecordedCallback<T>() {
        @Override
        public void recorded(@NonNull T item) {
            onRecorded();
        }
    };
    private final Debouncer.IDebounced delayedCallback = new Debouncer.IDebounced() {
        @Override
        public void debounced(InterruptedException timeout) {
            onDelayed(timeout);
        }
    };

    /**
     * @param debounceInMillis デバウンス間隔(ミリ秒単位)
     * @param callback 記録したログを渡すコールバック
     * @param bulkSendCount ログをフラッシュすべき数
     */
    public EventLogger(long debounceInMillis, @NonNull ICallback<T> callback, int bulkSendCount) {
        this.debouncer = new Debouncer(debounceInMillis, delayedCallback);
        this.callback = callback;
        this.bulkSendCount = bulkSendCount;
    }

    private void onDelayed(Exception ignored) {
        this.recorder.takes(bulkSendCount, new InMemoryRecorder.ITookCallback<T>() {
            @Override
            public void took(@NonNull List<T> logs, @NonNull boolean restRecordsExists, @NonNull InMemoryRecorder.IFinalizer<T> finalizer) {
                List<T> unsents = callback.debounced(logs);
                finalizer.takeBack(unsents);
                // Keeps draining without waiting for another schedule: with bulkSendCount 10 and
                // 25 queued, batches of 10, 10 and 5 go out, each after one more delay; any unsent
                // items also trigger another round.
                if (unsents.size() > 0 || restRecordsExists) {
                    debouncer.kick();
                }
            }
        });

    }

    private void onRecorded() {
        debouncer.kick();
    }

    public void schedule(@NonNull T item) {
        recorder.record(item, recordedCallback);
    }

}
