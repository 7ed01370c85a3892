/*
 * Listener with four callbacks, extending BaseListener; any implementer must provide all four.
 */
package jp.co.sellalix.app.common;

/**
 * OMNI関連の通知を受け取るリスナー（停止、OMNI更新、受信箱更新）。
 */
public interface OmniEventListener extends BaseListener {
    void onStopEvent();
    void onRefreshOmni();
    void onStopListening();
    void onRefreshInbox();
}
