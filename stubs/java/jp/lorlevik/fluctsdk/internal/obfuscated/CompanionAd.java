// Stand-in for a part of the ad SDK (ads are not rebuilt here): one <Companion> of a creative, the end card.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanionAd {

    public final String htmlResource;
    public final String staticResource;
    public final String clickThrough;
    public final List<String> clickTrackings = new ArrayList<>();
    public final Map<String, List<String>> trackingEvents = new HashMap<>();

    public CompanionAd(Element element) {
        htmlResource = firstText(element, "HTMLResource");
        staticResource = firstText(element, "StaticResource");
        clickThrough = firstText(element, "CompanionClickThrough");
        NodeList clicks = element.getElementsByTagName("CompanionClickTracking");
        for (int i = 0; i < clicks.getLength(); i++) {
            clickTrackings.add(clicks.item(i).getTextContent().trim());
        }
        NodeList trackings = element.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            String event = tracking.getAttribute("event");
            if (!trackingEvents.containsKey(event)) {
                trackingEvents.put(event, new ArrayList<String>());
            }
            trackingEvents.get(event).add(tracking.getTextContent().trim());
        }
    }

    private static String firstText(Element parent, String tagName) {
        NodeList nodes = parent.getElementsByTagName(tagName);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }
}
