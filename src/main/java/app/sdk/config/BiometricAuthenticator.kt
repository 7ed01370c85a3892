/*
 * Runs a device authentication step and passes its outcome to the given SecurityErrorListener.
 * authenticate stores the requested setting and context. If fingerprint hardware has enrolled
 * prints, it shows an AuthDialogFragment with itself as listener; otherwise it starts the system
 * credential screen when a secure lock exists, or reports SECURITY_NOT_SETUP. onReady saves a
 * non-null enabled value to preferences before notifying the callback, and null errors are
 * dropped.
 */
package app.sdk.config

import android.app.KeyguardManager
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import jp.dalronex.android.ext.sdk.entity.jsBridge.SecurityError
import jp.dalronex.android.ext.sdk.view.AuthDialogFragment

class BiometricAuthenticator(val callback: SecurityErrorListener) : SecurityErrorListener {
    var enabled: Boolean? = null
    var hasNoPreference: Boolean = false
    lateinit var context: Context
    var title: String? = null

    fun authenticate(
        activity: AppCompatActivity,
        enabled: Boolean?,
        title: String?
    ) {
        this.enabled = enabled
        this.title = title
        this.hasNoPreference = enabled == null
        // onReady reads this lateinit field, so it throws if it is called before authenticate.
        this.context = activity.applicationContext

        val showBiometricPrompt =
            FingerprintManagerCompat.from(activity).isHardwareDetected &&
                FingerprintManagerCompat.from(activity).hasEnrolledFingerprints()
        if (showBiometricPrompt) {
            val dialog = AuthDialogFragment(this)
            dialog.show(activity.supportFragmentManager, null)
        } else {
            val mgr =
                activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            if (mgr?.isKeyguardSecure == true) {
                val credentialMgr =
                    activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                if (credentialMgr != null) {
                    // The result goes to the activity's onActivityResult with request code 100,
                    // not back to this class.
                    activity.startActivityForResult(credentialMgr.createConfirmDeviceCredentialIntent("", ""), 100)
                }
            } else {
                onSecurityError(SecurityError.SECURITY_NOT_SETUP)
            }
        }
    }

    override fun onReady() {
        // A null setting leaves the stored preference unchanged, and the callback fires either
        // way.
        if (enabled != null) {
            val value = enabled as Boolean
            context
                .getSharedPreferences("paypay_sdk_key_shared_preference", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_biometric_value", value)
                .apply()
        }
        callback.onReady()
    }

    override fun onSecurityError(e: SecurityError?) {
        if (e != null) {
            callback.onSecurityError(e)
        }
    }
}
