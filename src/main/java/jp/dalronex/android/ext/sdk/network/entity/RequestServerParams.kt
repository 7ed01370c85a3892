/*
 * Describes a server request whose method defaults to GET, whose language defaults to ja, and
 * whose data defaults to an empty insertion-ordered map.
 */
package jp.dalronex.android.ext.sdk.network.entity

import java.util.LinkedHashMap

data class RequestServerParams(
    val url: String,
    val method: String = "GET",
    val data: MutableMap<String, Any?>? = LinkedHashMap(),
    var ignoredTokenRefreshRequest: Boolean = false,
    val preferredLanguage: String = "ja"
)
