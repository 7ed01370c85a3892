// Stand-in for the payment SDK's fingerprint controller of its lock dialog (devices are not
// rebuilt here): it holds the system fingerprint manager and passes the scan results on.
package sdk.internal.core.base.impl.auth

import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

class AuthController(context: Context, private val callback: Callback) :
    FingerprintManagerCompat.AuthenticationCallback() {

    interface Callback {
        fun onAuthError(errorCode: Int, errString: CharSequence?)

        fun onAuthFailed()

        fun onAuthHelp(helpCode: Int, helpString: CharSequence?)

        fun onAuthSucceeded(result: FingerprintManagerCompat.AuthenticationResult)
    }

    val fingerprintManager: FingerprintManagerCompat = FingerprintManagerCompat.from(context)
    var cancellationSignal: CancellationSignal? = null

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) = callback.onAuthError(errMsgId, errString)

    override fun onAuthenticationFailed() = callback.onAuthFailed()

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) = callback.onAuthHelp(helpMsgId, helpString)

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) =
        callback.onAuthSucceeded(result)
}
