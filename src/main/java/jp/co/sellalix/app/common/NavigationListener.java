package jp.co.sellalix.app.common;

/**
 * ナビゲーション用のリスナーを表します。
 */
public interface NavigationListener extends BaseListener {

    /**
     * 戻るボタンの処理を定義します。
     */
    void onBack();

    /**
     * ホームボタンの処理を定義します。
     */
    void onHome();

    /**
     * 検索ボタンの処理を定義します。
     */
    void onSearch();

    /**
     * ×ボタンの処理を定義します。
     */
    void onClose();

}
