/*
 * Loads one VAST video ad for a fullscreen rewarded-style placement, then opens it in a separate
 * fullscreen activity. load() first runs guard checks, then fetches the advertising ID, parses the
 * VAST XML from the info map, initialises an OM session, picks and downloads a media file, and
 * prepares an ExoPlayer on the cached file. Each stage continues only from the callback of the one
 * before, and the shared fields (advertisingInfo, vastAd, omSession, selectedVastMediaFile,
 * simpleExoPlayer) are filled in that order. Once the player finishes loading, every piece is
 * handed to FullscreenVideoAssetStore under groupId and unitId. show() then subscribes to the
 * event bus and starts the activity, and bus events are forwarded to the listener.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoActivity;
import jp.lorlevik.fluctsdk.fullscreenads.internal.FullscreenVideoAssetStore;
import jp.lorlevik.fluctsdk.fullscreenads.internal.FullscreenVideoEventBus;
import jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated.AdnwFailureReason;
import jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated.OmsdkSession;
import jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated.OmsdkSessionInitializer;
import jp.lorlevik.fluctsdk.shared.ActivityStatusObserver;
import jp.lorlevik.fluctsdk.shared.AdNetwork;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.fragment.ActivityWrapper;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.io.CacheService;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.network.VideoDownloader;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.Utils;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.VastParser;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;
import jp.lorlevik.fluctsdk.shared.vast.utils.VastMediaFileSelector;

/**
 * Abstract only in isSkippable(); subclasses pick that flag, which is passed to the asset store
 * and to the OM session when loading completes.
 */
public abstract class LorlevikFullscreenVideoBase extends LorlevikRewardedVideoCustomEvent {
    /**
     * Package-private so callers in this package can match the adnw error code that show() reports
     * when the target activity is already paused.
     */
    static final String ADNW_ERROR_ACTIVITY_ALREADY_PAUSED = "ACTIVITY_ALREADY_PAUSED";

    /**
     * group_id and unit_id must both be present in the info map, or the constructor throws.
     */
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_UNIT_ID = "unit_id";
    /**
     * p, k and v are optional, so a missing key reaches PKV as null.
     */
    private static final String KEY_P = "p";
    private static final String KEY_K = "k";
    private static final String KEY_V = "v";
    /**
     * Returned by getName() and set as the adnw name on every VAST parse error event.
     */
    public static final String NAME = "lorlevik";

    /**
     * Reported by load() when the info map has no "xml" entry.
     */
    private static final String ADNW_ERROR_NO_XML = "NO_XML";
    private static final String ADNW_ERROR_FAILED_DOWNLOAD_VIDEO = "FAILED_DOWNLOAD_VIDEO";
    /**
     * All VAST parse error events recorded here use this REWARDED endpoint type, whatever
     * isRewarded was.
     */
    private final static FullscreenVideoLogEventBuilder.EndpointType ENDPOINT_TYPE = FullscreenVideoLogEventBuilder.EndpointType.REWARDED;

