/*
 * Detects when a ScrollView has stopped scrolling. A background thread sleeps idleDelay
 * milliseconds in a loop, and each scroll event interrupts that sleep and clears pendingIdle. When
 * a full sleep passes with pendingIdle false, onIdle is posted once to the main thread and the
 * flag is set, so later quiet periods stay silent until the next scroll. The detector must be
 * registered as the view's scroll listener and start must be called; stop ends the loop after the
 * current sleep.
 */
package jp.co.sellalix.app.common;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollViewがスクロールされ停止しているかを検知する
 */
public class ScrollIdleDetector implements View.OnScrollChangeListener {

    private Thread worker;
    private long idleDelay;
    private ScrollView scrollView;
    private IdleCallback idleCallback;
    private ScrollCallback scrollCallback;
    private boolean stopped;
    /**
     * It starts false, so one onIdle fires after the first idleDelay even if no scroll has
     * happened yet.
     */
    public boolean pendingIdle;

    public ScrollIdleDetector(ScrollView scrollView, long idleDelay, IdleCallback idleCallback,ScrollCallback scrollCallback) {
        this.scrollView = scrollView;
        this.idleDelay = idleDelay;
        this.scrollCallback=scrollCallback;
        this.idleCallback = idleCallback;
    }
    /**
     * This constructor leaves scrollCallback null, so onScrollChange skips the scroll
     * notification.
     */
    public ScrollIdleDetector(ScrollView scrollView, long idleDelay, IdleCallback idleCallback) {
        this.scrollView = scrollView;
        this.idleDelay = idleDelay;
        this.idleCallback = idleCallback;
    }

    public void stop() {
        stopped = true;
    }

    public void start() {
        worker = new Thread(new IdleRunner());
        worker.start();
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if(scrollCallback!=null) {
            scrollCallback.onScrolled(v);
        }
        synchronized (this) {
            pendingIdle = false;
        }
        if (worker != null) {
            worker.interrupt();
        }
    }

    private class IdleRunner implements Runnable {
        private void dispatchIdle() {
            idleCallback.onIdle(scrollView);
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    Thread.sleep(idleDelay);
                    synchronized (ScrollIdleDetector.this) {
                        // Example with idleDelay 300: a scroll at t=0 restarts the sleep, and
                        // onIdle is posted at about t=300; the sleeps after that find pendingIdle
                        // true and post nothing.
                        if (pendingIdle==false) {
                            new Handler(Looper.getMainLooper()).post(()->dispatchIdle());
                        }
                        pendingIdle = true;
                    }
                } catch (InterruptedException e) {
                    // スクロールによる割り込みは待機のやり直しとして扱う
                }
            }
        }
    }

    public interface ScrollCallback {
        void onScrolled(View v);
    }
    public interface IdleCallback {
        void onIdle(View v);
    }
}
