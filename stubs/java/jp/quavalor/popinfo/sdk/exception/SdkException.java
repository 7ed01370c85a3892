// Stand-in for a part of the push SDK (push service not rebuilt here): its own error.
package jp.quavalor.popinfo.sdk.exception;

import java.io.IOException;

public class SdkException extends IOException {

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
