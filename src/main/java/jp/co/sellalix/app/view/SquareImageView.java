/*
 * Image view that forces its height to equal its measured width. After setCallback, it reports the
 * resulting size to the callback once, on the next measure pass.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private OnPositionChangedListener callback;
    private boolean pendingCallback;

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * pendingCallback makes each report one-shot, and every setCallback call rearms it. The report
     * is made from onMeasure after squaring, so a 300-pixel width is reported as 300 by 300.
     */
    private synchronized void notifySizeReady(int width, int height) {
        if (pendingCallback) {
            callback.onPositionChanged(width, height);
            pendingCallback = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);

        notifySizeReady(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setCallback(OnPositionChangedListener callback) {
        this.callback = callback;
        this.pendingCallback = true;
    }

}
