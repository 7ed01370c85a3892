/*
 * A pager section model that supplies its page layout and can pass a position to PagerItem's
 * constructor.
 */
package jp.co.sellalix.app.model.app.myseven;

import jp.co.sellalix.app.R;

/**
 * セブンペイセクションのモデル。
 */
public class LordaNiaItem extends PagerItem {

    public LordaNiaItem() {
    }

    public LordaNiaItem(int position) {
        super(position);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_page_seven_pay;
    }

}
