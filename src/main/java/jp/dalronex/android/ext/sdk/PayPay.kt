/*
 * Serves as the SDK's entry point for setup, sign-in through a deep link, sign-out, login checks
 * and a cached global service configuration. setup stores the client identity and storage helpers
 * in SdkState, then loads the global config either from preferences or from the server. Sign-in
 * runs from handleDeepLink to getAccessToken to SignInCallback, which saves the tokens and sets
 * the isPermissionGranted flag; isAuthenticated needs both the token and that flag. logout always
 * wipes local tokens, web data and cached config through handleSignOutResponse, whatever the
 * server answers. A single registered observer is told of each permission change.
 */
package jp.dalronex.android.ext.sdk

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebStorage
import app.network.api.ClientFactories
import app.sdk.config.DeviceIdentifier
import app.sdk.config.SdkState
import app.sdk.config.SessionManager
import app.sdk.config.TokenStorage
import app.sdk.internal.core.impl.json.JsonConverter
import app.network.api2.ApiClient
import app.network.api2.GlobalConfigCallback as CallbackAdapter
import app.pay.signin.LoginCallback
import app.pay.signin.LoginTokenResponseHandler
import app.pay.signin.SignInApiClient
import app.sdk.prefs.SdkPreferenceStore
import java.util.concurrent.TimeUnit
import jp.dalronex.android.ext.sdk.network.entity.Callback
import jp.dalronex.android.ext.sdk.network.entity.GlobalConfigPayload
import jp.dalronex.android.ext.sdk.network.entity.LoginToken
import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse
import jp.dalronex.android.ext.sdk.network.entity.RequestServerParams
import jp.dalronex.android.ext.sdk.network.entity.SignInWithPayPayParameter
import jp.dalronex.android.ext.sdk.network.entity.SignOutPayload

object PayPay {

    val version: String get() = "2.1.0"
    /**
     * Holds one observer only; each call to observePermissionGranted replaces the previous one.
     */
    private var onPermissionGrantedCallback: ((Boolean) -> Unit)? = null

    /// The SDK's public singleton

    /**
     * Initialises the SDK state and fetches the global configuration
     * @param context any context of the app; its application context is used
     * @param clientId your client id
     * @param clientSecret your client secret
     * @param deeplinkUrl your app's deep link URL
     * @param configuration the SDK configuration
     */
    fun setup(
        context: Context,
        clientId: String,
        clientSecret: String,
        deeplinkUrl: String,
        configuration: PayPayConfiguration
    ) {
        // The SdkState helpers are built from the application context, so they do not hold the
        // caller's Activity; methods that read SdkState.tokenManager depend on setup having run
        // first.
        val ctx = context.applicationContext as Application
        SdkState.deviceIdentifier = DeviceIdentifier(ctx)
        SdkState.tokenManager = TokenStorage(ctx)
        SdkState.sessionManager = SessionManager(ctx)
        SdkState.preferences = ctx.getSharedPreferences(
            "paypay_sdk_key_shared_preference",
            Context.MODE_PRIVATE
        )
        SdkState.clientId = clientId
        SdkState.clientSecret = clientSecret
        SdkState.deeplinkUrl = deeplinkUrl
        SdkState.merchantConfiguration = configuration
        // This runs last, so the config request is made only after every SdkState field above has
        // been assigned.
        fetchGlobalConfig(context)
    }

    // Allows apps using the SDK to request the latest authentication status back from the server
    fun updateAuthenticationStatus(completion: (Boolean) -> Unit) {
        val tokenStore = SdkState.tokenManager
        // With no stored token the check ends locally and no request is sent.
        if (tokenStore.getAccessToken().isNullOrEmpty())
            completion(false)
        else {
            ClientFactories.factory.createClient()
            val mainHandler = Handler(Looper.getMainLooper())
            val client = ApiClient()

            // The response is not inspected; once any response arrives, the result comes from
            // isAuthenticated re-reading the local token and permission flag.
            val callback: (PayPayHttpResponse) -> Unit = {
                completion(isAuthenticated())
            }
            val params = RequestServerParams("/sdk/v1/checkToken", "POST", null, false)
            client.request(params, callback, true)
        }
    }

