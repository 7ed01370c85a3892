// Stand-in for a part of the ad SDK (ads are not rebuilt here): keeps a loaded video ad (VAST, player,
// measurement session) by group and unit id until the fullscreen video screen takes it.
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated.OmsdkSession;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

public class FullscreenVideoAssetStore {

    public static class AssetContainer {
        private final VastAd vastAd;
        private final LorlevikAdRequestTargeting targeting;
        private final AdvertisingInfo advertisingInfo;
        private final VastMediaFile vastMediaFile;
        private final PKV pkv;
        private final boolean skippable;
        private final OmsdkSession adPresenter;
        private final AdEventTracker adEventTracker;
        private final SimpleExoPlayer player;
        private final FullscreenVideoSettings fullscreenSettings;

        AssetContainer(VastAd vastAd, LorlevikAdRequestTargeting targeting, AdvertisingInfo advertisingInfo,
                       VastMediaFile vastMediaFile, PKV pkv, boolean skippable, OmsdkSession adPresenter,
                       AdEventTracker adEventTracker, SimpleExoPlayer player, FullscreenVideoSettings fullscreenSettings) {
            this.vastAd = vastAd;
            this.targeting = targeting;
            this.advertisingInfo = advertisingInfo;
            this.vastMediaFile = vastMediaFile;
            this.pkv = pkv;
            this.skippable = skippable;
            this.adPresenter = adPresenter;
            this.adEventTracker = adEventTracker;
            this.player = player;
            this.fullscreenSettings = fullscreenSettings;
        }

        public VastAd getVastAd() {
            return vastAd;
        }

        public LorlevikAdRequestTargeting getTargeting() {
            return targeting;
        }

        public AdvertisingInfo getAdvertisingInfo() {
            return advertisingInfo;
        }

        public VastMediaFile getVastMediaFile() {
            return vastMediaFile;
        }

        public PKV getPkv() {
            return pkv;
        }

        public boolean isSkippable() {
            return skippable;
        }

        public OmsdkSession getAdPresenter() {
            return adPresenter;
        }

        public AdEventTracker getAdEventTracker() {
            return adEventTracker;
        }

        public SimpleExoPlayer getPlayer() {
            return player;
        }

        public FullscreenVideoSettings getFullscreenSettings() {
            return fullscreenSettings;
        }
    }

    private static final FullscreenVideoAssetStore instance = new FullscreenVideoAssetStore();

    private final Map<String, AssetContainer> containers = new HashMap<>();

    public static FullscreenVideoAssetStore getInstance() {
        return instance;
    }

    public void store(String groupId, String unitId, VastAd vastAd, LorlevikAdRequestTargeting targeting,
                      AdvertisingInfo advertisingInfo, VastMediaFile vastMediaFile, PKV pkv, boolean skippable,
                      OmsdkSession session, AdEventTracker tracker, SimpleExoPlayer player, FullscreenVideoSettings settings) {
        containers.put(groupId + "_" + unitId, new AssetContainer(vastAd, targeting, advertisingInfo, vastMediaFile, pkv,
                skippable, session, tracker, player, settings));
    }

    public AssetContainer find(String groupId, String unitId) {
        return containers.get(groupId + "_" + unitId);
    }
}
