/*
 * Helpers that read the system location mode and check whether the app holds either location
 * permission. A null context gives mode 0 from getLocationMode and counts as denied in
 * isLocationPermissionDenied.
 */
package jp.co.sellalix.app.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * 位置情報に関するユーティリティクラス
 */
public class LocationUtils {

    /**
     * 現在の位置情報モードを取得する
     *
     * @param context
     * @return 取りうる値は以下の通り
     * OFF:Settings.Secure.LOCATION_MODE_OFF(0)
     * デバイスのみ :Settings.Secure.LOCATION_MODE_SENSORS_ONLY(1)
     * 端末とネットワーク(Wi-Fiと携帯キャリア) Settings.Secure.LOCATION_MODE_BATTERY_SAVING(2)
     * 端末・ネットワーク・GPS  Settings.Secure.LOCATION_MODE_HIGH_ACCURACY(3)
     */
    public static int getLocationMode(final Context context) {
        int locationMode = 0;
        if (context != null) {
            try {
                // A missing setting is logged and leaves the result at 0, which isLocationModeOff
                // reports as off.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Logger.logError(e);
            }
        }
        return locationMode;
    }

    /**
     * 位置情報の設定がOffかどうかを確認する
     * @param locationMode
     * @return
     */
    public static boolean isLocationModeOff(int locationMode){
        return (locationMode == Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * 位置情報の利用許可が得られているかを確認
     * ACCESS_COARSE_LOCATION,ACCESS_FINE_LOCATIONどちらの許可も得られていなければ、利用許可が得られていないことになる
     * @param context
     * @return true/許可なし、false/許可あり)を返す
     */
    public static boolean isLocationPermissionDenied(final Context context) {
        // Returns false as soon as either coarse or fine permission is granted; it returns true
        // only when both are denied or the context is null.
        return context == null || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED);
    }

}
