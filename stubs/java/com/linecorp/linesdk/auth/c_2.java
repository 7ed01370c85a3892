// Stand-in for the LINE SDK's LineLoginResult (older obfuscated copy c_2; not served): a() = isSuccess,
// b() = getResponseCode, c() = getLineProfile; a.b() is the "cancelled" code. Always a cancelled login.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class c_2 {
    public static class a {
        public static LineApiResponseCode b() {
            return LineApiResponseCode.CANCEL;
        }
    }

    public boolean a() {
        return false;
    }

    public LineApiResponseCode b() {
        return LineApiResponseCode.CANCEL;
    }

    public LineProfile c() {
        return null;
    }
}
