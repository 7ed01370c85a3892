package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;

import h.d.a.a.a.d.g_2;
import h.d.a.a.a.d.h_2;
import h.d.a.a.a.d.i_2;
import h.d.a.a.a.d.j_2;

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

/**
 * Maps player events onto a measurement session. Every event except start, finish and error
 * reporting needs the Started state. In any other state, the event becomes a generic error that
 * also reaches the listeners.
 */
public class VideoOmsdkSession implements VideoAdSession {

    private interface Action {
        void apply(@NonNull VideoAdSession.State.Started state);
    }

    /**
     * Lets a caller replace the static creation calls that the four-argument constructor wires in
     * by default.
     */
    interface SessionFactory {
        h.d.a.a.a.d.c createConfiguration(
                @NonNull h.d.a.a.a.d.f_2 creativeType,
                @NonNull i_2 impressionType,
                @NonNull j_2 impressionOwner,
                @NonNull j_2 mediaEventsOwner,
                boolean isolated);

        h.d.a.a.a.d.b createAdSession(
                @NonNull h.d.a.a.a.d.c configuration,
                @NonNull h.d.a.a.a.d.d context);

        h.d.a.a.a.d.a createAdEvents(
                @NonNull h.d.a.a.a.d.b adSession);

        h.d.a.a.a.d.n.b createMediaEvents(
                @NonNull h.d.a.a.a.d.b adSession);

        h.d.a.a.a.d.n.e_2 createVideoEvents(
                float skipOffset,
                boolean autoPlay,
                @NonNull h.d.a.a.a.d.n.d position);

        h.d.a.a.a.d.n.e_2 createVideoEventsStandalone(
                boolean autoPlay,
                h.d.a.a.a.d.n.d position);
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
     * Listeners hear only the generic state errors from reportGenericError, not errors passed
     * directly to reportError.
     */
    @NonNull
    private final List<ErrorListener> listeners = new ArrayList<>();

    /**
     * Moves from ReadyToStart to Started to Destroyed. finishSession can also jump straight from
     * ReadyToStart to Destroyed.
     */
    @NonNull
    VideoAdSession.State state = new VideoAdSession.State.ReadyToStart();

    VideoOmsdkSession(
            @NonNull VastAd ad,
            @NonNull LorlevikOpenMeasurement.NativeAdSession session,
            @NonNull LogWriter logger,
            @NonNull AdEventTracker tracker) {
        this(ad, session, logger, tracker, new SessionFactory() {
            @Override
            public h.d.a.a.a.d.c createConfiguration(@NonNull h.d.a.a.a.d.f_2 creativeType, @NonNull i_2 impressionType, @NonNull j_2 impressionOwner, @NonNull j_2 mediaEventsOwner, boolean isolated) {
                return h.d.a.a.a.d.c.a(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolated);
            }

            @Override
            public h.d.a.a.a.d.b createAdSession(@NonNull h.d.a.a.a.d.c configuration, @NonNull h.d.a.a.a.d.d context) {
                return h.d.a.a.a.d.b.b(configuration, context);
            }

            @Override
            public h.d.a.a.a.d.a createAdEvents(@NonNull h.d.a.a.a.d.b adSession) {
                return h.d.a.a.a.d.a.a(adSession);
            }

            @Override
            public h.d.a.a.a.d.n.b createMediaEvents(@NonNull h.d.a.a.a.d.b adSession) {
                return h.d.a.a.a.d.n.b.e(adSession);
            }

            @Override
            public h.d.a.a.a.d.n.e_2 createVideoEvents(float skipOffset, boolean autoPlay, @NonNull h.d.a.a.a.d.n.d position) {
                return h.d.a.a.a.d.n.e_2.c(skipOffset, autoPlay, position);
            }

            @Override
            public h.d.a.a.a.d.n.e_2 createVideoEventsStandalone(boolean autoPlay, @NonNull h.d.a.a.a.d.n.d position) {
                return h.d.a.a.a.d.n.e_2.b(autoPlay, position);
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
        // Start works only once. A second call, or a call after finishing, reports a generic error
        // and leaves the state unchanged.
        if (!(state instanceof State.ReadyToStart)) {
            reportGenericError();
            return;
        }
        h.d.a.a.a.d.b adSession =
                sessionFactory.createAdSession(
                sessionFactory.createConfiguration(
                        h.d.a.a.a.d.f_2.VIDEO,
                        i_2.BEGIN_TO_RENDER,
                        j_2.NATIVE,
                        j_2.NATIVE,
                        false),
                session.getAdSessionContext());
        // The state is switched before the call below, so it is already Started even if that call
        // throws.
        state = createStarted(
                adSession,
                session,
                sessionFactory.createAdEvents(adSession),
                sessionFactory.createMediaEvents(adSession),
                ad.creative.linear.duration.intValue(),
                ad.creative.linear.skipoffset.intValue());
        adSession.f();
    }

    @Override
    public void notifySkipped() {
        logger.debug("VideoOmsdkSession", "notifyPlayerSkipped");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.k();
            }
        });
    }

