// Stand-in for a part of the ad SDK (ads are not rebuilt here): what the VAST parser gathers from one
// document, merged with what the wrappers before it gave.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastCreative;

public class VastAdBuilder {

    public final List<String> adIds = new ArrayList<>();
    public final List<String> adSystems = new ArrayList<>();
    public final List<String> errorUrls = new ArrayList<>();
    public final List<String> impressions = new ArrayList<>();
    public final List<VastCreative> creatives = new ArrayList<>();
    public ErrorContainer.Code errorCode = ErrorContainer.Code.NO_ERROR;
    public float version;
    public NodeList extensions;
    public ViewableImpression viewableImpression;
    public String vastAdTagUri;

    public void addError(String url) {
        errorUrls.add(url.trim());
    }

    public void addImpression(String url) {
        impressions.add(url.trim());
    }

    /** This document's values first, then the earlier wrappers'; the tag URI is this document's own. */
    public VastAdBuilder merge(VastAdBuilder earlier) {
        VastAdBuilder merged = new VastAdBuilder();
        merged.adIds.addAll(adIds);
        merged.adIds.addAll(earlier.adIds);
        merged.adSystems.addAll(adSystems);
        merged.adSystems.addAll(earlier.adSystems);
        merged.errorUrls.addAll(errorUrls);
        merged.errorUrls.addAll(earlier.errorUrls);
        merged.impressions.addAll(impressions);
        merged.impressions.addAll(earlier.impressions);
        merged.creatives.addAll(creatives);
        merged.creatives.addAll(earlier.creatives);
        merged.errorCode = errorCode;
        merged.version = version;
        merged.extensions = extensions != null ? extensions : earlier.extensions;
        merged.viewableImpression = viewableImpression != null ? viewableImpression : earlier.viewableImpression;
        merged.vastAdTagUri = vastAdTagUri;
        return merged;
    }

    public VastAd build() {
        return new VastAd(this, null);
    }

    public VastAd build(VastCreative creative) {
        return new VastAd(this, creative);
    }
}
