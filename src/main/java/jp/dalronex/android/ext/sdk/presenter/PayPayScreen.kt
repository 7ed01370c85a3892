/*
 * Decides how to open a PayPay sign-in or payment screen from a host activity. show reads the
 * stored access token and a saved permission flag. If either is missing, the PayPay app is
 * installed and the version check passes, it asks the server for a sign-in session and opens the
 * app at the returned login URL, storing the session id. Every other path, including a failed
 * session request, launches PayPayActivity with the chosen Screen and any client metadata as
 * extras.
 */
package jp.dalronex.android.ext.sdk.presenter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import jp.dalronex.android.ext.sdk.PayPayActivity
import jp.dalronex.android.ext.sdk.network.entity.PayPaySignInSession
import jp.dalronex.android.ext.sdk.network.entity.RequestServerParams
import kotlin.UninitializedPropertyAccessException
import app.sdk.config.SdkState
import app.pay.signin.SignInApiClient
import app.pay.signin.SessionResponseHandler
import app.pay.signin.SignInCallback

class PayPayScreen {

    companion object {
        var didDismiss: ((errorMessage: List<String>) -> Unit)? = null

        internal val errorMessage = ArrayList<String>()

        fun show(
            activity: Activity,
            clientMetadata: String = "",
            screen: Screen = Screen.QRCODE
        ) {
            // True when the token is null or blank, when the permission flag is false or absent (a
            // null preferences object counts as false), or when reading SdkState throws
            // UninitializedPropertyAccessException. An SDK that is not yet set up therefore takes
            // the sign-in path instead of crashing.
            val isLoginTokenEmpty = try {
                val loginTokens = SdkState.tokenManager.getAccessToken()
                val isPermissionGranted =
                    SdkState.preferences?.getBoolean("isPermissionGranted", false) ?: false
                loginTokens.isNullOrBlank() || !isPermissionGranted
            } catch (t: UninitializedPropertyAccessException) {
                true
            }
            if (isLoginTokenEmpty) {
                // getLaunchIntentForPackage returns null when the PayPay app is not installed or
                // has no launcher entry, so this decides whether the app-to-app flow is possible.
                if (activity.packageManager.getLaunchIntentForPackage("jp.ne.paypay.android.app") != null) {
                    // With no androidVersion set, SDK_INT is compared with itself, so this check
                    // always passes.
                    if (Build.VERSION.SDK_INT >= (SdkState.androidVersion ?: Build.VERSION.SDK_INT)) {
                        getPayPaySignInSession(activity, clientMetadata, screen)
                    } else {
                        startPayPayActivity(activity, clientMetadata, screen)
                    }
                } else {
                    startPayPayActivity(activity, clientMetadata, screen)
                }
            } else {
                startPayPayActivity(activity, clientMetadata, screen)
            }
        }

        /**
         * Asks for a session for the configured deeplink redirect URL. On success the flow is
         * handed to the PayPay app; on error it falls back to the SDK's own activity.
         */
        private fun getPayPaySignInSession(activity: Activity, clientMetadata: String, screen: Screen) {
            val client = SignInApiClient()
            client.request(
                requestParams = RequestServerParams(
                    url = "/sdk/v1/getPayPaySignInSession",
                    method = "GET",
                    data = mutableMapOf<String, Any?>("redirectUrl" to SdkState.deeplinkUrl)
                ),
                callback = SessionResponseHandler(client, object : SignInCallback {
                    override fun onSuccess(session: PayPaySignInSession) {
                        // The app is launched before the session id is saved. A null id removes
                        // any SessionId left from an earlier session.
                        startPayPayApp(activity, session)
                        val sessionManager = SdkState.sessionManager
                        val sessionId = session.sessionId
                        if (sessionId != null) {
                            sessionManager.storage.putEncrypted(sessionManager.application, "SessionId", sessionId)
                        } else {
                            sessionManager.storage.sharedPreferences.remove(sessionManager.application, "SessionId")
                        }
                    }

                    override fun onError() {
                        startPayPayActivity(activity, clientMetadata, screen)
                    }
                }),
                false
            )
        }

        private fun startPayPayApp(activity: Activity, session: PayPaySignInSession) {
            // If the app was removed after the check in show, the launch intent is null and
            // nothing starts.
            activity.packageManager.getLaunchIntentForPackage("jp.ne.paypay.android.app")?.apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(session.loginUrl)
                activity.startActivity(this)
            }
        }

        private fun startPayPayActivity(activity: Activity, clientMetadata: String?, screen: Screen) {
            val intent = Intent(activity, PayPayActivity::class.java)
            // Blank metadata, such as the default "", is left out entirely, so PayPayActivity gets
            // no CLIENT-METADATA extra rather than an empty one.
            if (!clientMetadata.isNullOrBlank()) {
                intent.putExtra("CLIENT-METADATA", clientMetadata)
            }
            // Screen is an enum and therefore Serializable, so putExtra stores it as a
            // Serializable extra.
            intent.putExtra("SCREEN", screen)
            activity.startActivity(intent)
        }
    }
}
