/*
 * Listener with two callbacks, one for app resume and one for a refresh.
 */
package jp.co.sellalix.app.common;

/**
 * アプリ復帰とPopinfo更新の通知を受け取るリスナー（SEJApplication.notifyResume / notifyPopInfoRefresh）。
 */
public interface PopInfoEventListener extends BaseListener {
    void onAppResume();
    void onPopInfoRefresh();
}
