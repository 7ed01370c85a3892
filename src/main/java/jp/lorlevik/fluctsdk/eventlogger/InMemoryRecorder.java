/*
 * Holds items in a list that is read and changed only by tasks on one single-thread executor, so
 * record, takes and takeBack run one at a time in call order without locks. Results come back
 * through callbacks rather than return values: record notifies on a separate cached pool, and
 * takes passes the removed items plus a finalizer that can put them back.
 */
package jp.lorlevik.fluctsdk.eventlogger;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * メモリにログを永続化する2種類のAPIを持ったオブジェクト
 */
class InMemoryRecorder<T> {
    final private List<T> queue = new ArrayList<>();
    final private ExecutorService recorder = Executors.newSingleThreadExecutor();
    final private ExecutorService recordCallbacks = Executors.newCachedThreadPool();

    /**
     * ログを記録する
     * @param log 記録するイベント
     * @param callback ログ記録完了時に非同期にコールバックを呼び出す。他のスレッドに完了をNOTIFYするときにつかうと楽です
     */
    void record(@NonNull final T log, @NonNull final IRecordedCallback<T> callback) {
        recorder.execute(new Runnable() {
            @Override
            public void run() {
                queue.add(log);
                // The notification is queued only after the add, so a listener that then calls
                // takes will see this item.
                recordCallbacks.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.recorded(log);
                    }
                });
            }
        });
    }

    /**
     * ログを取得する
     * @param count 最大取得件数
     * @param tookCallback 非同期に結果を返す
     */
    void takes(final int count, final ITookCallback<T> tookCallback) {
        recorder.execute(new Runnable() {
            @Override
            public void run() {
                // Takes from the head: with 3 queued and count 10, end is 3, all three are removed
                // and restRecordsExists is false.
                int end = Math.min(queue.size(), count);
                ArrayList<T> taken = new ArrayList<>(queue.subList(0, end));
                queue.subList(0, end).clear();
                // took runs on the recorder thread, so a takeBack made inside it is queued and
                // applies after took returns; no record or takes runs while took is executing.
                tookCallback.took(taken, !queue.isEmpty(), finalizer);
            }
        });
    }

    private final IFinalizer<T> finalizer = new IFinalizer<T>() {
        @Override
        public void takeBack(@NonNull final List<T> logs) {
            recorder.execute(new Runnable() {
                @Override
                public void run() {
                    if (logs.size() > 0) {
                        queue.addAll(0, logs);
                    }
                }
            });
        }
    };

    interface IRecordedCallback<T> {
        void recorded(@NonNull T item);
    }

    /**
     * ログを取得し、後処理をするためのクラス
     */
    interface ITookCallback<T> {
        void took(@NonNull List<T> logs, @NonNull boolean restRecordsExists, @NonNull IFinalizer<T> finalizer);
    }

    /**
     * ログの後処理をするためのクラス
     */
    interface IFinalizer<T> {
        /**
         * 取得できたログをもどします。
         *
         * このメソッドを呼び出さなければ、ログを取得してから元に戻すとき間でログが消えます。
         */
        void takeBack(@NonNull List<T> logs);
    }
}
