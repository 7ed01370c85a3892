/*
 * Runs a callback once a delay has passed after a kick, dropping kicks that arrive while a delay
 * is already pending. Each kick hands a task to a cached thread pool; only the task that wins
 * tryLock sleeps, and the rest return at once. The lock is released before the callback, so a kick
 * made from inside the callback can start the next delay.
 */
package jp.lorlevik.fluctsdk.eventlogger;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * キックされてから一定期間経過でコールバックしてくれるデバンサー
 */
class Debouncer {
    final private ExecutorService threads = Executors.newCachedThreadPool();
    final private ReentrantLock lock = new ReentrantLock(true);
    final private long timeInMillis;
    @NonNull
    final private IDebounced debounced;

    Debouncer(long timeInMillis, @NonNull IDebounced debounced) {
        this.timeInMillis = timeInMillis;
        this.debounced = debounced;
    }

    void kick() {
        threads.execute(new Runnable() {
            @Override
            public void run() {
                if (lock.tryLock()) {
                    InterruptedException e = null;
                    try {
                        Thread.sleep(timeInMillis);
                    } catch (InterruptedException interrupted) {
                        e = interrupted;
                    } finally {
                        lock.unlock();
                    }
                    // Receives the interruption, or null when the full delay elapsed.
                    debounced.debounced(e);
                }
            }
        });
    }

    interface IDebounced {
        void debounced(InterruptedException timeout);
    }
}
