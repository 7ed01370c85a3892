// Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk.auth; not served), under the obfuscated name
// the app calls: there is no LINE app or login screen here, so every login comes back cancelled.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

public class a {
    static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";

    /** getLoginIntent */
    public static Intent b(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(ACTION_LOGIN).putExtra("channelId", channelId);
    }

    /** getLoginResultFromIntent */
    public static LineLoginResult d(Intent intent) {
        return new LineLoginResult();
    }
}
