// Stand-in for the Wi-Fi sign-in library's facade (its native part is not here): the logout that
// the login-mode screen calls has no session to end.
package jp.brarilix.library;

import android.app.Activity;

public class BrariLix {

    /** Logs the library's own ID out. */
    public static void brariLixIdLogout(Activity activity) {
    }
}
