/*
 * Wraps one LorlevikRewardedVideoCustomEvent, created by reflection, and relays its events to a
 * RewardedVideoCallback through a LoadState filter. load sets the state to LOADING and may arm a
 * Handler timeout, as TimeoutPolicy decides for the adapter class name. Whichever of onLoaded,
 * onFailedToLoad or the timeout arrives first settles the load, and the later ones are dropped.
 * showIfLoaded moves LOADED to PLAY; only in PLAY are open, start, click, close and play-failure
 * events passed on, while reward events pass in any state.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

/**
 * リワード広告共通
 */
public class RewardedVideoAdapter implements LorlevikRewardedVideoCustomEvent.Listener {
    /**
     * Transitions: load sets LOADING from whatever state it finds. LOADING becomes LOADED on
     * success, or NOT_LOADED on failure or timeout. LOADED becomes PLAY in showIfLoaded.
     */
    enum LoadState {
        NOT_LOADED,
        LOADING,
        LOADED,
        PLAY,
    }

    interface RewardedVideoCallback {
        void onLoaded2(RewardedVideoAdapter adapter);

        void onLoadFailed(RewardedVideoAdapter adapter, LorlevikErrorCode errorCode, String errorDescription, @NonNull FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo);

        void onOpened2(RewardedVideoAdapter adapter);

        void onStarted2(RewardedVideoAdapter adapter);

        void onClicked2(RewardedVideoAdapter adapter);

        void onClosed2(RewardedVideoAdapter adapter);

        void onRewarded(RewardedVideoAdapter adapter);

        void onPlayFailed(RewardedVideoAdapter adapter, LorlevikErrorCode errorCode, String errorDescription, @NonNull FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo);
    }

    private final Handler handler;
    private LoadState state;
    private final RewardedVideoCallback callback;
    private final AdConfig config;
    private final LorlevikRewardedVideoCustomEvent customEvent;
    /**
     * The task armed by the most recent load; it is posted or removed only when shouldUseTimeout
     * is true.
     */
    private LoadTimeoutTask timeoutTask;
    @NonNull
    private final TimeoutPolicy timeoutPolicy;

