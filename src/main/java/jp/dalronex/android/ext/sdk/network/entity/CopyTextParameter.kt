/*
 * Groups a handler name, its CopyTextData params and a callback ID.
 */
package jp.dalronex.android.ext.sdk.network.entity

data class CopyTextParameter(
   val handlerName: String,
   val params: CopyTextData,
   val callbackId: String
)
