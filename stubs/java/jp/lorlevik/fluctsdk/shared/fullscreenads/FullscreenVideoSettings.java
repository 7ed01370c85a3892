// Stand-in for a part of the ad SDK (ads are not rebuilt here): the settings of a rewarded video and
// which ad network adapters are switched on.
package jp.lorlevik.fluctsdk.shared.fullscreenads;

import java.util.HashMap;
import java.util.Map;

public class FullscreenVideoSettings {

    private final boolean testMode;
    private final boolean debugMode;
    private final boolean informationIconActive;
    private final Map<String, Boolean> adNetworkStatus;

    public FullscreenVideoSettings(boolean testMode, boolean debugMode, boolean informationIconActive,
                                   Map<String, Boolean> adNetworkStatus) {
        this.testMode = testMode;
        this.debugMode = debugMode;
        this.informationIconActive = informationIconActive;
        this.adNetworkStatus = new HashMap<>(adNetworkStatus);
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isInformationIconActive() {
        return informationIconActive;
    }

    /** An adapter not named in the settings is on. */
    public boolean isActive(String adapterClassName) {
        Boolean active = adNetworkStatus.get(adapterClassName);
        return active == null || active;
    }

    public Map<String, Boolean> getAdNetworkStatus() {
        return adNetworkStatus;
    }
}
