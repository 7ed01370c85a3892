// Stand-in for a part of the ad SDK (ads are not rebuilt here): the end card shown after the video, from
// the first companion ad that has an HTML or image resource.
package jp.lorlevik.fluctsdk.shared.vast.utils;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.util.List;

import jp.lorlevik.fluctsdk.internal.obfuscated.CompanionAd;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class Endcard {

    private CompanionAd companion;

    public Endcard(VastAd vastAd, DisplayMetrics displayMetrics) {
        if (vastAd.creative == null) {
            return;
        }
        for (CompanionAd ad : vastAd.creative.companionAds) {
            if (ad.htmlResource != null || ad.staticResource != null) {
                companion = ad;
                return;
            }
        }
    }

    public boolean canShow() {
        return companion != null;
    }

    public void renderEndcard(WebView webView) {
        if (companion == null) {
            return;
        }
        String html = companion.htmlResource != null ? companion.htmlResource
                : "<a href=\"" + TextUtils.htmlEncode(String.valueOf(companion.clickThrough)) + "\"><img src=\""
                + TextUtils.htmlEncode(companion.staticResource) + "\" style=\"width:100%\"></a>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public List<String> getCompanionAdTrackingEvent(String event) {
        return companion != null ? companion.trackingEvents.get(event) : null;
    }

    public List<String> getCompanionAdClickTrackings() {
        return companion != null ? companion.clickTrackings : null;
    }
}
