// Stand-in for a part of the push SDK (push service not rebuilt here): the user's push settings, kept in its storage; a change that the SDK would send to its
// server is stored and reported done.
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

import jp.quavalor.popinfo.sdk.PopinfoPrivacyControlStatus;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;

public final class SettingsManager {

    private static boolean get(Context context, String key, boolean defaultValue) {
        return PopinfoStorage.getBoolean(context, key, defaultValue);
    }

    private static void set(Context context, String key, boolean value) {
        PopinfoStorage.putBoolean(context, key, value);
    }

    private static void done(PopinfoAsyncCallback<Boolean> callback) {
        if (callback != null) {
            callback.onResponse(true);
        }
    }

    public static boolean isPushEnabled(Context context) {
        return get(context, "popinfo_push_enabled", true);
    }

    public static void setPushEnabled(Context context, boolean enabled, PopinfoAsyncCallback<Boolean> callback) {
        set(context, "popinfo_push_enabled", enabled);
        done(callback);
    }

    public static boolean isLocationEnabled(Context context) {
        return get(context, "popinfo_location_enabled", false);
    }

    public static void setLocationEnabled(Context context, boolean enabled, PopinfoAsyncCallback<Boolean> callback) {
        set(context, "popinfo_location_enabled", enabled);
        done(callback);
    }

    public static String getLocationMode(Context context) {
        return PopinfoStorage.getString(context, "popinfo_location_mode");
    }

    public static void setLocationSource(Context context, String mode, PopinfoAsyncCallback<Boolean> callback) {
        PopinfoStorage.putString(context, "popinfo_location_mode", mode);
        done(callback);
    }

    public static void setLocationSource(Context context, boolean gps, boolean wifi, boolean bluetooth,
                                         PopinfoAsyncCallback<Boolean> callback) {
        String mode = (gps ? "gps," : "") + (wifi ? "wifi," : "") + (bluetooth ? "bluetooth," : "");
        setLocationSource(context, mode.isEmpty() ? "" : mode.substring(0, mode.length() - 1), callback);
    }

    public static boolean isPopupEnabled(Context context) {
        return get(context, "popinfo_popup_enabled", true);
    }

    public static void setPopupEnabled(Context context, boolean enabled) {
        set(context, "popinfo_popup_enabled", enabled);
    }

    public static boolean isSoundEnabled(Context context) {
        return get(context, "popinfo_sound_enabled", true);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        set(context, "popinfo_sound_enabled", enabled);
    }

    public static boolean isVibrationEnabled(Context context) {
        return get(context, "popinfo_vibration_enabled", true);
    }

    public static void setVibrationEnabled(Context context, boolean enabled) {
        set(context, "popinfo_vibration_enabled", enabled);
    }

    public static boolean isShowOnLockScreenEnabled(Context context) {
        return get(context, "popinfo_lockscreen_enabled", true);
    }

    public static void setShowOnLockScreenEnabled(Context context, boolean enabled) {
        set(context, "popinfo_lockscreen_enabled", enabled);
    }

    public static boolean isHeadsUpPersistenceEnabled(Context context) {
        return get(context, "popinfo_heads_up_enabled", false);
    }

    public static void setHeadsUpPersistenceEnabled(Context context, boolean enabled) {
        set(context, "popinfo_heads_up_enabled", enabled);
    }

    public static boolean isEventTrackingEnabled(Context context) {
        return get(context, "popinfo_event_tracking_enabled", true);
    }

    public static void setEventTrackingEnabled(Context context, boolean enabled) {
        set(context, "popinfo_event_tracking_enabled", enabled);
    }

    /** Minutes between message fetches. */
    public static int getInfoInterval(Context context) {
        return (int) PopinfoStorage.getLong(context, "popinfo_info_interval");
    }

    public static boolean setGetInfoInterval(Context context, int minutes) {
        if (minutes < 0) {
            return false;
        }
        PopinfoStorage.putLong(context, "popinfo_info_interval", minutes);
        return true;
    }

    public static void setPrivacyControlStatus(Context context, PopinfoPrivacyControlStatus status,
                                               PopinfoAsyncCallback<Boolean> callback) {
        PopinfoStorage.putString(context, "popinfo_privacy_control_status", status.name());
        done(callback);
    }
}
