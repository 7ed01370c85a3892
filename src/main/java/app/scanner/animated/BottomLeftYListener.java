/*
 * Animator update listener that writes each integer animated value into the result overlay's
 * bottom-left y and then invalidates the overlay; among the eight corner listeners it is the only
 * one that triggers a redraw.
 */
package app.scanner.animated;

import android.animation.ValueAnimator;

import jp.dalronex.android.ext.sdk.animatedscanner.AnimatedScanner;

/**
 * アニメーション用 下左Y座標セット
 */
public class BottomLeftYListener implements ValueAnimator.AnimatorUpdateListener {

    public final AnimatedScanner scanner;

    public BottomLeftYListener(AnimatedScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (scanner.secondaryView == null) return;
        scanner.secondaryView.bottomLeft.y = (int) animation.getAnimatedValue();
        scanner.secondaryView.invalidate();
    }
}
