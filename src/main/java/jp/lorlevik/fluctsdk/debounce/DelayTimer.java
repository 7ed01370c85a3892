package jp.lorlevik.fluctsdk.debounce;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * At most one countdown runs at a time. A start made while one is sleeping is dropped, not queued,
 * so bursts of starts give a single tick.
 */
class DelayTimer {

  interface Callback {
    /**
     * A debounce period has elapsed.
     */
    void onDelayElapsed(InterruptedException e);
  }

  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final ReentrantLock lock = new ReentrantLock(/*fair*/true);
  private final long delay;
  @NonNull
  private final Callback callback;

  DelayTimer(long delay, @NonNull Callback callback) {
    this.delay = delay;
    this.callback = callback;
  }

  /**
   * Start the timer to tick a fixed time later.
   */
  void start() {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // tryLock fails while another countdown holds the lock, which is what collapses
        // overlapping starts into one.
        if (lock.tryLock()) {
          InterruptedException ie = null;
          try {
            Thread.sleep(delay);
          } catch (InterruptedException e) {
            ie = e;
          } finally {
            lock.unlock();
          }
          // The callback runs after the lock is released, so a start from inside the callback can
          // arm a new countdown. An interruption is passed on here rather than thrown.
          callback.onDelayElapsed(ie);
        }
        // otherwise a countdown is already pending and has not finished yet
      }
    });
  }
}
