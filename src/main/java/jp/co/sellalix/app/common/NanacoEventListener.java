/*
 * Listener with one callback, onNanacoRefresh, extending the shared BaseListener type.
 */
package jp.co.sellalix.app.common;

/**
 * nanaco情報の更新通知を受け取るリスナー（SEJApplication.notifyNanacoRefresh）。
 */
public interface NanacoEventListener extends BaseListener {
    void onNanacoRefresh();
}
