// Stand-in for a part of the push SDK (push service not rebuilt here): the content URI of its message store.
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.net.Uri;

public final class MessageUri {

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".popinfo/messages");
    }
}
