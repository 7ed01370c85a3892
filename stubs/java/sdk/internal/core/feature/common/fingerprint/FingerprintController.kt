// Stand-in for the payment SDK's fingerprint controller of its fingerprint dialog (devices are
// not rebuilt here): it holds the system fingerprint manager and passes the scan results on.
package sdk.internal.core.feature.common.fingerprint

import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

class FingerprintController(context: Context, private val callback: FingerprintControllerCallback) :
    FingerprintManagerCompat.AuthenticationCallback() {

    interface FingerprintControllerCallback {
        fun onFingerprintNotEnrolled()

        fun onAuthenticationError(errorCode: Int, errString: CharSequence)

        fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult)

        fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence)
    }

    val fingerprintManager: FingerprintManagerCompat = FingerprintManagerCompat.from(context)
    var cancellationSignal: CancellationSignal? = null

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) =
        callback.onAuthenticationError(errMsgId, errString ?: "")

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) =
        callback.onAuthenticationHelp(helpMsgId, helpString ?: "")

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) =
        callback.onAuthenticationSucceeded(result)
}
