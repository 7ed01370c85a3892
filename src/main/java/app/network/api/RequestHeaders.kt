/*
 * Returns a Request.Builder preloaded with the client, device and credential headers each API call
 * sends; the caller still has to set the URL, method and body before building.
 */
package app.network.api

import android.os.Build
import android.util.Base64
import app.sdk.config.SdkState
import okhttp3.Request

class RequestHeaders {
    fun buildHeaders(withAuth: Boolean): Request.Builder {
        val builder = Request.Builder()
        if (withAuth) {
            // The bearer header is added only when auth is requested and a token is present;
            // otherwise the request goes out without it.
            val accessToken = SdkState.tokenManager.getAccessToken()
            if (accessToken != null) {
                builder.addHeader(
                    "Authorization",
                    "Bearer $accessToken"
                )
            }
        }
        builder.addHeader(
            "Client-OS-Type",
            "ANDROID"
        )
        builder.addHeader(
            "Client-Type",
            "PAYPAYSDK"
        )
        builder.addHeader(
            "Client-Version",
            "2.1.0"
        )
        // Sent as the API level followed by .0.0, so API 33 becomes 33.0.0.
        builder.addHeader(
            "Client-OS-Version",
            "${Build.VERSION.SDK_INT}.0.0"
        )
        builder.addHeader(
            "Device-UUID",
            SdkState.deviceIdentifier.deviceUuid
        )
        builder.addHeader(
            "Device-NAME",
            Build.MODEL
        )
        builder.addHeader(
            "Client-UUID",
            SdkState.deviceIdentifier.uuid
        )
        builder.addHeader(
            "Client-ID",
            SdkState.accessToken
        )
        builder.addHeader(
            "Content-Type",
            "application/json; charset=utf-8"
        )
        val authString = "${SdkState.accessToken}:${SdkState.refreshToken}"
        // NO_WRAP keeps the Base64 text on one line, since a line break would make the header
        // value invalid.
        val encodedBytes =
            Base64.encodeToString(authString.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        builder.addHeader(
            "Basic-Auth",
            "Basic $encodedBytes"
        )

        return builder
    }
}
