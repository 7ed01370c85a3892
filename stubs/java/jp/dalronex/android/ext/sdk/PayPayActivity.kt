// Stand-in for the payment SDK's web screen (payment is not rebuilt here): it shows no payment
// page and closes at once, and the app hears the close through PayPayScreen.didDismiss.
package jp.dalronex.android.ext.sdk

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.webkit.WebView
import jp.dalronex.android.ext.sdk.presenter.PayPayScreen

class PayPayActivity : Activity() {

    var u: CountDownTimer? = null
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        PayPayScreen.didDismiss?.invoke(ArrayList(PayPayScreen.errorMessage))
    }

    /** Shows or hides the reload button of the page; there is no page here. */
    fun B0(visible: Boolean) {
    }

    companion object {
        /** Shows the page's load error; there is no page here. */
        @JvmStatic
        fun D0(activity: PayPayActivity) {
        }
    }
}
