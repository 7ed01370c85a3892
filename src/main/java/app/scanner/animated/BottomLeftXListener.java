/*
 * Animator update listener that copies each integer animated value into the result overlay's
 * bottom-left x, doing nothing while no overlay exists; it does not invalidate, so redrawing
 * relies on BottomLeftYListener.
 */
package app.scanner.animated;

import android.animation.ValueAnimator;

import jp.dalronex.android.ext.sdk.animatedscanner.AnimatedScanner;

/**
 * アニメーション用 下左X座標セット
 */
public class BottomLeftXListener implements ValueAnimator.AnimatorUpdateListener {

    public final AnimatedScanner scanner;

    public BottomLeftXListener(AnimatedScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (scanner.secondaryView == null) return;
        scanner.secondaryView.bottomLeft.x = (int) animation.getAnimatedValue();
    }
}
