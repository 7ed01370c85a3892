/*
 * Gives the last adapter item bottom space equal to the footer view's height plus its top and
 * bottom margins, and gives every other item no offsets.
 */
package jp.co.sellalix.app.fragment.myseven.badge.decoration;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 一番下のアイテムの下部にスペースを設ける
 */
public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
    private View footerView;

    public BottomSpaceDecoration(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        // This is the index of the last item. For example, with 10 items, index 9 gets the footer
        // space.
        int itemCount = state.getItemCount() - 1;

        // Assumes the footer's layout params are margin params, otherwise the cast fails.
        int marginTop = ((ViewGroup.MarginLayoutParams) footerView.getLayoutParams()).topMargin;
        int marginBottom = ((ViewGroup.MarginLayoutParams) footerView.getLayoutParams()).bottomMargin;

        if (position == itemCount) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = footerView.getHeight() + marginTop + marginBottom;
        } else {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }
}
