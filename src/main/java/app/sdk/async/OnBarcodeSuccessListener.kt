/*
 * Consumes a detection result: a non-null barcode that arrives with a frame resets the processor
 * and is reported to its listener together with that frame. In every case it then asks for the
 * next pending image, which keeps the processing chain running.
 */
package app.sdk.async

import app.scanner.animated.PreviewFrameQueue
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.barcode.Barcode

class OnBarcodeSuccessListener(
    private val source: FrameProcessor<*>,
    private val listener: PreviewFrameQueue.Frame?
) : OnSuccessListener<Any> {
    override fun onSuccess(`object`: Any?) {
        `object`?.also {
            (source as BarcodeProcessor).also { processor ->
                (it as Barcode).also { value ->
                    listener?.also {
                        processor.reset()
                        processor.listener.onBarcodeDetected(value, it)
                    }
                }
            }
        }
        source.processPendingImage(listener)
    }
}
