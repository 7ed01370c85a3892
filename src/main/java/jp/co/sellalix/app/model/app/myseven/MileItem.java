/*
 * Pager page for the added-miles view: it keeps PagerItem's balance and parceling and supplies
 * only its own layout resource.
 */
package jp.co.sellalix.app.model.app.myseven;

import jp.co.sellalix.app.R;

/**
 * MY 7'＆Pay フラグメント
 * 追加マイル　ページャーアイテム
 */
public class MileItem extends PagerItem {
    public MileItem() {
    }

    public MileItem(int balance) {
        super(balance);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_page_mile;
    }

}
