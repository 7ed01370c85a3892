// Stand-in for the LINE SDK (com.linecorp.linesdk; not served): a() is the access token.
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken a() {
        return accessToken;
    }
}
