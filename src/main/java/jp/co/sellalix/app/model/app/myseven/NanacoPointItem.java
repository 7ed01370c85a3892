/*
 * A pager page model that supplies the nanaco point page layout and can pass a position to
 * PagerItem's constructor.
 */
package jp.co.sellalix.app.model.app.myseven;

import jp.co.sellalix.app.R;

/**
 * nanacoポイントページのモデル
 */
public class NanacoPointItem extends PagerItem {

    public NanacoPointItem() { }

    public NanacoPointItem(int position) {
        super(position);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_page_nanaco_point;
    }

}
