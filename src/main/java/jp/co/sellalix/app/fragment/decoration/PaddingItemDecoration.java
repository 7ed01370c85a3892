package jp.co.sellalix.app.fragment.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.R;

/**
 * Decorator to show the first and last items with padding in recycler view.
 *
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both stay 0 with the no-argument constructor, and then this class adds no space.
     */
    private int topPadding;
    private int bottomPadding;

    /**
     * Class initializer.
     * @param context The context to read the paddings from.
     * @param withBottom Not used.
     */
    public PaddingItemDecoration(Context context, boolean withBottom) {
        // withBottom is not read, and the bottom padding is set either way.
        topPadding = context.getResources().getDimensionPixelSize(R.dimen.default_margin);
        bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.default_margin_large);
    }

    /**
     * Class initializer.
     */
    public PaddingItemDecoration() {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        // With zero items this is -1, the same value as RecyclerView.NO_POSITION.
        int lastPosition = state.getItemCount() - 1;
        // With a single item, position 0 is also the last one. This branch wins, so that item gets
        // only the top padding.
        if (position == 0) {
            outRect.top = topPadding;
            outRect.bottom = 0;
        } else if (position == lastPosition) {
            outRect.top = 0;
            outRect.bottom = bottomPadding;
        } else {
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
