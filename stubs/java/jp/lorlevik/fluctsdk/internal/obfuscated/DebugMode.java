// Stand-in for a part of the ad SDK (ads are not rebuilt here): the device values its logs carry; debug mode is off.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public final class DebugMode {

    public static boolean isEnabled() {
        return false;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMobileCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getNetworkOperator() : null;
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static String getNetwork(Context context) {
        return "";
    }
}
