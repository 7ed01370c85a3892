// Stand-in for a part of the push SDK (push service not rebuilt here): holds the one receiver the app registers and hands it the SDK's results.
package jp.quavalor.popinfo.sdk.broadcast;

import android.content.Context;

import jp.quavalor.popinfo.sdk.PopinfoLocalBroadcastReceiver;

public final class LocalReceiverRegistry {

    private static final LocalReceiverRegistry instance = new LocalReceiverRegistry();

    private PopinfoLocalBroadcastReceiver receiver;

    public static LocalReceiverRegistry getInstance() {
        return instance;
    }

    public void register(Context context, PopinfoLocalBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void unregister(Context context) {
        receiver = null;
    }

    public PopinfoLocalBroadcastReceiver getReceiver() {
        return receiver;
    }
}
