/*
 * Finishes a scan after the corner animation: when the animator set ends, it passes the stored
 * code to the scanner's result listener and empties the camera source's frame list. The other
 * callbacks only defer to the adapter.
 */
package app.scanner.animated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.dalronex.android.ext.sdk.animatedscanner.AnimatedScanner;

/**
 * スキャン終了時リスナー
 */
public class ScanEndListener extends AnimatorListenerAdapter {

    public final AnimatedScanner scanner;
    public final String code;

    public ScanEndListener(final AnimatedScanner scanner, final String code) {
        super();
        this.scanner = scanner;
        this.code = code;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android's Animator.cancel() also calls onAnimationEnd, so a cancelled set still delivers
        // the code; a null animationListener skips delivery, while the frames are still cleared
        // whenever a camera source exists.
        super.onAnimationEnd(animation);
        if (scanner.animationListener != null) scanner.animationListener.onResult(code);
        if (scanner.cameraPreview.cameraSource != null) scanner.cameraPreview.cameraSource.frameQueue.frames.clear();
    }

    @Override
    public void onAnimationPause(Animator animation) {
        super.onAnimationPause(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationResume(Animator animation) {
        super.onAnimationResume(animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }
}
