/*
 * Takes the single pending image, records it as lastImage and schedules detection on it, or a task
 * yielding null when scanning is disabled. Each success listener calls processPendingImage again,
 * so images are handled one at a time in a chain that stops when no image is pending.
 */
package app.sdk.async

import app.scanner.animated.PreviewFrameQueue
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.common.InputImage

abstract class FrameProcessor<T> {

    var pendingImage: InputImage? = null

    var lastImage: InputImage? = null

    fun processPendingImage(ref: PreviewFrameQueue.Frame?) {
        synchronized(this) {
            val image = pendingImage
            lastImage = image
            pendingImage = null
            image?.also {
                val processor = this as BarcodeProcessor
                val task: Task<Barcode?> = if (processor.scanEnabled.get()) {
                    processor.detector.process(it).continueWith(BarcodeResultContinuation(processor))
                } else {
                    Tasks.call<Barcode?> { null }
                }
                task.addOnSuccessListener(OnBarcodeSuccessListener(this, ref))
                    .addOnFailureListener(OnBarcodeFailureListener(this))
            }
        }
    }
}
