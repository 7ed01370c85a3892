/*
 * Scroll view that only considers taking over a drag when the movement since touch down is mostly
 * vertical, leaving other drags to its children.
 */
package jp.co.sellalix.app.view.myseven;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/*
  スクロール挙動のおかしくなること縦スクロールの優先するScrollView
 */
public class VerticalScrollView extends ScrollView {
    public VerticalScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                totalDeltaX += Math.abs(currentX - lastX);
                totalDeltaY += Math.abs(currentY - lastY);
                lastX = currentX;
                lastY = currentY;
                // The test uses totals since ACTION_DOWN. For example, 10 px across and 15 px down
                // give 1.5, so the child keeps the event, while 25 px down gives 2.5 and
                // ScrollView decides. A total of zero across gives infinity or NaN, neither of
                // which is below 2, so ScrollView decides then too.
                if (totalDeltaY / totalDeltaX < 2) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                totalDeltaX = 0.0f;
                totalDeltaY = 0.0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    private float totalDeltaX;
    private float totalDeltaY;
    private float lastX;
    private float lastY;

}
