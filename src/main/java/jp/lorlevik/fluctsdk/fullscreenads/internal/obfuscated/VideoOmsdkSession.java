/*
 * Forwards a video ad's player events to an Open Measurement ad session, gated by a three-phase
 * state. start() uses a SessionFactory to build the configuration, AdSession, AdEvents and
 * MediaEvents, stores them with the ad's duration and skip offset in a Started state, and then
 * starts the session. Every notify method, finishWithError and the loaded event go through
 * applyAction. It runs the OM SDK call only while the state is Started; otherwise it reports a
 * GENERIC error naming the current state and tells each ErrorListener. finishSession ends the
 * AdSession and moves to Destroyed, after which every gated call only reports errors.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;

import com.iab.omid.library.lorlevik.adsession.AdEvents;
import com.iab.omid.library.lorlevik.adsession.AdSession;
import com.iab.omid.library.lorlevik.adsession.AdSessionConfiguration;
import com.iab.omid.library.lorlevik.adsession.AdSessionContext;
import com.iab.omid.library.lorlevik.adsession.CreativeType;
import com.iab.omid.library.lorlevik.adsession.ErrorType;
import com.iab.omid.library.lorlevik.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.lorlevik.adsession.ImpressionType;
import com.iab.omid.library.lorlevik.adsession.Owner;
import com.iab.omid.library.lorlevik.adsession.media.InteractionType;
import com.iab.omid.library.lorlevik.adsession.media.MediaEvents;
import com.iab.omid.library.lorlevik.adsession.media.PlayerState;
import com.iab.omid.library.lorlevik.adsession.media.Position;
import com.iab.omid.library.lorlevik.adsession.media.VastProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;
import jp.lorlevik.fluctsdk.shared.omsdk.LorlevikOpenMeasurement;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class VideoOmsdkSession implements VideoAdSession {

    /**
     * A unit of work that needs the started session's objects. applyAction passes it the current
     * Started state, or skips it when the session has not started or has ended.
     */
    private interface Action {
        void apply(@NonNull VideoAdSession.State.Started state);
    }

    /**
     * A layer over the OM SDK static factories. The four-argument constructor supplies an
     * implementation that calls them directly, and the five-argument constructor accepts any other
     * implementation.
     */
    interface SessionFactory {
        AdSessionConfiguration createConfiguration(
                @NonNull CreativeType creativeType,
                @NonNull ImpressionType impressionType,
                @NonNull Owner impressionOwner,
                @NonNull Owner mediaEventsOwner,
                boolean isolated);

        AdSession createAdSession(
                @NonNull AdSessionConfiguration configuration,
                @NonNull AdSessionContext context);

        AdEvents createAdEvents(
                @NonNull AdSession adSession);

        MediaEvents createMediaEvents(
                @NonNull AdSession adSession);

        /**
         * Used by notifyLoaded for skippable ads, while createVideoEventsStandalone serves the
         * non-skippable case. notifyLoaded always calls both with autoPlay true and
         * Position.STANDALONE.
         */
        VastProperties createVideoEvents(
                float skipOffset,
                boolean autoPlay,
                @NonNull Position position);

        VastProperties createVideoEventsStandalone(
                boolean autoPlay,
                Position position);
    }

    @NonNull
    private final VastAd ad;

    @NonNull
    private final LorlevikOpenMeasurement.NativeAdSession session;

    @NonNull
    private final LogWriter logger;

    @NonNull
    private final AdEventTracker tracker;

    @NonNull
    private final SessionFactory sessionFactory;

    /**
     * reportGenericError calls these listeners in registration order. Duplicates are kept, and
     * remove drops only the first match.
     */
    @NonNull
    private final List<ErrorListener> listeners = new ArrayList<>();

    /**
     * Only start() moves the state to Started, and only finishSession() moves it to Destroyed.
     * Nothing sets it back to ReadyToStart, so each instance can be started at most once.
     */
    @NonNull
    VideoAdSession.State state = new VideoAdSession.State.ReadyToStart();

    VideoOmsdkSession(
            @NonNull VastAd ad,
            @NonNull LorlevikOpenMeasurement.NativeAdSession session,
            @NonNull LogWriter logger,
            @NonNull AdEventTracker tracker) {
        // Default factory in which each method passes its arguments unchanged to the matching
        // static OM SDK factory.
        this(ad, session, logger, tracker, new SessionFactory() {
            @Override
            public AdSessionConfiguration createConfiguration(@NonNull CreativeType creativeType, @NonNull ImpressionType impressionType, @NonNull Owner impressionOwner, @NonNull Owner mediaEventsOwner, boolean isolated) {
                return AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolated);
            }

            @Override
            public AdSession createAdSession(@NonNull AdSessionConfiguration configuration, @NonNull AdSessionContext context) {
                return AdSession.createAdSession(configuration, context);
            }

            @Override
            public AdEvents createAdEvents(@NonNull AdSession adSession) {
                return AdEvents.createAdEvents(adSession);
            }

            @Override
            public MediaEvents createMediaEvents(@NonNull AdSession adSession) {
                return MediaEvents.createMediaEvents(adSession);
            }

            @Override
            public VastProperties createVideoEvents(float skipOffset, boolean autoPlay, @NonNull Position position) {
                return VastProperties.createVastPropertiesForSkippableMedia(skipOffset, autoPlay, position);
            }

            @Override
            public VastProperties createVideoEventsStandalone(boolean autoPlay, @NonNull Position position) {
                return VastProperties.createVastPropertiesForNonSkippableMedia(autoPlay, position);
            }
        });
    }

    VideoOmsdkSession(
            @NonNull VastAd ad,
            @NonNull LorlevikOpenMeasurement.NativeAdSession session,
            @NonNull LogWriter logger,
            @NonNull AdEventTracker tracker,
            @NonNull SessionFactory factory) {
        this.ad = ad;
        this.session = session;
        this.logger = logger;
        this.tracker = tracker;
        this.sessionFactory = factory;
    }

    @Override
    public void start() {
        // Calling start a second time, or after finishSession, reports a generic error and leaves
        // the state as it is.
        if (!(state instanceof State.ReadyToStart)) {
            reportGenericError();
            return;
        }
        // The configuration specifies a video creative, an impression counted at begin-to-render,
        // impression and media events both owned natively, and false for the isolated flag. The
        // context comes from the native session.
        AdSession adSession =
                sessionFactory.createAdSession(
                sessionFactory.createConfiguration(
                        CreativeType.VIDEO,
                        ImpressionType.BEGIN_TO_RENDER,
                        Owner.NATIVE,
                        Owner.NATIVE,
                        false),
                session.getAdSessionContext());
        // intValue() drops any fractional part before the value widens to float, so a duration of
        // 15.7 is stored as 15.0. The state is already Started when adSession.start() runs.
        state = createStarted(
                adSession,
                session,
                sessionFactory.createAdEvents(adSession),
                sessionFactory.createMediaEvents(adSession),
                ad.creative.linear.duration.intValue(),
                ad.creative.linear.skipoffset.intValue());
        adSession.start();
    }

    @Override
    public void notifySkipped() {
        logger.debug("VideoOmsdkSession", "notifyPlayerSkipped");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.skipped();
            }
        });
    }

    /**
     * Takes the native session's verification-not-executed tracking events at start time.
     * finishWithError later sends exactly this list.
     */
    private static State.Started createStarted(
            @NonNull AdSession adSession,
            @NonNull LorlevikOpenMeasurement.NativeAdSession session,
            @NonNull AdEvents adEvents,
            @NonNull MediaEvents mediaEvents,
            float duration,
            float skipOffset) {
        return new State.Started(
                adSession, session.getVerificationNotExecutedEvents(), adEvents,
                mediaEvents, duration, skipOffset);
    }

    @Override
    public void removeErrorListener(@NonNull ErrorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Chooses the skippable properties, which carry the skip offset from the Started state, or the
     * non-skippable ones, and then sends the loaded event. sendLoadedEvent checks the state again,
     * and it is still Started because nothing in between changes it.
     */
    @Override
    public void notifyLoaded(final boolean skippable) {
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                VastProperties videoEvent =
                        skippable
                                ?
                                sessionFactory.createVideoEvents(
                                        state.skipOffset,
                                        true,
                                        Position.STANDALONE)
                                :
                                sessionFactory.createVideoEventsStandalone(
                                        true,
                                        Position.STANDALONE);
                sendLoadedEvent(videoEvent);
            }
        });
    }

    @Override
    public void addFriendlyObstruction(@NonNull final View obstruction, @NonNull final FriendlyObstructionPurpose purpose) {
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // Passes no detail reason for the obstruction.
                state.adSession.addFriendlyObstruction(obstruction, purpose, null);
            }
        });
    }

    @Override
    public void removeFriendlyObstruction(@NonNull final View obstruction) {
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.adSession.removeFriendlyObstruction(obstruction);
            }
        });
    }

    @Override
    public void notifyStarted(final float volume) {
        logger.debug("VideoOmsdkSession", "notifyPlayerStarted");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // Media start takes the ad duration saved at start() and the volume from the
                // caller.
                state.mediaEvents.start(state.duration, volume);
            }
        });
    }

    @Override
    public void notifyFirstQuartile() {
        logger.debug("VideoOmsdkSession", "notifyPlayerFirstQuartile");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.firstQuartile();
            }
        });
    }

    @Override
    public void notifyMute() {
        logger.debug("VideoOmsdkSession", "notifyPlayerMute");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // Mute is reported as volume 0 and notifyUnmute as volume 1. No intermediate level
                // is ever sent.
                state.mediaEvents.volumeChange(0f);
            }
        });
    }

    @Override
    public void notifyEnterFullscreen() {
        logger.debug("VideoOmsdkSession", "notifyPlayerEnterFullscreen");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // Sends two player-state changes in this order: EXPANDED, then FULLSCREEN.
                // notifyExitFullscreen mirrors this with NORMAL, then COLLAPSED.
                state.mediaEvents.playerStateChange(PlayerState.EXPANDED);
                state.mediaEvents.playerStateChange(PlayerState.FULLSCREEN);
            }
        });
    }

    @Override
    public void finishWithError() {
        logger.debug("VideoOmsdkSession", "Finish w/ ERROR_DURING_RESOURCE_LOAD.");
        // The macro values, the basic set plus the ERROR_DURING_RESOURCE_LOAD verification reason,
        // are built even when the session has not started. Only the gated action below uses them.
        final MacroKeyValue kv = new MacroKeyValue();
        MacroKeyValue.mergeBasic(kv);
        MacroKeyValue.mergeAdVerification(kv, AdVerificationErrorReason.ERROR_DURING_RESOURCE_LOAD);

        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // This runs only when the state is Started: it fires the saved verification events
                // with these macros and then ends the session. Before start or after finishing, a
                // generic error is reported instead and the state stays unchanged.
                tracker.sendTrackingEvents(state.verificationEvents, kv);
                // finishSession still sees the Started state here, so it finishes the AdSession
                // before setting Destroyed.
                finishSession();
            }
        });
    }

    @Override
    public void notifyExitFullscreen() {
        logger.debug("VideoOmsdkSession", "notifyPlayerExitFullscreen");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.playerStateChange(PlayerState.NORMAL);
                state.mediaEvents.playerStateChange(PlayerState.COLLAPSED);
            }
        });
    }

    @Override
    public void notifyComplete() {
        logger.debug("VideoOmsdkSession", "notifyPlayerComplete");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.complete();
            }
        });
    }

    @Override
    public void notifyUnmute() {
        logger.debug("VideoOmsdkSession", "notifyPlayerUnmute");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.volumeChange(1f);
            }
        });
    }

    @Override
    public void notifyMidpoint() {
        logger.debug("VideoOmsdkSession", "notifyPlayerMidpoint");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.midpoint();
            }
        });
    }

    @Override
    public void resumeByUser() {
        logger.debug("VideoOmsdkSession", "notifyPlayerResumeByUserInteraction");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.resume();
            }
        });
    }

    @Override
    public void addErrorListener(@NonNull VideoAdSession.ErrorListener listener) {
        listeners.add(listener);
    }

    /**
     * Only a Started state has an AdSession to receive the error, which is then also logged as a
     * warning. In ReadyToStart or Destroyed, the error is logged at error level with an
     * "[AdSession not defined]" prefix. ErrorListeners are not called here; only
     * reportGenericError calls them.
     */
    @Override
    public void reportError(@NonNull ErrorType errorType, @NonNull String message) {
        logger.debug("VideoOmsdkSession", "Error raised.");
        // The state is read once into a local, so the type check and the cast use the same object.
        State current = state;
        AdSession adSession = null;

        if (current instanceof State.Started) {
            adSession = ((State.Started) current).adSession;
        }

        if (adSession != null) {
            adSession.error(errorType, message);
            logger.warn("VideoOmsdkSession", String.format(Locale.ROOT, "%s: %s", errorType.toString(), message));
        } else {
            logger.error("VideoOmsdkSession", String.format(Locale.ROOT, "[AdSession not defined] %s: %s", errorType.toString(), message));
        }
    }

    @Override
    public void reportErrorContainer(@NonNull ErrorType errorType, @NonNull ErrorContainer errorContainer) {
        // Flattens the container into "code: message", so a code value of 400 with the message
        // "timeout" gives "400: timeout".
        reportError(errorType, String.format(Locale.ROOT, "%d: %s", errorContainer.errorCode.value, errorContainer.message));
    }

    /**
     * The finally block sets Destroyed even when adSession.finish() throws. Calling this again, or
     * before start, only logs and sets Destroyed, so a later start() reports an error.
     */
    @Override
    public void finishSession() {
        try {
            State current = state;
            if (current instanceof State.Started) {
               logger.debug("VideoOmsdkSession", "Finishing session...");
               ((State.Started) current).adSession.finish();
            } else {
                logger.debug("VideoOmsdkSession", "Session already finished.");
            }
        } finally {
            state = new State.Destroyed();
        }
    }

    @Override
    public void notifyPauseByUser() {
        logger.debug("VideoOmsdkSession", "notifyPlayerPauseByUserInteraction");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.pause();
            }
        });
    }

    @Override
    public void notifyClickthrough() {
        logger.debug("VideoOmsdkSession", "notifyClickthroughInteraction");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // A clickthrough is reported as a CLICK user interaction.
                state.mediaEvents.adUserInteraction(InteractionType.CLICK);
            }
        });
    }

    @Override
    public void notifyThirdQuartile() {
        logger.debug("VideoOmsdkSession", "notifyPlayerThirdQuartile");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.thirdQuartile();
            }
        });
    }

    @Override
    public void notifyImpression() {
        logger.debug("VideoOmsdkSession", "notifyImpressionOccurred");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // Impressions go through AdEvents rather than MediaEvents.
                state.adEvents.impressionOccurred();
            }
        });
    }

    /**
     * Runs the action if the session has started, otherwise reports a generic error.
     */
    private void applyAction(@NonNull Action action) {
        State current = state;
        if (current instanceof State.Started) {
            action.apply((State.Started) current);
        } else {
            reportGenericError();
        }
    }

    /**
     * The message is the current state's name. A quartile call before start gives "ReadyToStart",
     * and one after finishSession gives "Destroyed". When the state is Started, as on a second
     * start(), the same text also reaches the AdSession before it goes to each listener.
     */
    private void reportGenericError() {
        reportError(ErrorType.GENERIC, state.toString());
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onError(state.toString());
        }
    }

    /**
     * Called from inside notifyLoaded's action, so this nested applyAction runs against the same
     * Started state.
     */
    private void sendLoadedEvent(@NonNull final VastProperties ev) {
        logger.debug("VideoOmsdkSession", "notifyLoaded");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.adEvents.loaded(ev);
            }
        });
    }
}
