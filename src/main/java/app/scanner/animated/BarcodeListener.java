/*
 * Receives each detected barcode along with the preview frame it was read from.
 */
package app.scanner.animated;

import com.google.mlkit.vision.barcode.Barcode;

/**
 * スキャン中のリスナー
 */
public interface BarcodeListener {
    void onBarcodeDetected(Barcode barcode, PreviewFrameQueue.Frame filePath);
}
