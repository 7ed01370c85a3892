// Stand-in for a part of the push SDK (push service not rebuilt here): an error answer of its server, with the server's code.
package jp.quavalor.popinfo.sdk.exception;

public class ApiErrorException extends SdkException {

    private final String errorCode;

    public ApiErrorException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
