/*
 * Runs ML Kit barcode detection for QR and Code 128 formats and holds the state that the
 * continuation and the success listener share. The detector is built lazily and cached.
 * scanEnabled decides whether frames are sent to it, and ScanState tracks repeated Code 128
 * readings across frames. reset turns scanning off and clears that state, and is called after a
 * barcode is delivered.
 */
package app.sdk.async

import android.os.Build
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import app.scanner.animated.BarcodeListener
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

class BarcodeProcessor(val listener: BarcodeListener) : FrameProcessor<Barcode>() {
    class ScanState {
        var lastValue: String = ""
        var firstTimestamp: Calendar? = null
        var consecutiveCount: Int = 0
    }

    val scanState: ScanState = ScanState()

    private var detectorClient: BarcodeScanner? = null

    /**
     * Synchronized so concurrent callers get the same cached client; after reset drops it, the
     * next access builds a new one.
     */
    val detector: BarcodeScanner
        @Synchronized get() = detectorClient ?: run {
            val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_CODE_128)
                .build()
            BarcodeScanning.getClient(options)
        }.also { detectorClient = it }


    val scanEnabled = AtomicBoolean(false)

    fun reset() {
        scanEnabled.set(false)
        scanState.lastValue = ""
        scanState.consecutiveCount = 0
        scanState.firstTimestamp = null
        // Below Android M the client is kept and reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                detector.close()
            } catch (e: IOException) {
                // closing failures are ignored
            }
            detectorClient = null
        }
    }
}