    /// Returns true if an access token is stored and permission has been granted
    fun isAuthenticated(): Boolean = try {
        val accessToken = SdkState.tokenManager.getAccessToken()
        // A null preferences object or a missing key both count as not granted.
        val isPermissionGranted = SdkState.preferences?.getBoolean("isPermissionGranted", false) == true
        accessToken != null && accessToken.isNotBlank() && isPermissionGranted
    } catch (e: UninitializedPropertyAccessException) {
        // Token manager not initialised, so the user is not logged in
        false
    }

    /**
     * Clears local sign-in state and cached data, then reports success to the listener; success
     * only reflects the server outcome, since clearing happens in every case.
     */
    private fun handleSignOutResponse(
        context: Context,
        completion: AuthenticationStatusListener,
        success: Boolean
    ) {
        val store = SdkPreferenceStore.instance
        store.remove(context, "key_biometric_value")
        // The volume is reset to 50 rather than removed, so a value is still present after
        // sign-out.
        store.putInt(context, "key_paypay_sound_volume", 50)
        run {
            // Regardless of the outcome, we clear the access token stored in memory
            SdkState.tokenManager.clearAccessToken()

            SdkState.tokenManager.clearRefreshToken()

            WebStorage.getInstance()?.deleteAllData()
            val cookieManager = CookieManager.getInstance()
            cookieManager?.apply {
                removeAllCookies(null)
                flush()
            }

            // The cached config, its store time and its version are dropped together, so the three
            // keys never disagree with each other.
            store.remove(context, "cache_balance")
            store.remove(context, "global_config")
            store.remove(context, "global_config_store_time")
            store.remove(context, "global_config_version")
            // Clearing this flag makes isAuthenticated return false, even if clearing the tokens
            // above has not yet taken effect.
            SdkState.preferences?.edit()?.putBoolean("isPermissionGranted", false)?.apply()
        }

        completion.onResult(success)
    }

    fun logout(
        context: Context,
        listener: AuthenticationStatusListener
    ) {
        // Detect if a token is stored
        val tokenStore = SdkState.tokenManager
        val accessToken = tokenStore.getAccessToken()
        // With no token, only local cleanup runs and the listener receives false.
        if (accessToken.isNullOrEmpty())
            handleSignOutResponse(context, listener, false)
        else {
            ClientFactories.factory.createClient()
            val mainHandler = Handler(Looper.getMainLooper())
            val client = ApiClient()

            val callback: (PayPayHttpResponse) -> Unit = { response ->
                when (response) {
                    is PayPayHttpResponse.PayPayHttpSuccess -> {
                        val result =
                            JsonConverter.JsonParser.fromJson(response.response, SignOutPayload::class.java)
                        val resultCode = result?.header?.resultCode
                        // A null parse result, header or result code at any step gives false;
                        // local state is cleared either way.
                        val success = resultCode?.isSucceeded() == true
                        handleSignOutResponse(context, listener, success)
                    }
                    is PayPayHttpResponse.PayPayHttpError -> handleSignOutResponse(
                        context,
                        listener,
                        false
                    )
                }
            }
            val params = RequestServerParams("/sdk/v1/signOut", "POST", null, false)
            client.request(params, callback, true)
        }
    }

