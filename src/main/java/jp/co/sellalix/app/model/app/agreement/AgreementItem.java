package jp.co.sellalix.app.model.app.agreement;

/**
 * 同意内容クラス
 */
public interface AgreementItem {

    /**
     * ヘッダータイプ
     */
    int VIEW_TYPE_HEADER = 0;

    /**
     * セクションタイプ
     */
    int VIEW_TYPE_SECTION = 1;

    /**
     * コンテンツタイプ
     */
    int VIEW_TYPE_CONTENT = 2;

    /**
     * Get view type int value.
     *
     * @return the int value of view type.
     */
    int getItemViewType();
}
