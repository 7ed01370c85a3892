// Stand-in for a part of the ad SDK (ads are not rebuilt here): the time since the previous log event of
// the same ad slot.
package jp.lorlevik.fluctsdk.shared.logevent;

import java.util.HashMap;
import java.util.Map;

public class LatencyManager {

    private static LatencyManager instance;

    private final Map<String, Long> lastMilliTimes = new HashMap<>();

    public static synchronized LatencyManager getInstance() {
        if (instance == null) {
            instance = new LatencyManager();
        }
        return instance;
    }

    /** Null for the first event of a slot. */
    public synchronized Long getLatencyAndSetMilliTime(Long milliTime, String groupId, String unitId) {
        Long last = lastMilliTimes.put(groupId + "_" + unitId, milliTime);
        return last != null ? milliTime - last : null;
    }
}
