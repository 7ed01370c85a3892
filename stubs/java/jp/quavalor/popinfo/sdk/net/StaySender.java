// Stand-in for a part of the push SDK (push service not rebuilt here): there is no event server, so stays are never sent.
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.exception.SdkException;

public class StaySender {

    public StaySender(Context context) {
    }

    public void send() throws IOException {
        throw new SdkException("no event server");
    }
}
