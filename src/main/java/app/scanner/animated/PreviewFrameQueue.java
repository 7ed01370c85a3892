/*
 * Holds a list of camera preview frames; each Frame keeps the raw image bytes together with their
 * width, height and timestamp.
 */
package app.scanner.animated;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * スキャン用フレーム
 */
public class PreviewFrameQueue {
    /**
     * Shared list that ScanEndListener and ScanResultTask empty once a result has been delivered.
     */
    public List<Frame> frames = new ArrayList<>();

    public PreviewFrameQueue(int length) {
        //no-op
    }

    public static class Frame {

        /**
         * ScanResultOverlay decodes these bytes as YUV420SP, reading luma and chroma at indexes
         * derived from width and height.
         */
        public byte[] data;
        public int width;
        public int height;
        public long timestamp;

        public Frame(byte[] data, int width, int height, int degrees, long timestamp, ByteBuffer image,
              int autoSaveFrames) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
        }
    }
}
