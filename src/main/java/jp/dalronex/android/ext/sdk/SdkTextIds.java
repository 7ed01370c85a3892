package jp.dalronex.android.ext.sdk;

/**
 * String resource IDs used by the SDK.
 */
public final class SdkTextIds {
    /**
     * ID mirror of R.string.animated_scanner_ui_default_text
     */
    public static final int textId = R.string.animated_scanner_ui_default_text;
}
