// Stand-in for the payment SDK's result callback of its fingerprint dialog.
package sdk.internal.core.feature.common.callback

import jp.dalronex.android.ext.sdk.entity.jsBridge.SecurityError

interface AuthCallback {
    fun onSuccess()

    fun onError(error: SecurityError? = null)
}
