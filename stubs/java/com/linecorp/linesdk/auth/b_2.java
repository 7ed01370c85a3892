// Stand-in for the LINE SDK's LineLoginApi (older obfuscated copy b_2; not served): a(intent) =
// getLoginResultFromIntent, always a cancelled login.
package com.linecorp.linesdk.auth;

import android.content.Intent;

public class b_2 {
    public static c_2 a(Intent intent) {
        return new c_2();
    }
}
