package jp.quavalor.popinfo.sdk;

import android.content.Context;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.device.BluetoothScanSettings;
import jp.quavalor.popinfo.sdk.manager.SettingsManager;

/**
 * The class of utility method for SDK setting.
 */
public final class PopinfoSettingUtils {

    /**
     * Static helpers only; not instantiable.
     */
    private PopinfoSettingUtils() {
    }

    /**
     * Returns the BLE scan interval.
     *
     * @param context Context to use
     * @return BLE scan interval (sec)
     */
    public static int getBluetoothScanInterval(Context context) {
        // The stored interval is in milliseconds and is returned in whole seconds, truncated. For
        // example, 90500 ms gives 90.
        return (int) (BluetoothScanSettings.getScanInterval(context) / 1000L);
    }

    /**
     * Returns the information aquisition interval.
     *
     * @param context Context to use
     * @return information aquisition interval
     */
    public static int getGetInfoInterval(Context context) {
        // Pairs with setGetInfoInterval, whose argument is named in minutes.
        return SettingsManager.getInfoInterval(context);
    }

    /**
     * Returns the location information setting.
     *
     * @param context Context to use
     * @return location mode
     */
    public static String getLocationMode(Context context) {
        return SettingsManager.getLocationMode(context);
    }

    /**
     * Determines whether to send SDK events.
     * Always {@code true} unless POPINFO_USES_EVENT_TRACKING_METHOD is set.
     *
     * @param context Context to use
     * @return {@code true} enable, {@code false} or others disable
     */
    public static boolean isEventTrackingEnabled(Context context) {
        // Without the POPINFO_USES_EVENT_TRACKING_METHOD app config flag, tracking is always on
        // and the stored setting is not read.
        if (AppConfig.getBoolean(context, "POPINFO_USES_EVENT_TRACKING_METHOD")) {
            return SettingsManager.isEventTrackingEnabled(context);
        } else {
            return true;
        }
    }

    /**
     * Returns the heads-up notification's dismiss mode.
     *
     * @param context Context to use
     * @return {@code true}:dismiss after click{@code  false}:dismiss after swipe
     */
    public static boolean isHeadsUpPersistenceEnabled(Context context) {
        return SettingsManager.isHeadsUpPersistenceEnabled(context);
    }

    /**
     * Returns the location information configuration.
     *
     * @param context Context to use
     * @return {@code true} available, {@code  false} unavailable
     */
    public static boolean isLocationEnabled(Context context) {
        return SettingsManager.isLocationEnabled(context);
    }

    /**
     * Returns the notification display settings.
     *
     * @param context Context to use
     * @return {@code true} display, {@code false} non-display
     */
    public static boolean isPopupEnabled(Context context) {
        return SettingsManager.isPopupEnabled(context);
    }

    /**
     * Returns the push notification settings.
     *
     * @param context Context to use
     * @return {@code  true} available, {@code  false} unavailable
     */
    public static boolean isPushEnabled(Context context) {
        return SettingsManager.isPushEnabled(context);
    }

    /**
     * Returns the lock screen display flag for heads-up notifications.
     *
     * @param context Context to use
     * @return {@code true} display, {@code  false} non-display
     */
    public static boolean isShowOnLockScreenEnabled(Context context) {
        return SettingsManager.isShowOnLockScreenEnabled(context);
    }

    /**
     * Returns the sound settings.
     *
     * @param context Context to use
     * @return {@code true} use sound, {@code  false} sound or others off
     */
    public static boolean isSoundEnabled(Context context) {
        return SettingsManager.isSoundEnabled(context);
    }

    /**
     * Returns the vibration setting in sound settings.
     *
     * @param context Context to use
     * @return {@code true} on, {@code false} off
     */
    public static boolean isVibrationEnabled(Context context) {
        return SettingsManager.isVibrationEnabled(context);
    }

    /**
     * Sets the BLE scan interval.
     *
     * @param context Context to use
     * @param second  BLE scan interval (sec)
     * @return The result set
     */
    public static boolean setBluetoothScanInterval(Context context, int second) {
        // Takes seconds, the same unit getBluetoothScanInterval returns. The boolean is the result
        // of the store.
        return BluetoothScanSettings.setScanInterval(context, second);
    }

