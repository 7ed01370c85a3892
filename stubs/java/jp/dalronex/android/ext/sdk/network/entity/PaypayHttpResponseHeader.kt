// Stand-in for the payment SDK's answer header: the result code and message of its server.
package jp.dalronex.android.ext.sdk.network.entity

data class PaypayHttpResponseHeader(
    val resultCode: ResultCode?,
    val resultMessage: String? = null
) {
    class ResultCode(private val code: String) {
        fun isSucceeded(): Boolean = code == "SUCCESS"

        override fun toString(): String = code
    }
}
