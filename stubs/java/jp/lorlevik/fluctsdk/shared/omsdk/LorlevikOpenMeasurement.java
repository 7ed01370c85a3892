// Stand-in for a part of the ad SDK (ads are not rebuilt here): its hold on the Open Measurement SDK.
package jp.lorlevik.fluctsdk.shared.omsdk;

import com.iab.omid.library.lorlevik.adsession.AdSessionContext;

import java.util.List;

public class LorlevikOpenMeasurement {

    /** The context of one measured ad and the tracking URLs of verifications that did not run. */
    public static class NativeAdSession {
        private final AdSessionContext adSessionContext;
        private final List<String> verificationNotExecutedEvents;

        public NativeAdSession(AdSessionContext adSessionContext, List<String> verificationNotExecutedEvents) {
            this.adSessionContext = adSessionContext;
            this.verificationNotExecutedEvents = verificationNotExecutedEvents;
        }

        public AdSessionContext getAdSessionContext() {
            return adSessionContext;
        }

        public List<String> getVerificationNotExecutedEvents() {
            return verificationNotExecutedEvents;
        }
    }
}
