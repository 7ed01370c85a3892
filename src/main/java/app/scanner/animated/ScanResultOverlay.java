/*
 * Shows the frozen preview frame behind an outline of the scanned area. The constructor decodes
 * the frame's YUV bytes to ARGB, rotates the bitmap a quarter turn and keeps target bounds from
 * the preview size. onDraw strokes and optionally fills a four-point path, and because the corner
 * Points are public and mutable, the corner listeners animate the outline by writing into them.
 */
package app.scanner.animated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * スキャン結果を表示するためのオーバーレイView
 */
@SuppressLint("ViewConstructor")
public class ScanResultOverlay extends View {
    public Point topLeft;
    public Point topRight;
    public Point bottomRight;
    public Point bottomLeft;

    /**
     * drawBitmap with a null source rectangle scales the whole bitmap into bounds; e.g. a 640×480
     * frame becomes 480×640 after rotation and is stretched to the preview child size.
     */
    public Bitmap image;
    public Rect bounds;
    public Path path = new Path();
    public Paint strokePaint = new Paint();
    public Paint fillPaint = new Paint();
    public boolean filled = true;

    public ScanResultOverlay(Context context, Point topLeft, Point topRight, Point bottomRight,
                              Point bottomLeft, PreviewFrameQueue.Frame frame, int frameWidth, int frameHeight) {
        super(context);
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;

        int width = frame.width;
        int height = frame.height;
        this.bounds = new Rect(0,0,frameWidth, frameHeight);
        int[] px = yuvToArgb(frame.data, width, height);
        this.image = Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
        this.image = rotateBitmap(this.image,90);

        strokePaint.setStrokeWidth(10);
        strokePaint.setColor(Color.parseColor("#00baf2"));
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(Color.parseColor("#00baf2"));
        // Alpha 60 of 255 makes the fill about 24% opaque, so the frozen image shows through.
        fillPaint.setAlpha(60);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        // createBitmap fits the rotated result into a new bitmap, so a 90° turn swaps width and
        // height; the true flag enables filtering.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * YUV420SP(V,U の順)のバイト列を ARGB のピクセル配列に変換
     */
    public static int[] yuvToArgb(byte[] yuv, int width, int height) {
        // u and v persist across iterations, so each odd column reuses the pair read at the even
        // column before it.
        int u = 0;
        int v = 0;
        int rgb;
        int y0;

        int r;
        int g;
        int b;
        int index = 0;

        // The chroma rows start at frameSize, so yuv needs about width*height*3/2 bytes, and width
        // must be even for the j+1 read to stay within its row.
        final int frameSize = width * height;
        final int[] rgba = new int[frameSize];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {

                y0 = (yuv[i * width + j]);
                // Java bytes are signed, so adding 256 recovers the 0–255 luma; e.g. byte −56
                // gives 200.
                if (y0 < 0) {
                    y0 = 256 + y0;
                }

                // Chroma is read only on even columns, and the row index i>>1 makes rows 2k and
                // 2k+1 share one chroma row.
                if ((j & 1) == 0) {
                    v = (yuv[frameSize + (i >> 1) * width + j]);
                    u = (yuv[frameSize + (i >> 1) * width + j + 1]);

                    // Both branches equal the unsigned byte minus 128: byte −28 (unsigned 228)
                    // gives 100 and byte 28 gives −100.
                    if (u < 0) {
                        u = 128 + u;
                    } else {
                        u = u - 128;
                    }

                    if (v < 0) {
                        v = 128 + v;
                    } else {
                        v = v - 128;
                    }
                }

                // The shift sums give r ≈ y + 1.406v, g ≈ y − 0.344u − 0.719v and b ≈ y + 1.766u.
                r = y0 + v + (v >> 2) + (v >> 3) + (v >> 5);
                g = y0 - (u >> 2) - (u >> 4) - (u >> 5) - (v >> 1) - (v >> 3) - (v >> 4) - (v >> 5);
                b = y0 + u + (u >> 1) + (u >> 2) + (u >> 6);

                // Channels are clamped because the integer sums can overshoot, e.g. y0 255 with v
                // 127 gives r 431.
                if (r < 0) {
                    r = 0;
                } else if (r > 255) {
                    r = 255;
                }

                if (g < 0) {
                    g = 0;
                } else if (g > 255) {
                    g = 255;
                }

                if (b < 0) {
                    b = 0;
                } else if (b > 255) {
                    b = 255;
                }

                // Subtracting 16777216 equals adding 0xFF000000 in 32-bit int arithmetic, so every
                // pixel is fully opaque; r 255, g 0, b 0 gives 0xFFFF0000.
                rgb = (r << 16) - 16777216 + (g << 8) + b;
                rgba[index++] = rgb;
            }
        }
        return rgba;
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.setLayerType(LAYER_TYPE_HARDWARE, null);
        if (image != null) canvas.drawBitmap(image, null, bounds, null);
        // The path is rebuilt from the current corner Points on every draw, so corner changes show
        // on the next invalidate.
        path.reset();
        // Corners are pushed outward by half the stroke width, 5 px at width 10; the open path
        // starts at topLeft offset by (−10, −5) and ends at (−5, −10), so with butt ends the first
        // and last strokes together cover that corner.
        path.moveTo(topLeft.x - strokePaint.getStrokeWidth(),
                topLeft.y - strokePaint.getStrokeWidth()/2f);
        path.lineTo(topRight.x + strokePaint.getStrokeWidth()/2f,
                topRight.y - strokePaint.getStrokeWidth()/2f);
        path.lineTo(this.bottomRight.x + strokePaint.getStrokeWidth()/2f,
                this.bottomRight.y + strokePaint.getStrokeWidth()/2f);
        path.lineTo(this.bottomLeft.x - strokePaint.getStrokeWidth()/2f,
                this.bottomLeft.y + strokePaint.getStrokeWidth()/2f);
        path.lineTo(topLeft.x - strokePaint.getStrokeWidth()/2f,
                topLeft.y - strokePaint.getStrokeWidth());
        canvas.drawPath(path, strokePaint);
        if (filled) {
            canvas.drawPath(path, fillPaint);
        }
    }
}
