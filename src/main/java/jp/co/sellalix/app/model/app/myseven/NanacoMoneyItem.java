/*
 * Pager page for the nanaco money balance; PagerItem.CREATOR rebuilds it through the no-argument
 * constructor, and this class adds only its layout.
 */
package jp.co.sellalix.app.model.app.myseven;

import jp.co.sellalix.app.R;

/**
 * MY 7'＆Pay フラグメント
 * nanacoモネー ページャーアイテム
 */
public class NanacoMoneyItem extends PagerItem {
    public NanacoMoneyItem() {
    }

    public NanacoMoneyItem(int balance) {
        super(balance);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_page_nanaco_money;
    }

}
