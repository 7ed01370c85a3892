/*
 * Filters ML Kit results so only confirmed barcodes are passed on. A QR code is returned at once,
 * while a Code 128 value is returned only after the same value has been read repeatedly over time,
 * tracked in the processor's shared ScanState.
 */
package app.sdk.async

import android.text.TextUtils
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.Barcode
import java.util.Calendar

class BarcodeResultContinuation(private val processor: BarcodeProcessor) :
    Continuation<List<Barcode>, Barcode?> {
    override fun then(task: Task<List<Barcode>>): Barcode? {
        // Only the first barcode in the frame is considered, and task.result throws if detection
        // failed, which makes this continuation's task fail too.
        var ref = task.result.firstOrNull()
        return when (ref?.format) {
            Barcode.FORMAT_QR_CODE -> {
                ref
            }
            Barcode.FORMAT_CODE_128 -> {
                with(processor.scanState) {
                    val value = ref?.displayValue.orEmpty()
                    var matched = false
                    // An empty lastValue means nothing is being tracked, so an empty displayValue
                    // can never be confirmed and only restarts tracking.
                    if (!TextUtils.isEmpty(lastValue) && firstTimestamp != null) {
                        val now = Calendar.getInstance()
                        val diff = now.timeInMillis -
                                (firstTimestamp ?: now).timeInMillis
                        // we've found a match for this
                        if (TextUtils.equals(lastValue, ref?.displayValue)) {
                            consecutiveCount++
                            // if we've found it for at least 2s
                            // and at least 3 times
                            // consider it a match
                            matched = diff >= 2000 && consecutiveCount >= 3
                            // Clearing the state means the next confirmation needs a fresh run of
                            // readings.
                            if (matched) {
                                // ignore this for the next check
                                lastValue = ""
                                firstTimestamp = null
                                consecutiveCount = 0
                            }
                        }
                        // this is a new value
                        else {
                            lastValue = value
                            firstTimestamp = now
                            consecutiveCount = 1
                        }
                    } else {
                        lastValue = value
                        firstTimestamp = Calendar.getInstance()
                        consecutiveCount = 1
                    }
                    if (matched) ref else null
                }
            }
            else -> {
                null
            }
        }
    }
}
