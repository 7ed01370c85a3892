// Stand-in for the IAB Open Measurement SDK (not served): MediaEvents.
// Inert: no measurement is reported.
package com.iab.omid.library.lorlevik.adsession.media;

import com.iab.omid.library.lorlevik.adsession.AdSession;

public class MediaEvents {
    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents();
    }

    public void adUserInteraction(InteractionType interactionType) {
    }

    public void complete() {
    }

    public void firstQuartile() {
    }

    public void midpoint() {
    }

    public void pause() {
    }

    public void playerStateChange(PlayerState playerState) {
    }

    public void resume() {
    }

    public void skipped() {
    }

    /**
     * Accepts any values here; the Open Measurement SDK throws on a duration ≤ 0 or a volume
     * outside 0–1.
     */
    public void start(float duration, float volume) {
    }

    public void thirdQuartile() {
    }

    public void volumeChange(float volume) {
    }
}
