// Stand-in for the payment SDK's parsed-answer callback.
package jp.dalronex.android.ext.sdk.network.entity

interface Callback {
    fun onSuccess(result: Any)

    fun onError()
}
