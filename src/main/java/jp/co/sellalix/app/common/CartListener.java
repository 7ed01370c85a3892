package jp.co.sellalix.app.common;

/**
 * カートポップのリスナーを表します。
 */
public interface CartListener extends BaseListener {

    /**
     * カートポップの表示処理を定義します。
     */
    void onShow();

    /**
     * カートポップの非表示処理を定義します。
     */
    void onHide();

}
