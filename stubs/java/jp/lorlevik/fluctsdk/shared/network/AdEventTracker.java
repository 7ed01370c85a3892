// Stand-in for a part of the ad SDK (ads are not rebuilt here): sends an ad's tracking URLs. No tracking
// server is reached here, so nothing is sent.
package jp.lorlevik.fluctsdk.shared.network;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;

public class AdEventTracker {

    public void sendTrackingEvents(List<String> urls) {
    }

    public void sendTrackingEvents(List<String> urls, MacroKeyValue macroValues) {
    }
}
