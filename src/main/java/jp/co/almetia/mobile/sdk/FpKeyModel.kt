/*
 * Holds one string that Gson reads and writes under the name fpKey.
 */
package jp.co.almetia.mobile.sdk

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class FpKeyModel(
    @SerializedName("fpKey")
    var fpKey: String = ""
)
