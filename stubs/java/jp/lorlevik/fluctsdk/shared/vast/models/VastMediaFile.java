// Stand-in for a part of the ad SDK (ads are not rebuilt here): one <MediaFile> of a linear ad.
package jp.lorlevik.fluctsdk.shared.vast.models;

import org.w3c.dom.Element;

public class VastMediaFile {

    public final String uri;
    public final String delivery;
    public final String type;
    public final int width;
    public final int height;

    public VastMediaFile(Element element) {
        this.uri = element.getTextContent().trim();
        this.delivery = element.getAttribute("delivery");
        this.type = element.getAttribute("type");
        this.width = parseInt(element.getAttribute("width"));
        this.height = parseInt(element.getAttribute("height"));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
