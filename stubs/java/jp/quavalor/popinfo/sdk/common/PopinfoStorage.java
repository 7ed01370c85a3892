// Stand-in for a part of the push SDK (push service not rebuilt here): the SDK's settings and IDs, kept in shared preferences.
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quavalor.popinfo.sdk.PopinfoPrivacyControlStatus;

public final class PopinfoStorage {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("popinfo_storage", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getPopinfoId(Context context) {
        return getString(context, "popinfo_id");
    }

    public static String getTemporaryPopinfoId(Context context) {
        return getString(context, "popinfo_tmp_id");
    }

    public static String getToken(Context context) {
        return getString(context, "popinfo_token");
    }

    public static String getDeviceId(Context context) {
        return getToken(context);
    }

    public static String getAnalytics(Context context) {
        return getString(context, "popinfo_analytics");
    }

    public static PopinfoPrivacyControlStatus getPrivacyControlStatus(Context context) {
        String status = getString(context, "popinfo_privacy_control_status");
        return status == null ? null : PopinfoPrivacyControlStatus.valueOf(status);
    }

    public static boolean isPrivacyControlDenied(Context context) {
        return getPrivacyControlStatus(context) == PopinfoPrivacyControlStatus.Denied;
    }

    public static boolean isDisabled(Context context) {
        return getBoolean(context, "popinfo_disabled", false);
    }

    public static void setLastSyncTime(Context context, long time) {
        putLong(context, "popinfo_last_sync_time", time);
    }

    public static void setLastDailyTime(Context context, long time) {
        putLong(context, "popinfo_last_daily_time", time);
    }

    public static void setLastScanTime(Context context, long time) {
        putLong(context, "popinfo_last_scan_time", time);
    }

    public static void setMessagesUpdated(Context context, boolean updated) {
        putBoolean(context, "popinfo_messages_updated", updated);
    }
}
