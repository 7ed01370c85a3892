/*
 * Plays a prepared VAST video ad full screen, then shows its companion end card in a WebView, and
 * reports each step to VAST tracking URLs, an OM SDK session, the app's event subscriber and the
 * internal log recorder. createIntent puts a group id and unit id in the Intent; onCreate uses
 * them to fetch the subscriber from FullscreenVideoEventBus and the ad, player and session from
 * FullscreenVideoAssetStore, wires the views and prepares PlayerController. Player callbacks drive
 * the flow: onReady starts playback, the quartile callbacks send tracking, and onPlaybackEnd
 * grants the reward and switches the ViewFlipper to the end card. Errors go through failWithError,
 * which finishes with RESULT_CANCELED; the close button, and the back key once playback is over,
 * finish with RESULT_OK. onDestroy sends close and skip tracking, ends the OM session, and
 * releases the player and audio focus.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import com.iab.omid.library.lorlevik.adsession.ErrorType;
import com.iab.omid.library.lorlevik.adsession.FriendlyObstructionPurpose;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.fullscreenads.R;
import jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated.AdnwFailureReason;
import jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated.CountdownController;
import jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated.OmsdkSession;
import jp.lorlevik.fluctsdk.shared.ActivityStarter;
import jp.lorlevik.fluctsdk.shared.AdNetwork;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LatencyManager;
import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.Utils;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;
import jp.lorlevik.fluctsdk.shared.vast.utils.Endcard;

/**
 * Full-screen activity that plays a VAST video ad followed by its end card.
 */
public class LorlevikFullscreenVideoActivity extends AppCompatActivity {

    /**
     * createIntent writes these two extras and onCreate reads them, throwing
     * IllegalArgumentException if either is missing. Together they key the lookups in
     * FullscreenVideoEventBus and FullscreenVideoAssetStore.
     */
    private static final String EXTRA_GROUP_ID =
            "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoActivity.EXTRA_GROUP_ID";
    private static final String EXTRA_UNIT_ID =
            "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoActivity.EXTRA_UNIT_ID";

    /**
     * Base address opened by the information button; openPrivacyPolicy appends the p, k and v
     * values of pkv to it as query parameters.
     */
    private static final String PRIVACY_PAGE_URL = "https://corp.example/privacy/ads/";

    /**
     * Every event built in logEvent is sent with this REWARDED endpoint type.
     */
    private final static FullscreenVideoLogEventBuilder.EndpointType endpointType =
            FullscreenVideoLogEventBuilder.EndpointType.REWARDED;

    private LogEventRecorder logEventRecorder;
    private LogEventDataProvider dataProvider;

    private VastAd vastAd;
    private VastMediaFile mediaFile;

    private OmsdkSession adPresenter;
    private FullscreenVideoEventBus.Subscriber adEventListener;
    private AdEventTracker adEventTracker;
    private LorlevikAdRequestTargeting targetingInfo;
    /**
     * Copied from the asset container in onCreate. It decides whether the close button appears
     * after the skip offset, and whether onDestroy can report a skip.
     */
    private boolean skippable;

    /**
     * Set only in onDestroy. It is true when the ad was skippable and the player had neither
     * completed nor failed; once it is set, isAdInProgress returns true.
     */
    private boolean closedEarly;

    @NonNull
    private String groupId;
    @NonNull
    private String unitId;
    @NonNull
    private PKV pkv;

    @NonNull
    private FullscreenVideoSettings fullscreenSettings;
    @NonNull
    private AdvertisingInfo advertisingInfo;

    // fields directly related to video and endcard
    @NonNull
    private PlayerView playerView;
    private ViewFlipper viewFlipper;
    private FrameLayout videoContainer;
    private WebView endcardWebView;
    private WebViewClient webViewClient;
    @NonNull
    private Endcard endcard;

    /**
     * Reflects the user's sound toggle. While it is true, audio focus changes are recorded but
     * leave the volume alone, and requestAudioFocus does not raise the volume.
     */
    private boolean muted = false;

    private PlayerController playerController;
    private ImageButton soundToggleButton;
    private ImageButton closeButton;
    private ImageButton informationButton;

