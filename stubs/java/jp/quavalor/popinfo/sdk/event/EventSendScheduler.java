// Stand-in for a part of the push SDK (push service not rebuilt here): event sending is off here, so no send is scheduled.
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;

final class EventSendScheduler {

    static void schedule(Context context, String category) {
    }
}
