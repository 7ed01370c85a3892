/*
 * Countdown whose ticks do nothing. When it finishes, it cancels the activity's u if set, stops
 * the web view loading, then calls D0 and B0(false).
 */
package pay.sdk.ui

import android.os.CountDownTimer
import jp.dalronex.android.ext.sdk.PayPayActivity

class WebViewTimeoutTimer(val activity: PayPayActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        activity.u?.cancel()
        activity.webView.stopLoading()
        PayPayActivity.D0(activity)
        activity.B0(false)
    }
}
