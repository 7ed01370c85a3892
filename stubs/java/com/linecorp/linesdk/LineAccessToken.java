// Stand-in for the LINE SDK (com.linecorp.linesdk; not served): a() is the token string.
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String token;

    public LineAccessToken(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
