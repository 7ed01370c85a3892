// Stand-in for the LINE SDK (com.linecorp.linesdk.auth; not served): a cancelled login, with the obfuscated
// member names the app calls (k = getResponseCode, g = getLineCredential, e = getErrorData).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginResult {

    public LineApiResponseCode k() {
        return LineApiResponseCode.CANCEL;
    }

    public LineCredential g() {
        return null;
    }

    public Object e() {
        return "LINE login is not available";
    }
}
