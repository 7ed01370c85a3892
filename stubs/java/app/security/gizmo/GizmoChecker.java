// Stand-in for the anti-tamper checker, whose check is native code that is not here: it loads no
// library and finds nothing, so the activity goes on.
package app.security.gizmo;

import android.app.Activity;

public class GizmoChecker {

    private final Activity activity;

    public GizmoChecker(Activity activity) {
        this.activity = activity;
    }

    /** Finishes the activity when tampering is found and finish is true; nothing is found here. */
    public boolean checkAndFinish(boolean finish) {
        boolean tampered = false;
        if (tampered && finish) {
            activity.finish();
        }
        return tampered;
    }
}
