/*
 * Runnable that enables the activity's reload button when run, and does nothing if that view is
 * not found.
 */
package pay.sdk.ui

import android.widget.Button
import jp.dalronex.android.ext.sdk.PayPayActivity
import jp.dalronex.android.ext.sdk.R

class ReloadButtonEnabler(val activity: PayPayActivity) : Runnable {
    override fun run() {
        activity.findViewById<Button>(R.id.btn_reload)?.isEnabled = true
    }
}
