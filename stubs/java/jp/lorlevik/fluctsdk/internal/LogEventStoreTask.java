// Stand-in for a part of the ad SDK (ads are not rebuilt here) that its legacy log recorder imports: stores
// an event off the caller's thread.
package jp.lorlevik.fluctsdk.internal;

import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;

public class LogEventStoreTask {

    private final LogEventDataSource dataSource;

    public LogEventStoreTask(LogEventDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void execute(final LogEvent event) {
        new Thread(() -> dataSource.add(event)).start();
    }
}