    /**
     * The not-executed verification events are read from the native session once, when the session
     * starts.
     */
    private static State.Started createStarted(
            @NonNull h.d.a.a.a.d.b adSession,
            @NonNull LorlevikOpenMeasurement.NativeAdSession session,
            @NonNull h.d.a.a.a.d.a adEvents,
            @NonNull h.d.a.a.a.d.n.b mediaEvents,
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

    @Override
    public void notifyLoaded(final boolean skippable) {
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // Skippable ads carry the skip offset captured at start, while the other branch
                // omits it. Both branches use autoplay and the STANDALONE position.
                h.d.a.a.a.d.n.e_2 videoEvent =
                        skippable
                                ?
                                sessionFactory.createVideoEvents(
                                        state.skipOffset,
                                        true,
                                        h.d.a.a.a.d.n.d.STANDALONE)
                                :
                                sessionFactory.createVideoEventsStandalone(
                                        true,
                                        h.d.a.a.a.d.n.d.STANDALONE);
                // This goes through applyAction again, so the state is checked a second time
                // before the loaded event is sent.
                sendLoadedEvent(videoEvent);
            }
        });
    }

    @Override
    public void addFriendlyObstruction(@NonNull final View obstruction, @NonNull final h_2 purpose) {
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.adSession.a(obstruction, purpose, null);
            }
        });
    }

    @Override
    public void removeFriendlyObstruction(@NonNull final View obstruction) {
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.adSession.e(obstruction);
            }
        });
    }

    @Override
    public void notifyStarted(final float volume) {
        logger.debug("VideoOmsdkSession", "notifyPlayerStarted");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.l(state.duration, volume);
            }
        });
    }

    @Override
    public void notifyFirstQuartile() {
        logger.debug("VideoOmsdkSession", "notifyPlayerFirstQuartile");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.f();
            }
        });
    }

    @Override
    public void notifyMute() {
        logger.debug("VideoOmsdkSession", "notifyPlayerMute");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // Mute and unmute send only 0 and 1 as the volume. The player's actual level is
                // not passed on.
                state.mediaEvents.n(0f);
            }
        });
    }

    @Override
    public void notifyEnterFullscreen() {
        logger.debug("VideoOmsdkSession", "notifyPlayerEnterFullscreen");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // Each entry sends both states, in this order.
                state.mediaEvents.i(h.d.a.a.a.d.n.c.EXPANDED);
                state.mediaEvents.i(h.d.a.a.a.d.n.c.FULLSCREEN);
            }
        });
    }

    @Override
    public void finishWithError() {
        logger.debug("VideoOmsdkSession", "Finish w/ ERROR_DURING_RESOURCE_LOAD.");
        final MacroKeyValue kv = new MacroKeyValue();
        MacroKeyValue.mergeBasic(kv);
        // The not-executed verification events below are sent with ERROR_DURING_RESOURCE_LOAD as
        // the reason.
        MacroKeyValue.mergeAdVerification(kv, AdVerificationErrorReason.ERROR_DURING_RESOURCE_LOAD);

        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                // Tracking is sent before finishing, while the Started state still holds the event
                // list.
                tracker.sendTrackingEvents(state.verificationEvents, kv);
                // After this the state is Destroyed, so every later event call reports a generic
                // error.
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
                // Each exit sends both states, in this order.
                state.mediaEvents.i(h.d.a.a.a.d.n.c.NORMAL);
                state.mediaEvents.i(h.d.a.a.a.d.n.c.COLLAPSED);
            }
        });
    }

    @Override
    public void notifyComplete() {
        logger.debug("VideoOmsdkSession", "notifyPlayerComplete");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.b();
            }
        });
    }

    @Override
    public void notifyUnmute() {
        logger.debug("VideoOmsdkSession", "notifyPlayerUnmute");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.n(1f);
            }
        });
    }

    @Override
    public void notifyMidpoint() {
        logger.debug("VideoOmsdkSession", "notifyPlayerMidpoint");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.g();
            }
        });
    }

    @Override
    public void resumeByUser() {
        logger.debug("VideoOmsdkSession", "notifyPlayerResumeByUserInteraction");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.j();
            }
        });
    }

    @Override
    public void addErrorListener(@NonNull VideoAdSession.ErrorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void reportError(@NonNull g_2 errorType, @NonNull String message) {
        logger.debug("VideoOmsdkSession", "Error raised.");
        // The state is read once, so the check and the cast use the same object.
        State current = state;
        h.d.a.a.a.d.b adSession = null;

        if (current instanceof State.Started) {
            adSession = ((State.Started) current).adSession;
        }

        // Without a started session, the error is only logged at error level and goes nowhere
        // else.
        if (adSession != null) {
            adSession.c(errorType, message);
            logger.warn("VideoOmsdkSession", String.format(Locale.ROOT, "%s: %s", errorType.toString(), message));
        } else {
            logger.error("VideoOmsdkSession", String.format(Locale.ROOT, "[AdSession not defined] %s: %s", errorType.toString(), message));
        }
    }

    @Override
    public void reportErrorContainer(@NonNull g_2 errorType, @NonNull ErrorContainer errorContainer) {
        // The message has the form "code: message". For example, 303 with "No ads" gives "303: No
        // ads".
        reportError(errorType, String.format(Locale.ROOT, "%d: %s", errorContainer.errorCode.value, errorContainer.message));
    }

    @Override
    public void finishSession() {
        // The finally block makes Destroyed the state even if the session call throws, so a second
        // finish only logs.
        try {
            State current = state;
            if (current instanceof State.Started) {
               logger.debug("VideoOmsdkSession", "Finishing session...");
               ((State.Started) current).adSession.d();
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
                state.mediaEvents.h();
            }
        });
    }

    @Override
    public void notifyClickthrough() {
        logger.debug("VideoOmsdkSession", "notifyClickthroughInteraction");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.a(h.d.a.a.a.d.n.a.CLICK);
            }
        });
    }

    @Override
    public void notifyThirdQuartile() {
        logger.debug("VideoOmsdkSession", "notifyPlayerThirdQuartile");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.mediaEvents.m();
            }
        });
    }

    @Override
    public void notifyImpression() {
        logger.debug("VideoOmsdkSession", "notifyImpressionOccurred");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.adEvents.b();
            }
        });
    }

    /**
     * Runs the action if the session has started, otherwise reports a generic error.
     */
    private void applyAction(@NonNull Action action) {
        // The state is read once, so the check and the cast use the same object.
        State current = state;
        if (current instanceof State.Started) {
            action.apply((State.Started) current);
        } else {
            reportGenericError();
        }
    }

    /**
     * The current state's name is the message, for example "Destroyed". It goes both to
     * reportError and to every listener.
     */
    private void reportGenericError() {
        reportError(g_2.GENERIC, state.toString());
        // An index loop is used, not an iterator, so a listener that adds or removes listeners in
        // onError does not cause a ConcurrentModificationException.
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onError(state.toString());
        }
    }

    private void sendLoadedEvent(@NonNull final h.d.a.a.a.d.n.e_2 ev) {
        logger.debug("VideoOmsdkSession", "notifyLoaded");
        applyAction(new Action() {
            @Override
            public void apply(@NonNull State.Started state) {
                state.adEvents.c(ev);
            }
        });
    }
}
