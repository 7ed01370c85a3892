// Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk.auth; not served): there is no LINE app or login
// screen here; the result that comes back to the app carries the access token of a completed login, and none when
// the login was cancelled.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;

public class LineLoginApi {
    static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(ACTION_LOGIN).putExtra("channelId", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String token = intent == null ? null : intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        return new LineLoginResult(token == null ? null : new LineCredential(new LineAccessToken(token)));
    }
}
