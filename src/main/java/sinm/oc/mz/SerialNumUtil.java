/*
 * Returns the device serial from Build.SERIAL, with the deprecation warning for that field
 * suppressed.
 */
package sinm.oc.mz;

import android.os.Build;

/**
 * 端末シリアル番号の取得。暗号化キーの生成に使うため、同じ端末では常に同じ値を返します。
 */
class SerialNumUtil {

    private SerialNumUtil() {
    }

    @SuppressWarnings("deprecation")
    static String getAndroidSerial() {
        return Build.SERIAL;
    }
}
