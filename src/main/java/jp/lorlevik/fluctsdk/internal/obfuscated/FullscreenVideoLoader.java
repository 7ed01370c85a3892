/*
 * Loads and shows a rewarded fullscreen video by trying ad network adapters one after another in
 * priority order. load builds adapters from the configs, sorts them and starts the first. Adapters
 * report back through the RewardedVideoCallback methods, and a load failure moves currentIndex on
 * to the next adapter until none remain. A LoadState field drives the sequence NOT_LOADED,
 * LOADING, LOADED, PLAY and back, and each callback acts only when it comes from the adapter at
 * currentIndex in the expected state. setActivity must be called before load and play, and most
 * steps are recorded as LogEvents and forwarded to the listener.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LatencyManager;
import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

public class FullscreenVideoLoader
        implements RewardedVideoAdapter.RewardedVideoCallback {
    /**
     * All events from this class are tagged as the rewarded endpoint, whatever the settings say.
     */
    private static final FullscreenVideoLogEventBuilder.EndpointType endpointType = FullscreenVideoLogEventBuilder.EndpointType.REWARDED;

    /**
     * Lifecycle of the current adapter: loadAdapter sets LOADING, onLoaded2 sets LOADED and
     * onStarted2 sets PLAY. onClosed2, onPlayFailed or running out of adapters return it to
     * NOT_LOADED.
     */
    enum LoadState {
        NOT_LOADED,
        LOADING,
        LOADED,
        PLAY,
    }

    @NonNull
    private final String groupId;
    @NonNull
    private final String unitId;
    @NonNull
    private final LogEventDataProvider dataProvider;
    @NonNull
    private final LogEventRecorder logRecorder;
    @NonNull
    private final RewardedVideoAdapterFactory adapterFactory;
    @NonNull
    private final TrackingSender tracker;
    @NonNull
    private final FullscreenVideoSettings settings;

    private LorlevikAdRequestTargeting targeting;
    /**
     * Position in adapters of the adapter being loaded or shown. It is -1 until load finds at
     * least one adapter, then 0, and it rises by one on each load failure.
     */
    private int currentIndex;
    private LoadState state;
    private AdvertisingInfo adInfo;
    private List<RewardedVideoAdapter> adapters;
    private FullscreenVideoListener listener;
    /**
     * Weak, so holding the loader does not keep the Activity alive; every use checks both the
     * reference and its referent for null.
     */
    private WeakReference<Activity> activityRef;

    /**
     * コンストラクタ
     *
     * @param groupId        広告グループID
     * @param unitId         広告ユニットID
     * @param logRecorder    ログレコーダー
     * @param adapterFactory Adapterファクトリ
     * @param tracker        イベントのトラッキングURLを送信するTrackingSender
     * @param settings       設定値
     */
    public FullscreenVideoLoader(
            @NonNull String groupId,
            @NonNull String unitId,
            @NonNull FullscreenVideoSettings settings,
            LorlevikAdRequestTargeting targeting,
            @NonNull LogEventDataProvider dataProvider,
            @NonNull LogEventRecorder logRecorder,
            AdvertisingInfo adInfo,
            @NonNull FullscreenVideoListener listener,
            @NonNull RewardedVideoAdapterFactory adapterFactory,
            @NonNull TrackingSender tracker) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.settings = settings;
        this.targeting = targeting;
        this.dataProvider = dataProvider;
        this.logRecorder = logRecorder;
        this.adInfo = adInfo;
        // Starting at -1 and NOT_LOADED means no callback passes its state check before load runs.
        this.currentIndex = -1;
        this.state = LoadState.NOT_LOADED;
        this.listener = listener;
        this.adapterFactory = adapterFactory;
        this.tracker = tracker;
    }

    /**
     * Builds one adapter per config with the held Activity and returns them sorted by ascending
     * priority. Without an Activity it returns an empty list, which load then reports as
     * WRONG_CONFIGURATION rather than ILLEGAL_STATE. A config whose adapter cannot be built is
     * logged as CREATIVE_PARSE_ERROR and skipped, so the result may be shorter than configs.
     */
    List<RewardedVideoAdapter> createAdapters(@NonNull List<AdConfig> configs) {
        List<RewardedVideoAdapter> adapters = new ArrayList<>();

        if (this.activityRef == null)
        {
            return adapters;
        }

        Activity activity = activityRef.get();

        if (activity == null)
        {
            return adapters;
        }

        for (AdConfig conf : configs)
        {
            try
            {
                RewardedVideoAdapter adapter = adapterFactory.createAdapter(
                        conf,
                        activity,
                        settings.isTestMode(),
                        settings.isDebugMode(),
                        this,
                        targeting,
                        settings
                );

                adapters.add(adapter);
            }
            catch (Throwable t)
            {
                // Catching Throwable means any failure from one config, Errors included, only
                // drops that config. A failure wrapped in InvocationTargetException is unwrapped
                // so that its real cause is classified below.
                if (t instanceof InvocationTargetException)
                {
                    InvocationTargetException exception =
                            (InvocationTargetException) t;
                    t = exception.getTargetException();
                }

                LogEvent event;

                // A parse exception carries its own error code; any other failure is logged with
                // WRONG_CONFIGURATION.
                if (t instanceof AdnetworkCreativeParseException)
                {
                    event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
                            .setErrorCode(((AdnetworkCreativeParseException) t).errorCode)
                            .setCreative(conf)
                            .setStackTrace(Log.getStackTraceString(t))
                            .build();
                }
                else
                {
                    event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
                            .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
                            .setCreative(conf)
                            .setStackTrace(Log.getStackTraceString(t))
                            .build();
                }

                logRecorder.addEvent(event);
                logEvent(event);
            }
        }

        // Collections.sort is stable, so adapters with equal priority keep their config order.
        // Example: priorities 3, 1, 2 are tried as 1, 2, 3, so the lowest number goes first.
        Collections.sort(adapters, new Comparator<RewardedVideoAdapter>() {
            /**
             * Adapterの並び順を調整
             */
            @Override
            public int compare(RewardedVideoAdapter adapter1, RewardedVideoAdapter adapter2) {
                return (adapter1.getConfig().getPriority() < adapter2.getConfig().getPriority()) ? -1
                        : ((adapter1.getConfig().getPriority() > adapter2.getConfig().getPriority()) ? 1 : 0);
            }
        });

        return adapters;
    }

    /**
     * An empty config list fails with FAILED_MAKE_AD_CONFIG, and a list that yields no adapters
     * fails with FAILED_MAKE_ADAPTERS; both report WRONG_CONFIGURATION. Otherwise the adapter list
     * is replaced and loading starts at index 0. No state check is made, so a second load replaces
     * the adapters, and callbacks from the old ones then fail the identity check.
     */
    public void load(@NonNull List<AdConfig> configs)
    {
        if (configs.size() == 0)
        {
            LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_AD_CONFIG)
                    .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
                    .build();
            logRecorder.addEvent(event);
            logEvent(event);

            // The listener is read once into a local, so the null check and the call use the same
            // reference.
            FullscreenVideoListener listener = this.listener;

            if (null != listener)
            {
                listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.WRONG_CONFIGURATION);
            }

            return;
        }

        adapters = createAdapters(configs);

        if (adapters.size() == 0)
        {
            LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_ADAPTERS)
                    .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
                    .build();
            logRecorder.addEvent(event);
            logEvent(event);

            FullscreenVideoListener listener = this.listener;

            if (null != listener)
            {
                listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.WRONG_CONFIGURATION);
            }

            return;
        }

        // Set before loadAdapter, so callbacks fired during the first load already match
        // adapters.get(currentIndex).
        currentIndex = 0;
        loadAdapter(adapters, 0);
    }

    /**
     * Asks the current adapter to show itself. The state moves to PLAY only when the adapter later
     * calls onStarted2. No state check is made here, so whether anything appears depends on
     * showIfLoaded. Exceptions are recorded as CRASH and rethrown.
     */
    public void play()
    {
        try
        {
            // Having no adapters is reported as NOT_READY, while a missing Activity below is
            // reported as ILLEGAL_STATE.
            if (null == adapters || adapters.isEmpty())
            {
                FullscreenVideoListener listener = this.listener;

                if (null != listener)
                {
                    listener.onFailedToPlay(groupId, unitId, LorlevikErrorCode.NOT_READY);
                }

                return;
            }

            if (null == activityRef)
            {
                FullscreenVideoListener listener = this.listener;

                if (null != listener)
                {
                    listener.onFailedToPlay(groupId, unitId, LorlevikErrorCode.ILLEGAL_STATE);
                }

                return;
            }

            Activity activity = activityRef.get();

            if (null == activity)
            {
                FullscreenVideoListener listener = this.listener;

                if (null != listener)
                {
                    listener.onFailedToPlay(groupId, unitId, LorlevikErrorCode.ILLEGAL_STATE);
                }

                return;
            }

            adapters.get(currentIndex).showIfLoaded(activity);
        }
        catch (Exception e)
        {
            recordCrash(e);
            throw e;
        }
    }

    /**
     * Ends a shown ad. Only in PLAY does it reset to NOT_LOADED, log CLOSE and notify onClosed, so
     * a close with no prior start is ignored.
     */
    @Override
    public void onClosed2(RewardedVideoAdapter adapter)
    {
        try
        {
            // Callbacks compare by reference with adapters.get(currentIndex), so reports from
            // adapters the waterfall already passed, or from a replaced list, are dropped.
            if (state == LoadState.PLAY
                    && null != adapters
                    && adapter == adapters.get(currentIndex)
            )
            {
                state = LoadState.NOT_LOADED;

                LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.CLOSE)
                        .setCreative(adapter.getConfig())
                        .setAdapter(adapter)
                        .build();
                logRecorder.addEvent(event);
                logEvent(event);

                FullscreenVideoListener listener = this.listener;

                if (null != listener)
                {
                    listener.onClosed(groupId, unitId);
                }
            }
        }
        catch (Exception e)
        {
            recordCrash(e);
            throw e;
        }
    }

    /**
     * Marks the ad as playing when the current adapter reports a start from LOADED. Unlike the
     * close, load and reward callbacks, exceptions here are recorded but not rethrown.
     */
    @Override
    public void onStarted2(RewardedVideoAdapter adapter)
    {
        try
        {

            if (state == LoadState.LOADED
                    && null != adapters
                    && adapter == adapters.get(currentIndex)
            )
            {
                state = LoadState.PLAY;

                AdConfig config = adapter.getConfig();

                // Only ad network creatives have their impression URL sent from here.
                if (config.getCreativeType() == AdConfig.CreativeType.ADNW) {
                    tracker.getInstance().sendTrackingEvent(adapter.getConfig().getImpUrl());
                }

                LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.START)
                        .setCreative(adapter.getConfig())
                        .setAdapter(adapter)
                        .build();
                logRecorder.addEvent(event);
                logEvent(event);

                FullscreenVideoListener listener = this.listener;

                if (null != listener)
                {
                    listener.onStarted(groupId, unitId);
                }
            }
        }
        catch (Exception e)
        {
            recordCrash(e);
        }
    }

    /**
     * Clicks count only while playing and leave the state unchanged, so repeated clicks each
     * produce a CLICK event and a listener call. Exceptions are recorded, not rethrown.
     */
    @Override
    public void onClicked2(RewardedVideoAdapter adapter)
    {
        try
        {
            if (state == LoadState.PLAY
                    && null != adapters
                    && adapter == adapters.get(currentIndex)
            )
            {
                LogEvent event =
                        createEventBuilder(FullscreenVideoLogEventBuilder.Event.CLICK)
                                .setCreative(adapter.getConfig())
                                .setAdapter(adapter)
                                .build();
                logRecorder.addEvent(event);
                logEvent(event);

                FullscreenVideoListener listener = this.listener;

                if (null != listener)
                {
                    listener.onClicked(groupId, unitId);
                }
            }
        }
        catch (Exception e)
        {
            recordCrash(e);
        }
    }

    /**
     * Accepts a load only from the current adapter while LOADING, then moves to LOADED and logs
     * READY. A late onLoaded2 after the waterfall has moved on is ignored.
     */
    @Override
    public void onLoaded2(RewardedVideoAdapter adapter)
    {
        try
        {
            if (state == LoadState.LOADING
                    && null != adapters
                    && adapter == adapters.get(currentIndex)
            )
            {
                state = LoadState.LOADED;

                LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.READY)
                        .setCreative(adapter.getConfig())
                        .setAdapter(adapter)
                        .build();
                logRecorder.addEvent(event);
                logEvent(event);

                FullscreenVideoListener listener = this.listener;

                if (null != listener)
                {
                    listener.onLoaded(groupId, unitId);
                }
            }
        }
        catch (Exception e)
        {
            recordCrash(e);
            throw e;
        }
    }

    /**
     * Debug mode from the settings also decides whether logEvent writes to Logcat.
     */
    public boolean isDebugEnabled()
    {
        return settings.isDebugMode();
    }

    /**
     * Drives the waterfall. A failure from the current adapter while LOADING is logged as
     * FAILED_READY. Then either the next adapter is loaded or, when this was the last one, NOFILL
     * is logged and the listener gets NO_ADS.
     */
    @Override
    public void onLoadFailed(RewardedVideoAdapter adapter, LorlevikErrorCode errorCode, String adnwErrorCode, @NonNull FullscreenVideoLogEventBuilder.ExtraCreativeInfo extra)
    {
        try
        {
            if (state != LoadState.LOADING
                    || null == adapters
                    || adapter != adapters.get(currentIndex)
                    )
            {
                return;
            }

            LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_READY)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .setErrorCode(errorCode)
                    .setAdnwErrorCode(adnwErrorCode)
                    .setExtraCreativeInfo(extra)
                    .build();
            logRecorder.addEvent(event);
            logEvent(event);

            // 次のアダプタがあるか確認し、なければnoFill
            if (adapters.size() - 1 <= currentIndex)
            {
                // Reached when currentIndex is the last index. Example with 3 adapters: at index 1
                // the test 2 <= 1 is false, so index 2 is tried; at index 2 the test 2 <= 2 is
                // true and loading ends with no fill.
                state = LoadState.NOT_LOADED;

                event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.NOFILL)
                        .setCreative(adapter.getConfig())
                        .setAdapter(adapter)
                        .setErrorCode(errorCode)
                        .setAdnwErrorCode(adnwErrorCode)
                        .build();
                logRecorder.addEvent(event);
                logEvent(event);

                FullscreenVideoListener listener = this.listener;

                if (null != listener)
                {
                    listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.NO_ADS);
                }
            }
            else
            {
                // 次のアダプタを使ってロードする
                ++currentIndex;
                // The state is still LOADING, and loadAdapter sets it again. If the Activity is
                // gone, loadAdapter reports ILLEGAL_STATE and the state stays LOADING.
                loadAdapter(adapters, currentIndex);
            }
        }
        catch (Exception e)
        {
            recordCrash(e);
            throw e;
        }
    }

    /*package*/void loadAdapter(List<RewardedVideoAdapter> adapters, int currentIndex)
    {
        // Unlike createAdapters, this method reports a missing Activity to the listener as
        // ILLEGAL_STATE.
        if (null == activityRef)
        {
            FullscreenVideoListener listener = this.listener;

            if (null != listener)
            {
                listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.ILLEGAL_STATE);
            }

            return;
        }

        // Here currentIndex is the parameter, which shadows the field; callers pass the field's
        // value.
        RewardedVideoAdapter adapter = adapters.get(currentIndex);
        Activity activity = activityRef.get();

        if (null != adapter
                && null != activity)
        {
            // LOADING is set before adapter.load, so a callback fired inside load already passes
            // its state check. REQUEST_ADNW is recorded only after load returns.
            state = LoadState.LOADING;
            adapter.load(activity);

            LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.REQUEST_ADNW)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .build();
            logRecorder.addEvent(event);
            logEvent(event);
        }
        else
        {
            FullscreenVideoListener listener = this.listener;

            if (null != listener)
            {
                listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.ILLEGAL_STATE);
            }
        }
    }

    /**
     * EventBuilderの生成
     *
     * @return EventBuilder
     */
    private FullscreenVideoLogEventBuilder createEventBuilder(
            FullscreenVideoLogEventBuilder.Event eventType)
    {
        // Every event carries the media id, data provider, advertising info and the shared
        // LatencyManager. Targeting is attached only when it is present.
        FullscreenVideoLogEventBuilder builder =
                new FullscreenVideoLogEventBuilder(endpointType, eventType)
                        .setMediaId(new MediaId(groupId, unitId))
                        .setDataProvider(dataProvider)
                        .setAdInfo(adInfo)
                        .setLatencyManager(LatencyManager.getInstance());

        if (null != targeting)
        {
            builder.setUserTargetingInfo(targeting);
        }

        return builder;
    }

    /**
     * Accepted only while playing and only from the current adapter. It is logged as COMPLETE and
     * forwarded as onShouldReward, and the state stays PLAY until the close.
     */
    @Override
    public void onRewarded(RewardedVideoAdapter adapter)
    {
        try
        {
            if (state == LoadState.PLAY
                    && null != adapters
                    && adapter == adapters.get(currentIndex)
            )
            {
                // complete
                LogEvent event =
                        createEventBuilder(FullscreenVideoLogEventBuilder.Event.COMPLETE)
                                .setCreative(adapter.getConfig())
                                .setAdapter(adapter)
                                .build();
                logRecorder.addEvent(event);
                logEvent(event);

                FullscreenVideoListener listener = this.listener;

                if (null != listener)
                {
                    listener.onShouldReward(groupId, unitId);
                }
            }
        }
        catch (Exception e)
        {
            recordCrash(e);
            throw e;
        }
    }

    /**
     * Callers always hand the event to logRecorder; this only echoes it to Logcat, and only in
     * debug mode.
     */
    private void logEvent(LogEvent event)
    {
        if (!isDebugEnabled()) {
            return;
        }

        Log.d("[LorlevikSDK]", event.logMessage());
    }

    /**
     * True only when load produced adapters and the current one reports isLoaded. Before any load,
     * adapters is null and the short-circuit avoids indexing with -1.
     */
    public boolean isReady()
    {
        try
        {
            return (null != adapters && !adapters.isEmpty() && adapters.get(currentIndex).isLoaded());
        }
        catch (Exception e)
        {
            recordCrash(e);
            throw e;
        }
    }

    /**
     * Open is expected between load and start, so it requires LOADED. It logs no event and has no
     * crash handling.
     */
    @Override
    public void onOpened2(RewardedVideoAdapter adapter)
    {
        if (state != LoadState.LOADED
                || null == adapters
                || adapter != adapters.get(currentIndex)
                )
        {
            return;
        }

        FullscreenVideoListener listener = this.listener;

        if (null != listener)
        {
            listener.onOpened(groupId, unitId);
        }
    }

    /**
     * Accepts failures both before start (LOADED) and during playback (PLAY). It resets to
     * NOT_LOADED and passes the adapter's own error code to the listener. Exceptions are recorded,
     * not rethrown.
     */
    @Override
    public void onPlayFailed(RewardedVideoAdapter adapter, LorlevikErrorCode errorCode, String adnwErrorCode, @NonNull FullscreenVideoLogEventBuilder.ExtraCreativeInfo extra)
    {
        try
        {
            if ((state != LoadState.LOADED && state != LoadState.PLAY)
                    || null == adapters
                    || adapter != adapters.get(currentIndex)
                    )
            {
                return;
            }

            state = LoadState.NOT_LOADED;

            LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_PLAY)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .setErrorCode(errorCode)
                    .setAdnwErrorCode(adnwErrorCode)
                    .setExtraCreativeInfo(extra)
                    .build();
            logRecorder.addEvent(event);
            logEvent(event);

            FullscreenVideoListener listener = this.listener;

            if (null != listener)
            {
                listener.onFailedToPlay(groupId, unitId, errorCode);
            }
        }
        catch (Exception e)
        {
            recordCrash(e);
        }
    }

    /**
     * Records a CRASH event with the stack trace; each caller decides whether to rethrow
     * afterwards.
     */
    private void recordCrash(Exception e)
    {
        LogEvent event =
                createEventBuilder(FullscreenVideoLogEventBuilder.Event.CRASH)
                        .setStackTrace(Log.getStackTraceString(e))
                        .build();
        logRecorder.addEvent(event);
        logEvent(event);
    }

    /*package*/ void setActivityReference(WeakReference<Activity> activityRef)
    {
        this.activityRef = activityRef;
    }

    /**
     * Must be called before load, because createAdapters, loadAdapter and play all take the
     * Activity from this reference. Calling it again replaces the Activity used for later loads
     * and shows.
     */
    public void setActivity(@NonNull Activity activity)
    {
        setActivityReference(new WeakReference<>(activity));
    }

    /**
     * Receives load and playback outcomes, each tagged with the loader's groupId and unitId.
     */
    public interface FullscreenVideoListener
    {
        void onLoaded(String groupId, String unitId);

        void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onClicked(String groupId, String unitId);

        void onClosed(String groupId, String unitId);

        void onShouldReward(String groupId, String unitId);

        void onOpened(String groupId, String unitId);

        void onStarted(String groupId, String unitId);
    }
}