    private CountdownController remainingTimeCounter;
    private AudioManager audioManager;
    /**
     * Holds the last result of requestAudioFocus or the last focus change received. onRestart
     * requests focus again only when this is not AUDIOFOCUS_GAIN.
     */
    private int audioFocusState = AudioManager.AUDIOFOCUS_NONE;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // The state is stored before the muted check, so onRestart sees the real focus
                    // even while the sound is muted.
                    audioFocusState = focusChange;

                    if (muted) {
                        return;
                    }
                    PlayerController.VolumeState state;
                    // A full gain maps to ON_FULL, a permanent or transient loss to OFF, and a
                    // transient loss that allows ducking to ON_DUCK; any other value also falls
                    // back to OFF.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            state = PlayerController.VolumeState.ON_FULL;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            state = PlayerController.VolumeState.OFF;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            state = PlayerController.VolumeState.ON_DUCK;
                            break;
                        default:
                            state = PlayerController.VolumeState.OFF;
                    }
                    playerController.setVolumeState(state);
                }
            };
    /**
     * Each milestone callback sends its VAST tracking URLs with freshly built macros, so
     * CONTENTPLAYHEAD carries the playhead at that moment. It then records a log event and reports
     * to the OM session.
     */
    private final PlayerController.PlayerEventListener playerEventListener = new PlayerController.PlayerEventListener() {
        @Override
        public void onPlaybackStart() {
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("start"), getMacroValues());

            // The OM start event receives the player volume: 0 when muted, 1 otherwise.
            adPresenter.trackStart(muted ? 0f : 1f);
            // Impression URLs use the single-argument overload, so no macros are substituted into
            // them.
            sendTrackingEvents(vastAd.impressions);

            adPresenter.trackImpression();
            adEventListener.onStarted();
        }

        @Override
        public void onPlaybackEnd() {
            showEndcard();
        }

        @Override
        public void onReady() {
            handleVideoStart();
        }

        @Override
        public void onComplete() {
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("complete"), getMacroValues());
            logEvent(FullscreenVideoLogEventBuilder.Event.VIDEO_COMPLETE);
            adPresenter.trackComplete();
        }

        @Override
        public void onMidpoint() {
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("midpoint"), getMacroValues());
            logEvent(FullscreenVideoLogEventBuilder.Event.VIDEO_MIDPOINT);
            adPresenter.trackMidpoint();
        }

        @Override
        public void onFirstQuartile() {
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("firstQuartile"), getMacroValues());
            logEvent(FullscreenVideoLogEventBuilder.Event.VIDEO_FIRST_QUARTILE);
            adPresenter.trackFirstQuartile();
        }

        @Override
        public void onThirdQuartile() {
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("thirdQuartile"), getMacroValues());
            logEvent(FullscreenVideoLogEventBuilder.Event.VIDEO_THIRD_QUARTILE);
            adPresenter.trackThirdQuartile();
        }

        @Override
        public void onTrackingEvent(List<String> urls) {
            MacroKeyValue macroValues = getMacroValues();
            sendTrackingEvents(urls, macroValues);
        }

        @Override
        public void onVastError(@NonNull ErrorContainer errorContainer, @NonNull List<String> urls) {
            MacroKeyValue macroValues = getMacroValues();
            ErrorContainer.Code code = errorContainer.errorCode;
            // The ERRORCODE macro is filled only for standard VAST codes. Custom codes leave it
            // unset, but failWithError still receives the numeric value of every code.
            if (!code.isCustom) {
                macroValues.put("ERRORCODE", code.getValueString());
            }
            sendTrackingEvents(urls, macroValues);
            adPresenter.trackError(ErrorType.VIDEO, errorContainer);
            // The error code reaches the subscriber as the decimal string of the code value, with
            // a null message.
            failWithError(String.valueOf(errorContainer.errorCode.value), null);
        }

        @Override
        public void onPlayerError(Exception e) {
            adPresenter.trackError(ErrorType.VIDEO, e.getMessage());
            failWithError(e.getMessage(), null);
        }

        @Override
        public void onProgress(long position, long duration) {
            // Position and duration from the player drive the remaining-time display started in
            // onCreate.
            remainingTimeCounter.updateCountdown(position, duration);
        }
    };

    /**
     * Any OM SDK error ends the ad. reportOmsdkError turns the OMSDK failure reason into an error
     * code and calls failWithError.
     */
    private final OmsdkSession.ErrorCallback omsdkListener = new OmsdkSession.ErrorCallback() {
        @Override
        public void onError(@NonNull String message) {
            reportOmsdkError(AdnwFailureReason.OMSDK, message);
        }
    };

    @Override
    public void onBackPressed() {
        // isAdInProgress is true only after playback completed, failed or was closed early, so
        // back presses during the video are ignored; afterwards back closes with RESULT_OK. super
        // is never called, so the default back handling never runs here.
        if (!isAdInProgress()) {
            return;
        }

        closeAd();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new configuration; lockOrientation has already fixed the screen axis in
        // onCreate.
        LorlevikInternalLog.w("LorlevikFullscreenVideoActivity", newConfig.toString());
    }

    /**
     * Setup runs in this order: lock orientation, read the ids, find the subscriber, notify
     * onOpened, then load the assets and wire the views, OM obstructions, countdown, buttons,
     * click-through, end card and skip timer. Preparing the player comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set UI related params
        lockOrientation();

        // Both singletons are obtained with the application context rather than with the activity.
        dataProvider = LogEventDataProvider.getInstance(this.getApplicationContext());
        logEventRecorder = LogEventRecorder.getInstance(this.getApplicationContext());

        // initialize view components
        setContentView(R.layout.fluctsdk_activity_lorlevik_fullscreen_video);

        // createIntent always sets both extras; an Intent built some other way without them makes
        // onCreate throw.
        if (!getIntent().hasExtra(EXTRA_GROUP_ID) || !getIntent().hasExtra(EXTRA_UNIT_ID)) {
            throw new IllegalArgumentException("No GroupID or UnitID in Intent");
        }

        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        unitId = getIntent().getStringExtra(EXTRA_UNIT_ID);
        adEventListener = FullscreenVideoEventBus.getInstance().find(groupId, unitId);

        // With no subscriber there is nobody to receive callbacks, so the activity finishes at
        // once with RESULT_CANCELED. Most fields stay null in that case, which is why onDestroy
        // checks each one before use.
        if (adEventListener == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        adEventListener.onOpened();

        final FullscreenVideoAssetStore.AssetContainer assetContainer = FullscreenVideoAssetStore.getInstance().find(groupId, unitId);
        // This failure happens before the views, session and player are assigned, so onDestroy's
        // null checks skip tracking, player release and session teardown.
        if (assetContainer == null) {
            failWithError("No AssetContainer in AssetHolder", null);
            return;
        }

        vastAd = assetContainer.getVastAd();
        targetingInfo = assetContainer.getTargeting();
        fullscreenSettings = assetContainer.getFullscreenSettings();
        advertisingInfo = assetContainer.getAdvertisingInfo();
        mediaFile = assetContainer.getVastMediaFile();
        pkv = assetContainer.getPkv();
        adPresenter = assetContainer.getAdPresenter();
        adEventTracker = assetContainer.getAdEventTracker();
        SimpleExoPlayer exoPlayer = assetContainer.getPlayer();

        playerView = findViewById(R.id.playerView);
        viewFlipper = findViewById(R.id.flipper);
        videoContainer = findViewById(R.id.video_container);
        endcardWebView = findViewById(R.id.endcard_webview);

        soundToggleButton = findViewById(R.id.sound_toggle_button);
        closeButton = findViewById(R.id.close_button);
        informationButton = findViewById(R.id.information_button);

        // The overlay buttons are declared to the OM session as friendly obstructions, so they are
        // not counted as covering the ad. The player view stays the registered ad view until
        // showEndcard registers the WebView.
        adPresenter.addFriendlyObstruction(soundToggleButton, FriendlyObstructionPurpose.VIDEO_CONTROLS);
        adPresenter.addFriendlyObstruction(closeButton, FriendlyObstructionPurpose.CLOSE_AD);
        adPresenter.addFriendlyObstruction(informationButton, FriendlyObstructionPurpose.OTHER);
        adPresenter.registerAdView(playerView);
        adPresenter.addListener(omsdkListener);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        FrameLayout remainingTimeContainer = findViewById(R.id.remaining_time_container);
        TextView remainingTimeText = findViewById(R.id.remaining_time_text);
        remainingTimeCounter =
                new CountdownController(remainingTimeContainer, remainingTimeText);
        // The countdown is started here and is then updated only through onProgress.
        remainingTimeCounter.start();

        soundToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new volume is chosen from the state before the flip: when muted it becomes
                // ON_FULL, otherwise OFF. muted is flipped afterwards, so the tracking branch
                // below sees the new state and, for example, sends "mute" URLs when sound has just
                // been turned off.
                playerController.setVolumeState(muted
                        ? PlayerController.VolumeState.ON_FULL
                        : PlayerController.VolumeState.OFF);
                final int resourceId;
                if (muted) {
                    resourceId = R.drawable.fluctsdk_button_fullscreenads_sound_on;
                } else {
                    resourceId = R.drawable.fluctsdk_button_fullscreenads_sound_off;
                }
                soundToggleButton.setImageResource(resourceId);
                muted = !muted;
                if (muted) {
                    sendTrackingEvents(vastAd.getVideoTrackingEventUris("mute"), getMacroValues());
                    adPresenter.trackMute();
                } else {
                    sendTrackingEvents(vastAd.getVideoTrackingEventUris("unmute"), getMacroValues());
                    adPresenter.trackUnmute();
                }
            }
        });

        // 閉じるボタンを非表示にする
        closeButton.setVisibility(View.GONE);

        // 閉じるボタンを押したとき
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // インフォメーションアイコンが押された時
        informationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });

        // The information button shows only when the fullscreen settings enable it.
        informationButton.setVisibility(isInformationIconEnabled() ? View.VISIBLE : View.GONE);

        // The video container is shown first; showEndcard later switches the flipper to the
        // WebView child.
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(videoContainer));

        // Only ads with a click-through URI make the flipper tappable; without one, taps on the
        // video do nothing.
        if (vastAd.getVideoClickThroughUri() != null) {
            viewFlipper.setClickable(true);
            viewFlipper.setFocusable(true);
            viewFlipper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTrackingEvents(vastAd.getVideoClickTrackings());
                    adPresenter.trackClick();
                    openClickThroughUrl(vastAd.getVideoClickThroughUri());
                    adEventListener.onClicked();
                    logEvent(FullscreenVideoLogEventBuilder.Event.PLAYER_CLICK);
                    // PLAYER_CLICK is always logged. ENDCARD_CLICK is added when isAdInProgress is
                    // true, meaning the tap came after playback ended, failed or was closed early.
                    if (isAdInProgress()) {
                        logEvent(FullscreenVideoLogEventBuilder.Event.ENDCARD_CLICK);
                    }
                }
            });
        }

        // The WebViewClient turns every navigation in the end card into a click. It and the
        // settings are applied before renderEndcard, so the content loads under them.
        webViewClient = createWebViewClient();
        setupWebView(endcardWebView, webViewClient);

        // The end card is built from the VAST ad and the screen metrics and rendered into the
        // WebView up front, before the player is prepared.
        endcard = new Endcard(vastAd, getResources().getDisplayMetrics());
        endcard.renderEndcard(endcardWebView);

        skippable = assetContainer.isSkippable();
        // For skippable ads, the close button hidden above is shown after the skip offset.
        // postDelayed reads the value as milliseconds, so an offset of 5000 shows the button five
        // seconds after onCreate; if playback ends sooner, showEndcard shows it first.
        if (skippable) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }, assetContainer.getVastAd().creative.linear.skipoffset.intValue());
        }

        // The player is prepared only after every field its listener callbacks read has been
        // assigned. Playback starts later, in onReady through handleVideoStart, not here.
        playerController = new PlayerController(playerView, exoPlayer, new Handler(getMainLooper()), playerEventListener, vastAd);
        playerController.prepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Macros are built once, and only when every object that they and the tracking need
        // exists, so all close-related URLs share one playhead value.
        final MacroKeyValue macroValues;
        if (adEventTracker != null && adPresenter != null
                && adEventListener != null && playerController != null
                && mediaFile != null && vastAd != null) {
            macroValues = buildMacroValues(playerController, mediaFile);
        } else {
            macroValues = null;
        }
        // closedEarly is still false when isAdInProgress runs here, so this reads as: skippable,
        // player present, and neither completed nor failed. For example, closing a skippable 30 s
        // ad at 8 s makes it true, so the skip URLs and the OM skipped event are sent.
        closedEarly = skippable && playerController != null && !isAdInProgress();
        if (macroValues != null) {
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("close"), macroValues);
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("closeLinear"), macroValues);
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("collapse"), macroValues);
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("playerCollapse"), macroValues);
            sendTrackingEvents(vastAd.getVideoTrackingEventUris("exitFullscreen"), macroValues);
            if (closedEarly) {
                sendTrackingEvents(vastAd.getVideoTrackingEventUris("skip"), macroValues);
            }
        }
        if (adPresenter != null) {
            adPresenter.trackCollapse();
            if (closedEarly) {
                adPresenter.trackSkipped();
            }
        }
        // The subscriber hears onClosed even after an earlier onFailedToPlay, because
        // failWithError only finishes the activity.
        if (adEventListener != null) {
            adEventListener.onClosed();
        }
        if (adPresenter != null) {
            // The OM session is finished before the player is released and audio focus is
            // abandoned; the listener is removed last.
            adPresenter.finishSession();
        }
        if (playerController != null) {
            playerController.release();
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        if (adPresenter != null) {
            adPresenter.removeListener(omsdkListener);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The video has already ended. If the end card cannot be shown there is nothing to come
        // back to, so the ad closes.
        if (isAdInProgress() && !endcard.canShow()) {   // 動画終了後にエンドカードを表示できなければ広告を終える
            closeAd();
            return;
        }
        // The video is still running: resume it, and ask for audio focus again if it was lost
        // while stopped.
        if (!isAdInProgress()) {
            resumePlayback();
            if (audioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
                requestAudioFocus();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a video that is still running is paused; after it ends there is nothing to pause.
        if (!isAdInProgress()) {
            pausePlayback();
        }
    }

    /**
     * 再生を一時停止する
     */
    private void pausePlayback() {
        playerController.pause();
        // This repeats the caller's condition, so the OM pause is reported only while the video is
        // still running.
        if (!isAdInProgress()) {
            adPresenter.trackPause();
        }
    }

    /**
     * 一時停止されていた再生を再開する
     */
    private void resumePlayback() {
        playerController.play();
        // Like pausePlayback, the OM resume is reported only while the video has not completed,
        // failed or been closed early.
        if (!isAdInProgress()) {
            adPresenter.trackResume();
        }
    }


    /**
     * 動画の再生が終わっているか、スキップされていたらtrue
     *
     * @return boolean
     */
    private boolean isAdInProgress() {
        // False while the video is still running; true once the player has completed or failed, or
        // once onDestroy has flagged an early close. It needs playerController to be set.
        return playerController.isCompleted() || playerController.isFailed() || closedEarly;
    }

    /**
     * インフォメーションアイコンが有効ならtrue
     *
     * @return boolean
     */
    private boolean isInformationIconEnabled() {
        // Delegates to the fullscreen settings from the asset container.
        return fullscreenSettings.isInformationIconActive();
    }

    /**
     * Locks the screen to its current orientation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void lockOrientation() {
        // The sensor variants keep the current axis but still let the screen turn 180 degrees
        // within it.
        if (getResources().getConfiguration().orientation ==
                android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            //横画面で表示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            //縦画面で表示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * 広告を閉じる
     */
    private void closeAd() {
        // RESULT_OK separates a user close from the RESULT_CANCELED set by failWithError; close
        // tracking is sent later, in onDestroy.
        setResult(RESULT_OK);
        finish();
    }

    private void openPrivacyPolicy() {
        // pkv supplies three query parameters; for example p=a, k=b, v=c adds "p=a&k=b&v=c" to the
        // base address.
        Uri uri = Uri.parse(PRIVACY_PAGE_URL).buildUpon()
                .appendQueryParameter("p", pkv.getP())
                .appendQueryParameter("k", pkv.getK())
                .appendQueryParameter("v", pkv.getV())
                .build();
        ActivityStarter starter = new ActivityStarter(this, uri);
        ActivityStarter.Result prepared = starter.prepare(null);
        // Any outcome other than Succeeded throws here, whereas openClickThroughUrl logs a failed
        // click and carries on.
        if (!(prepared instanceof ActivityStarter.Succeeded)) {
            throw new IllegalStateException();
        }
        ActivityStarter.Succeeded succeeded = (ActivityStarter.Succeeded) prepared;
        succeeded.launch();
    }

    /**
     * 動画が始まったときのハンドラ
     */
    private void handleVideoStart() {
        // Called from onReady. The four view-related URL lists share one macro set, OM gets the
        // expand event, and focus is requested before play so the volume is set before audio
        // starts.
        final MacroKeyValue macroValues = getMacroValues();
        // Tracking
        sendTrackingEvents(vastAd.getVideoTrackingEventUris("creativeView"), macroValues);
        sendTrackingEvents(vastAd.getVideoTrackingEventUris("expand"), macroValues);
        sendTrackingEvents(vastAd.getVideoTrackingEventUris("playerExpand"), macroValues);
        sendTrackingEvents(vastAd.getVideoTrackingEventUris("fullscreen"), macroValues);
        adPresenter.trackExpand();

        logEvent(FullscreenVideoLogEventBuilder.Event.VIDEO_START);

        // request audio focus
        requestAudioFocus();
        playerController.play();
    }

    private void showEndcard() {
        // The close button is shown whether or not the ad is skippable, and the reward is
        // signalled as soon as playback ends, before the end card is checked.
        closeButton.setVisibility(View.VISIBLE);
        // リワード付与を通知する
        adEventListener.onShouldReward();
        audioManager.abandonAudioFocus(audioFocusListener);

        // ENDCARD_VISIBLE is logged even when canShow is false; the flip, the creativeView
        // tracking and the OM registration happen only when it is true.
        logEvent(FullscreenVideoLogEventBuilder.Event.ENDCARD_VISIBLE);

        if (endcard.canShow()) {
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(endcardWebView));
            sendTrackingEvents(endcard.getCompanionAdTrackingEvent("creativeView"), getMacroValues());
            adPresenter.registerAdView(endcardWebView);
        }
    }

    private void requestAudioFocus() {
        // The request result is stored as the focus state; the volume is raised to full only when
        // that result equals AUDIOFOCUS_GAIN and sound is not muted.
        audioFocusState = audioManager.requestAudioFocus(
                audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN && !muted) {
            playerController.setVolumeState(PlayerController.VolumeState.ON_FULL);
        }
    }

    private WebViewClient createWebViewClient() {
        // Both overloads send every URL to handleEndcardClick and return true, so the WebView
        // never navigates by itself. The String overload serves older platforms and the request
        // overload serves API N and later.
        return new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleEndcardClick(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The platform calls this overload only from API N, so the else branch is not
                // reached in normal use and throws if it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    handleEndcardClick(request.getUrl().toString());
                    return true;
                } else {
                    throw new IllegalStateException("Anomaly pattern detected!");
                }
            }
        };
    }

    private void handleEndcardClick(String url) {
        // Mirrors the video click, but uses the companion click trackings and the URL that was
        // tapped, and always logs both click events.
        sendTrackingEvents(endcard.getCompanionAdClickTrackings());
        adPresenter.trackClick();
        openClickThroughUrl(url);
        adEventListener.onClicked();
        logEvent(FullscreenVideoLogEventBuilder.Event.ENDCARD_CLICK);
        logEvent(FullscreenVideoLogEventBuilder.Event.PLAYER_CLICK);
    }

    private void openClickThroughUrl(String targetUrl) {
        ActivityStarter starter = new ActivityStarter(this, Uri.parse(targetUrl));
        ActivityStarter.Result prepared = starter.prepare(null);
        // Succeeded launches the target; Failed logs INVALID_CLICK_THROUGH_URI and the ad
        // continues; any other result throws.
        if (prepared instanceof ActivityStarter.Succeeded) {
            ActivityStarter.Succeeded succeeded = (ActivityStarter.Succeeded) prepared;
            succeeded.launch();
        } else if (prepared instanceof ActivityStarter.Failed) {
            logEvent(FullscreenVideoLogEventBuilder.Event.INVALID_CLICK_THROUGH_URI);
        } else {
            throw new IllegalStateException("Anomaly state detected");
        }
    }

    /**
     * The ids must match those the ad was registered under in FullscreenVideoEventBus and
     * FullscreenVideoAssetStore. Otherwise onCreate finishes cancelled or fails the ad.
     */
    public static Intent createIntent(
            @NonNull Context context,
            @NonNull String groupId,
            @NonNull String unitId) {
        Intent intent = new Intent(context, LorlevikFullscreenVideoActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        return intent;
    }

    // Tracking

    private void sendTrackingEvents(List<String> urls) {
        // URLs are sent only when every one parses; a bad one ends the ad through areUrlsValid.
        if (areUrlsValid(urls)) {
            adEventTracker.sendTrackingEvents(urls);
        }
    }

    private MacroKeyValue getMacroValues() {
        return buildMacroValues(playerController, mediaFile);
    }

    /**
     * Starts from the basic macros added by mergeBasic, then adds CONTENTPLAYHEAD and ASSETURI. It
     * is static and takes its inputs as parameters so that onDestroy can call it after its own
     * null checks.
     */
    @NonNull
    private static MacroKeyValue buildMacroValues(
            @NonNull
                    PlayerController playerController,
            @NonNull
                    VastMediaFile mediaFile) {
        MacroKeyValue value = new MacroKeyValue();
        MacroKeyValue.mergeBasic(value);
        // The player position is narrowed to int before Utils.toTimeString formats it.
        value.put("CONTENTPLAYHEAD",
                Utils.toTimeString((int) playerController.getCurrentPosition()));
        value.put("ASSETURI", mediaFile.uri);

        return value;
    }

    private void sendTrackingEvents(List<String> urls, @NonNull MacroKeyValue macroValues) {
        if (areUrlsValid(urls)) {
            adEventTracker.sendTrackingEvents(urls, macroValues);
        }
    }

    private boolean areUrlsValid(List<String> urls) {
        if (urls == null) { // This is valid situation since some VAST doesn't include tracking URLs
            return true;
        }
        for (String url : urls) {
            try {
                new URL(url);   // Just for the check of throwing an exception
            } catch (MalformedURLException e) {
                String format = String.format(Locale.ROOT, "Illegal URL: `%s`.", url);
                adPresenter.trackError(ErrorType.VIDEO, format);
                failWithError(format, null);
                return false;
            }
        }
        return true;
    }

    private void reportOmsdkError(AdnwFailureReason errorSource, String message) {
        // A null source gives a null error code; the message is passed on unchanged.
        String errorCode = null;
        if (errorSource != null) {
            errorCode = LogEventBuilder.convertAdnwErrorCode(errorSource.getCode());
        }
        failWithError(errorCode, message);
    }

    private void failWithError(String errorCode, String message) {
        // The result is set and the subscriber notified before finish. onDestroy still runs
        // afterwards and sends the close tracking and onClosed.
        setResult(RESULT_CANCELED);
        adEventListener.onFailedToPlay(errorCode, message);
        finish();
    }

    // Setup and cleanup

    /**
     * Initialize WebView for the end card
     *
     * @param webView Target webView
     */
    private void setupWebView(@NonNull WebView webView, @NonNull WebViewClient webViewClient) {
        WebSettings webSettings = webView.getSettings();
        // file access is not used
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);

        webView.setScrollContainer(false);
        webSettings.setSupportZoom(false);

        // JavaScript and DOM storage are enabled for the end card content, while file and content
        // access stay disabled above.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // WebView debugging is turned off only from KitKat, where this static setter exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // With a transparent background the WebView paints nothing of its own behind the end card
        // content.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(webViewClient);

        // Before KitKat, the WebView database path is set to the app-private "databases"
        // directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final File dir = this.getDir("databases", Context.MODE_PRIVATE);
            webSettings.setDatabasePath(dir.getAbsolutePath());
        }
    }

    private void logEvent(FullscreenVideoLogEventBuilder.Event event) {
        // Every event is rebuilt from scratch with the same media id, PKV, network class name,
        // data provider, ad info and latency manager; only the event itself changes.
        LogEventBuilder builder = new FullscreenVideoLogEventBuilder(endpointType, event)
                .setMediaId(new MediaId(groupId, unitId))
                .setPKV(pkv.getP(), pkv.getK(), pkv.getV())
                .setCustomEventName(AdNetwork.LORLEVIK.getRewardedVideoClassName())
                .setDataProvider(dataProvider)
                .setAdnw("lorlevik")
                .setAdInfo(advertisingInfo)
                .setLatencyManager(LatencyManager.getInstance());
        // Targeting is optional and is attached only when the asset container supplied it.
        if (targetingInfo != null) {
            builder.setUserTargetingInfo(targetingInfo);
        }
        LogEvent entry = builder.build();
        // The finished entry goes to the shared recorder obtained in onCreate.
        logEventRecorder.addEvent(entry);
    }

}
