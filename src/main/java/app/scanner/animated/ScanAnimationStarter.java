/*
 * Animates the result overlay's four corners from their current place to the detected barcode's
 * corners, then hands the barcode value to ScanEndListener. It reads the overlay's current corners
 * as start points and drives eight integer animators, one per coordinate, whose listeners write
 * straight back into the same overlay Point objects. All eight run in parallel for 300 ms.
 */
package app.scanner.animated;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Point;

import java.util.ArrayList;

import jp.dalronex.android.ext.sdk.animatedscanner.AnimatedScanner;

/**
 * スキャン終了時のアニメーションセット
 */
public class ScanAnimationStarter implements Runnable {

    /**
     * Target coordinates, already passed through the graphic's translateX/translateY and rounded
     * by ScanResultTask.
     */
    public final int topLeftTargetX;
    public final int topLeftTargetY;
    public final int topRightTargetX;
    public final int topRightTargetY;
    public final int bottomRightTargetX;
    public final int bottomRightTargetY;
    public final int bottomLeftTargetX;
    public final int bottomLeftTargetY;
    public final String displayValue;
    public final AnimatedScanner scanner;

    public ScanAnimationStarter(AnimatedScanner scanner, int topLeftTargetX, int topLeftTargetY,
                 int topRightTargetX, int topRightTargetY,
                 int bottomRightTargetX, int bottomRightTargetY,
                 int bottomLeftTargetX, int bottomLeftTargetY, String displayValue) {
        this.scanner = scanner;
        this.topLeftTargetX = topLeftTargetX;
        this.topLeftTargetY = topLeftTargetY;
        this.topRightTargetX = topRightTargetX;
        this.topRightTargetY = topRightTargetY;
        this.bottomRightTargetX = bottomRightTargetX;
        this.bottomRightTargetY = bottomRightTargetY;
        this.bottomLeftTargetX = bottomLeftTargetX;
        this.bottomLeftTargetY = bottomLeftTargetY;
        this.displayValue = displayValue;
    }

    @Override
    public void run() {
        // Stops scanner.scanAnimator first, even when there is no overlay; with no overlay the
        // method returns before ScanEndListener is attached, so this runnable then delivers no
        // result.
        if (scanner.scanAnimator!=null) scanner.scanAnimator.cancel();
        if (scanner.secondaryView == null) return;

        // Start values are snapshotted here because the listeners overwrite these same Points
        // while the animation runs.
        final int topLeftX = scanner.secondaryView.topLeft.x;
        final int topLeftY = scanner.secondaryView.topLeft.y;
        final int topRightX = scanner.secondaryView.topRight.x;
        final int topRightY = scanner.secondaryView.topRight.y;
        final int bottomRightX = scanner.secondaryView.bottomRight.x;
        final int bottomRightY = scanner.secondaryView.bottomRight.y;
        final int bottomLeftX = scanner.secondaryView.bottomLeft.x;
        final int bottomLeftY = scanner.secondaryView.bottomLeft.y;

        AnimatorSet animations = new AnimatorSet();

        // Each animator interpolates one integer; e.g. topLeft.x going from 270 to 310 reads 290
        // at 150 ms with the default accelerate-decelerate interpolator.
        ValueAnimator topLeftAnimatorX = ValueAnimator.ofInt(topLeftX, topLeftTargetX);
        topLeftAnimatorX.addUpdateListener(new TopLeftXListener(scanner));

        ValueAnimator topLeftAnimatorY = ValueAnimator.ofInt(topLeftY, topLeftTargetY);
        topLeftAnimatorY.addUpdateListener(new TopLeftYListener(scanner));

        ValueAnimator topRightAnimatorX = ValueAnimator.ofInt(topRightX, topRightTargetX);
        topRightAnimatorX.addUpdateListener(new TopRightXListener(scanner));

        ValueAnimator topRightAnimatorY = ValueAnimator.ofInt(topRightY, topRightTargetY);
        topRightAnimatorY.addUpdateListener(new TopRightYListener(scanner));

        ValueAnimator bottomRightAnimatorX = ValueAnimator.ofInt(bottomRightX, bottomRightTargetX);
        bottomRightAnimatorX.addUpdateListener(new BottomRightXListener(scanner));

        ValueAnimator bottomRightAnimatorY = ValueAnimator.ofInt(bottomRightY, bottomRightTargetY);
        bottomRightAnimatorY.addUpdateListener(new BottomRightYListener(scanner));

        ValueAnimator bottomLeftAnimatorX = ValueAnimator.ofInt(bottomLeftX, bottomLeftTargetX);
        bottomLeftAnimatorX.addUpdateListener(new BottomLeftXListener(scanner));

        ValueAnimator bottomLeftAnimatorY = ValueAnimator.ofInt(bottomLeftY, bottomLeftTargetY);
        bottomLeftAnimatorY.addUpdateListener(new BottomLeftYListener(scanner));

        // playTogether starts all eight at once, so their order in this list has no effect.
        ArrayList<Animator> animatorList = new ArrayList<>();
        animatorList.add(topLeftAnimatorX);
        animatorList.add(topLeftAnimatorY);
        animatorList.add(topRightAnimatorX);
        animatorList.add(topRightAnimatorY);
        animatorList.add(bottomLeftAnimatorY);
        animatorList.add(bottomLeftAnimatorX);
        animatorList.add(bottomRightAnimatorY);
        animatorList.add(bottomRightAnimatorX);

        // The set's duration overrides each child's, so every coordinate reaches its target
        // together.
        animations.setDuration(300);
        animations.playTogether(animatorList);
        animations.addListener(new ScanEndListener(scanner, displayValue));
        animations.start();
    }
}
