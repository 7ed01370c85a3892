// Stand-in for a part of the ad SDK (ads are not rebuilt here), under the obfuscated name its legacy log
// recorder imports: stores an event off the caller's thread.
package jp.lorlevik.fluctsdk.internal.j0;

import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;

public class c {

    private final a dataSource;

    public c(a dataSource) {
        this.dataSource = dataSource;
    }

    public void execute(final LogEvent event) {
        new Thread(() -> dataSource.a(event)).start();
    }
}
