/*
 * Carries the environment and options that setup stores in SdkState.
 */
package jp.dalronex.android.ext.sdk

data class PayPayConfiguration(
    private val useBiometricAuthentication: Boolean,
    val environment: Environment,
    internal val showErrorToast: Boolean = false
)
