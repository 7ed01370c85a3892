/*
 * Swipe refresh layout that applies the same mostly-vertical test as VerticalScrollView before
 * letting SwipeRefreshLayout decide whether to intercept a drag.
 */
package jp.co.sellalix.app.view.myseven;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/*
  スクロール挙動のおかしくなること縦スクロールの優先するSwipeRefreshLayout
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float totalDeltaX, totalDeltaY, lastX, lastY;

    public VerticalSwipeRefreshLayout(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float now_x = ev.getX();
                float now_y = ev.getY();
                totalDeltaX += Math.abs(now_x - lastX);
                totalDeltaY += Math.abs(now_y - lastY);
                lastX = now_x;
                lastY = now_y;
                // Totals of 8 px across and 20 px down give 2.5, so SwipeRefreshLayout decides; 12
                // px across gives about 1.7 and the event stays with the child.
                if (totalDeltaY / totalDeltaX < 2) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts the totals from zero, so movement from an earlier gesture
                // isn't counted.
                totalDeltaY = 0;
                totalDeltaX = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
