package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that on each touch gives its last item's row, while shown, extra bottom margin, so
 * the end of the list can scroll clear of a separate bottom view.
 */
public class AddBottomMarginRecyclerView extends RecyclerView {

	private View bottomView;

	public AddBottomMarginRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddBottomMarginRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Runs on every touch, so the margin follows the bottom view's current height. Without a
		// bottom view or adapter, the touch passes through unchanged.
		if (bottomView != null && getAdapter() != null) {
			View view = getLayoutManager().findViewByPosition(getAdapter().getItemCount() - 1);
			if (view != null) {
				// Give the last item's row a bottom margin as tall as the bottom view, including its margins
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				MarginLayoutParams marginLayoutParams = (MarginLayoutParams)layoutParams;
				MarginLayoutParams bottomViewParams = (MarginLayoutParams)bottomView.getLayoutParams();
				int top = bottomViewParams.topMargin;
				int bottom = bottomViewParams.bottomMargin;
				int height = bottom + bottomView.getHeight() + top;
				// Left, top and right margins are reset to zero. For example, margins 8 and 16
				// around a 100 px view give 124.
				marginLayoutParams.setMargins(0, 0, 0, height);
				view.setLayoutParams(layoutParams);
			}
		}
		return super.onTouchEvent(ev);
	}


	public void setBottomView(View bottomView) {
		this.bottomView = bottomView;
	}
}
