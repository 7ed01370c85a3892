// Stand-in for a part of the payment SDK (payment is not rebuilt here): the scan screen's back button, which leaves the screen with no result.
package ext.lib.android.sdk.core;

import android.app.Activity;
import android.view.View;

public class BackListener implements View.OnClickListener {
    private final Activity activity;

    public BackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
