// Stand-in for a part of the push SDK (push service not rebuilt here): there is no message server, so the message list stays as it is.
package jp.quavalor.popinfo.sdk;

import android.content.Context;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

public final class PopinfoUtilsAsync {

    /** Reports whether new messages arrived: none do here. */
    public static void updateMessages(Context context, PopinfoAsyncCallback<Boolean> callback) {
        callback.onResponse(false);
    }
}
