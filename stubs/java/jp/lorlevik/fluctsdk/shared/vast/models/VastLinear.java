// Stand-in for a part of the ad SDK (ads are not rebuilt here): the <Linear> part of a creative: duration,
// skip offset, media files, tracking events and clicks. Times are in milliseconds.
package jp.lorlevik.fluctsdk.shared.vast.models;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.vast.Utils;

public class VastLinear {

    public Integer duration;
    public Integer skipoffset;
    public final boolean hasMediaFiles;
    public final List<VastMediaFile> progressiveMediaFiles = new ArrayList<>();
    public final List<VastMediaFile> streamingMediaFiles = new ArrayList<>();
    public final Map<String, List<String>> trackingEvents = new HashMap<>();
    public String clickThrough;
    public final List<String> clickTrackings = new ArrayList<>();

    public VastLinear(Element linear) {
        duration = Utils.parseTime(firstText(linear, "Duration"));
        skipoffset = Utils.parseTime(linear.getAttribute("skipoffset"));
        if (skipoffset == null) {
            skipoffset = 0;
        }
        NodeList mediaFiles = linear.getElementsByTagName("MediaFile");
        hasMediaFiles = mediaFiles.getLength() > 0;
        for (int i = 0; i < mediaFiles.getLength(); i++) {
            VastMediaFile mediaFile = new VastMediaFile((Element) mediaFiles.item(i));
            if ("progressive".equals(mediaFile.delivery)) {
                progressiveMediaFiles.add(mediaFile);
            } else if ("streaming".equals(mediaFile.delivery)) {
                streamingMediaFiles.add(mediaFile);
            }
        }
        NodeList trackings = linear.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            addTracking(tracking.getAttribute("event"), tracking.getTextContent().trim());
        }
        clickThrough = firstText(linear, "ClickThrough");
        NodeList clicks = linear.getElementsByTagName("ClickTracking");
        for (int i = 0; i < clicks.getLength(); i++) {
            clickTrackings.add(clicks.item(i).getTextContent().trim());
        }
    }

    public boolean isDurationDetermined() {
        return duration != null;
    }

    /** Adds the tracking of a wrapper's linear to this one. */
    public void merge(VastLinear other) {
        for (Map.Entry<String, List<String>> entry : other.trackingEvents.entrySet()) {
            for (String url : entry.getValue()) {
                addTracking(entry.getKey(), url);
            }
        }
        clickTrackings.addAll(other.clickTrackings);
        if (clickThrough == null) {
            clickThrough = other.clickThrough;
        }
    }

    private void addTracking(String event, String url) {
        List<String> urls = trackingEvents.get(event);
        if (urls == null) {
            urls = new ArrayList<>();
            trackingEvents.put(event, urls);
        }
        urls.add(url);
    }

    static String firstText(Element parent, String tagName) {
        NodeList nodes = parent.getElementsByTagName(tagName);
        Node node = nodes.getLength() > 0 ? nodes.item(0) : null;
        return node != null ? node.getTextContent().trim() : null;
    }
}
