// Stand-in for a part of the push SDK (push service not rebuilt here): there is no event server, so a batch is never sent.
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.exception.SdkException;

public class EventSender {

    public EventSender(Context context, JSONObject events, String trigger) throws JSONException {
    }

    public void send() throws IOException {
        throw new SdkException("no event server");
    }
}
