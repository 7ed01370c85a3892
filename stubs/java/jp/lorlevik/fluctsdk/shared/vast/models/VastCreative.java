// Stand-in for a part of the ad SDK (ads are not rebuilt here): one <Creative> of a VAST ad; the creatives
// of the wrappers an ad came through are merged into it.
package jp.lorlevik.fluctsdk.shared.vast.models;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.internal.obfuscated.CompanionAd;
import jp.lorlevik.fluctsdk.internal.obfuscated.NonLinearAd;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

public class VastCreative {

    public ErrorContainer.Code errorCode = ErrorContainer.Code.NO_ERROR;
    public final String universalAdId;
    public final List<String> ids = new ArrayList<>();
    public VastLinear linear;
    public final List<NonLinearAd> nonLinearAds = new ArrayList<>();
    public final List<CompanionAd> companionAds = new ArrayList<>();

    public VastCreative(Element creative) {
        universalAdId = VastLinear.firstText(creative, "UniversalAdId");
        if (creative.hasAttribute("id")) {
            ids.add(creative.getAttribute("id"));
        }
    }

    public void merge(VastCreative other) {
        if (linear == null) {
            linear = other.linear;
        } else if (other.linear != null) {
            linear.merge(other.linear);
        }
        ids.addAll(other.ids);
        nonLinearAds.addAll(other.nonLinearAds);
        companionAds.addAll(other.companionAds);
    }
}
