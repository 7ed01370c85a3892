// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: AdSession.
// Inert: no measurement is reported.
package h.d.a.a.a.d;

import android.view.View;

public class b {
    /** createAdSession */
    public static b b(c configuration, d context) {
        return new b();
    }

    /** addFriendlyObstruction */
    public void a(View view, h_2 purpose, String reason) {
    }

    /** error */
    public void c(g_2 errorType, String message) {
    }

    /** finish */
    public void d() {
    }

    /** removeFriendlyObstruction */
    public void e(View view) {
    }

    /** start */
    public void f() {
    }
}
