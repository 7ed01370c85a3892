// Stand-in for a part of the ad SDK (ads are not rebuilt here): a parsed VAST ad, the wrappers it came
// through merged in.
package jp.lorlevik.fluctsdk.shared.vast;

import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.internal.obfuscated.VastAdBuilder;
import jp.lorlevik.fluctsdk.internal.obfuscated.ViewableImpression;
import jp.lorlevik.fluctsdk.shared.vast.models.VastCreative;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;
import jp.lorlevik.fluctsdk.shared.vast.utils.VastMediaFileSelector;

public class VastAd {

    public ErrorContainer.Code errorCode;
    public final NodeList extensions;
    public final VastCreative creative;
    public final List<String> adIds;
    public final List<String> adSystems;
    public final List<String> impressions;
    public final List<String> errorUrls;
    public final ViewableImpression viewableImpression;

    public VastAd(VastAdBuilder builder, VastCreative creative) {
        this.errorCode = builder.errorCode;
        this.extensions = builder.extensions;
        this.creative = creative;
        this.adIds = builder.adIds;
        this.adSystems = builder.adSystems;
        this.impressions = builder.impressions;
        this.errorUrls = builder.errorUrls;
        this.viewableImpression = builder.viewableImpression;
    }

    public List<String> getAdSystems() {
        return adSystems;
    }

    public List<String> getCreativeIds() {
        return creative != null ? creative.ids : new ArrayList<String>();
    }

    public List<String> getVideoTrackingEventUris(String event) {
        return creative != null && creative.linear != null ? creative.linear.trackingEvents.get(event) : null;
    }

    public String getVideoClickThroughUri() {
        return creative != null && creative.linear != null ? creative.linear.clickThrough : null;
    }

    public List<String> getVideoClickTrackings() {
        return creative != null && creative.linear != null ? creative.linear.clickTrackings : null;
    }

    public VastMediaFile getAppropriateMediaFile(VastMediaFileSelector selector) {
        return creative != null && creative.linear != null ? selector.select(creative.linear.progressiveMediaFiles) : null;
    }
}
