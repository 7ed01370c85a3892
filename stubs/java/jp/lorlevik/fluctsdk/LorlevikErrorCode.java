// Stand-in for the ad SDK's error codes (ads are not rebuilt here).
package jp.lorlevik.fluctsdk;

public enum LorlevikErrorCode {
    NO_ADS(1, "No ads"),
    NO_ADS_FOR_CHILD_USERS(2, "No ads for child users"),
    BAD_REQUEST(3, "Bad request"),
    CONNECTION_TIMEOUT(4, "Connection timeout"),
    LOAD_FAILED(5, "Load failed"),
    SERVER_ERROR(6, "Server error"),
    NOT_READY(7, "Not ready"),
    ILLEGAL_STATE(8, "Illegal state"),
    ADVERTISING_ID_UNAVAILABLE(9, "Advertising ID unavailable"),
    UNSUPPORTED_OPERATION(10, "Unsupported operation"),
    UNSUPPORTED_DEVICE(11, "Unsupported device"),
    WRONG_CONFIGURATION(12, "Wrong configuration"),
    BROWSER_NOT_FOUND(13, "Browser not found"),
    WEBVIEW_CRASHED(14, "WebView crashed"),
    UNEXPECTED_WEBVIEW_RELEASE(15, "Unexpected WebView release"),
    VIDEO_PLAY_FAILED(16, "Video play failed"),
    NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY(17, "Ad network not certified"),
    UNKNOWN(0, "Unknown");

    private final int code;
    public final String label;

    LorlevikErrorCode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }
}
