/*
 * Draws a horizontal progress gauge as a rounded, padded track with an orange fill covering a
 * fraction of its width. progress is a 0 to 1 fraction read by onDraw; animateToProgress stores
 * the target and starts a ProgressAnimation, which rewrites progress each frame and redraws. Each
 * animation waits 300 ms, then runs 700 ms, and always grows from 0 to the target instead of from
 * the current value.
 */
package jp.co.sellalix.app.fragment.myseven.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BadgeGaugeView extends View {

    /**
     * Fraction of the track width that is filled; 1.0 fills the whole track.
     */
    private float progress = 0.0f;
    private float targetProgress = 0f;

    public int emptyColor = Color.argb(255, 235, 233, 242);
    public int fillColor = Color.argb(255, 255, 102, 0);

    public int paddingX = 30;
    public int paddingY = 10;

    public BadgeGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateToProgress(float progress) {
        this.targetProgress = progress;
        Animation animation = new ProgressAnimation(this);
        animation.setDuration(700);
        animation.setStartOffset(300);
        startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing into a separate layer lets the SRC_IN fill below blend only with the track
        // pixels drawn in this layer, not with whatever is already behind the view.
        int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        float gaugeHeight = getHeight() - 2 * paddingY;
        // Example: a 300 x 40 view with the default padding gives a 240 x 20 track, and a corner
        // radius of 10.
        float gaugeWidth = getWidth() - 2 * paddingX;

        Paint p = new Paint();
        RectF backgroundRect = new RectF(paddingX, paddingY, paddingX + gaugeWidth, paddingY + gaugeHeight);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(5);
        p.setColor(emptyColor);
        float roundSize = gaugeHeight / 2f;
        canvas.drawRoundRect(backgroundRect, roundSize, roundSize, p);
        // SRC_IN keeps fill pixels only where the track is already opaque, so the fill's rounded
        // right end is clipped to the track's shape.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // With progress 0.5 and a 240 px track, the fill runs from x = 30 to x = 150.
        RectF progressRect = new RectF(paddingX, paddingY, paddingX + gaugeWidth * progress, paddingY + gaugeHeight);
        p.setColor(fillColor);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(progressRect, roundSize, roundSize, p);
        p.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    public static class ProgressAnimation extends Animation {

        BadgeGaugeView gauge;

        public ProgressAnimation(BadgeGaugeView gauge) {
            this.gauge = gauge;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Scales the target by the animation fraction, e.g. target 0.8 at interpolatedTime 0.5
            // gives 0.4, so each run starts from an empty gauge.
            gauge.progress = gauge.targetProgress * interpolatedTime;
            gauge.requestLayout();
            gauge.invalidate();
        }
    }
}
