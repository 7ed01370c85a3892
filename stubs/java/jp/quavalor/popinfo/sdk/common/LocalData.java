// Stand-in for a part of the push SDK (push service not rebuilt here): the common event parameters and the devices seen (none here).
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.device.DeviceInfo;

public final class LocalData {

    public static List<PopinfoEventItem> getCommonEventItems(Context context) {
        return new ArrayList<>();
    }

    public static void saveDevice(Context context, DeviceInfo device) {
    }
}
