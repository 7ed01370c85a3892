// Stand-in for a part of the ad SDK (ads are not rebuilt here): posts queued log events to the SDK's log
// server. No log server is reached here: each batch is dropped, and no response comes back.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.logevent.ILogEvent;

public class LogEventSender<T extends ILogEvent> {

    public LogEventSender(Context context, LogWriter logWriter) {
    }

    public List<Pair<HttpResponse, List<T>>> send(List<T> events) {
        return new ArrayList<>();
    }

    public static boolean isSuccessful(HttpResponse response) {
        return response != null && response.getStatusCode() / 100 == 2;
    }

    public static String describeSentEvents(int count, String endpoint) {
        return String.format(Locale.ROOT, "%d LogEvents sent to %s", count, endpoint);
    }

    public static String describeQueuedEvent(ILogEvent event) {
        return "LogEvent queued: " + event.logMessage();
    }
}
