/*
 * Extracts ad verification resources from a VAST ad's extension nodes. getVerifications walks
 * Extension elements of type AdVerifications, then their AdVerifications children, then each
 * Verification inside, building one VerificationResources for each Verification that has a vendor
 * attribute. For each one it gathers JavaScript resources, verification parameters and tracking
 * events. Only omid resources are kept, and NOT_SUPPORTED is recorded for the rest. Nodes are
 * matched by name at every level, so whitespace text and unexpected elements are skipped.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* package */ class VastVerificationParser {
    /**
     * Holds the single accepted vendor; a resource's vendorKey is compared with this name.
     */
    private enum VerificationVendor {
        OMID("omid");

        final String vendorName;

        VerificationVendor(@NonNull String vendorName) {
            this.vendorName = vendorName;
        }
    }

    /**
     * Extension nodes taken from the VastAd; null yields an empty result.
     */
    private final NodeList nodes;

    VastVerificationParser(@NonNull VastAd ad) {
        this(ad.extensions);
    }

    /**
     * Returns null when apiFramework or the text content is missing, so the caller skips the
     * resource. Text that is not a valid URL throws IllegalStateException, which escapes
     * getVerifications. browserOptional goes through Boolean.valueOf: "true" in any letter case
     * gives TRUE, other text gives FALSE, and absence leaves null.
     */
    private static VerificationResources.JavascriptResource parseJavaScriptResource(@NonNull Node node) {
        final NamedNodeMap attr = node.getAttributes();

        final Node apiFramework = attr.getNamedItem("apiFramework");
        if (apiFramework == null) {
            return null;
        }

        // browserOptionalは省略可能なので、ない場合はnullとする
        Boolean optional = null;

        final Node browserOptional = attr.getNamedItem("browserOptional");
        final URL uri;
        if (node.getFirstChild() == null) {
            return null;
        }
        try {
            uri = new URL(node.getFirstChild().getNodeValue());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }

        if (browserOptional != null) {
            optional = Boolean.valueOf(browserOptional.getNodeValue());
        }

        return new VerificationResources.JavascriptResource(apiFramework.getNodeValue(), optional, uri);
    }

    private static VerificationResources.TrackingEvent parseTracking(@NonNull Node node) {
        // <Tracking>以外をトラッキングとして扱わない
        if (!node.getNodeName().equals("Tracking")) {
            return null;
        }

        // A Tracking element without an event attribute is dropped.
        final Node attr = node.getAttributes().getNamedItem("event");
        if (attr == null) {
            return null;
        }

        Node firstChild = node.getFirstChild();
        final String value;
        if (firstChild != null) {
            value = firstChild.getNodeValue();
        } else {
            // contentを空文字とする
            value = "";
        }

        // The event attribute becomes the event name and the text content the value, e.g.
        // event="verificationNotExecuted" with a URL body.
        return new VerificationResources.TrackingEvent(attr.getNodeValue(), value);
    }

    /**
     * Returns null for non-Verification nodes or for ones missing vendor. Otherwise it returns a
     * result carrying the vendor value, even when all lists are empty.
     */
    private static VerificationResources parseVerification(@NonNull Node node) {
        // <Verification>要素以外をサポートしない
        if (!"Verification".equals(node.getNodeName())) {
            return null;
        }

        final Node vendorNode = node.getAttributes().getNamedItem("vendor");
        if (vendorNode == null) {
            return null;
        }

        final List<VerificationResources.JavascriptResource> javaScriptResources = new ArrayList<>();
        final List<VerificationResources.TrackingEvent> trackingEvents = new ArrayList<>();

        final List<String> verificationParameters = new ArrayList<>();
        final List<AdVerificationErrorReason> errorReasons = new ArrayList<>();

        final NodeList verificationChildren = node.getChildNodes();
        for (int i = 0; i < verificationChildren.getLength(); ++i) {
            Node childNode = verificationChildren.item(i);
            switch (childNode.getNodeName()) {
                case "JavaScriptResource":
                    final VerificationResources.JavascriptResource jsResource = parseJavaScriptResource(childNode);
                    if (jsResource == null) {
                        break;
                    }

                    if (VerificationVendor.OMID.vendorName.equals(jsResource.vendorKey)) {
                        // OMIDのみを検証ベンダーとして受け入れる
                        // 他ベンダーの場合はエラー理由を収集する
                        javaScriptResources.add(jsResource);
                    } else {
                        // One NOT_SUPPORTED entry is added per rejected resource, so two non-omid
                        // resources give two reasons.
                        errorReasons.add(AdVerificationErrorReason.NOT_SUPPORTED);
                    }

                    break;
                case "VerificationParameters":
                    // Only the first child's value is kept. An empty element adds nothing, and
                    // each VerificationParameters element adds at most one entry.
                    if (childNode.hasChildNodes()) {
                        verificationParameters.add(childNode.getFirstChild().getNodeValue());
                    }
                    break;
                case "TrackingEvents":
                    // Children that are not Tracking elements, including whitespace text, are
                    // filtered out by parseTracking.
                    final NodeList trackingEventChildren = childNode.getChildNodes();
                    for (int j = 0; j < trackingEventChildren.getLength(); j++) {
                        VerificationResources.TrackingEvent trackingEvent = parseTracking(trackingEventChildren.item(j));
                        if (trackingEvent != null) {
                            trackingEvents.add(trackingEvent);
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        return new VerificationResources(
                vendorNode.getNodeValue(),
                javaScriptResources,
                trackingEvents,
                verificationParameters,
                errorReasons);
    }

    /**
     * Reparses the stored nodes on every call and returns a new list each time.
     */
    @NonNull
    List<VerificationResources> getVerifications() {
        return parseVerifications(nodes);
    }

    /**
     * Used by the VastAd constructor; nodes may be null.
     */
    private VastVerificationParser(NodeList nodes) {
        this.nodes = nodes;
    }

    @NonNull
    private static List<VerificationResources> parseVerifications(NodeList nodes) {
        List<VerificationResources> verifications = new ArrayList<>();
        if (nodes == null) {
            return verifications;
        }

        // Results from all matching Extension elements are concatenated in document order.
        for (int i = 0; i < nodes.getLength(); i++) {
            List<VerificationResources> parsed = parseExtension(nodes.item(i));
            if (parsed != null) {
                verifications.addAll(parsed);
            }
        }

        return verifications;
    }

    /**
     * The name check runs before getAttributes, because non-element nodes such as text return null
     * attributes.
     */
    private static List<VerificationResources> parseExtension(@NonNull Node node) {
        if (!"Extension".equals(node.getNodeName())) {
            return null;
        }

        final Node type = node.getAttributes().getNamedItem("type");
        // Extensions of another type, or without a type, are ignored.
        if (type == null || !"AdVerifications".equals(type.getNodeValue())) {
            return null;
        }

        final List<VerificationResources> verifications = new ArrayList<>();

        final NodeList extensionNodes = node.getChildNodes();
        for (int i = 0; i < extensionNodes.getLength(); ++i) {
            final Node extensionChild = extensionNodes.item(i);
            // Several AdVerifications children are allowed, and their Verification results are
            // merged into one list.
            if (!"AdVerifications".equals(extensionChild.getNodeName())) {
                continue;
            }

            final NodeList verificationNodes = extensionChild.getChildNodes();
            for (int j = 0; j < verificationNodes.getLength(); ++j) {
                final VerificationResources parsed = parseVerification(verificationNodes.item(j));
                if (parsed != null) {
                    verifications.add(parsed);
                }
            }
        }

        return verifications;
    }

}
