// Stand-in for a part of the ad SDK (ads are not rebuilt here): why the SDK's own video adapter failed,
// with the code its log events carry.
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

public enum AdnwFailureReason {
    OMSDK(1), NO_MEDIA_FILE(2), INVALID_MEDIA_FILE_URL(3);

    private final int code;

    AdnwFailureReason(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
