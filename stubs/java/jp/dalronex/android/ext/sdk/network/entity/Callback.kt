// Stand-in for the payment SDK's parsed-answer callback.
package jp.dalronex.android.ext.sdk.network.entity

interface Callback<T> {
    fun onSuccess(result: T)

    fun onError()
}
