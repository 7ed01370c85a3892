// Stand-in for the device-fingerprint SDK's answer model: the "result" field ("OK" or "NG") of
// the device attribute post.
package jp.co.almetia.mobile.sdk

import androidx.annotation.Keep

@Keep
data class ApiResultModel(
    var result: String = ""
)
