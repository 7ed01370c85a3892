// Stand-ins for the payment SDK's resource id holders: each names the SDK resource its views use.
package jp.dalronex.android.ext.sdk

object LayoutRes {
    val paypay_information_view = R.layout.paypay_information_view
    val authDialog = R.layout.paypay_sdk_dialog_auth
}

object ViewIdRes {
    val root = R.id.root
    val paypay_payment = R.id.paypay_payment
    val refresh = R.id.refresh
    val login_button = R.id.login_button
    val charge_button = R.id.charge_button
    val desc = R.id.desc
    val amount = R.id.amount
    val error_desc = R.id.error_desc
    val error_refresh = R.id.error_refresh
    val yen = R.id.yen
    val time_stamp = R.id.time_stamp
    val cancelButton = R.id.cancelButton
}

object StringRes {
    val amount_loading = R.string.amount_loading
    val balance_desc = R.string.balance_desc
    val balance_title = R.string.balance_title
    val login_desc = R.string.login_desc
    val login_title = R.string.login_title
    val fingerprintError = R.string.fingerprintError
    val fingerprintHardwareUnavailable = R.string.fingerprintHardwareUnavailable
    val fingerprintHelp = R.string.fingerprintHelp
    val fingerprintNotRecognized = R.string.fingerprintNotRecognized
    val fingerprintTimeout = R.string.fingerprintTimeout
}

object DimenRes {
    val amount_text_size = R.dimen.amount_text_size
    val yen_margin_bottom = R.dimen.yen_margin_bottom
    val yen_text_size = R.dimen.yen_text_size
}

object R2 {
    object LayoutIds {
        val paypay_sdk_dialog_fingerprint = R.layout.paypay_sdk_dialog_fingerprint
    }

    object ViewIds {
        val fingerprint_cancel = R.id.fingerprint_cancel
    }

    object StringIds {
        val paypay_sdk_password_error_fingerprint_not_registered = R.string.paypay_sdk_password_error_fingerprint_not_registered
        val paypay_sdk_password_error_fingerprint_hardware_unavailable = R.string.paypay_sdk_password_error_fingerprint_hardware_unavailable
        val paypay_sdk_password_error_fingerprint_timeout = R.string.paypay_sdk_password_error_fingerprint_timeout
        val paypay_sdk_password_error_fingerprint_unknown = R.string.paypay_sdk_password_error_fingerprint_unknown
        val paypay_sdk_password_error_fingerprint_help_fail = R.string.paypay_sdk_password_error_fingerprint_help_fail
    }
}
