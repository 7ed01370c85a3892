// Stand-in for the LINE SDK (com.linecorp.linesdk; not served): the outcome of a LINE login.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL
}
