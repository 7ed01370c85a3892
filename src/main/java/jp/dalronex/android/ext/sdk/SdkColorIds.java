package jp.dalronex.android.ext.sdk;

/**
 * Color resource IDs used by the SDK.
 */
public final class SdkColorIds {
    /**
     * ID mirror of R.color.sdk_blue
     */
    public static final int colorId = R.color.sdk_blue;
}
