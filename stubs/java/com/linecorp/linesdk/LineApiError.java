// Stand-in for the LINE SDK's LineApiError (com.linecorp.linesdk; not served): the reason a login failed.
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
