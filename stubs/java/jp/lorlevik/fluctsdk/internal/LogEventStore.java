// Stand-in for a part of the ad SDK (ads are not rebuilt here) that its legacy log recorder imports: the
// store behind the legacy event data source, kept in memory.
package jp.lorlevik.fluctsdk.internal;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;

public class LogEventStore {

    final List<LogEvent> events = new ArrayList<>();

    public LogEventStore(LogEventDatabase database) {
    }

    public synchronized void add(LogEvent event) {
        events.add(event);
    }

    public synchronized List<LogEvent> takeAll() {
        List<LogEvent> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    public synchronized int count() {
        return events.size();
    }
}