    @NonNull
    private final Context applicationContext;
    @NonNull
    private final VastParser vastParser;
    @NonNull
    private final VideoDownloader videoDownloader;
    @NonNull
    private final CacheService cacheService;
    @NonNull
    private final FullscreenVideoEventBus eventBus;
    @NonNull
    private final AdEventTracker tracker;
    @NonNull
    private final LogWriter logWriter;
    @NonNull
    private final String groupId;
    @NonNull
    private final String unitId;
    @NonNull
    private final PKV pkv;
    @NonNull
    private final IDependencies deps;
    private AdIdClient adIdClient;
    @NonNull
    private LogEventRecorder logEventRecorder;
    @NonNull
    private LogEventDataProvider logEventDataProvider;
    /**
     * Null until the advertising ID lookup succeeds; later sent with parse error events and stored
     * with the asset.
     */
    private AdvertisingInfo advertisingInfo;
    private VastMediaFileSelector vastMediaFileSelector;
    /**
     * Null until onOmsdkInitialized picks a file, so failure reports made earlier carry a null
     * media file.
     */
    private VastMediaFile selectedVastMediaFile;
    /**
     * The map given to load(); adIdCallback reads its "xml" entry once the advertising ID is
     * known.
     */
    private Map<String, String> info;
    /**
     * Started in load() and stopped by releaseLoadingActivity() on any load failure or in show();
     * isPausedShowingActivity reads its pause state.
     */
    ActivityStatusObserver loadingActivity;
    /**
     * Set only when OM initialisation succeeds; the later failure paths call finish() on it and a
     * successful load hands it to the asset store.
     */
    OmsdkSession omSession;
    private VastAd vastAd;
    /**
     * Created after the video download; released on a media load error, otherwise handed to the
     * asset store.
     */
    SimpleExoPlayer simpleExoPlayer;
    /**
     * Subscribed in show() under groupId and unitId, so it receives the events of the fullscreen
     * activity started for the same ids.
     */
    private final FullscreenVideoEventBus.Subscriber eventBusSubscriber = new FullscreenVideoEventBus.Subscriber() {
        // These callbacks cast listener to LorlevikRewardedVideoCustomEvent.Listener, the type both
        // constructors accept.
        @Override
        public void onShouldReward() {
            ((LorlevikRewardedVideoCustomEvent.Listener) LorlevikFullscreenVideoBase.this.listener).onShouledReward(LorlevikFullscreenVideoBase.this);
        }

        // Routed through the outer private onClosed(), which holds the listener cast itself.
        @Override
        public void onClosed() {
            LorlevikFullscreenVideoBase.this.onClosed();
        }

        @Override
        public void onOpened() {
            ((LorlevikRewardedVideoCustomEvent.Listener) LorlevikFullscreenVideoBase.this.listener).onOpened(LorlevikFullscreenVideoBase.this);
        }

        @Override
        public void onStarted() {
            ((LorlevikRewardedVideoCustomEvent.Listener) LorlevikFullscreenVideoBase.this.listener).onStarted(LorlevikFullscreenVideoBase.this);
        }

        @Override
        public void onClicked() {
            ((LorlevikRewardedVideoCustomEvent.Listener) LorlevikFullscreenVideoBase.this.listener).onClicked(LorlevikFullscreenVideoBase.this);
        }

        @Override
        public void onFailedToPlay(String adnwErrorCode, String omsdkErrorCode) {
            // Play failures from the activity always use VIDEO_PLAY_FAILED and keep the activity's
            // adnw code as a raw string.
            LorlevikFullscreenVideoBase.this.onFailedToPlay(LorlevikErrorCode.VIDEO_PLAY_FAILED, adnwErrorCode, new ExtraCreativeInfoLorlevik.OmsdkInfo(omsdkErrorCode), null);
        }
    };

