/*
 * Listener with two callbacks, onStopEvent and onStopListening, extending BaseListener.
 */
package jp.co.sellalix.app.common;

/**
 * 停止の通知を受け取るリスナー（SEJApplication.notifyStop / notifyStopListeners）。
 */
public interface StopEventListener extends BaseListener {
    void onStopEvent();
    void onStopListening();
}
