/*
 * Computes spacing for items in a grid that may start with a banner. Every item gets the inherited
 * margin at the bottom. While setHasBanner(true) is in effect, positions 0 and 1 get fixed
 * offsets; all other positions use the parent decoration's rules.
 */
package jp.co.sellalix.app.fragment.campaign;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * バナー有無に応じたアイテム間隔の処理.
 */

public class BannerItemDecoration extends CampaignGridSpacingDecoration {

    /**
     * バナーの存在確認.
     */
    private boolean hasBanner = false;

    /**
     * コンストラクタ.
     *
     * @param c Context
     */
    public BannerItemDecoration(Context c) {
        super(c);
    }

    /**
     * バナー有無フラグの取得.
     *
     * @return バナー有無フラグ
     */
    private boolean getHasBanner() {
        return hasBanner;
    }

    /**
     * バナー有無フラグを設定する.
     */
    public void setHasBanner(boolean hasBanner) {
        this.hasBanner = hasBanner;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The adapter position picks the case below; all branches share the bottom margin set
        // first.
        int position = layoutParams.getViewAdapterPosition();

        outRect.bottom = margin;

        // With the flag false, positions 0 and 1 are not special and go to the superclass like
        // every other item.
        if (getHasBanner() && position == 0) {
            outRect.top = margin;
            outRect.left = 0;
            outRect.right = 0;
        } else if (getHasBanner() && position == 1) {
            outRect.top = 0;
            outRect.left = margin;
            outRect.right = margin / 2;
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
