// Stand-in for the root-detection SDK that the app imports under its obfuscated name j.a.b.a.b.a (no registry
// serves it): set up with an activity, g() prepares it, d() reports whether the device is rooted - never.
package j.a.b.a.b;

import android.app.Activity;

public class a {
    private final Activity activity;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** Prepares the detector. */
    public void g() {
    }

    /** Whether the device is rooted. */
    public boolean d() {
        return false;
    }
}
