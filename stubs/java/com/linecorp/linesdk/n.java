// Stand-in for the LINE SDK's Scope (com.linecorp.linesdk; not served), under the obfuscated name the app
// imports: c = profile, d = openid.
package com.linecorp.linesdk;

public final class n {
    public static final n c = new n("profile");
    public static final n d = new n("openid");

    private final String code;

    private n(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
