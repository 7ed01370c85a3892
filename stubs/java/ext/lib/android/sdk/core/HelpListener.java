// Stand-in for a part of the payment SDK (payment is not rebuilt here): the scan screen's help button, which shows its help panel.
package ext.lib.android.sdk.core;

import android.app.Activity;
import android.view.View;

import jp.dalronex.android.ext.sdk.R;

public class HelpListener implements View.OnClickListener {
    private final Activity activity;

    public HelpListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.helpLayout).setVisibility(View.VISIBLE);
    }
}
