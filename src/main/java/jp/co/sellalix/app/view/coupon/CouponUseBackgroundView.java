/*
 * Fills the view with four copies of a coupon background, each sized to a whole number of tiles
 * that covers the display. The copies slide diagonally in a 2x2 arrangement driven by a looping
 * ValueAnimator. startAnimation creates and starts that animator, detaching cancels it, and
 * attaching again restarts an existing one.
 */
package jp.co.sellalix.app.view.coupon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.BaseFrameView;

public class CouponUseBackgroundView extends BaseFrameView {
    private View firstBackground;
    private View secondBackground;
    private View thirdBackground;
    private View fourthBackground;
    /**
     * Null until startAnimation runs; it is shared with the attach and detach callbacks.
     */
    private ValueAnimator animator;

    public CouponUseBackgroundView(Context context) {
        this(context, null);
    }

    public CouponUseBackgroundView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponUseBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * アニメーション開始
     */
    public void startAnimation() {
        animateBackgrounds(firstBackground, secondBackground, thirdBackground, fourthBackground);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after a detach cancelled the animator; before startAnimation is called there is
        // nothing to start.
        if(animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(animator != null) {
            // Stops frame updates while the view is off screen; the animator is kept so that
            // reattaching can start it again.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void setupView(Context context) {
        // The layout must contain background1 to background4, which are then sized and painted
        // below.
        inflate(context, R.layout.view_coupon_use_background,this);

        firstBackground = findViewById(R.id.background1);
        secondBackground = findViewById(R.id.background2);
        thirdBackground = findViewById(R.id.background3);
        fourthBackground = findViewById(R.id.background4);
        Drawable tileDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_coupon_use_tile, null);
        Drawable couponDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_coupon_use, null);

        // Without the tile drawable the four views keep their layout sizes and get no background.
        if(tileDrawable == null) {
            return;
        }

        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int width = tileDrawable.getIntrinsicWidth();
        int height = tileDrawable.getIntrinsicHeight();
        // Rounds the size up to whole tiles that cover the display. For example, a 100 px tile on
        // a 1080 px wide screen grows 100, 200, ..., 1100, stopping at the first width of at least
        // 1080.
        while(width < displayWidth) {
            width += tileDrawable.getIntrinsicWidth();
        }
        while(height < displayHeight) {
            height += tileDrawable.getIntrinsicHeight();
        }

        // All four copies share one size so that they line up edge to edge in the 2x2 arrangement.
        firstBackground.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        secondBackground.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        thirdBackground.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        fourthBackground.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        firstBackground.setBackground(couponDrawable);
        secondBackground.setBackground(couponDrawable);
        thirdBackground.setBackground(couponDrawable);
        fourthBackground.setBackground(couponDrawable);
    }

    /**
     * アニメーション
     *
     * @param firstBackground 1つ目のタイルView
     * @param secondBackground 2つ目のタイルView
     * @param thirdBackground 3つ目のタイルView
     * @param fourthBackground 4つ目のタイルView
     */
    private void animateBackgrounds(View firstBackground, View secondBackground, View thirdBackground, View fourthBackground) {
        // Animator作成
        if(animator != null) {
            // Cancels any earlier animator so that two animators never move the same views at
            // once.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The animation repeats until the view is detached. Linear timing keeps the speed
        // constant, including across the jump from 1.0 back to 0.0.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // One full cycle, a shift of one tile-block width and height, takes 15 seconds.
        animator.setDuration(15000L);

        // 値が変わった時の処理
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // アニメーションさせる値を取得する
                // 0.0〜1.0
                final float progress = (float) animation.getAnimatedValue();

                // アニメーションさせるViewサイズ
                final float width = firstBackground.getWidth();
                final float height = firstBackground.getHeight();

                // 現在値 × Viewサイズで計算
                final float translationX = width * progress;
                // Both axes use the same progress, so movement is diagonal. For example, with a
                // width of 1100 and progress of 0.5, the shift is 550 px.
                final float translationY = height * progress;

                firstBackground.setTranslationX(translationX);
                firstBackground.setTranslationY(translationY);

                // The first copy sits at the shift and the others sit one width and/or height
                // up-left of it. This forms a 2x2 block, and at progress 1.0 it matches the layout
                // at 0.0, so each repeat joins seamlessly.
                secondBackground.setTranslationX(translationX - width);
                secondBackground.setTranslationY(translationY - height);

                thirdBackground.setTranslationX(translationX - width);
                thirdBackground.setTranslationY(translationY);

                fourthBackground.setTranslationX(translationX);
                fourthBackground.setTranslationY(translationY - height);
            }
        });

        // Starts right away; if the view is later detached and reattached, onAttachedToWindow
        // restarts this same animator.
        animator.start();
    }
}
