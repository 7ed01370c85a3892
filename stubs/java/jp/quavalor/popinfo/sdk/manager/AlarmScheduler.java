// Stand-in for a part of the push SDK (push service not rebuilt here): no background scan or sync is scheduled here.
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

public final class AlarmScheduler {

    public static void scheduleDailyAlarm(Context context) {
    }

    public static void scheduleInstallCheck(Context context) {
    }

    public static void scheduleLocationCheck(Context context) {
    }

    public static void scheduleWifiScan(Context context) {
    }

    public static void scheduleBluetoothScan(Context context) {
    }

    public static void scheduleBeaconScan(Context context) {
    }
}
