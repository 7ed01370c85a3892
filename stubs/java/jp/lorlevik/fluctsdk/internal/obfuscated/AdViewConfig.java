// Stand-in for a part of the ad SDK (ads are not rebuilt here): how a banner view is set up (refresh);
// the stand-in renderer reads none of it.
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class AdViewConfig {

    public final boolean autoRefresh;

    public AdViewConfig(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }
}
