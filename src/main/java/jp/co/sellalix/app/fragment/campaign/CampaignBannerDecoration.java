/*
 * Widens the grid spacing rules for a notification permission banner. While the banner is visible,
 * item 0 spans edge to edge with a small margin above and below. Item 1 gets first-column spacing
 * with no top gap. All other items, or every item when the banner is hidden, use the parent's
 * rules.
 */
package jp.co.sellalix.app.fragment.campaign;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.R;

public class CampaignBannerDecoration extends CampaignGridSpacingDecoration {

    private int bannerMargin;

    private boolean permissionBannerVisible = false;

    public CampaignBannerDecoration(Context context) {
        super(context);
        bannerMargin = context.getResources().getDimensionPixelSize(R.dimen.default_margin_5);
    }

    public void setBannerVisible(boolean permissionBannerVisible) {
        this.permissionBannerVisible = permissionBannerVisible;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getBindingAdapterPosition();

        // Bottom margin is set first as a default; the banner branch overwrites it.
        outRect.bottom = margin;

        if (permissionBannerVisible && position == 0) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = bannerMargin;
            outRect.bottom = bannerMargin;
        } else if (permissionBannerVisible && position == 1) {
            outRect.left = margin;
            // Item 1 gets the parent's first-column left and right values but no top margin, since
            // the banner row above already adds space.
            outRect.right = margin / 2;
            outRect.top = 0;
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
