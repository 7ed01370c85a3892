// Stand-in for a part of the payment SDK (payment is not rebuilt here): the close button of the scan screen's help panel, which hides the panel that holds it.
package ext.lib.android.sdk.core;

import android.app.Activity;
import android.view.View;

public class CloseListener implements View.OnClickListener {
    private final View closeButton;

    public CloseListener(Activity activity, View closeButton) {
        this.closeButton = closeButton;
    }

    @Override
    public void onClick(View v) {
        ((View) closeButton.getParent()).setVisibility(View.GONE);
    }
}
