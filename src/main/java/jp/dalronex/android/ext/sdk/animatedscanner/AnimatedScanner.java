package jp.dalronex.android.ext.sdk.animatedscanner;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.scanner.animated.BarcodeGraphic;
import app.scanner.animated.FrameOffsetListener;
import app.scanner.animated.ResultCallback;
import app.scanner.animated.ScanFrameView;
import app.scanner.animated.ScanResultOverlay;
import app.sdk.async.BarcodeProcessor;
import app.core.ext.sdk.vision.scanner.camera.CameraSource;

import java.io.IOException;

import jp.dalronex.android.ext.sdk.animatedscanner.camera.CameraSourcePreview;
import jp.dalronex.android.ext.sdk.animatedscanner.camera.GraphicOverlay;

/**
 * The animated scanner is an animated QR Code scanner UI with camera preview and barcode scanner
 * integration.
 */
public class AnimatedScanner extends FrameLayout {
    public ValueAnimator scanAnimator;

    public FrameLayout container;

    public CameraSourcePreview cameraPreview;
    public ScanFrameView scanLineView;
    public GraphicOverlay<BarcodeGraphic> graphicOverlay;
    public ScanResultOverlay secondaryView;

    public BarcodeProcessor barcodeProcessor;
    /**
     * Listener for animation callbacks, cleared when the view is detached
     */
    public ResultCallback animationListener;

    public CameraSource cameraSource;

    /**
     * Offset of the scan animation, reset to 0 when the animation starts
     */
    public int scanOffset = 0;

    private ViewTreeObserver.OnGlobalLayoutListener pendingLayoutListener;

    public AnimatedScanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the processor used for barcode detection when the camera source is created.
     *
     * @param barcodeProcessor processor to handle detections and do callbacks
     */
    public void setBarcodeScanningProcessor(BarcodeProcessor barcodeProcessor) {
        this.barcodeProcessor = barcodeProcessor;
    }

    /**
     * Set the animation listener.
     *
     * @param listener listener to callback on, or null (no callback)
     */
    public void setOnAnimationListener(ResultCallback listener) {
        animationListener = listener;
    }

    /**
     * Starts the camera preview and the scan line animation.
     */
    public void startScanning() {
        // The source is built once and then reused. Without camera permission it stays null, and
        // only the animation part below runs.
        if (cameraSource == null) {
            createCameraSource();
        }

        // Hand the source and the overlay to the preview and start it if the surface is ready
        CameraSource source = cameraSource;
        if (source != null) {
            try {
                CameraSourcePreview preview = cameraPreview;
                preview.overlay = graphicOverlay;
                if (source == null) {
                    preview.stopCamera();
                }
                preview.cameraSource = source;
                if (source != null) {
                    // startPending lets the preview start now if its surface is ready. Otherwise
                    // the start happens later from surfaceCreated or onLayout.
                    preview.startPending = true;
                    preview.startIfReady();
                }
            } catch (IOException e) {
                // A failed start releases and clears the source, so the next startScanning builds
                // a new one.
                CameraSource failedSource = cameraSource;
                if (failedSource != null) {
                    failedSource.release();
                    cameraSource = null;
                }
            }
        }

        // The frame view needs the preview's laid-out size, so it is built on the next layout
        // pass. The listener removes itself, so it runs at most once per startScanning call.
        if (pendingLayoutListener != null) {
            cameraPreview.getViewTreeObserver().removeOnGlobalLayoutListener(pendingLayoutListener);
        }
        cameraPreview.getViewTreeObserver()
                .addOnGlobalLayoutListener(pendingLayoutListener =
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                cameraPreview
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                pendingLayoutListener = null;

                                // A frame view from an earlier call is replaced rather than
                                // stacked.
                                if (container.indexOfChild(scanLineView) != -1) {
                                    container.removeView(scanLineView);
                                    scanLineView = null;
                                }

                                scanLineView = new ScanFrameView(getContext(), cameraPreview);
                                container.addView(scanLineView);

                                // The sweep covers 0 to half of scanLineView.left; for example,
                                // left 400 gives 0 to 200. REVERSE with 900 ms means 900 ms down
                                // and 900 ms back, repeating until cancelled.
                                float y = scanLineView.left / 2.0F;
                                scanOffset = 0;
                                if (scanAnimator != null) {
                                    scanAnimator.cancel();
                                }
                                scanAnimator = ValueAnimator.ofFloat(0, y);
                                scanAnimator.setDuration(900);
                                scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                scanAnimator.setRepeatMode(ValueAnimator.REVERSE);

                                scanAnimator.addUpdateListener(new FrameOffsetListener(AnimatedScanner.this));

                                scanAnimator.start();
                            }
                        });
    }

    /**
     * Stops the animation, removes the scan views and stops the camera.
     */
    public void stopScanning() {
        if (pendingLayoutListener != null && cameraPreview != null) {
            cameraPreview.getViewTreeObserver().removeOnGlobalLayoutListener(pendingLayoutListener);
            pendingLayoutListener = null;
        }

        // Only a running animator is cancelled and dropped. A stopped one keeps its reference.
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
            scanAnimator = null;
        }

        if (container.indexOfChild(scanLineView) != -1) {
            container.removeView(scanLineView);
            scanLineView = null;
        }

        if (container.indexOfChild(secondaryView) != -1) {
            container.removeView(secondaryView);
            secondaryView = null;
        }

        // This stops the camera but keeps the source. It is released only in onDetachedFromWindow.
        if (cameraPreview != null) {
            cameraPreview.stopCamera();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScanning();

        // Release the preview's camera source
        CameraSourcePreview preview = cameraPreview;
        if (preview != null) {
            CameraSource source = preview.cameraSource;
            if (source != null) {
                source.release();
                preview.cameraSource.bufferCache.buffers.clear();
                preview.cameraSource = null;
            }
        }

        if (animationListener != null) {
            animationListener = null;
        }
    }

    /**
     * Creates the camera source if the camera permission is granted.
     */
    public final void createCameraSource() {
        // No permission request is made here. Without the permission, nothing is built and
        // cameraSource stays null.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            CameraSource.Builder camera = new CameraSource.Builder(this.getContext(), barcodeProcessor);
            CameraSource source = camera.cameraSource;

            // back-facing camera
            source.facing = 0;

            // These are requested values. Layout and the overlay use cameraSource.previewSize
            // instead.
            source.requestedPreviewWidth = 1600;
            source.requestedPreviewHeight = 1200;
            source.requestedFps = 60.0f;
            // Continuous-picture focus is set only from API 14 up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                source.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            }
            // The runnable is an inner instance bound to this source. startIfReady runs it on
            // processingThread.
            source.processingRunnable = camera.cameraSource.new FrameProcessingRunnable();

            cameraSource = camera.cameraSource;
        }
    }
}
