// Stand-in for a part of the ad SDK (ads are not rebuilt here) that its legacy log recorder imports: the
// legacy event data source; add() stores an event, count() counts the stored ones.
package jp.lorlevik.fluctsdk.internal;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;

public class LogEventDataSource {

    private final LogEventStore store;

    public LogEventDataSource(LogEventStore store) {
        this.store = store;
    }

    public void add(LogEvent event) {
        store.add(event);
    }

    public int count() {
        return store.count();
    }

    List<LogEvent> takeAll() {
        return store.takeAll();
    }
}
