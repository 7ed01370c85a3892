// Stand-in for the IAB Open Measurement SDK (not served): AdSession.
// Inert: no measurement is reported.
package com.iab.omid.library.lorlevik.adsession;

import android.view.View;

public class AdSession {
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
    }

    public void error(ErrorType errorType, String message) {
    }

    public void finish() {
    }

    public void removeFriendlyObstruction(View view) {
    }

    public void start() {
    }
}