    /**
     * Sets whether to send SDK events.
     * Only takes effect when POPINFO_USES_EVENT_TRACKING_METHOD is set.
     *
     * @param context Context to use
     * @param enable  {@code true } enable, {@code false} disable
     */
    public static void setEventTrackingEnabled(Context context, boolean enable) {
        // Without the POPINFO_USES_EVENT_TRACKING_METHOD flag this call does nothing and reports
        // nothing, so isEventTrackingEnabled stays true.
        if (AppConfig.getBoolean(context, "POPINFO_USES_EVENT_TRACKING_METHOD")) {
            SettingsManager.setEventTrackingEnabled(context, enable);
        }
    }

    /**
     * Sets the information aquisition interval.
     *
     * @param context Context to use
     * @param minute  information aquisition interval
     * @return The result set
     */
    public static boolean setGetInfoInterval(Context context, int minute) {
        // minute is the interval in minutes. Success is returned directly, while the location and
        // push setters report through a callback.
        return SettingsManager.setGetInfoInterval(context, minute);
    }

    /**
     * Sets the settings for the heads-up notification dismiss mode.
     *
     * @param context Context to use
     * @param enabled {@code true} dismiss after confirm, {@code false} dismiss after swipe
     */
    public static void setHeadsUpPersistenceEnabled(Context context, boolean enabled) {
        SettingsManager.setHeadsUpPersistenceEnabled(context, enabled);
    }

    /**
     * Sets whether to use location information.
     *
     * @param context Context to use
     * @param enable  {@code true} use, {@code false} nouse
     * @param result  a callback function to receive the results
     */
    public static void setLocationEnabled(final Context context, final boolean enable,
                                          final PopinfoAsyncCallback<Boolean> result) {
        // The outcome arrives through the result callback, not a return value.
        SettingsManager.setLocationEnabled(context, enable, result);
    }

    /**
     * Sets the location specification source by a string value.
     *
     * @param context  Context to use
     * @param location location method to use
     * @param result   a callback function to receive the results
     */
    public static void setLocationSource(final Context context, final String location,
                                         final PopinfoAsyncCallback<Boolean> result) {
        // The string form of the source choice; the overload below sets GPS, Wi-Fi and Bluetooth
        // by separate flags.
        SettingsManager.setLocationSource(context, location, result);
    }

    /**
     * Sets the GPS, Wi-Fi, and Bluetooth methods as the location specification source
     * by using flags.
     *
     * @param context   Context to use
     * @param gps       {@code true} use, {@code false} nouse
     * @param wifi      {@code true} use, {@code false} nouse
     * @param bluetooth {@code true} use, {@code false} nouse
     * @param result    a callback function to receive the results
     */
    public static void setLocationSource(final Context context, final boolean gps,
                                         final boolean wifi, final boolean bluetooth,
                                         final PopinfoAsyncCallback<Boolean> result) {
        // Each flag turns one source on or off. The outcome arrives through the result callback.
        SettingsManager.setLocationSource(context, gps, wifi, bluetooth, result);
    }

    /**
     * Sets the notification display settings.
     *
     * @param context Context to use
     * @param enable  {@code true} display, {@code false} non-display
     */
    public static void setPopupEnabled(Context context, boolean enable) {
        // The void setters here (popup, heads-up, lock screen, sound, vibration) report no outcome
        // to the caller.
        SettingsManager.setPopupEnabled(context, enable);
    }

    /**
     * Sets the push notification settings.
     *
     * @param context Context to use
     * @param enable  {@code true } enable, {@code  false } disable
     * @param result  a callback function to receive the results
     */
    public static void setPushEnabled(Context context, boolean enable,
                                      final PopinfoAsyncCallback<Boolean> result) {
        // Unlike the other boolean switches, push changes report back through a callback.
        SettingsManager.setPushEnabled(context, enable, result);
    }

    /**
     * Sets whether to display the heads-up notification on lock screen.
     *
     * @param context Context to use
     * @param enable  {@code true} display, {@code  false} non-display
     */
    public static void setShowOnLockScreenEnabled(Context context, boolean enable) {
        SettingsManager.setShowOnLockScreenEnabled(context, enable);
    }

    /**
     * Sets the sound settings.
     *
     * @param context Context to use
     * @param enable  {@code true} use sound, {@code false} sound or others off
     */
    public static void setSoundEnabled(Context context, boolean enable) {
        SettingsManager.setSoundEnabled(context, enable);
    }

    /**
     * Sets the vibration setting in sound settings.
     *
     * @param context Context to use
     * @param enable  {@code true} on, {@code  false} off
     */
    public static void setVibrationEnabled(Context context, boolean enable) {
        SettingsManager.setVibrationEnabled(context, enable);
    }
}
