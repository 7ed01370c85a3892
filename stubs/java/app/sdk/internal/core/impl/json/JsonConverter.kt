// Stand-in for the payment SDK's JSON helper (the SDK is not rebuilt here): Moshi with Kotlin
// support, reading result codes from their JSON strings.
package app.sdk.internal.core.impl.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.dalronex.android.ext.sdk.network.entity.PaypayHttpResponseHeader

object JsonConverter {

    object JsonParser {

        private val moshi: Moshi = Moshi.Builder()
            .add(ResultCodeAdapter)
            .add(KotlinJsonAdapterFactory())
            .build()

        fun moshi(): Moshi = moshi

        /** Null for null or unreadable JSON. */
        fun <T> fromJson(json: String?, type: Class<T>): T? =
            if (json.isNullOrEmpty()) null else try {
                moshi.adapter(type).fromJson(json)
            } catch (e: Exception) {
                null
            }

        fun <T> toJson(value: T?, type: Class<T>): String = moshi.adapter(type).toJson(value)
    }

    private object ResultCodeAdapter {
        @FromJson
        fun fromJson(code: String): PaypayHttpResponseHeader.ResultCode = PaypayHttpResponseHeader.ResultCode(code)

        @ToJson
        fun toJson(code: PaypayHttpResponseHeader.ResultCode): String = code.toString()
    }
}
