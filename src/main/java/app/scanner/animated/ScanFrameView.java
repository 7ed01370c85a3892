/*
 * Draws one stroked rectangle marking the scan area. Its edges are public floats that
 * FrameOffsetListener moves and then redraws, and the starting square is sized from the parent
 * preview at construction time.
 */
package app.scanner.animated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import jp.dalronex.android.ext.sdk.animatedscanner.camera.CameraSourcePreview;

/**
 * バーコードスキャンの枠表示
 */
@SuppressLint("ViewConstructor")
public class ScanFrameView extends View {
    public float left;
    public float right;
    public float top;
    public float bottom;
    public Paint paint = new Paint();
    public ScanFrameView(Context context, CameraSourcePreview parent) {
        super(context);
        int[] point = new int[2];
        parent.getLocationOnScreen(point);
        final int y = parent.getWidth();
        // Example: a parent width of 1080 gives size1D 540, left 270, right 810, top 270 plus 72dp
        // and bottom top plus 540; before layout the width is 0 and the square has zero size.
        final int size1D = Math.min(parent.getWidth(), parent.getWidth()) / 2;
        this.left = size1D / 2;
        this.right = this.left + size1D;
        this.top = (y - size1D) / 2 + dpToPx(getContext(), 72);
        this.bottom = this.top + size1D;
        paint.setStrokeWidth(10);
        paint.setColor(Color.parseColor("#00baf2"));
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Converts density-independent pixels with the display metrics; e.g. 72dp at density 3.0 gives
     * 216px.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.setLayerType(LAYER_TYPE_HARDWARE, null);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
