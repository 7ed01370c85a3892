package jp.co.sellalix.app.common;

/**
 * メニューポップアップのリスナーを表します。
 */
public interface MenuListener extends BaseListener {

    /**
     * メニューポップアップの表示処理を定義します。
     */
    void onOpen();

    /**
     * メニューポップアップのキャンセル処理を定義します。
     */
    void onCancel();

}
