// Stand-in for a part of the push SDK (push service not rebuilt here): no background work is scheduled here, so there is none to dispatch.
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.content.Intent;

public final class JobWorkDispatcher {

    public static void dispatch(Context context, Class<?> service, Intent intent) {
    }
}
