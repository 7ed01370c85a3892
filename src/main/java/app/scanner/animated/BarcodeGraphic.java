/*
 * Graphic for a GraphicOverlay whose box and text paints share one color from a three-entry
 * palette. A static index advances on each construction, so successive instances rotate through
 * the colors. Its draw step paints nothing.
 */
package app.scanner.animated;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import jp.dalronex.android.ext.sdk.animatedscanner.camera.GraphicOverlay;

/**
 * バーコードのオーバーレイ付与
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    public static final int[] palette = new int[]{Color.BLUE, Color.CYAN, Color.GREEN};

    /**
     * Shared by all instances and advanced before use, so the first instance built gets
     * palette[1], the next palette[2], then palette[0].
     */
    public static int colorIndex = 0;
    public Paint boxPaint;
    public Paint textPaint;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        colorIndex = (colorIndex + 1) % palette.length;
        int color = palette[colorIndex];
        boxPaint = new Paint();
        boxPaint.setColor(color);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4.0f);
        textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextSize(36.0f);
    }
    @Override
    public void draw(Canvas canvas) {
        //do nothing
    }
}
