/*
 * Animator update listener that stores each animated value as the result overlay's bottom-right x
 * and skips updates while no overlay exists; the value must be an Integer, as ValueAnimator.ofInt
 * supplies.
 */
package app.scanner.animated;

import android.animation.ValueAnimator;

import jp.dalronex.android.ext.sdk.animatedscanner.AnimatedScanner;

/**
 * アニメーション用 下右X座標セット
 */
public class BottomRightXListener implements ValueAnimator.AnimatorUpdateListener {

    public final AnimatedScanner scanner;

    public BottomRightXListener(AnimatedScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (scanner.secondaryView == null) return;
        scanner.secondaryView.bottomRight.x = (int) animation.getAnimatedValue();
    }
}
