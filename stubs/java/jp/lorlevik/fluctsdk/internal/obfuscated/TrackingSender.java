// Stand-in for a part of the ad SDK (ads are not rebuilt here): sends an ad network's impression URL.
// No tracking server is reached here, so nothing is sent.
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class TrackingSender {

    private static final TrackingSender instance = new TrackingSender();

    public static TrackingSender getInstance() {
        return instance;
    }

    public void sendTrackingEvent(String url) {
    }
}
