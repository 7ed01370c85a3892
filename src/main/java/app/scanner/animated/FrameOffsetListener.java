/*
 * Shrinks or grows the scan frame rectangle evenly on all four sides as a float animator runs,
 * then redraws it. Only the change since the last update, tracked in the scanner's shared
 * scanOffset, is applied to the edges.
 */
package app.scanner.animated;

import android.animation.ValueAnimator;

import jp.dalronex.android.ext.sdk.animatedscanner.AnimatedScanner;

/**
 * アニメーション用 枠オフセットセット
 */
public class FrameOffsetListener implements ValueAnimator.AnimatorUpdateListener {

    public final AnimatedScanner scanner;

    public FrameOffsetListener(AnimatedScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        if (value == null || scanner.scanLineView == null) return;
        // Example: with scanOffset 10 and value 12.6, newOffset is 13, so left and top move by +3,
        // right and bottom by −3, and scanOffset becomes 13; the value must be a Float or the cast
        // fails.
        final int newOffset = Math.round((Float) value);
        scanner.scanLineView.left += newOffset - scanner.scanOffset;
        scanner.scanLineView.right -= newOffset - scanner.scanOffset;
        scanner.scanLineView.top += newOffset - scanner.scanOffset;
        scanner.scanLineView.bottom -= newOffset - scanner.scanOffset;
        scanner.scanOffset = newOffset;
        scanner.scanLineView.invalidate();
    }
}
