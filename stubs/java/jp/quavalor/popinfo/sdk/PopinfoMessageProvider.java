// Stand-in for a part of the push SDK (push service not rebuilt here): the message store keeps nothing, so there is nothing to trim.
package jp.quavalor.popinfo.sdk;

import android.content.Context;

public final class PopinfoMessageProvider {

    public static void limitMessages(Context context) {
    }
}
