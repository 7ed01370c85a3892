/*
 * Shows a fingerprint prompt inside an AlertDialog and passes the scan outcome to an optional
 * AuthCallback. onCreateDialog builds the dialog and creates a FingerprintController with this
 * fragment as its listener. It then starts authentication with a CancellationSignal stored on the
 * controller. Scan events return through the four override methods: success reports and dismisses,
 * while errors report, dismiss and then either open the device credential screen or show a toast.
 * onDestroy cancels the stored signal so the scan stops with the fragment.
 */
package jp.dalronex.android.ext.sdk.view

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.fragment.app.DialogFragment
import sdk.internal.core.feature.common.callback.AuthCallback
import sdk.internal.core.feature.common.fingerprint.FingerprintController
import sdk.internal.core.feature.common.fingerprint.FingerprintController.FingerprintControllerCallback
import jp.dalronex.android.ext.sdk.R2
import jp.dalronex.android.ext.sdk.entity.jsBridge.SecurityError

/**
 * Dialog that runs one fingerprint scan and reports the outcome to the given AuthCallback. It
 * receives the scan events itself through FingerprintControllerCallback. The system rebuilds a
 * restored dialog with no arguments, and that one has no callback, so it closes at once.
 */
class FingerprintDialog
/**
 * With a null callback every report below is skipped, because each one goes through a safe call.
 */
internal constructor(private val callback: AuthCallback?) : DialogFragment(), FingerprintControllerCallback {

    constructor() : this(null)

    // Assigned only in onCreateDialog when the activity has a base context, and onDestroy reads
    // it.
    lateinit var controller: FingerprintController

    override fun onFingerprintNotEnrolled() {
        callback?.onError()
        showToast(context?.getString(R2.StringIds.paypay_sdk_password_error_fingerprint_not_registered))
    }

    // For a cancel the callback gets onError() first and then onError(SecurityError.USER_DENIED).
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        callback?.onError()
        dismiss()
        // Both lockout codes also reach the else branch below, so the unknown-error toast appears
        // after the credential screen is requested.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT ||
            errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT
        ) {
            // move user to device password screen
            requestDeviceCredential(activity)
        }
        when (errorCode) {
            FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE -> showToast(context?.getString(R2.StringIds.paypay_sdk_password_error_fingerprint_hardware_unavailable))
            FingerprintManager.FINGERPRINT_ERROR_TIMEOUT -> showToast(context?.getString(R2.StringIds.paypay_sdk_password_error_fingerprint_timeout))
            FingerprintManager.FINGERPRINT_ERROR_CANCELED -> callback?.onError(SecurityError.USER_DENIED)
            else -> showToast(context?.getString(R2.StringIds.paypay_sdk_password_error_fingerprint_unknown))
        }
    }

    // The safe cast gives null when the activity is null or the service is not a KeyguardManager,
    // and then nothing is launched; the result goes to the activity with request code 100.
    private fun requestDeviceCredential(activity: Activity?) {
        val manager = activity?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        if (manager != null) {
            activity?.startActivityForResult(manager.createConfirmDeviceCredentialIntent("", ""), 100)
        }
    }

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
        callback?.onSuccess()
        dismiss()
    }

    // Help events do not end the scan, so the dialog stays open, and helpString is not shown.
    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        showToast(context?.getString(R2.StringIds.paypay_sdk_password_error_fingerprint_help_fail))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The builder below still creates and returns a dialog after this dismiss.
        if (callback == null) dismiss()
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)
        val view = activity?.layoutInflater?.inflate(R2.LayoutIds.paypay_sdk_dialog_fingerprint, null)
        builder.setView(view)
        val baseContext = activity?.baseContext
        if (baseContext != null) {
            val fingerprintController = FingerprintController(baseContext, this)
            controller = fingerprintController
            // start listening only when the hardware is present and a fingerprint is enrolled
            if (fingerprintController.fingerprintManager.isHardwareDetected &&
                fingerprintController.fingerprintManager.hasEnrolledFingerprints()
            ) {
                val signal = CancellationSignal()
                fingerprintController.cancellationSignal = signal
                // Passes no crypto object and flags 0; the controller receives the events, and
                // onDestroy cancels this stored signal.
                fingerprintController.fingerprintManager.authenticate(null, 0, signal, fingerprintController, null)
            }
        }
        // Only dismisses and reports nothing; the scan stops when onDestroy cancels the signal.
        view?.findViewById<TextView>(R2.ViewIds.fingerprint_cancel)?.setOnClickListener { dismiss() }
        // Create the AlertDialog object and return it
        return builder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        val signal = controller.cancellationSignal
        if (signal != null) {
            signal.cancel()
            // Clearing the signal keeps a later pass from cancelling it again.
            controller.cancellationSignal = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showToast(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
