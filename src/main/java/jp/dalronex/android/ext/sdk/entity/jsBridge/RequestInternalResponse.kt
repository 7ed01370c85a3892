package jp.dalronex.android.ext.sdk.entity.jsBridge

/**
 * RequestInternal response
 *
 */
internal data class RequestInternalResponse(
    val headers: HeaderResponse? = null,
    val body: String
)
