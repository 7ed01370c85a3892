/*
 * Runs once a barcode is found and removes the scan frame view. When that view existed, it freezes
 * the frame in a new ScanResultOverlay placed on the frame's square, queues a ScanAnimationStarter
 * that moves the outline to the barcode's corners and stops the camera; ScanEndListener then
 * delivers the result. Without a scan frame view it delivers the value at once, stops the preview
 * and clears the queued frames.
 */
package app.scanner.animated;

import android.graphics.Point;

import com.google.mlkit.vision.barcode.Barcode;

import jp.dalronex.android.ext.sdk.animatedscanner.AnimatedScanner;

/**
 * スキャン結果情報が取れた後の処理
 */
public class ScanResultTask implements Runnable {
    public final AnimatedScanner scanner;
    public final PreviewFrameQueue.Frame frame;
    public final BarcodeGraphic overlay;
    public final Barcode barcode;

    public ScanResultTask(final AnimatedScanner instance, final PreviewFrameQueue.Frame frame,
                   final BarcodeGraphic overlay, final Barcode barcode) {
        this.scanner = instance;
        this.frame = frame;
        this.overlay = overlay;
        this.barcode = barcode;
    }

    @Override
    public void run() {
        scanner.container.removeView(scanner.scanLineView);

        if (scanner.scanLineView != null) {
            // The scan frame's float edges are rounded into the four starting corners, so the
            // outline first appears where the scan square was.
            final Point topLeft = new Point(Math.round(scanner.scanLineView.left), Math.round(scanner.scanLineView.top));
            final Point topRight = new Point(Math.round(scanner.scanLineView.right), Math.round(scanner.scanLineView.top));
            final Point bottomRight = new Point(Math.round(scanner.scanLineView.right), Math.round(scanner.scanLineView.bottom));
            final Point bottomLeft = new Point(Math.round(scanner.scanLineView.left), Math.round(scanner.scanLineView.bottom));

            // The overlay must be stored in scanner.secondaryView before the starter runs, since
            // the starter and every corner listener read it from there.
            scanner.secondaryView = new ScanResultOverlay(scanner.getContext(), topLeft, topRight, bottomRight, bottomLeft, frame,
                    scanner.cameraPreview.getChildWidth(), scanner.cameraPreview.getChildHeight());
            scanner.container.addView(scanner.secondaryView);

            // Corner points 0–3 are taken as top-left, top-right, bottom-right and bottom-left,
            // passed through the graphic's translateX/translateY and rounded.
            final int topLeftX = Math.round(overlay.translateX(barcode.getCornerPoints()[0].x));
            final int topLeftY = Math.round(overlay.translateY(barcode.getCornerPoints()[0].y));
            final int topRightX = Math.round(overlay.translateX(barcode.getCornerPoints()[1].x));
            final int topRightY = Math.round(overlay.translateY(barcode.getCornerPoints()[1].y));
            final int bottomRightX = Math.round(overlay.translateX(barcode.getCornerPoints()[2].x));
            final int bottomRightY = Math.round(overlay.translateY(barcode.getCornerPoints()[2].y));
            final int bottomLeftX = Math.round(overlay.translateX(barcode.getCornerPoints()[3].x));
            final int bottomLeftY = Math.round(overlay.translateY(barcode.getCornerPoints()[3].y));
            final String code = barcode.getDisplayValue();
            // Posted rather than run inline, so the animation starts only after this runnable
            // returns and the overlay has been added.
            scanner.post(new ScanAnimationStarter(scanner, topLeftX, topLeftY, topRightX, topRightY,
                    bottomRightX, bottomRightY, bottomLeftX, bottomLeftY, code));

            if (scanner.cameraPreview != null) {
                scanner.cameraPreview.stopCamera();
                scanner.cameraSource.stop();
            }
        } else {
            // Path without animation: the value goes straight to the listener, if one is set.
            if (scanner.animationListener != null) scanner.animationListener.onResult(barcode.getDisplayValue());
            if (scanner.cameraPreview != null) {
                scanner.cameraPreview.stopCamera();
                if (scanner.cameraPreview.cameraSource != null) scanner.cameraPreview.cameraSource.frameQueue.frames.clear();
            }
        }
    }
}
