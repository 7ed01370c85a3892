// Stand-in for a part of the push SDK (push service not rebuilt here): there is no event server, so events are never sent.
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

public final class SendState {

    public static boolean canSend(Context context) {
        return false;
    }
}
