// Stand-in for the payment SDK's camera source (a camera is a device, not rebuilt here): it holds the
// settings and state its scanner reads, and this host has no camera, so createCamera always fails.
package app.core.ext.sdk.vision.scanner.camera;

import android.content.Context;
import android.hardware.Camera;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

import app.scanner.animated.PreviewFrameQueue;
import app.sdk.async.BarcodeProcessor;

public class CameraSource {
    public final BarcodeProcessor frameProcessor;
    public final Object cameraLock = new Object();
    public Camera camera;
    public int facing;
    public int requestedPreviewWidth;
    public int requestedPreviewHeight;
    public float requestedFps;
    public String focusMode;
    public Size previewSize;
    public Thread processingThread;
    public FrameProcessingRunnable processingRunnable;
    public final BufferCache bufferCache = new BufferCache();
    public final PreviewFrameQueue frameQueue = new PreviewFrameQueue(0);

    public CameraSource(BarcodeProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    /** There is no camera on this host, so none is opened. */
    public Camera createCamera() throws IOException {
        throw new IOException("No camera");
    }

    /** Stops the frame processing; no camera is ever open. */
    public void stop() {
        synchronized (cameraLock) {
            if (processingRunnable != null) {
                synchronized (processingRunnable.lock) {
                    processingRunnable.active = false;
                    processingRunnable.lock.notifyAll();
                }
            }
            processingThread = null;
            bufferCache.buffers.clear();
        }
    }

    public void release() {
        stop();
    }

    public static class BufferCache {
        public final Map<byte[], ByteBuffer> buffers = new IdentityHashMap<>();
    }

    public static class Builder {
        public final CameraSource cameraSource;

        public Builder(Context context, BarcodeProcessor frameProcessor) {
            cameraSource = new CameraSource(frameProcessor);
        }
    }

    /** Feeds camera frames to the processor; with no camera no frame comes, so it ends at once. */
    public class FrameProcessingRunnable implements Runnable {
        public final Object lock = new Object();
        public boolean active;

        @Override
        public void run() {
        }
    }
}
