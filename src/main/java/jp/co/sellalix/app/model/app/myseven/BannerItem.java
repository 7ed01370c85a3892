/*
 * A pager page model whose only behavior is supplying the banner page layout.
 */
package jp.co.sellalix.app.model.app.myseven;

import jp.co.sellalix.app.R;

/**
 * バナーページのモデル
 */
public class BannerItem extends PagerItem {

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_page_banner;
    }

}
