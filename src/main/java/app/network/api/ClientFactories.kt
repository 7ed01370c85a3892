/*
 * Builds the HTTP client and the request URLs for API calls. Both functions read the environment
 * from SdkState and fall back to production when no merchant configuration is set. createClient
 * sets fixed connect and read timeouts. It adds certificate pins only outside canary and sandbox,
 * and only below Android 7. buildUrl keeps the path and query of a request URL and moves them onto
 * the API host of the chosen environment, under a /bff prefix.
 */
package app.network.api

import android.net.Uri
import android.os.Build
import app.sdk.config.EndpointConfigs
import app.sdk.config.SdkState
import jp.dalronex.android.ext.sdk.Environment
import jp.dalronex.android.ext.sdk.network.entity.ProgressListener
import jp.dalronex.android.ext.sdk.network.entity.RequestServerParams
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class ClientFactories {
    companion object factory {
        fun createClient(listener: ProgressListener? = null, timeout: Int = 0): OkHttpClient {
            val builder = OkHttpClient.Builder()
            builder.connectTimeout(5, TimeUnit.SECONDS)
            builder.readTimeout(34, TimeUnit.SECONDS)
            val environment =
                SdkState.merchantConfiguration?.environment
                    ?: Environment.PRD
            // Pinning covers production and staging here; the nested check narrows it further to
            // API levels below 24.
            if (environment != Environment.CANARY && environment != Environment.SANDBOX) {
                // Before Android 7, pin certificates in code
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Set certificate
                    val builderPin = CertificatePinner.Builder()
                    val domain = EndpointConfigs.getEndpoints().apiUrl.removePrefix("https://")
                    val backupPin = EndpointConfigs.getEndpoints().backupPin
                    val certificatePin = EndpointConfigs.getEndpoints().primaryPin
                    // Both pins are registered for one host, and OkHttp accepts the connection if
                    // the server chain matches either pin.
                    builderPin.add(domain, backupPin, certificatePin)
                    builder.certificatePinner(builderPin.build())
                }
            }
            return builder.build()
        }

        fun buildUrl(params: RequestServerParams, query: Map<String, Any?>?): String {
            val originalUri = Uri.parse(params.url)
            val originalQueryParams = originalUri.queryParameterNames

            val environment =
                SdkState.merchantConfiguration?.environment
                    ?: Environment.PRD
            val endpoints = when (environment) {
                Environment.PRD -> EndpointConfigs.ProductionEndpoints()
                Environment.STG -> EndpointConfigs.StagingEndpoints()
                Environment.CANARY -> EndpointConfigs.CanaryEndpoints()
                Environment.SANDBOX -> EndpointConfigs.SandboxEndpoints()
            }
            val baseUri = Uri.parse(endpoints.apiUrl)

            val builder = Uri.Builder()
            builder.scheme(baseUri.scheme)
            builder.authority(baseUri.authority)
            // Only the path of the incoming URL is kept, and its scheme and host are replaced, so
            // /v1/codes becomes /bff/v1/codes on the environment's API host.
            builder.path("/bff" + originalUri.path)

            if (query != null) {
                // Values are written with toString, so a null value is sent as the text null.
                for ((key, value) in query) builder.appendQueryParameter(key, value.toString())
            }

            // Parameters from the caller's map come first, then those already in the request URL,
            // and the language last. For example, a URL ending in ?a=1 with the map {b=2} gives
            // ?b=2&a=1 followed by the language parameter.
            if (originalQueryParams != null) {
                for (name in originalQueryParams) {
                    builder.appendQueryParameter(name, originalUri.getQueryParameter(name))
                }
            }
            builder.appendQueryParameter("payPayLang", params.preferredLanguage)

            return builder.build().toString()
        }
    }
}
