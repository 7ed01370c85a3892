/*
 * Adds spacing around each RecyclerView item: the first item gets a large top margin, the last
 * item gets a large bottom margin, and every item gets the default left and right margins.
 */
package jp.co.sellalix.app.fragment.myseven.notice.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.R;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int defaultMargin;
    private int largeMargin;

    public ItemSpacingDecoration(Context context) {
        // Both margins are read once, as pixel sizes from dimension resources, so the decoration
        // keeps the values from the context it was built with.
        this.defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.default_margin);
        this.largeMargin = context.getResources().getDimensionPixelSize(R.dimen.default_margin_large);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        // The adapter position, compared with the state's item count, decides which of the three
        // margin sets applies.
        int position = layoutParams.getViewAdapterPosition();
        int totalCount = state.getItemCount();

        // The first-item check runs before the last-item check, so a list with one item takes this
        // branch and gets the default bottom margin rather than the large one.
        if (position == 0) {
            // 先頭ビューのマージンを設定する
            outRect.top = largeMargin;

            outRect.left = defaultMargin;
            outRect.right = defaultMargin;
            outRect.bottom = defaultMargin;
        } else if (position == totalCount - 1) {
            // 末尾ビューのマージンを設定する
            outRect.top = 0;

            outRect.right = outRect.left = defaultMargin;
            outRect.bottom = largeMargin;
        } else {
            // 先頭・末尾以外のビューのマージンを設定する
            outRect.top = 0;

            outRect.left = defaultMargin;
            outRect.right = defaultMargin;
            outRect.bottom = defaultMargin;
        }
    }
}
