/*
 * Listener for a readiness signal and for security errors; the nested helper ignores its arguments
 * and forwards a null error.
 */
package app.sdk.config;

import jp.dalronex.android.ext.sdk.entity.jsBridge.SecurityError;

public interface SecurityErrorListener {
    void onReady();

    void onSecurityError(SecurityError error);

    final class SecurityErrorListenerDefaults {
        public static void onSecurityError(SecurityErrorListener $this, SecurityError error, int i, Object obj) {
            $this.onSecurityError(null);
        }
    }
}
