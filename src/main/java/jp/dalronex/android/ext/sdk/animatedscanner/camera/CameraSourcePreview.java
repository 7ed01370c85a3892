/*
 * Hosts a SurfaceView and starts a CameraSource on it only once a start has been requested
 * (startPending) and the surface exists (surfaceReady). Either onLayout or surfaceCreated can be
 * the call that completes that condition. startIfReady opens the camera under the source's lock,
 * binds it to the surface and starts the preview and the frame-processing thread. It then passes
 * preview dimensions, oriented to the screen, to the GraphicOverlay. onLayout sizes every child to
 * cover the view at the preview's aspect ratio and records that size in childWidth and
 * childHeight.
 */
package jp.dalronex.android.ext.sdk.animatedscanner.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;

import app.core.ext.sdk.vision.scanner.camera.CameraSource;

import java.io.IOException;

/**
 * Camera preview that lays out its children to the camera preview size and starts the camera
 * source once a start is pending and the surface is ready.
 */
public class CameraSourcePreview extends ViewGroup {
    public Context context;
    public SurfaceView surfaceView;
    public boolean startPending;
    public boolean surfaceReady;
    public GraphicOverlay overlay;
    public CameraSource cameraSource;

    public int childWidth;
    public int childHeight;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.startPending = false;
        this.surfaceReady = false;
        this.surfaceView = new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(this.surfaceView);
    }

    /**
     * cameraSource must be set before startPending is raised, because it is dereferenced without a
     * check. If a camera is already open, the open steps are skipped but the overlay is still
     * updated. startPending is cleared only at the end, so a thrown exception leaves it set and a
     * later layout pass or surface callback retries.
     */
    public final void startIfReady() throws IOException {
        if (this.startPending && this.surfaceReady) {
            CameraSource source = this.cameraSource;
            SurfaceHolder holder = this.surfaceView.getHolder();
            synchronized (source.cameraLock) {
                if (source.camera == null) {
                    source.camera = source.createCamera();
                    // If binding the surface fails, the camera is released and nulled before
                    // rethrowing, so the next attempt reopens it instead of reusing a camera that
                    // is not bound to any surface.
                    try {
                        source.camera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                        source.camera.release();
                        source.camera = null;
                        throw e;
                    }
                    source.camera.startPreview();
                    source.processingThread = new Thread(source.processingRunnable);
                    CameraSource.FrameProcessingRunnable runnable = source.processingRunnable;
                    // The runnable is marked active under its own lock, and any thread waiting on
                    // that lock is woken, before the processing thread is started.
                    synchronized (runnable.lock) {
                        runnable.active = true;
                        runnable.lock.notifyAll();
                    }
                    source.processingThread.start();
                    source.frameProcessor.getScanEnabled().set(true);
                }
            }
            if (this.overlay != null) {
                Size size = this.cameraSource.previewSize;
                // The preview size follows the sensor's orientation, so the overlay gets the
                // shorter side as its width in portrait. For example, 1600x1200 gives previewWidth
                // 1200 and previewHeight 1600 in portrait, and 1600 by 1200 otherwise.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                GraphicOverlay graphicOverlay = this.overlay;
                int facing = this.cameraSource.facing;
                if (isPortraitMode()) {
                    synchronized (graphicOverlay.lock) {
                        graphicOverlay.previewWidth = min;
                        graphicOverlay.previewHeight = max;
                        graphicOverlay.facing = facing;
                    }
                } else {
                    synchronized (graphicOverlay.lock) {
                        graphicOverlay.previewWidth = max;
                        graphicOverlay.previewHeight = min;
                        graphicOverlay.facing = facing;
                    }
                }
                graphicOverlay.postInvalidate();
                // Drops any graphics left from an earlier session and triggers a redraw.
                this.overlay.clear();
            }
            this.startPending = false;
        }
    }

    public final boolean isPortraitMode() {
        int orientation = this.context.getResources().getConfiguration().orientation;
        // These are Configuration.ORIENTATION_LANDSCAPE (2) and ORIENTATION_PORTRAIT (1); any
        // other value, including undefined, counts as not portrait.
        if (orientation == 2) {
            return false;
        } else {
            return orientation == 1;
        }
    }

    public void stopCamera() {
        if (this.cameraSource != null) {
            this.cameraSource.stop();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Size size;
        int width;
        int height;
        // Uses 320x240 until a source with a known preview size is attached.
        if (this.cameraSource == null || (size = this.cameraSource.previewSize) == null) {
            width = 320;
            height = 240;
        } else {
            width = size.getWidth();
            height = size.getHeight();
        }
        if (!isPortraitMode()) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        int layoutWidth = right - left;
        int layoutHeight = bottom - top;
        // Fill the view while keeping the preview's aspect ratio
        int scaledHeight = (int) (layoutWidth / ((float) height) * ((float) width));
        // The child is scaled to cover the view, not to fit inside it. With a 1080x1920 portrait
        // view and a 1600x1200 preview, scaledHeight is 1080/1200*1600 = 1440, which is less than
        // 1920. The width then becomes 1920/1600*1200 = 1440, so the child is 1440x1920 and
        // extends past the right edge.
        if (scaledHeight < layoutHeight) {
            layoutWidth = (int) (layoutHeight / ((float) width) * ((float) height));
        } else {
            layoutHeight = scaledHeight;
        }
        this.childHeight = layoutHeight;
        this.childWidth = layoutWidth;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, layoutWidth, layoutHeight);
        }
        // Errors are swallowed here, so a camera that fails to open leaves startPending set and is
        // retried on the next layout pass or surface creation.
        try {
            startIfReady();
        } catch (SecurityException | IOException e) {
        }
    }

    public int getChildHeight() {
        return this.childHeight;
    }

    public int getChildWidth() {
        return this.childWidth;
    }

    public class SurfaceCallback implements SurfaceHolder.Callback {
        public SurfaceCallback() {
        }

        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            CameraSourcePreview.this.surfaceReady = true;
            try {
                CameraSourcePreview.this.startIfReady();
            } catch (SecurityException | IOException e) {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only clears the flag; stopping the camera is left to stopCamera.
            CameraSourcePreview.this.surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }
}
