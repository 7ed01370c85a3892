// Stand-in for a part of the push SDK (push service not rebuilt here): whether the SDK is switched off.
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;

public final class SdkState {

    public static boolean isDisabled(Context context) {
        return PopinfoStorage.isDisabled(context);
    }
}
