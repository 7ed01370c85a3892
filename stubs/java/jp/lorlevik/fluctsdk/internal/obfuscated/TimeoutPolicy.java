// Stand-in for a part of the ad SDK (ads are not rebuilt here): how long an ad network adapter may take
// to load. The SDK's own adapters time themselves; every other one gets 30 seconds.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import jp.lorlevik.fluctsdk.shared.AdNetwork;

public class TimeoutPolicy {

    private static final long TIMEOUT_MILLIS = 30 * 1000L;

    public boolean hasTimeout(String adapterClassName) {
        return !AdNetwork.LORLEVIK.getRewardedVideoClassName().equals(adapterClassName)
                && !AdNetwork.LORLEVIK.getVideoInterstitialClassName().equals(adapterClassName);
    }

    public long getTimeoutMillis(String adapterClassName) {
        return TIMEOUT_MILLIS;
    }
}
