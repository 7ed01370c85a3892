/*
 * Gives each grid item a full margin on its outer side and half a margin on its inner side. With a
 * margin of 16, column 0 gets left 16 and right 8, and column 1 gets left 8 and right 16, so the
 * gap between columns is also 16. Positions 0 and 1 also get a top margin, and every item gets a
 * bottom margin.
 */
package jp.co.sellalix.app.fragment.campaign;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import jp.co.sellalix.app.R;

class CampaignGridSpacingDecoration extends RecyclerView.ItemDecoration {

    int margin;

    CampaignGridSpacingDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.default_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
        // Casting to StaggeredGridLayoutManager.LayoutParams requires the list to use a
        // StaggeredGridLayoutManager.
        int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

        outRect.bottom = margin;

        if (position == 0 || position == 1) {
            // first row
            outRect.top = margin;
        } else {
            outRect.top = 0;
        }

        if (column == 1) {
            // second column: half margin on the left
            outRect.left = margin / 2;
            outRect.right = margin;
        } else {
            // first column: half margin on the right
            outRect.left = margin;
            outRect.right = margin / 2;
        }
    }
}
