/*
 * Contract for reporting one video ad's playback to an Open Measurement session, plus a small
 * state hierarchy that an implementation can track. Callers report the load, start, quartile,
 * volume, fullscreen, pause, resume, click, skip, impression and completion events. They can end
 * the session normally or with an error, report errors directly, and register ErrorListeners. The
 * three State subclasses name the session's phases, and only Started carries the OM SDK objects
 * and the ad's duration and skip offset.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;

import com.iab.omid.library.lorlevik.adsession.AdEvents;
import com.iab.omid.library.lorlevik.adsession.AdSession;
import com.iab.omid.library.lorlevik.adsession.ErrorType;
import com.iab.omid.library.lorlevik.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.lorlevik.adsession.media.MediaEvents;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

/**
 * OM SDK 動画セッションのコード表現です．
 */
public interface VideoAdSession {

    void notifyLoaded(boolean skippable);

    void addFriendlyObstruction(@NonNull View obstruction, @NonNull FriendlyObstructionPurpose purpose);

    void removeFriendlyObstruction(@NonNull View obstruction);

    void notifyStarted(float volume);

    void notifyFirstQuartile();

    void notifyMute();

    void notifyEnterFullscreen();

    void finishWithError();

    void notifyExitFullscreen();

    void notifyComplete();

    void notifyUnmute();

    void resumeByUser();

    void notifyMidpoint();

    void finishSession();

    void notifyPauseByUser();

    void notifyClickthrough();

    void notifyThirdQuartile();

    void notifyImpression();

    void start();

    void notifySkipped();

    void removeErrorListener(@NonNull VideoAdSession.ErrorListener listener);

    void addErrorListener(@NonNull ErrorListener listener);

    void reportError(@NonNull ErrorType errorType, @NonNull String message);

    void reportErrorContainer(@NonNull ErrorType errorType, @NonNull ErrorContainer errorContainer);

    interface ErrorListener {
        void onError(@NonNull String message);
    }

    /**
     * このセッションの状態を表すクラスです．
     */
    abstract class State {
        /**
         * The private constructor means only classes declared inside VideoAdSession can extend
         * State. This keeps the states limited to the three nested below.
         */
        private State() {}

        /**
         * Abstract so that each state must supply its name. VideoOmsdkSession uses these names as
         * the text of its generic error messages.
         */
        @NonNull
        @Override
        public abstract String toString();

        static class ReadyToStart extends State {
            @NonNull
            @Override
            public String toString() {
                return "ReadyToStart";
            }
        }

        /**
         * The only state that holds live measurement objects. Duration and skip offset are stored
         * as floats for the media start event and the skippable load properties.
         */
        static class Started extends State {
            @NonNull
            final AdSession adSession;
            @NonNull
            final List<String> verificationEvents;
            @NonNull
            final AdEvents adEvents;
            @NonNull
            final MediaEvents mediaEvents;
            final float duration;
            final float skipOffset;

            Started(@NonNull AdSession adSession, @NonNull List<String> verificationEvents, @NonNull AdEvents adEvents, @NonNull MediaEvents mediaEvents, float duration, float skipOffset) {
                this.adSession = adSession;
                this.verificationEvents = verificationEvents;
                this.adEvents = adEvents;
                this.mediaEvents = mediaEvents;
                this.duration = duration;
                this.skipOffset = skipOffset;
            }

            @NonNull
            @Override
            public String toString() {
                return "Started";
            }
        }

        static class Destroyed extends State {
            @NonNull
            @Override
            public String toString() {
                return "Destroyed";
            }
        }
    }
}
