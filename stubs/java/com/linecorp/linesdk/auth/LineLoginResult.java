// Stand-in for the LINE SDK (com.linecorp.linesdk.auth; not served): a completed login with its credential, or a
// cancelled one; neither carries a profile.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineCredential credential;

    public LineLoginResult(LineCredential credential) {
        this.credential = credential;
    }

    public boolean isSuccess() {
        return getResponseCode() == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return credential != null ? LineApiResponseCode.SUCCESS : LineApiResponseCode.CANCEL;
    }

    public LineProfile getLineProfile() {
        return null;
    }

    public LineCredential getLineCredential() {
        return credential;
    }

    public LineApiError getErrorData() {
        return new LineApiError("LINE login was cancelled");
    }
}
