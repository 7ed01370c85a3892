// Stand-in for the LINE SDK (com.linecorp.linesdk.auth; not served): login parameters, with the obfuscated
// member names the app calls (c = Builder: g = scopes, e = botPrompt, f = build; b = BotPrompt).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    public enum b {
        normal
    }

    private final List<Scope> scopes;
    private final b botPrompt;

    private LineAuthenticationParams(List<Scope> scopes, b botPrompt) {
        this.scopes = scopes;
        this.botPrompt = botPrompt;
    }

    public static class c {
        private List<Scope> scopes;
        private b botPrompt;

        public c g(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public c e(b botPrompt) {
            this.botPrompt = botPrompt;
            return this;
        }

        public LineAuthenticationParams f() {
            return new LineAuthenticationParams(scopes, botPrompt);
        }
    }
}
