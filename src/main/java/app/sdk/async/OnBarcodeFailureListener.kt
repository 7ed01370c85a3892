/*
 * Handles failed detection tasks by discarding the exception, and never requests the next pending
 * image.
 */
package app.sdk.async

import com.google.android.gms.tasks.OnFailureListener

class OnBarcodeFailureListener(private val processor: FrameProcessor<*>) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        // detection failures are ignored
    }
}
