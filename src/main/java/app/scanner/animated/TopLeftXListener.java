/*
 * Animator update listener that copies each integer animated value into the result overlay's
 * top-left x, doing nothing while no overlay exists; redrawing relies on BottomLeftYListener.
 */
package app.scanner.animated;

import android.animation.ValueAnimator;

import jp.dalronex.android.ext.sdk.animatedscanner.AnimatedScanner;

/**
 * アニメーション用 上左X座標セット
 */
public class TopLeftXListener implements ValueAnimator.AnimatorUpdateListener {

    public final AnimatedScanner scanner;

    public TopLeftXListener(AnimatedScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (scanner.secondaryView == null) return;
        scanner.secondaryView.topLeft.x = (int) animation.getAnimatedValue();
    }
}
