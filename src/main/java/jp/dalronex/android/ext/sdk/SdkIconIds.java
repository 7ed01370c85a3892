package jp.dalronex.android.ext.sdk;

/**
 * Drawable resource IDs used by the SDK.
 */
public final class SdkIconIds {
    /**
     * ID mirror of R.drawable.sdk_ic_qr
     */
    public static final int iconId = R.drawable.sdk_ic_qr;

    /**
     * ID mirror of R.drawable.sdk_ic_qr_alt
     */
    public static final int iconAltId = R.drawable.sdk_ic_qr_alt;
}
