// Stand-in for a part of the ad SDK (ads are not rebuilt here): whether the runtime and device can show
// its banners (a WebView on Android 5 or later).
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.os.Build;

public final class EnvironmentChecker {

    public static boolean isUnsupportedRuntime() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isUnsupportedDevice() {
        return false;
    }
}
