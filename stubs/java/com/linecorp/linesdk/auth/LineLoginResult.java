// Stand-in for the LINE SDK (com.linecorp.linesdk.auth; not served): a completed login with its credential, or a
// cancelled one, with the obfuscated member names the app calls (k = getResponseCode, g = getLineCredential,
// e = getErrorData).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginResult {
    private final LineCredential credential;

    public LineLoginResult(LineCredential credential) {
        this.credential = credential;
    }

    public LineApiResponseCode k() {
        return credential != null ? LineApiResponseCode.SUCCESS : LineApiResponseCode.CANCEL;
    }

    public LineCredential g() {
        return credential;
    }

    public Object e() {
        return "LINE login was cancelled";
    }
}
