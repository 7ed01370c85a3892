/*
 * Draws a layer drawable and then the view's image composited onto it with SRC_ATOP, so the image
 * shows only where the layer has pixels. setLayers chooses the normal and pressed layer resources.
 * drawableStateChanged swaps in the pressed layer and applies tintColor while the view is pressed.
 * With no layer drawable the view draws as a plain image view.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

public class LayeredImageView extends AppCompatImageView {

    /**
     * Drawing bounds, cached between frames and replaced by onSizeChanged.
     */
    Rect bounds;
    RectF boundsF;

    Paint maskPaint;
    Paint layerPaint;

    int layerResId;
    int pressedLayerResId;
    int tintColor;
    Drawable layerDrawable;

    public LayeredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        maskPaint = new Paint();
        // SRC_ATOP keeps what is drawn through this paint only where the layer below already has
        // alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        layerPaint = new Paint();

        tintColor = ResourcesCompat.getColor(getResources(), android.R.color.transparent, null);
        layerResId = android.R.color.transparent;
        pressedLayerResId = android.R.color.transparent;
    }

    public void setLayers(int layerResourceId, int pressedResourceId) {
        setLayerDrawable(layerResourceId);
        pressedLayerResId = pressedResourceId;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Transparent ids for both resources mean no layering is set up, so state changes are left
        // to the superclass.
        if (this.layerResId == android.R.color.transparent && this.pressedLayerResId == android.R.color.transparent) {
            return;
        }

        int[] states = getDrawableState();

        // Once state_pressed is seen the flag stays true, so this checks whether any state is
        // pressed.
        boolean pressed = false;
        for (int state : states) {
            if (pressed || state == android.R.attr.state_pressed) {
                pressed = true;
            } else {
                pressed = false;
            }
        }

        if (pressed) {
            setColorFilter(tintColor);
            // The drawable is reloaded from resources on every state change rather than cached per
            // state.
            layerDrawable = ResourcesCompat.getDrawable(getResources(),pressedLayerResId, getContext().getTheme());
        } else {
            setColorFilter(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
            layerDrawable = ResourcesCompat.getDrawable(getResources(),layerResId, getContext().getTheme());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (layerDrawable == null) {
            super.onDraw(canvas);
            return;
        }

        // Created lazily, in case the layer was set after the last size change, which skipped the
        // bounds update.
        if (bounds == null) {
            bounds = new Rect(0, 0, getWidth(), getHeight());
            boundsF = new RectF(bounds);
        }
        int layerSaved = canvas.saveLayer(boundsF, layerPaint);
        layerDrawable.setBounds(bounds);
        layerDrawable.draw(canvas);
        // The image is drawn into a second layer with maskPaint. Restoring to layerSaved pops both
        // layers and composites the image onto the layer drawable with SRC_ATOP.
        canvas.saveLayer(boundsF, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restoreToCount(layerSaved);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With a layer set, only the bounds are refreshed and the superclass call is skipped.
        if (layerDrawable == null) {
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }

        bounds = new Rect(0, 0, w, h);
        boundsF = new RectF(bounds);
    }

    public void setLayerDrawable(int layerResource) {
        layerResId = layerResource;
        layerDrawable = ResourcesCompat.getDrawable(getResources(), layerResId, getContext().getTheme());
    }

}
