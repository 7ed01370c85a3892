/*
 * Listener with a single onRetry callback for customizing reload.
 */
package jp.co.sellalix.app.common;

public interface ReloadListener extends BaseListener {

    /**
     * 再読み込み処理のカスタマイズ
     */
    void onRetry();
}
