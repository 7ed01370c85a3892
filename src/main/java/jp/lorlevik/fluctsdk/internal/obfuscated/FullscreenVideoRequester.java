/*
 * Runs one fullscreen video ad request from start to listener callback. loadAd first refuses
 * child-directed targeting. Otherwise it builds a load task from the AdRequest factory and runs
 * it. On success the response body goes through CreativeListParser, and the surviving creatives go
 * to the listener. Failures are turned into a LorlevikErrorCode. Each outcome is also recorded as
 * a LogEvent and echoed to Logcat in debug mode. The callbacks store adInfo from the request
 * options, and later log events and listener calls read it.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.AdNetwork;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LatencyManager;
import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenVideoRequester {
    /**
     * Every log event built by this class uses the REWARDED endpoint type.
     */
    private static final FullscreenVideoLogEventBuilder.EndpointType endpointType = FullscreenVideoLogEventBuilder.EndpointType.REWARDED;

    @NonNull
    private final String appId;
    @NonNull
    private final String unitId;
    @NonNull
    private final FullscreenVideoSettings settings;
    @NonNull
    private final LogEventDataProvider dataProvider;
    @NonNull
    private final LogEventRecorder recorder;
    @NonNull
    private final List<NetworkParamsProvider> paramProviders;
    @NonNull
    private AdRequest requestFactory;
    /**
     * Optional; while it is null, outcomes are only recorded as log events.
     */
    private FullscreenListener listener;
    /**
     * Null until the first load task calls back, so the INIT event and an early child-directed
     * refusal carry no advertising info.
     */
    private AdvertisingInfo adInfo;

    public interface FullscreenListener {
        void onSucceeded(String appId, String unitId, List<AdConfig> creatives,
                         AdvertisingInfo adInfo);

        void onFailed(String appId, String unitId, LorlevikErrorCode errorCode,
                      AdvertisingInfo adInfo);
    }

    public FullscreenVideoRequester(
            @NonNull final String appId,
            @NonNull final String unitId,
            @NonNull final FullscreenVideoSettings settings,
            @NonNull final LogEventDataProvider dataProvider,
            @NonNull final LogEventRecorder recorder,
            @NonNull final AdRequest requestFactory,
            @NonNull final List<NetworkParamsProvider> paramProviders
    ) {
        // Uses the process-wide FirstLaunchFlag singleton, so only the first requester built while
        // the flag is set logs INIT.
        this(appId, unitId, settings, dataProvider, recorder, requestFactory, paramProviders, FirstLaunchFlag.getInstance());
    }

    public FullscreenVideoRequester(
            @NonNull final String appId,
            @NonNull final String unitId,
            @NonNull final FullscreenVideoSettings settings,
            @NonNull final LogEventDataProvider dataProvider,
            @NonNull final LogEventRecorder recorder,
            @NonNull final AdRequest requestFactory,
            @NonNull final List<NetworkParamsProvider> paramProviders,
            @NonNull final FirstLaunchFlag firstLaunchFlag
    ) {
        this.appId = appId;
        this.unitId = unitId;
        this.settings = settings;
        this.dataProvider = dataProvider;
        this.recorder = recorder;
        this.paramProviders = paramProviders;
        this.requestFactory = requestFactory;

        // The flag is cleared before the event is built, so later constructions skip this block.
        // The INIT event records each ad network's activation status from the settings.
        if (firstLaunchFlag.isFirstLaunch()) {
            firstLaunchFlag.setFirstLaunch(false);
            final LogEvent logEvent = createLogEventBuilder(FullscreenVideoLogEventBuilder.Event.INIT)
                    .setActivations(settings.getAdNetworkStatus())
                    .build();
            recorder.addEvent(logEvent);
        }
    }

    public void loadAd(LorlevikAdRequestTargeting lorlevikAdRequestTargeting, @NonNull Context context) {
        // Checked before any task is created. A child-directed request fails at once with
        // NO_ADS_FOR_CHILD_USERS and records no log event. Null targeting skips the check.
        if (lorlevikAdRequestTargeting != null && ChildDirectedConfigs.isChildForCOPPAOrGDPR(lorlevikAdRequestTargeting.getChildDirectedConfigs())) {
            if (listener != null) {
                listener.onFailed(appId, unitId, LorlevikErrorCode.NO_ADS_FOR_CHILD_USERS, adInfo);
            }
            return;
        }

        try {
            final AdLoadTask task = requestFactory.createLoadTask(context, new MediaId(appId, unitId), lorlevikAdRequestTargeting);
            // The callback is attached before execute so no response can arrive without a handler.
            task.setResponseCallback(new AdLoadTask.ResponseCallback() {
                @Override
                public void onSuccess(AdResponse response, AdLoadTask.RequestOptions options) {
                    try {
                        // adInfo is stored before handleResponse runs so the log events and
                        // listener calls it triggers carry it.
                        adInfo = options.getAdInfo();
                        FullscreenVideoRequester.this.handleResponse(response);
                    } catch (Exception e) {
                        recordCrash(e);
                        throw e;
                    }
                }

                @Override
                public void onFailure(AdResponse response, Exception e, @NonNull AdLoadTask.RequestOptions options) {
                    adInfo = options.getAdInfo();
                    final LorlevikErrorCode code = ErrorMapper.toErrorCode(response, e);
                    final FullscreenVideoLogEventBuilder.Event event;

                    // Only NO_ADS is logged as NO_CONTENT; every other error code is logged as
                    // FAILED_REQUEST.
                    if (code == LorlevikErrorCode.NO_ADS) {
                        event = FullscreenVideoLogEventBuilder.Event.NO_CONTENT;
                    } else {
                        event = FullscreenVideoLogEventBuilder.Event.FAILED_REQUEST;
                    }

                    final LogEventBuilder logEventBuilder = createLogEventBuilder(event)
                            .setErrorCode(code);
                    // When the failure comes with no exception, the network error text is simply
                    // left off the event.
                    if (e != null) {
                        logEventBuilder.setAdnwErrorCode(e.toString());
                    }
                    final LogEvent logEvent = logEventBuilder.build();
                    recorder.addEvent(logEvent);
                    logDebug(logEvent);

                    if (listener != null) {
                        listener.onFailed(appId, unitId, code, adInfo);
                    }
                }
            });
            task.execute();
        } catch (Exception e) {
            recordCrash(e);
            throw e;
        }
    }

    private void handleResponse(AdResponse response) {
        // Rebuilt for each response from every AdNetwork value. Both the rewarded and the
        // interstitial adapter names are allowed, and null names are skipped.
        final Set<String> allowedClassNames = new HashSet<>();
        for (AdNetwork network : AdNetwork.values()) {
            final String rewardedVideoClassName = network.getRewardedVideoClassName();

            if (rewardedVideoClassName != null) {
                allowedClassNames.add(rewardedVideoClassName);
            }

            final String videoInterstitialClassName = network.getVideoInterstitialClassName();

            if (videoInterstitialClassName != null) {
                allowedClassNames.add(videoInterstitialClassName);
            }
        }

        final CreativeListParser parser = new CreativeListParser(settings, paramProviders, allowedClassNames);
        // Each rejected creative becomes a CREATIVE_PARSE_ERROR event with its JSON, which may be
        // null, and the stack trace. Parsing of the others goes on.
        parser.setErrorListener(new CreativeListParser.ParseErrorListener() {
            @Override
            public void onParseError(JSONObject creativeJson, Exception e) {
                final LogEvent logEvent =
                        createLogEventBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
                                .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
                                .setCreativeJson(creativeJson)
                                .setStackTrace(Log.getStackTraceString(e))
                                .build();
                recorder.addEvent(logEvent);
                logDebug(logEvent);
            }
        });

        List<AdConfig> creatives;
        try {
            creatives = parser.parseCreatives(response.getBody());
        } catch (JSONException e) {
            final LorlevikErrorCode code = LorlevikErrorCode.WRONG_CONFIGURATION;
            final LogEvent logEvent = createLogEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_AD_CONFIG)
                    .setErrorCode(code)
                    .setStackTrace(Log.getStackTraceString(e))
                    .build();
            recorder.addEvent(logEvent);
            logDebug(logEvent);

            if (listener != null) {
                listener.onFailed(appId, unitId, code, adInfo);
            }
            return;
        }

        // An empty result gets the same error code but no stack trace. This covers an empty array,
        // every creative rejected, or every adapter inactive.
        if (creatives.size() == 0) {
            final LogEvent logEvent = createLogEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_AD_CONFIG)
                    .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
                    .build();
            recorder.addEvent(logEvent);
            logDebug(logEvent);

            if (listener != null) {
                listener.onFailed(appId, unitId, LorlevikErrorCode.WRONG_CONFIGURATION, adInfo);
            }
            return;
        }

        // Only the first creative is attached to the REQUEST_LORLEVIK event; the listener gets the
        // whole list.
        AdConfig firstCreative = creatives.get(0);
        final LogEvent logEvent = createLogEventBuilder(FullscreenVideoLogEventBuilder.Event.REQUEST_LORLEVIK)
                .setCreative(firstCreative)
                .build();
        recorder.addEvent(logEvent);
        logDebug(logEvent);

        if (listener != null) {
            listener.onSucceeded(appId, unitId, creatives, adInfo);
        }
    }

    /**
     * The builder reads adInfo when it is created, so an event reflects the most recent callback's
     * advertising info.
     */
    private FullscreenVideoLogEventBuilder createLogEventBuilder(@NonNull FullscreenVideoLogEventBuilder.Event event) {
        return new FullscreenVideoLogEventBuilder(endpointType, event)
                .setMediaId(new MediaId(appId, unitId))
                .setDataProvider(dataProvider)
                .setAdInfo(adInfo)
                .setLatencyManager(LatencyManager.getInstance());
    }

    /**
     * Events are always handed to the recorder; this only adds a Logcat copy when the settings
     * enable debug mode.
     */
    private void logDebug(@NonNull LogEvent event) {
        if (!isDebugMode()) {
            return;
        }
        Log.d("[LorlevikSDK]", event.logMessage());
    }

    public boolean isDebugMode() {
        return settings.isDebugMode();
    }


    /**
     * Only records the event; each caller rethrows the exception itself.
     */
    private void recordCrash(@NonNull Exception e) {
        final LogEvent logEvent = createLogEventBuilder(FullscreenVideoLogEventBuilder.Event.CRASH)
                .setStackTrace(Log.getStackTraceString(e))
                .build();
        recorder.addEvent(logEvent);
        logDebug(logEvent);
    }

    /**
     * Should be set before loadAd; a listener set later misses outcomes already delivered.
     */
    public void setListener(FullscreenListener listener) {
        this.listener = listener;
    }
}
