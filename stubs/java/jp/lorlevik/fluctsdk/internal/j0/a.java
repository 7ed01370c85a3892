// Stand-in for a part of the ad SDK (ads are not rebuilt here), under the obfuscated name its legacy log
// recorder imports: the legacy event data source; a() stores an event, b() counts the stored ones.
package jp.lorlevik.fluctsdk.internal.j0;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;

public class a {

    private final jp.lorlevik.fluctsdk.internal.f0.a store;

    public a(jp.lorlevik.fluctsdk.internal.f0.a store) {
        this.store = store;
    }

    public void a(LogEvent event) {
        store.add(event);
    }

    public int b() {
        return store.count();
    }

    List<LogEvent> takeAll() {
        return store.takeAll();
    }
}
