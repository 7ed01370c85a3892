package jp.dalronex.android.ext.sdk.animatedscanner.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Overlay view that draws graphics over the camera preview.
 *
 * @param <T> the graphic type
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    /**
     * Guards graphics, the preview size, facing and the scale factors.
     */
    public final Object lock;
    public float heightScaleFactor;
    public int facing;
    public Set<T> graphics;
    public int previewHeight;
    public int previewWidth;
    public float widthScaleFactor;

    public static abstract class Graphic {
        public GraphicOverlay overlay;

        public abstract void draw(Canvas canvas);

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Adjust the x coordinate, mirrored for the front-facing camera.
         *
         * @param x input value in pixels
         * @return translated value in pixels
         */
        public float translateX(float x) {
            // Facing 1 mirrors horizontally. With width 1080 and factor 0.9, x = 100 maps to 1080
            // - 90 = 990.
            if (this.overlay.facing == 1) {
                return ((float) this.overlay.getWidth()) - (this.overlay.widthScaleFactor * x);
            }
            return this.overlay.widthScaleFactor * x;
        }

        /**
         * Adjust the y coordinate.
         *
         * @param y input value in pixels
         * @return translated value in pixels
         */
        public float translateY(float y) {
            return this.overlay.heightScaleFactor * y;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.lock = new Object();
        this.widthScaleFactor = 1.0f;
        this.heightScaleFactor = 1.0f;
        this.facing = 0;
        this.graphics = new HashSet<>();
    }

    /**
     * Removes all graphics and redraws.
     */
    public void clear() {
        synchronized (this.lock) {
            this.graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Provide a list of the current graphics.
     *
     * @return graphics
     */
    public List<T> getGraphics() {
        List<T> out;
        synchronized (this.lock) {
            // The copy is made under the lock, so callers can iterate it while the set changes.
            out = new Vector(this.graphics);
        }
        return out;
    }

    public float getWidthScaleFactor() {
        return this.widthScaleFactor;
    }

    public float getHeightScaleFactor() {
        return this.heightScaleFactor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this.lock) {
            // Until a preview size is set, the previous factors are kept (initially 1.0), which
            // avoids division by zero.
            if (!(this.previewWidth == 0 || this.previewHeight == 0)) {
                // Example: a canvas 1080 wide over previewWidth 1200 gives 0.9.
                this.widthScaleFactor = ((float) canvas.getWidth()) / ((float) this.previewWidth);
                this.heightScaleFactor = ((float) canvas.getHeight()) / ((float) this.previewHeight);
            }

            // Drawing holds the lock, so clear and getGraphics from other threads wait until
            // drawing ends.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