    RewardedVideoAdapter(AdConfig config, Activity activity, Boolean isSandbox, Boolean enableLogging, RewardedVideoCallback callback, LorlevikAdRequestTargeting adRequestTargeting, FullscreenVideoSettings settings) throws
            ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Supplies a Handler bound to the calling thread's Looper, the state NOT_LOADED and a
        // default TimeoutPolicy; the longer constructor accepts these from the caller.
        this(
                config,
                activity,
                isSandbox,
                enableLogging,
                callback,
                adRequestTargeting,
                settings,
                new Handler(),
                LoadState.NOT_LOADED,
                new TimeoutPolicy()
        );
    }

    /**
     * This is asked afresh on every call, so load and each result callback consult TimeoutPolicy
     * separately for the same adapter class name.
     */
    private boolean shouldUseTimeout(){
        return timeoutPolicy.hasTimeout(config.getAdapterClassName());
    }

    public String getSdkVersion() {
        return customEvent.getSdkVersion();
    }

    boolean isLoaded() {
        // Reads the custom event's own status rather than the state field, and this class does not
        // keep the two in step.
        return customEvent.loadStatus() == AdnetworkStatus.LOADED;
    }

    @Override
    public void onShouledReward(LorlevikRewardedVideoCustomEvent customEvent) {
        // Rewards are forwarded with no state check, unlike every other playback event.
        callback.onRewarded(this);
    }

    RewardedVideoAdapter(AdConfig config, Activity activity, Boolean isSandbox, Boolean enableLogging, RewardedVideoCallback callback, LorlevikAdRequestTargeting adRequestTargeting, @NonNull FullscreenVideoSettings settings, Handler handler, LoadState state, @NonNull TimeoutPolicy timeoutPolicy) throws
            ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The custom event is created first, with this adapter as its listener, and any reflection
        // exception aborts construction before the other fields are set.
        this.customEvent = RewardedVideoAdapter.createCustomEvent(config, activity, isSandbox, enableLogging, this, adRequestTargeting, settings);
        this.config = config;
        this.callback = callback;
        this.handler = handler;
        this.state = state;
        this.timeoutPolicy = timeoutPolicy;
    }

    void showIfLoaded(Activity activity) {
        // A call before a successful load, or a second call after showing, does nothing because
        // the state must be LOADED.
        if (state == LoadState.LOADED) {
            state = LoadState.PLAY;
            this.customEvent.show(activity);
        }
    }

    /**
     * Loads "jp.lorlevik.mediation." plus the adapter class name. That class must extend
     * LorlevikRewardedVideoCustomEvent and have a public constructor with exactly these seven
     * parameter types. Reflection failures propagate to the caller.
     */
    static LorlevikRewardedVideoCustomEvent createCustomEvent(AdConfig config, Activity activity, Boolean isSandbox, Boolean enableLogging, LorlevikRewardedVideoCustomEvent.Listener eventListener, LorlevikAdRequestTargeting adRequestTargeting, @NonNull FullscreenVideoSettings settings) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // config.getParameters() is passed here as the Map argument, and load passes the same
        // call's result to the custom event again.
        return Class.forName("jp.lorlevik.mediation." + config.getAdapterClassName()).asSubclass(LorlevikRewardedVideoCustomEvent.class).getConstructor(Map.class, Activity.class, Boolean.class, Boolean.class, LorlevikRewardedVideoCustomEvent.Listener.class, LorlevikAdRequestTargeting.class, FullscreenVideoSettings.class).newInstance(
                config.getParameters(),
                activity,
                isSandbox,
                enableLogging,
                eventListener,
                adRequestTargeting,
                settings
        );
    }

    AdConfig getConfig() {
        return this.config;
    }

    @Override
    public void onLoaded(LorlevikRewardedVideoCustomEvent customEvent) {
        // The pending timeout is removed before the state check so it cannot fire after a real
        // result. A result that arrives when the state is no longer LOADING, for example after the
        // timeout has fired, is dropped.
        if (shouldUseTimeout())
            handler.removeCallbacks(timeoutTask);
        if (state == LoadState.LOADING) {
            state = LoadState.LOADED;
            callback.onLoaded2(this);
        }
    }

    @Override
    public void onFailedToLoad(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String errorDescription, @NonNull FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo) {
        if (shouldUseTimeout())
            handler.removeCallbacks(timeoutTask);
        // Failure returns the state to NOT_LOADED, so a later showIfLoaded does nothing until a
        // new load succeeds.
        if (state == LoadState.LOADING) {
            state = LoadState.NOT_LOADED;
            callback.onLoadFailed(this, errorCode, errorDescription, creativeInfo);
        }
    }

    @Override
    public void onOpened(LorlevikRewardedVideoCustomEvent customEvent) {
        // Playback events pass only in PLAY, which is reached through showIfLoaded or through a
        // state given to the long constructor.
        if (state == LoadState.PLAY) {
            callback.onOpened2(this);
        }
    }

    @Override
    public void onStarted(LorlevikRewardedVideoCustomEvent customEvent) {
        if (state == LoadState.PLAY) {
            callback.onStarted2(this);
        }
    }

    @Override
    public void onClicked(LorlevikRewardedVideoCustomEvent customEvent) {
        if (state == LoadState.PLAY) {
            callback.onClicked2(this);
        }
    }

    @Override
    public void onClosed(LorlevikRewardedVideoCustomEvent customEvent) {
        if (state == LoadState.PLAY) {
            callback.onClosed2(this);
        }
    }

    @Override
    public void onFailedToPlay(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String errorDescription, @NonNull FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo) {
        if (state == LoadState.PLAY) {
            callback.onPlayFailed(this, errorCode, errorDescription, creativeInfo);
        }
    }

    void load(Activity activity) {
        if (shouldUseTimeout()) {
            // Each load replaces the field with a new task. That task carries an
            // ExtraCreativeInfoEmpty, which is what onLoadFailed receives if the timeout fires.
            timeoutTask = new LoadTimeoutTask(new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            handler.postDelayed(
                    timeoutTask,
                    timeoutPolicy.getTimeoutMillis(config.getAdapterClassName())
            );
        }
        // LOADING is set after the timeout is armed and before customEvent.load, so a result
        // delivered synchronously from inside load still finds LOADING and is forwarded.
        state = LoadState.LOADING;
        customEvent.load(config.getParameters(), activity);
    }

    public String getName() {
        return customEvent.getName();
    }

    /**
     * Runs on the adapter's Handler and reads and writes the enclosing adapter's state and
     * callback.
     */
    class LoadTimeoutTask implements Runnable {
        @NonNull
        private final FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo;

        public LoadTimeoutTask(@NonNull FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo) {
            this.creativeInfo = creativeInfo;
        }

        @Override
        public void run() {
            // Acts only if no load result arrived first. It reports CONNECTION_TIMEOUT with reason
            // LORLEVIK_TIMEOUT.
            if (state == LoadState.LOADING) {
                state = LoadState.NOT_LOADED;
                callback.onLoadFailed(RewardedVideoAdapter.this, LorlevikErrorCode.CONNECTION_TIMEOUT, TimeoutReason.LORLEVIK_TIMEOUT.toString(), creativeInfo);
            }
        }
    }

    enum TimeoutReason {
        LORLEVIK_TIMEOUT,
    }
}