    /**
     * Processes a deep link carrying `code` and `state` query parameters and reports the result to the listener
     * @param url the deep link received by the app
     */
    fun handleDeepLink(url: String, listener: StatusUpdateListener) {
        try {
            val uri = Uri.parse(url)
            // Only the first value of each query parameter is used; for example, with
            // "?code=a&code=b&state=s" the code is "a".
            val code = uri.getQueryParameters("code").firstOrNull()
            val state = uri.getQueryParameters("state").firstOrNull()
            when {
                // A URL such as "?code=abc" with no state ends here; the observer is told false
                // before the listener.
                code.isNullOrBlank() || state.isNullOrBlank() -> {
                    onPermissionStatusUpdated(false)
                    listener.onResult(false)
                }
                else -> {
                    getAccessToken(code, state, listener)
                }
            }
        } catch (e: Exception) {
            // A parsing failure reports false to the listener only; the permission observer is not
            // notified on this path.
            listener.onResult(false)
        }
    }

    private fun getAccessToken(code: String, state: String, completion: StatusUpdateListener) {
        val sessionManager = SdkState.sessionManager
        // The session id saved when sign-in started ties this code and state to that session;
        // without it, sign-in fails locally and no request is sent.
        val sessionId = sessionManager.storage.get(sessionManager.application, "SessionId")
        sessionId?.let {
            val client = SignInApiClient()
            val params = SignInWithPayPayParameter(code, state, sessionId)
            client.request(
                RequestServerParams(
                    "/sdk/v1/signInWithPayPay",
                    "POST",
                    mutableMapOf<String, Any?>(
                        "code" to params.code,
                        "state" to params.state,
                        "sessionId" to params.sessionId
                    ),
                    false
                ),
                LoginTokenResponseHandler(client, SignInCallback(code, state, completion)),
                false
            )
        } ?: kotlin.run {
            // Here the listener is called before the observer, the same order SignInCallback uses.
            completion.onResult(false)
            onPermissionStatusUpdated(false)
        }
    }

    fun observePermissionGranted(isGranted: (Boolean) -> Unit) {
        onPermissionGrantedCallback = isGranted
    }

    private fun getGlobalConfig(context: Context): GlobalConfigPayload? {
        val store = SdkPreferenceStore.instance
        val globalConfigString = store.getString(context, "global_config")
        val globalConfig = JsonConverter.JsonParser.fromJson(
            globalConfigString,
            GlobalConfigPayload::class.java
        )
        return globalConfig
    }

    private fun fetchGlobalConfig(context: Context) {
        val globalConfig = getGlobalConfig(context)
        val isTimeDifferenceMoreThanAnHour = timeDifferenceMoreThanAnHour(context)
        val isGlobalConfigVersionOutdated = isGlobalConfigVersionOutDated(context)

        // The cache is used only when all three hold: it exists, it was stored less than an hour
        // ago, and its version is not older; otherwise a fresh GET is sent and
        // GlobalConfigCallback handles the result.
        if (globalConfig != null && !isTimeDifferenceMoreThanAnHour && !isGlobalConfigVersionOutdated) {
            processGlobalConfigSuccess(globalConfig)
            return
        }

        ClientFactories.factory.createClient()
        val mainHandler = Handler(Looper.getMainLooper())
        val callback = GlobalConfigCallback(context)

        val params = RequestServerParams("/sdk/v1/getSdkGlobalServiceStatus", "GET", null, false)
        ApiClient().request(
            params,
            CallbackAdapter(callback),
            true
        )

    }

    private fun isGlobalConfigVersionOutDated(context: Context): Boolean {
        val sharedPreferences =
            context.getSharedPreferences("paypay_sdk_key_shared_preference", Context.MODE_PRIVATE)
        val currentVersion = 20100L
        // A missing version key defaults to the current value, so a cache without a version is not
        // treated as outdated; only a stored value below 20100 triggers a refetch.
        val lastVersionCode = sharedPreferences.getLong("global_config_version", currentVersion)
        return currentVersion > lastVersionCode
    }

