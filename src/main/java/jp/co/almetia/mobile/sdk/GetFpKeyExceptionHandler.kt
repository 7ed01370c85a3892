/*
 * Maps an exception from the key-fetch coroutine to an error code on the detection object and ends
 * its run through callCallbacks.
 */
package jp.co.almetia.mobile.sdk

import com.google.gson.JsonSyntaxException
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class GetFpKeyExceptionHandler(
    private val detection: BehaviorDetection,
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A malformed base URL throws MalformedURLException, which is an IOException, so it is
        // reported as Network.
        detection.errorCode = when (exception) {
            is IOException -> BehaviorDetection.ErrorCode.Network
            is JsonSyntaxException -> BehaviorDetection.ErrorCode.JsonParseError
            else -> BehaviorDetection.ErrorCode.Unknown
        }

        detection.callCallbacks()
    }
}
