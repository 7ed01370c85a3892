// Stand-in for the IAB Open Measurement SDK (not served): AdEvents.
// Inert: no measurement is reported.
package com.iab.omid.library.lorlevik.adsession;

import com.iab.omid.library.lorlevik.adsession.media.VastProperties;

public class AdEvents {
    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents();
    }

    public void impressionOccurred() {
    }

    public void loaded(VastProperties vastProperties) {
    }
}
