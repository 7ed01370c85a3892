/*
 * Pager page for a new card application; it holds PagerItem's balance and flag and returns its own
 * layout resource.
 */
package jp.co.sellalix.app.model.app.myseven;

import jp.co.sellalix.app.R;

/**
 * nanacoカード 新規申し込み ページャーアイテム
 */
public class NewBarcodeItem extends PagerItem {
    public NewBarcodeItem() {
    }

    public NewBarcodeItem(int balance) {
        super(balance);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_page_new_barcode;
    }

}
