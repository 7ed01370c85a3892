// Stand-in for a part of the ad SDK (ads are not rebuilt here): one <Verification> of a VAST ad.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.net.URL;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;

public class VerificationResources {

    public static class JavascriptResource {
        public final String vendorKey;
        public final Boolean browserOptional;
        public final URL url;

        public JavascriptResource(String vendorKey, Boolean browserOptional, URL url) {
            this.vendorKey = vendorKey;
            this.browserOptional = browserOptional;
            this.url = url;
        }
    }

    public static class TrackingEvent {
        public final String event;
        public final String uri;

        public TrackingEvent(String event, String uri) {
            this.event = event;
            this.uri = uri;
        }
    }

    public final String vendor;
    public final List<JavascriptResource> javascriptResources;
    public final List<TrackingEvent> trackingEvents;
    public final List<String> verificationParameters;
    public final List<AdVerificationErrorReason> errorReasons;

    public VerificationResources(String vendor, List<JavascriptResource> javascriptResources, List<TrackingEvent> trackingEvents,
                                 List<String> verificationParameters, List<AdVerificationErrorReason> errorReasons) {
        this.vendor = vendor;
        this.javascriptResources = javascriptResources;
        this.trackingEvents = trackingEvents;
        this.verificationParameters = verificationParameters;
        this.errorReasons = errorReasons;
    }
}