    private fun timeDifferenceMoreThanAnHour(context: Context): Boolean {
        // Get the current time in milliseconds
        val currentTimeMillis = System.currentTimeMillis()

        val sharedPreferences =
            context.getSharedPreferences("paypay_sdk_key_shared_preference", Context.MODE_PRIVATE)

        // A missing store time defaults to now, so the difference is 0 and the cache counts as
        // fresh.
        val lastTimeMillis = sharedPreferences.getLong("global_config_store_time", currentTimeMillis)

        // Calculate the difference in milliseconds
        val differenceInMillis = currentTimeMillis - lastTimeMillis

        // Convert the difference to hours
        val differenceInHours = TimeUnit.MILLISECONDS.toHours(differenceInMillis)

        // Check if at least an hour has passed
        return differenceInHours >= 1
    }

    internal fun onPermissionStatusUpdated(value: Boolean) {
        onPermissionGrantedCallback?.invoke(value)
    }

    private fun processGlobalConfigSuccess(result: GlobalConfigPayload) {
        val response = result.payload
        if (response != null) {
            SdkState.timeoutSeconds = response.handshakeTimeout.toInt()
            // toIntOrNull turns a missing or non-integer value, such as "10.1", into null instead
            // of throwing.
            SdkState.androidVersion = response.supportedOsOfConsumerApp?.android?.toIntOrNull()
            SdkState.scanUsageUrlPath = response.scanUsageUrlPath
        } else {
            // A response without a payload leaves the same defaults as a failed request.
            resetToDefaultConfig()
        }
    }

    private fun resetToDefaultConfig() {
        // These defaults mean a 10-second timeout, no OS version limit and no scan usage path.
        SdkState.timeoutSeconds = 10
        SdkState.scanUsageUrlPath = null
        SdkState.androidVersion = null
    }

    /**
     * As fun interfaces, both listeners can be passed as Kotlin lambdas.
     */
    fun interface StatusUpdateListener {
        fun onResult(success: Boolean)
    }

    fun interface AuthenticationStatusListener {
        fun onResult(success: Boolean)
    }

    class SignInCallback(
        code: String,
        state: String,
        val listener: StatusUpdateListener
    ) : LoginCallback {
        /**
         * Saving the tokens and setting isPermissionGranted together is what makes isAuthenticated
         * true; the session is cleared so that it cannot be used for a second exchange.
         */
        override fun onTokenReceived(session: LoginToken) {
            val storage = SdkState.tokenManager
            storage.saveAccessToken(session.accessToken)
            storage.saveRefreshToken(session.refreshToken)
            SdkState.sessionManager.clearSession()
            SdkState.preferences?.edit()?.putBoolean("isPermissionGranted", true)?.apply()
            listener.onResult(true)
            onPermissionStatusUpdated(true)
        }

        /**
         * The session is cleared on failure as well, so a later deep link needs a new session id.
         */
        override fun onError() {
            SdkState.sessionManager.clearSession()
            listener.onResult(false)
            onPermissionStatusUpdated(false)
        }
    }

    class GlobalConfigCallback(private val context: Context) : Callback<Any> {

        /**
         * Stores the config JSON, the store time and the version in separate apply() calls, then
         * applies the config to SdkState; the time and version written here are what
         * fetchGlobalConfig later checks.
         */
        override fun onSuccess(result: Any) {
            val response = result as GlobalConfigPayload
            val store = SdkPreferenceStore.instance
            val globalConfigString =
                JsonConverter.JsonParser.toJson(response, GlobalConfigPayload::class.java)
            store.putString(context, "global_config", globalConfigString)
            val currentTimeMillis = System.currentTimeMillis()
            val storeTimeEditor = store.getPreferences(context).edit()
            storeTimeEditor.putLong("global_config_store_time", currentTimeMillis)
            storeTimeEditor.apply()
            val sdkGlobalServiceStatusLastVersion = 20100L
            val versionEditor = store.getPreferences(context).edit()
            versionEditor.putLong("global_config_version", sdkGlobalServiceStatusLastVersion)
            versionEditor.apply()
            processGlobalConfigSuccess(response)
        }

        override fun onError() {
            resetToDefaultConfig()
        }
    }
}
