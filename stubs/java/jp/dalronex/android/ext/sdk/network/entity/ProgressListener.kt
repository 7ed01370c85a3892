// Stand-in for the payment SDK's download progress listener (percent done).
package jp.dalronex.android.ext.sdk.network.entity

fun interface ProgressListener {
    fun onProgress(percent: Int)
}
