// Stand-in for the device-fingerprint SDK's collector error handler: a failed collection hands on
// what was collected.
package app.device.collect

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CollectorExceptionHandler(
    private val collector: DeviceAttributeInformationCollector,
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        collector.onCollected?.invoke(collector.info)
    }
}
