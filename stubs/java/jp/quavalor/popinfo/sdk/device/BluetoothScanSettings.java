// Stand-in for a part of the push SDK (push service not rebuilt here): the Bluetooth scan interval setting (milliseconds stored, seconds set).
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;

import jp.quavalor.popinfo.sdk.common.PopinfoStorage;

public final class BluetoothScanSettings {

    public static long getScanInterval(Context context) {
        return PopinfoStorage.getLong(context, "popinfo_bluetooth_scan_interval");
    }

    public static boolean setScanInterval(Context context, int seconds) {
        if (seconds < 0) {
            return false;
        }
        PopinfoStorage.putLong(context, "popinfo_bluetooth_scan_interval", seconds * 1000L);
        return true;
    }
}
