// Stand-in for a part of the ad SDK (ads are not rebuilt here): the measurement session of one video ad,
// as the adapter and the fullscreen screen use it; it passes each event to the VideoAdSession.
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import com.iab.omid.library.lorlevik.adsession.ErrorType;
import com.iab.omid.library.lorlevik.adsession.FriendlyObstructionPurpose;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

public class OmsdkSession {

    public interface ErrorCallback extends VideoAdSession.ErrorListener {
    }

    private final VideoAdSession session;
    private ErrorCallback errorCallback;

    public OmsdkSession(VideoAdSession session) {
        this.session = session;
    }

    public void setErrorCallback(ErrorCallback callback) {
        if (errorCallback != null) {
            session.removeErrorListener(errorCallback);
        }
        errorCallback = callback;
        session.addErrorListener(callback);
    }

    public void addListener(ErrorCallback listener) {
        session.addErrorListener(listener);
    }

    public void removeListener(ErrorCallback listener) {
        session.removeErrorListener(listener);
    }

    public void start() {
        session.start();
    }

    public void finish() {
        session.finishSession();
    }

    public void finishSession() {
        session.finishSession();
    }

    public void notifyLoaded(boolean skippable) {
        session.notifyLoaded(skippable);
    }

    /** The Open Measurement stand-in watches no view. */
    public void registerAdView(View view) {
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose) {
        session.addFriendlyObstruction(view, purpose);
    }

    public void trackStart(float volume) {
        session.notifyStarted(volume);
    }

    public void trackImpression() {
        session.notifyImpression();
    }

    public void trackFirstQuartile() {
        session.notifyFirstQuartile();
    }

    public void trackMidpoint() {
        session.notifyMidpoint();
    }

    public void trackThirdQuartile() {
        session.notifyThirdQuartile();
    }

    public void trackComplete() {
        session.notifyComplete();
    }

    public void trackPause() {
        session.notifyPauseByUser();
    }

    public void trackResume() {
        session.resumeByUser();
    }

    public void trackMute() {
        session.notifyMute();
    }

    public void trackUnmute() {
        session.notifyUnmute();
    }

    public void trackExpand() {
        session.notifyEnterFullscreen();
    }

    public void trackCollapse() {
        session.notifyExitFullscreen();
    }

    public void trackSkipped() {
        session.notifySkipped();
    }

    public void trackClick() {
        session.notifyClickthrough();
    }

    public void trackError(ErrorType errorType, ErrorContainer errorContainer) {
        session.reportErrorContainer(errorType, errorContainer);
    }

    public void trackError(ErrorType errorType, String message) {
        session.reportError(errorType, message);
    }
}
