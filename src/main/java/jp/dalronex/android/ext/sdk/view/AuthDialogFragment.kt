/*
 * Shows a dialog that runs fingerprint authentication through AuthController and reports the
 * outcome to a SecurityErrorListener. onCreateDialog inflates the layout and starts a scan only
 * when the hardware exists and a fingerprint is enrolled. It keeps the CancellationSignal on the
 * controller so onDestroy can cancel a pending scan. The controller calls back into the auth
 * methods. Success, errors and failed attempts all call onReady, success and errors close the
 * dialog, and a lockout opens the device credential screen.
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
import jp.dalronex.android.ext.sdk.LayoutRes
import jp.dalronex.android.ext.sdk.StringRes
import jp.dalronex.android.ext.sdk.ViewIdRes
import jp.dalronex.android.ext.sdk.entity.jsBridge.SecurityError
import sdk.internal.core.base.impl.auth.AuthController
import app.sdk.config.SecurityErrorListener

// The system rebuilds a restored dialog with no arguments, and that one has no callback, so it
// closes at once.
internal class AuthDialogFragment(private val callback: SecurityErrorListener?) : DialogFragment(), AuthController.Callback {

    constructor() : this(null)

    private lateinit var controller: AuthController

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (callback == null) dismiss()
        val dialogBuilder = AlertDialog.Builder(activity)

        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(LayoutRes.authDialog, null)
        dialogBuilder.setView(dialogView)

        // Controller set-up needs an attached activity; without one, no scan is started.
        activity?.baseContext?.let {
            controller = AuthController(it, this)
            if (controller.fingerprintManager.isHardwareDetected &&
                controller.fingerprintManager.hasEnrolledFingerprints()
            ) {
                val cancellationSignal = CancellationSignal()
                controller.cancellationSignal = cancellationSignal
                // A null crypto object and flags of 0 mean the scan is not tied to a key. Results
                // go to controller, which was given this fragment as its Callback.
                controller.fingerprintManager.authenticate(null, 0, cancellationSignal, controller, null)
            }
        }

        dialogView?.findViewById<TextView?>(ViewIdRes.cancelButton)
            ?.setOnClickListener {
                dismiss()
            }
        return dialogBuilder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the sensor listening once the dialog is gone. Clearing the field keeps
        // the same signal from being cancelled twice.
        val cancellationSignal = controller.cancellationSignal
        if (cancellationSignal != null) {
            cancellationSignal.cancel()
            controller.cancellationSignal = null
        }
    }

    private fun showToast(text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    // Opens the device credential screen (request code 100) when fingerprint is locked out
    private fun showDeviceCredential(activity: Activity?) {
        // The as? cast yields null when there is no activity, and then nothing is started.
        val keyguardManager = activity?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        if (keyguardManager != null) {
            activity?.startActivityForResult(keyguardManager.createConfirmDeviceCredentialIntent("", ""), 100)
        }
    }

    override fun onAuthError(errorCode: Int, errString: CharSequence?) {
        callback?.onReady()
        dismiss()
        // Lockout codes are not matched in the when below. A lockout therefore opens the
        // credential screen and also shows the generic fingerprintError toast.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT ||
            errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT
        ) {
            showDeviceCredential(activity)
        }
        val error = when (errorCode) {
            FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE -> StringRes.fingerprintHardwareUnavailable
            FingerprintManager.FINGERPRINT_ERROR_TIMEOUT -> StringRes.fingerprintTimeout
            else -> StringRes.fingerprintError
        }

        // A cancelled scan, such as one stopped through the signal in onDestroy, is reported as
        // USER_DENIED with no toast. Every other code shows its mapped message.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            callback?.onSecurityError(SecurityError.USER_DENIED)
        } else {
            showToast(context?.getString(error))
        }
    }

    /**
     * A finger that does not match leaves the dialog open so the user can try again.
     */
    override fun onAuthFailed() {
        callback?.onReady()
        showToast(context?.getString(StringRes.fingerprintNotRecognized))
    }

    /**
     * The system's help text is ignored, and a fixed string is shown instead.
     */
    override fun onAuthHelp(helpCode: Int, helpString: CharSequence?) {
        showToast(context?.getString(StringRes.fingerprintHelp))
    }

    /**
     * Success closes the dialog and reports no security error.
     */
    override fun onAuthSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
        callback?.onReady()
        dismiss()
    }
}