    /**
     * Production constructor: builds the default collaborators, mostly from the activity's
     * application context, and delegates to the package-private constructor.
     */
    public LorlevikFullscreenVideoBase(
            final Map<String, String> info,
            final Activity activity,
            final Boolean isTesting,
            final Boolean isRewarded,
            final LorlevikRewardedVideoCustomEvent.Listener listener,
            final LorlevikAdRequestTargeting targeting,
            @NonNull final FullscreenVideoSettings settings) {
        this(
                info,
                activity,
                isTesting,
                isRewarded,
                listener,
                targeting,
                settings,
                new VastParser(),
                new VideoDownloader(),
                new CacheService(activity.getApplicationContext()),
                FullscreenVideoEventBus.getInstance(),
                new AdEventTracker(),
                new LogWriterImpl(null, null),
                new IDependencies() {

                    @NonNull
                    @Override
                    public ActivityWrapper wrapActivity(@NonNull Activity activity) {
                        return ActivityWrapper.from(activity);
                    }

                    @NonNull
                    @Override
                    public Intent createActivityIntent(
                            @NonNull final Context context,
                            @NonNull final String groupId,
                            @NonNull final String unitId) {
                        return LorlevikFullscreenVideoActivity.createIntent(context, groupId, unitId);
                    }

                    @NonNull
                    @Override
                    public SimpleExoPlayer createExoPlayer(@NonNull Context context) {
                        // DefaultTrackSelector picks the tracks the player will render from the
                        // prepared media.
                        final SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
                        builder.setTrackSelector(new DefaultTrackSelector(context));
                        return builder.build();
                    }

                    @Override
                    public ActivityStatusObserver createActivityStatusObserver(@NonNull Activity activity) {
                        // Wraps the activity through wrapActivity, so the observer sees the same
                        // wrapper form used elsewhere.
                        return new ActivityStatusObserver(wrapActivity(activity));
                    }

                    @Override
                    public Boolean getIsPausedByLifecycle(@NonNull Activity activity) {
                        return ActivityStatusObserver.getIsPausedByLifecycle(activity);
                    }

                    @NonNull
                    @Override
                    public OmsdkSessionInitializer createSessionInitializer(
                            @NonNull Context context,
                            @NonNull VastAd vastAd,
                            @NonNull AdEventTracker adEventTracker,
                            @NonNull LogWriter logWriter,
                            @NonNull OmsdkSessionInitializer.Callback callback) {
                        return new OmsdkSessionInitializer(context, vastAd, adEventTracker, logWriter, callback);
                    }

                    @NonNull
                    @Override
                    public ProgressiveMediaSource.Factory getMediaSourceFactory() {
                        // Media sources read through a FileDataSource, since playback uses the
                        // locally cached file that VideoDownloader produced.
                        return new ProgressiveMediaSource.Factory(new FileDataSource.Factory());
                    }
                },
                new AdIdClient(),
                LogEventRecorder.getInstance(activity.getApplicationContext()),
                LogEventDataProvider.getInstance(activity.getApplicationContext()),
                new VastMediaFileSelector(activity.getApplicationContext())
        );
    }

