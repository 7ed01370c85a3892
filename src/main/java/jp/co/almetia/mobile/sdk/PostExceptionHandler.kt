/*
 * Ends a failed POST coroutine's run: JSON errors become JsonParseError and every other exception
 * becomes Network. callCallbacks then notifies callers, so no retry follows.
 */
package jp.co.almetia.mobile.sdk

import com.google.gson.JsonSyntaxException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class PostExceptionHandler(
    private val detection: BehaviorDetection,
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        detection.errorCode = when (exception) {
            is JsonSyntaxException -> BehaviorDetection.ErrorCode.JsonParseError
            else -> BehaviorDetection.ErrorCode.Network
        }
        detection.callCallbacks()
    }
}
