// Stand-in for a part of the ad SDK (ads are not rebuilt here): the <ViewableImpression> URLs of an ad.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class ViewableImpression {

    public final List<String> viewable;
    public final List<String> notViewable;
    public final List<String> viewUndetermined;

    public ViewableImpression(Element element) {
        viewable = texts(element, "Viewable");
        notViewable = texts(element, "NotViewable");
        viewUndetermined = texts(element, "ViewUndetermined");
    }

    private static List<String> texts(Element parent, String tagName) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent().trim());
        }
        return texts;
    }
}