    /**
     * Takes every collaborator as an argument, so callers can replace each one; the public
     * constructor supplies the defaults.
     */
    LorlevikFullscreenVideoBase(
            final Map<String, String> info,
            final Activity activity,
            final Boolean isTesting,
            final Boolean isRewarded,
            final LorlevikRewardedVideoCustomEvent.Listener listener,
            final LorlevikAdRequestTargeting targeting,
            @NonNull final FullscreenVideoSettings settings,
            final VastParser vastParser,
            final VideoDownloader videoDownloader,
            final CacheService cacheService,
            final FullscreenVideoEventBus eventBus,
            @NonNull final AdEventTracker tracker,
            @NonNull final LogWriter logWriter,
            @NonNull final IDependencies deps,
            final AdIdClient adIdClient,
            final LogEventRecorder logEventRecorder,
            final LogEventDataProvider logEventDataProvider,
            final VastMediaFileSelector vastMediaFileSelector) {
        // The superclass receives the info map and settings before the required keys are checked.
        super(info, isTesting, isRewarded, listener, targeting, settings);

        // Keeps the application context rather than the activity, so this object does not hold on
        // to the activity after construction.
        this.applicationContext = activity.getApplicationContext();
        this.vastParser = vastParser;
        this.videoDownloader = videoDownloader;
        this.cacheService = cacheService;
        this.eventBus = eventBus;
        this.tracker = tracker;
        this.logWriter = logWriter;

        this.adIdClient = adIdClient;
        this.vastMediaFileSelector = vastMediaFileSelector;

        // Only checks that the keys exist; a key mapped to null still passes and leaves groupId or
        // unitId null.
        if (!info.containsKey(KEY_GROUP_ID) || !info.containsKey(KEY_UNIT_ID)) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.WRONG_CONFIGURATION);
        }
        this.groupId = info.get(KEY_GROUP_ID);
        this.unitId = info.get(KEY_UNIT_ID);
        this.pkv = new PKV(info.get(KEY_P), info.get(KEY_K), info.get(KEY_V));

        this.deps = deps;

        this.logEventRecorder = logEventRecorder;
        this.logEventDataProvider = logEventDataProvider;
    }

    /**
     * For the activity seen in load(), uses the observer's tracked pause state; for any other
     * activity, asks the lifecycle directly, which may return null.
     */
    private Boolean isPausedShowingActivity(@NonNull Activity activity) {
        if (loadingActivity.getInstance().get() == activity) {
            return loadingActivity.isPaused();
        } else {
            return deps.getIsPausedByLifecycle(activity);
        }
    }

    private void onClosed() {
        ((LorlevikRewardedVideoCustomEvent.Listener) listener).onClosed(this);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return "9.9.3";
    }

    /**
     * Logs only the container's message text as the event's extra info.
     */
    private void sendVastParseErrorEvent(ErrorContainer errorContainer) {
        sendVastParseErrorEvent(errorContainer.message);
    }

    /**
     * Records one VAST_PARSE_ERROR event with the media id, PKV values, advertising info and the
     * given extra text.
     */
    private void sendVastParseErrorEvent(String extraInfo) {

        final FullscreenVideoLogEventBuilder builder = new FullscreenVideoLogEventBuilder(ENDPOINT_TYPE, FullscreenVideoLogEventBuilder.Event.VAST_PARSE_ERROR)
                .setMediaId(new MediaId(groupId, unitId))
                .setPKV(pkv.getP(), pkv.getK(), pkv.getV())
                .setCustomEventName(AdNetwork.LORLEVIK.getRewardedVideoClassName())
                .setExtraInfo(extraInfo)
                .setAdInfo(advertisingInfo);

        builder.setAdnw(NAME).setDataProvider(this.logEventDataProvider);

        // Targeting is optional; without it the event carries no user targeting info.
        if (targeting != null) {
            builder.setUserTargetingInfo(targeting);
        }
        this.logEventRecorder.addEvent(builder.build());
    }

    /**
     * Null-safe, so failures reported before load() created the observer can still call it.
     */
    private void releaseLoadingActivity() {
        if (loadingActivity != null) {
            loadingActivity.stop();
        }
    }

    /**
     * Every failure before the async chain starts is reported through onAssetFailedToReady and
     * returns without setting LOADING or starting the observer.
     */
    @Override
    public void load(Map<String, String> infoToLoad, Activity activity) {
        // Child-directed requests are refused before the XML is checked, with no adnw error code.
        if (targeting != null
                && ChildDirectedConfigs.isChildForCOPPAOrGDPR(targeting.getChildDirectedConfigs())) {
            onAssetFailedToReady(LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY, (String)null, null, null);
            return;
        }

        if (!infoToLoad.containsKey("xml")) {
            onAssetFailedToReady(LorlevikErrorCode.SERVER_ERROR, ADNW_ERROR_NO_XML, null, null);
            return;
        }

        // Stored only after both guards pass, since adIdCallback reads "xml" from this field.
        this.info = infoToLoad;

        this.adnetworkStatus = AdnetworkStatus.LOADING;

        // The observer is started before the asynchronous work, so a pause during loading is
        // already tracked when show() checks it.
        this.loadingActivity = deps.createActivityStatusObserver(activity);
        this.loadingActivity.start();

        // Asynchronous; the load continues in adIdCallback.onResult.
        adIdClient.load(activity, adIdCallback);
    }

    @NonNull
    final AdIdClient.Callback adIdCallback = new AdIdClient.Callback() {
        @Override
        public void onResult(@NonNull AdIdClient.Result result) {
            // Any result other than Succeed is not handled here; only Failed ends the load with
            // ADVERTISING_ID_UNAVAILABLE.
            if (result instanceof AdIdClient.Failed) {
                LorlevikFullscreenVideoBase.this.onAssetFailedToReady(LorlevikErrorCode.ADVERTISING_ID_UNAVAILABLE, (String) null, null, null);
                return;
            }

            final AdIdClient.Succeed s = (AdIdClient.Succeed) result;

            advertisingInfo = new AdvertisingInfo(s.adId, s.isLmt);

            // The listener is set before parsing because parseVast reports success or failure only
            // through it.
            vastParser.setListener(vastListener);
            // The "xml" entry was checked in load(), so get() finds the key here.
            vastParser.parseVast(info.get("xml"));
        }
    };

    @NonNull
    private final OmsdkSessionInitializer.Callback omCallback = new OmsdkSessionInitializer.Callback() {
        @Override
        public void onInitializeResult(@NonNull OmsdkSessionInitializer.Result initResult) {
            LorlevikFullscreenVideoBase.this.onOmsdkInitialized(initResult);
        }
    };

    final OmsdkSession.ErrorCallback omsdkErrorCallback = new OmsdkSession.ErrorCallback() {
        @Override
        public void onError(@NonNull final String errorString) {
            // While status is still LOADING the error ends the load instead; once LOADED, an OM
            // error is reported as a play failure too.
            if (loadStatus() == AdnetworkStatus.LOADED
                    || loadStatus() == AdnetworkStatus.NOT_DISPLAYABLE) {
                //onAssetFailedToReady後にonOmsdkSessionErrorを受けた場合はonFailedToPlayにする
                onFailedToPlay(LorlevikErrorCode.VIDEO_PLAY_FAILED, AdnwFailureReason.OMSDK, new ExtraCreativeInfoLorlevik.OmsdkInfo(errorString), null);
            } else {
                onAssetFailedToReady(LorlevikErrorCode.LOAD_FAILED, AdnwFailureReason.OMSDK, new ExtraCreativeInfoLorlevik.OmsdkInfo(errorString), null);
            }
        }
    };

    final VastParser.Listener vastListener = new VastParser.Listener() {
        @Override
        public void vastParserFailedToParse(VastAd vastAd, ErrorContainer errorContainer) {
            // The VAST error code's numeric value becomes the adnw code as text, e.g. a value of
            // 303 is sent as "303"; the full container goes along as VastErrorInfo.
            onAssetFailedToReady(LorlevikErrorCode.LOAD_FAILED, String.valueOf(errorContainer.errorCode.value), null, new ExtraCreativeInfoLorlevik.VastErrorInfo(errorContainer));
            // The parse error event is logged after the listener has been told of the failure.
            sendVastParseErrorEvent(errorContainer);
        }

        @Override
        public void vastParserParsedSuccessfully(VastAd vastAd) {
            // Stored before OM initialisation starts, since onOmsdkInitialized requires it and
            // failure reports include it.
            LorlevikFullscreenVideoBase.this.vastAd = vastAd;
            // The result arrives through omCallback.
            deps.createSessionInitializer(applicationContext, vastAd, tracker, logWriter, omCallback).initialize();
        }
    };

    @Override
    public AdnetworkStatus loadStatus() {
        return this.adnetworkStatus;
    }

    /**
     * Turns the failure reason into an adnw code string through LogEventBuilder; a null reason
     * gives a null code, then delegates to the string overload.
     */
    void onAssetFailedToReady(final LorlevikErrorCode errorCode,
                              @Nullable final AdnwFailureReason adnwFailureReason,
                              @Nullable final ExtraCreativeInfoLorlevik.OmsdkInfo omsdkErrorInfo,
                              @Nullable final ExtraCreativeInfoLorlevik.VastErrorInfo vastErrorInfo) {
        @Nullable final String adnwErrorCode;
        if (adnwFailureReason != null) {
            adnwErrorCode = LogEventBuilder.convertAdnwErrorCode(adnwFailureReason.getCode());
        } else {
            adnwErrorCode = null;
        }

        onAssetFailedToReady(errorCode, adnwErrorCode, omsdkErrorInfo, vastErrorInfo);
    }

    /**
     * Status becomes LOADED before onLoaded fires, so a listener reading loadStatus() during the
     * callback sees LOADED.
     */
    void onAssetReady() {
        this.adnetworkStatus = AdnetworkStatus.LOADED;

        ((LorlevikRewardedVideoCustomEvent.Listener) listener).onLoaded(this);
    }

    /**
     * Same reason-to-string conversion as the load failure overload, for play failures.
     */
    void onFailedToPlay(final LorlevikErrorCode errorCode,
                        @Nullable final AdnwFailureReason adnwFailureReason,
                        @Nullable final ExtraCreativeInfoLorlevik.OmsdkInfo omsdkErrorInfo,
                        @Nullable final ExtraCreativeInfoLorlevik.VastErrorInfo vastErrorInfo) {
        @Nullable final String adnwErrorCode;
        if (adnwFailureReason != null) {
            adnwErrorCode = LogEventBuilder.convertAdnwErrorCode(adnwFailureReason.getCode());
        } else {
            adnwErrorCode = null;
        }

        onFailedToPlay(errorCode, adnwErrorCode, omsdkErrorInfo, vastErrorInfo);
    }

    //region onOmsdkSessionInitialized
    void onOmsdkInitialized(@NonNull OmsdkSessionInitializer.Result initResult) {
        if (initResult instanceof OmsdkSessionInitializer.Result.Failed) {
            adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            ((LorlevikRewardedVideoCustomEvent.Listener) listener).onFailedToLoad(this, LorlevikErrorCode.WRONG_CONFIGURATION, ((OmsdkSessionInitializer.Result.Failed) initResult).error.getMessage(), new ExtraCreativeInfoLorlevik(vastAd, selectedVastMediaFile, null, null));
            releaseLoadingActivity();
        } else {
            // A successful init is only expected after vastParserParsedSuccessfully stored vastAd.
            if (vastAd == null) {
                throw new IllegalStateException("VastAd not defined");
            }

            omSession = ((OmsdkSessionInitializer.Result.Succeeded) initResult).session;
            // The error callback is registered before start(), so errors after the session starts
            // reach omsdkErrorCallback.
            omSession.setErrorCallback(omsdkErrorCallback);
            omSession.start();

            // The selector chooses among the ad's media files; null means none was suitable.
            selectedVastMediaFile = vastAd.getAppropriateMediaFile(vastMediaFileSelector);
            // The session is finished before reporting, since no asset will reach the store to
            // carry it.
            if (selectedVastMediaFile == null) {
                omSession.finish();

                sendVastParseErrorEvent("No MediaFile(s) found");
                onAssetFailedToReady(LorlevikErrorCode.LOAD_FAILED, AdnwFailureReason.NO_MEDIA_FILE, null, null);
                return;
            }
            String videoUrl = selectedVastMediaFile.uri;

            // Only a valid URL is downloaded; the outcome comes back through
            // videoDownloaderListener.
            if (Utils.isValidUrl(videoUrl)) {
                videoDownloader.execute(videoUrl, cacheService, videoDownloaderListener);
            } else {
                omSession.finish();

                // Locale.ROOT keeps the message format independent of the device locale.
                sendVastParseErrorEvent(String.format(Locale.ROOT, "Invalid video URL: `%s`.", videoUrl));
                onAssetFailedToReady(LorlevikErrorCode.LOAD_FAILED, AdnwFailureReason.INVALID_MEDIA_FILE_URL, null, null);
            }
        }
    }
    //endregion

    void onVideoDownloadSucceeded(@NonNull Uri uri) {
        simpleExoPlayer = deps.createExoPlayer(applicationContext);
        // playWhenReady is false so preparing buffers the video without starting playback before
        // show().
        simpleExoPlayer.setPlayWhenReady(false);

        final BaseMediaSource mediaSource = deps.getMediaSourceFactory().createMediaSource(MediaItem.fromUri(uri));
        // Media source events are posted on the main looper, so sourceListener runs on the main
        // thread.
        mediaSource.addEventListener(new Handler(applicationContext.getMainLooper()), sourceListener);
        // Both flags reset the player's position and state before preparing this source.
        simpleExoPlayer.prepare(mediaSource, true, true);
    }

    final VideoDownloader.Listener videoDownloaderListener = new VideoDownloader.Listener() {
        @Override
        public void onSuccess(String cachedAssetId) {
            // The downloader's cached asset id is treated as a URI for the local file.
            Uri uri = Uri.parse(cachedAssetId);
            onVideoDownloadSucceeded(uri);
        }

        @Override
        public void onFailure(Exception e) {
            omSession.finish();
            onAssetFailedToReady(LorlevikErrorCode.LOAD_FAILED, ADNW_ERROR_FAILED_DOWNLOAD_VIDEO, null, null);
        }
    };

    /**
     * Only onLoadCompleted and onLoadError affect the load; the other callbacks are left empty.
     */
    final MediaSourceEventListener sourceListener = new MediaSourceEventListener() {
        @Override
        public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            // Stored under groupId and unitId, the same ids show() passes to the fullscreen
            // activity's intent.
            FullscreenVideoAssetStore.getInstance().store(
                    groupId,
                    unitId,
                    vastAd,
                    LorlevikFullscreenVideoBase.this.targeting,
                    advertisingInfo,
                    selectedVastMediaFile,
                    pkv,
                    isSkippable(),
                    omSession,
                    tracker,
                    simpleExoPlayer, getSettings()
            );
            // The store is filled before onAssetReady, so a listener that calls show() from
            // onLoaded finds the asset.
            omSession.notifyLoaded(isSkippable());
            onAssetReady();
        }

        @Override
        public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            // Releases the player and finishes the session, then reports the exception's text, or
            // "onLoadError" when no exception is given.
            simpleExoPlayer.release();
            omSession.finish();
            onAssetFailedToReady(LorlevikErrorCode.LOAD_FAILED, error != null ? error.toString() : "onLoadError", null, null);
        }

        @Override
        public void onUpstreamDiscarded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

        }
    };

    /**
     * The pause check must pass before anything is subscribed or started.
     */
    @Override
    public void show(Activity activity) {
        try {
            if (isPausedShowingActivity(activity) == Boolean.TRUE) {
                onFailedToPlay(LorlevikErrorCode.UNSUPPORTED_OPERATION, ADNW_ERROR_ACTIVITY_ALREADY_PAUSED, null, null);
                return;
            }
        } finally {
            // Runs on every path: after an early return, after the check passes, or if the check
            // throws.
            releaseLoadingActivity();
        }

        // Subscribes before starting the activity, so its first events reach eventBusSubscriber.
        eventBus.subscribe(groupId, unitId, eventBusSubscriber);
        activity.startActivity(deps.createActivityIntent(activity, groupId, unitId));
    }

    @Deprecated
    void onAssetFailedToReady(final LorlevikErrorCode errorCode,
                              @Nullable final String adnwErrorCode,
                              @Nullable final ExtraCreativeInfoLorlevik.OmsdkInfo omsdkErrorInfo,
                              @Nullable final ExtraCreativeInfoLorlevik.VastErrorInfo vastErrorInfo) {
        this.adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;

        ((LorlevikRewardedVideoCustomEvent.Listener) listener).onFailedToLoad(this, errorCode, adnwErrorCode, new ExtraCreativeInfoLorlevik(vastAd, selectedVastMediaFile, omsdkErrorInfo, vastErrorInfo));

        releaseLoadingActivity();
    }

    @Deprecated
    void onFailedToPlay(final LorlevikErrorCode errorCode,
                        @Nullable final String adnwErrorCode,
                        @Nullable final ExtraCreativeInfoLorlevik.OmsdkInfo omsdkErrorInfo,
                        @Nullable final ExtraCreativeInfoLorlevik.VastErrorInfo vastErrorInfo) {
        this.adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;

        ((LorlevikRewardedVideoCustomEvent.Listener) listener).onFailedToPlay(this, errorCode, adnwErrorCode, new ExtraCreativeInfoLorlevik(vastAd, selectedVastMediaFile, omsdkErrorInfo, vastErrorInfo));
    }

    protected abstract boolean isSkippable();

    /**
     * Every platform object this class creates goes through these factories, so the
     * package-private constructor can be given different implementations.
     */
    public interface IDependencies {
        @NonNull
        ActivityWrapper wrapActivity(@NonNull Activity activity);
        @NonNull
        Intent createActivityIntent(@NonNull Context context, @NonNull String groupId, @NonNull String unitId);
        @NonNull
        SimpleExoPlayer createExoPlayer(@NonNull Context context);
        ActivityStatusObserver createActivityStatusObserver(@NonNull Activity activity);
        Boolean getIsPausedByLifecycle(@NonNull Activity activity);
        @NonNull
        OmsdkSessionInitializer createSessionInitializer(@NonNull Context context, @NonNull VastAd vastAd, @NonNull AdEventTracker adEventTracker, @NonNull LogWriter logWriter, @NonNull OmsdkSessionInitializer.Callback callback);
        @NonNull
        ProgressiveMediaSource.Factory getMediaSourceFactory();
    }
}
