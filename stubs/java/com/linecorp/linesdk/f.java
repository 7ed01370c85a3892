// Stand-in for the LINE SDK's LineProfile (com.linecorp.linesdk; not served), under the obfuscated name the
// app imports: a() is the user ID.
package com.linecorp.linesdk;

public class f {
    private final String userId;

    public f(String userId) {
        this.userId = userId;
    }

    public String a() {
        return userId;
    }
}
