// Stand-in for a part of the ad SDK (ads are not rebuilt here): one <NonLinear> of a creative (kept, not shown).
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.w3c.dom.Element;

public class NonLinearAd {

    public final String id;
    public final String width;
    public final String height;

    public NonLinearAd(Element element) {
        this.id = element.getAttribute("id");
        this.width = element.getAttribute("width");
        this.height = element.getAttribute("height");
    }
}
