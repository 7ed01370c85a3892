/*
 * Drives one banner ad slot inside a FrameLayout through a small state machine: INITIALIZED, then
 * LOADING once load() starts an advertising-ID lookup, then LOADED when the renderer reports
 * success, and UNLOADED after destroy(). The ad-ID callback builds request parameters and a
 * key-value string from the targeting, then hands them to an AdRenderer created through
 * ViewFactory. The AdRenderer reports back through rendererListener, and those events are
 * forwarded to the public Listener. Outside a Service context the delegate also watches its host
 * Activity's lifecycle and global layouts, so it destroys itself when that Activity or the
 * fragment view holding it goes away.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdSize;
import jp.lorlevik.fluctsdk.LorlevikAdVideoActivity;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.ActivityStarter;
import jp.lorlevik.fluctsdk.shared.BrowserDetector;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;
import jp.lorlevik.fluctsdk.shared.targeting.CustomKvStringifier;

public class LorlevikAdViewDelegate {
    /**
     * Shared stateless production factory; every platform interaction the delegate performs goes
     * through it, so the package-private constructor can substitute another ViewFactory.
     */
    private static final ViewFactory defaultFactory = new ViewFactory() {
        @NonNull
        @Override
        public AdRenderer createAdRenderer(@NonNull FrameLayout parentLayout,
                                           @NonNull AdRequestParams requestParams,
                                           @NonNull String groupId,
                                           @NonNull String unitId,
                                           @NonNull Integer width,
                                           @NonNull Integer height,
                                           @Nullable String kv,
                                           @NonNull AdRenderer.AdRendererListener listener,
                                           @NonNull LogWriter logWriter,
                                           @NonNull AdViewConfig adViewConfig,
                                           @Nullable LorlevikAdView.Settings settings) {
            // The no-argument Handler binds to the calling thread's Looper, so renderer creation
            // must run on a thread that has one, in practice the main thread.
            return new AdRenderer(parentLayout, requestParams, groupId, unitId, width, height, kv, listener, logWriter, adViewConfig, new Handler(), settings);
        }

        @NonNull
        @Override
        public ActivityStarter createBrowserStarter(@NonNull Context context, @NonNull Uri url) {
            return new ActivityStarter(context, url);
        }

        @Override
        public void registerLifecycleCallbacks(@NonNull Activity activity, @NonNull Application.ActivityLifecycleCallbacks callbacks) {
            activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
        }

        @Override
        public void unregisterLifecycleCallbacks(@NonNull Activity activity, @NonNull Application.ActivityLifecycleCallbacks callbacks) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        }

        @Override
        public void addLayoutListener(@NonNull Activity activity, @NonNull ViewTreeObserver.OnGlobalLayoutListener listener) {
            // Hooks the view tree of the Activity's content root; removeLayoutListener must be
            // given the same Activity to detach the same listener.
            activity.findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }

        @Override
        public void removeLayoutListener(@NonNull Activity activity, @NonNull ViewTreeObserver.OnGlobalLayoutListener listener) {
            activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }

        @Override
        public Activity getActivity(@NonNull View view) {
            return ActivityResolver.findActivity(view);
        }

        @Override
        public void startVideoActivity(@NonNull Context context, @NonNull String unitId) {
            context.startActivity(LorlevikAdVideoActivity.newIntent(context, unitId));
        }
    };

    @NonNull
    private final FrameLayout layout;

    @NonNull
    private final String groupId;

    @NonNull
    private final String unitId;

    @NonNull
    private final Integer width;

    @NonNull
    private final Integer height;

    @Nullable
    private final LorlevikAdRequestTargeting targeting;

    @Nullable
    private final LorlevikAdView.Listener listener;

    @Nullable
    private final LorlevikAdView.Settings settings;

    @NonNull
    private final AdIdClient adIdClient;

    @NonNull
    private final ViewFactory factory;

    @NonNull
    private final LogWriter logWriter;

    @NonNull
    private final AdViewConfig adViewConfig;

    @NonNull
    private final FragmentObserver fragmentObserver;

    @NonNull
    private final AdRequestFactory requestFactory;

    /**
     * Fixed at construction; when true, no Activity or fragment is ever watched and
     * attachToFragment does nothing.
     */
    private final boolean isServiceContext;

    @NonNull
    private final BrowserDetector browserDetector;

    /**
     * Last fragment found by attachToFragment; read by onFragmentViewDestroyed and cleared by
     * destroy.
     */
    FragmentWrapper<?> fragment;

    /**
     * The state this delegate instance can have.
     * See {@link LorlevikAdViewDelegate#state}.
     */
    enum State {
        /**
         * Loading has not been started yet.
         */
        INITIALIZED,

        /**
         * This is executing ad loading.
         */
        LOADING,

        /**
         * This successfully loaded an ad.
         */
        LOADED,

        /**
         * This was destroyed and holds no ad.
         */
        UNLOADED;

        static boolean isInitial(@NonNull State state) {
            return state == INITIALIZED;
        }
    }

    /**
     * Written only on the thread that calls load, destroy and the renderer callbacks; no
     * synchronization is applied.
     */
    @NonNull
    State state = State.INITIALIZED;

    /**
     * Non-null exactly while lifecycle and layout callbacks are registered on it; used as the
     * guard that makes watchActivity idempotent and destroy's unregistering happen once.
     */
    private Activity watchedActivity;

    /**
     * Created only after a successful ad-ID result while LOADING; null before that and after
     * destroy.
     */
    private AdRenderer adRenderer;

    public LorlevikAdViewDelegate(@NonNull FrameLayout parentLayout,
                               @NonNull String groupId,
                               @NonNull String unitId,
                               @Nullable String adSize,
                               @Nullable LorlevikAdRequestTargeting targeting,
                               @Nullable LorlevikAdView.Listener listener,
                               @Nullable LorlevikAdView.Settings settings,
                               @NonNull LogWriter logWriter,
                               @NonNull AdViewConfig adViewConfig) {
        // parseAdSize runs twice on the same string; either call throws IllegalArgumentException
        // for a null or unknown id before any other argument is checked.
        this(parentLayout, groupId, unitId, parseAdSize(adSize).widthInDp, parseAdSize(adSize).heightInDp,
                targeting, listener, settings, logWriter, adViewConfig);
    }

    public LorlevikAdViewDelegate(@NonNull FrameLayout parentLayout,
                               @NonNull String groupId,
                               @NonNull String unitId,
                               @Nullable Integer width,
                               @Nullable Integer height,
                               @Nullable LorlevikAdRequestTargeting targeting,
                               @Nullable LorlevikAdView.Listener listener,
                               @Nullable LorlevikAdView.Settings settings,
                               @NonNull LogWriter logWriter,
                               @NonNull AdViewConfig adViewConfig) {
        // Wires production collaborators; the context type is decided once here from the layout's
        // context.
        this(parentLayout,
                groupId,
                unitId,
                width,
                height,
                targeting,
                listener,
                settings,
                logWriter,
                adViewConfig,
                new AdIdClient(),
                new AdRequestFactory(parentLayout, logWriter),
                new FragmentObserver(parentLayout),
                new BrowserDetector(parentLayout.getContext()),
                defaultFactory,
                isServiceContext(parentLayout.getContext()));
    }

    @NonNull
    public static FrameLayout.LayoutParams createLayoutParams(int width, int height) {
        // Centers the ad inside its parent at the given pixel or LayoutParams constant size.
        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
    }

    /**
     * Parses the ad size id.
     * Throws IllegalArgumentException if cannot parse adSize.
     *
     * @param adSize : ad size string
     * @return the parsed ad size
     */
    @NonNull
    static LorlevikAdSize parseAdSize(@Nullable String adSize) {
        // Null means the layout attribute was never set, which gets its own message separate from
        // an unrecognised id.
        if (adSize == null) {
            throw new IllegalArgumentException("AdSize is invalid. " +
                    "Please set `app:adSize=\"YOUR_AD_SIZE\"` in layout file.");
        }
        // fromId returns null for any string it does not recognise, which is reported with the
        // offending value.
        LorlevikAdSize lorlevikAdSize = LorlevikAdSize.fromId(adSize);
        if (lorlevikAdSize == null) {
            throw new IllegalArgumentException(String.format(
                    Locale.ROOT,
                    "AdSize \"%s\" is invalid. " +
                            "Please set valid `app:adSize` value in layout file.",
                    adSize)
            );
        }
        return lorlevikAdSize;
    }

    LorlevikAdViewDelegate(@NonNull FrameLayout parentLayout,
                        @NonNull String groupId,
                        @NonNull String unitId,
                        @Nullable Integer width,
                        @Nullable Integer height,
                        @Nullable LorlevikAdRequestTargeting targeting,
                        @Nullable LorlevikAdView.Listener listener,
                        @Nullable LorlevikAdView.Settings settings,
                        @NonNull LogWriter logWriter,
                        @NonNull AdViewConfig adViewConfig,
                        @NonNull AdIdClient adIdClient,
                        @NonNull AdRequestFactory requestFactory,
                        @NonNull FragmentObserver fragmentObserver,
                        @NonNull BrowserDetector browserDetector,
                        @NonNull ViewFactory factory,
                        boolean isServiceContext) {
        // Checked despite the @NonNull annotations, because values read from XML attributes can
        // still arrive as null or empty.
        if (groupId == null || groupId.isEmpty()) {
            throw new IllegalArgumentException("Group ID is invalid. " +
                    "Please set `app:groupId=\"YOUR_GROUP_ID\"` in layout file.");
        }
        if (unitId == null || unitId.isEmpty()) {
            throw new IllegalArgumentException("Unit ID is invalid. " +
                    "Please set `app:unitId=\"YOUR_UNIT_ID\"` in layout file.");
        }
        // Null width or height can come from the Integer-based public constructor; the ad-size
        // path always supplies both.
        if (width == null || height == null) {
            throw new IllegalArgumentException("Size is invalid.");
        }

        this.layout = parentLayout;
        this.groupId = groupId;
        this.unitId = unitId;
        this.width = width;
        this.height = height;
        this.targeting = targeting;
        this.listener = listener;
        this.settings = settings;
        this.adIdClient = adIdClient;
        this.factory = factory;
        this.logWriter = logWriter;
        this.adViewConfig = adViewConfig;
        this.fragmentObserver = fragmentObserver;
        this.requestFactory = requestFactory;
        this.isServiceContext = isServiceContext;
        this.browserDetector = browserDetector;

        // Watching is attempted without requiring an Activity, since the view may not yet resolve
        // to one during construction.
        if (!isServiceContext) {
            watchActivity(false);
        }
    }

    /**
     * Unwraps ContextWrapper layers recursively until it reaches a Service (true) or a non-wrapper
     * context (false); for example a wrapper whose base is a Service yields true.
     */
    private static boolean isServiceContext(Context context) {
        if (context instanceof Service) {
            return true;
        }
        if (context instanceof ContextWrapper) {
            return isServiceContext(((ContextWrapper)context).getBaseContext());
        }
        return false;
    }

    public void attachToFragment() {
        // It require the root activity of view instance.
        if (isServiceContext) {
            return;
        }

        // Unlike the constructor, this requires an Activity: if none was watched yet and none
        // resolves now, IllegalStateException is thrown.
        watchActivity(true);

        // No fragment found leaves any previously recorded fragment in place.
        FragmentWrapper<?> fragment = fragmentObserver.findFragment();
        if (fragment == null) {
            return;
        }
        // Null-safe equality, so a repeated attach to the same fragment neither logs nor replaces
        // it.
        if (Intrinsics.areEqual(this.fragment, fragment)) {
            return;
        }

        logWriter.debug("LorlevikAdViewDelegate", "Attached to new fragemnt.");
        this.fragment = fragment;
    }

    void onFragmentViewDestroyed() {
        // Runs on every global layout, so it returns cheaply unless a recorded fragment has lost
        // its view.
        if (fragment == null || fragment.getView() != null) {
            return;
        }

        logWriter.debug("LorlevikAdViewDelegate", "Destroy LorlevikAdView. Fragment's view destroyed event detected.");
        destroy();
    }

    void onHostActivityDestroyed(@NonNull Activity destroyedActivity) {
        // Application-level lifecycle callbacks fire for every Activity, so the host is
        // re-resolved from the layout and compared with the destroyed one.
        Activity activity = factory.getActivity(layout);
        // Once watching began, failing to resolve any Activity from the layout is treated as
        // losing the host.
        if (watchedActivity != null && activity == null) {
            logWriter.debug("LorlevikAdViewDelegate", "Destroy LorlevikAdView. Cannot resolve the root activity.");
            destroy();
            return;
        }

        // Identity comparison: destruction of any other Activity is ignored.
        if (activity != destroyedActivity) {
            return;
        }

        logWriter.debug("LorlevikAdViewDelegate", "Destroy LorlevikAdView. Activity destroy event detected.");
        destroy();
    }

    public void destroy() {
        // Makes destroy idempotent; a second call sends no extra onUnloaded.
        if (state == State.UNLOADED) {
            return;
        }

        try {
            // Set before teardown so any re-entrant destroy triggered by the steps below returns
            // at the guard above.
            state = State.UNLOADED;

            // Unregistering both callbacks here keeps the Application from holding this delegate
            // after destruction.
            if (watchedActivity != null) {
                factory.unregisterLifecycleCallbacks(watchedActivity, lifecycleCallbacks);
                factory.removeLayoutListener(watchedActivity, layoutListener);
                logWriter.debug("LorlevikAdViewDelegate", "Unwatch activity lifecycle.");
                watchedActivity = null;
            }

            fragment = null;

            if (adRenderer != null) {
                adRenderer.destroy();
                adRenderer = null;
            }
        } finally {
            // In finally so onUnloaded is reported even if unregistering or renderer teardown
            // throws.
            notifyUnloaded();
        }
    }

    @NonNull
    final AdIdClient.Callback adIdCallback = new AdIdClient.Callback() {
        @Override
        public void onResult(@NonNull AdIdClient.Result result) {
            onAdIdResult(result);
        }
    };

    @VisibleForTesting
    void onAdIdResult(@NonNull AdIdClient.Result result) {
        // A failed lookup reports ADVERTISING_ID_UNAVAILABLE through notifyFailedToLoad, which
        // also destroys the delegate.
        if (result instanceof AdIdClient.Failed) {
            notifyFailedToLoad(LorlevikErrorCode.ADVERTISING_ID_UNAVAILABLE);
            return;
        }

        AdIdClient.Succeed succeed = (AdIdClient.Succeed) result;
        // A result arriving after destroy is dropped, because destroy may run while the lookup is
        // still pending.
        if (state == State.UNLOADED) {
            logWriter.debug("LorlevikAdViewDelegate", "Discard adid. Caller instance has already destroyed.");
        } else if (state == State.LOADING) {
            createAdRenderer(succeed);
        } else {
            // INITIALIZED or LOADED cannot occur here, since the lookup is started only after
            // state becomes LOADING.
            throw new IllegalStateException("Anomaly pattern detected!");
        }
    }

    void createAdRenderer(@NonNull AdIdClient.Succeed succeed) {
        // The delegate is destroyed before throwing, so an unexpected call also leaves it UNLOADED
        // and sends onUnloaded.
        if (state != State.LOADING) {
            destroy();
            throw new IllegalStateException("Anomaly pattern detected!");
        }

        // The ad ID and its limit-ad-tracking flag from the lookup go into the request together
        // with the targeting.
        AdRequestParams requestParams = requestFactory.create(succeed.adId, succeed.isLmt, this.targeting);

        // Stays null when no targeting was given, so the renderer receives no custom key-value
        // string.
        String kv = null;
        if (targeting != null) {
            kv = new CustomKvStringifier(targeting).stringify();
        }

        // rendererListener is passed so load, failure, open-URL and destroy events from the
        // renderer return to this delegate.
        adRenderer = factory.createAdRenderer(layout, requestParams, groupId, unitId, width, height, kv, rendererListener, logWriter, adViewConfig, settings);
        adRenderer.load();
    }

    public boolean isLoaded() {
        return state == State.LOADED;
    }

    public boolean isLoading() {
        return state == State.LOADING;
    }

    public boolean isUnloaded() {
        return state == State.UNLOADED;
    }

    @NonNull
    final AdRenderer.AdRendererListener rendererListener = new AdRenderer.AdRendererListener() {
        @Override
        public void onDestroyRequested() {
            destroyOnRequest();
        }

        @Override
        public void onLoaded() {
            handleLoaded();
        }

        @Override
        public void onFailedToLoad(@NonNull LorlevikErrorCode errorCode) {
            notifyFailedToLoad(errorCode);
        }

        @Override
        public void onWebViewTerminated(boolean webViewCrashed) {
            // A crashed WebView maps to WEBVIEW_CRASHED; any other termination maps to
            // UNEXPECTED_WEBVIEW_RELEASE.
            LorlevikErrorCode code = webViewCrashed ? LorlevikErrorCode.WEBVIEW_CRASHED : LorlevikErrorCode.UNEXPECTED_WEBVIEW_RELEASE;
            notifyFailedToLoad(code);
        }

        @Override
        public void onOpenUrl(@NonNull Uri url) {
            // FLAG_ACTIVITY_NEW_TASK lets the browser start from a non-Activity context such as a
            // Service-based layout.
            ActivityStarter.Result startResult = factory.createBrowserStarter(layout.getContext(), url).prepare(Intent.FLAG_ACTIVITY_NEW_TASK);
            // onLeftApplication is sent only after a successful launch; a failed preparation is
            // just logged.
            if (startResult instanceof ActivityStarter.Succeeded) {
                ((ActivityStarter.Succeeded) startResult).launch();
                notifyLeftApplication();
            } else if (startResult instanceof ActivityStarter.Failed) {
                logWriter.warn("LorlevikAdViewDelegate", "Browser opening failed");
            } else {
                // Only Succeeded and Failed are handled; any other Result subtype throws.
                throw new IllegalStateException("Anomaly state detected");
            }
        }

        @Override
        public void onOpenVideo(@NonNull String unitId) {
            // Uses the unit id supplied by the renderer, not necessarily this delegate's own
            // unitId.
            factory.startVideoActivity(layout.getContext(), unitId);
        }
    };

    private void destroyOnRequest() {
        destroy();
    }

    private void handleLoaded() {
        // A later onLoaded while already LOADED is treated as an auto-refresh: it is logged and
        // the listener is not told again.
        if (state == State.LOADED) {
            logWriter.debug("LorlevikAdViewDelegate", "Auto-refresh detected.");
        } else if (state == State.LOADING) {
            // State changes before the listener runs, so isLoaded() is already true inside
            // onLoaded.
            state = State.LOADED;
            notifyLoaded();
        } else {
            // A load report while INITIALIZED or UNLOADED destroys the delegate before throwing.
            destroy();
            throw new IllegalStateException("Anomaly pattern detected!");
        }
    }

    public void load() {
        // The checks run in order and stop at the first failure; each failure also destroys the
        // delegate, so the same instance cannot be loaded later.
        if (EnvironmentChecker.isUnsupportedRuntime() || EnvironmentChecker.isUnsupportedDevice()) {
            notifyFailedToLoad(LorlevikErrorCode.UNSUPPORTED_DEVICE);
            return;
        }
        // Child-directed targeting under COPPA or GDPR blocks the request before any ad ID is
        // fetched.
        if (targeting != null && ChildDirectedConfigs.isChildForCOPPAOrGDPR(targeting.getChildDirectedConfigs())) {
            notifyFailedToLoad(LorlevikErrorCode.NO_ADS_FOR_CHILD_USERS);
            return;
        }
        // A browser is required because ad clicks are opened through an external browser in
        // onOpenUrl.
        if (!browserDetector.isBrowserInstalled()) {
            notifyFailedToLoad(LorlevikErrorCode.BROWSER_NOT_FOUND);
            return;
        }
        // Calling load on a LOADING, LOADED or UNLOADED delegate reports UNSUPPORTED_OPERATION and
        // destroys it, including a currently shown ad.
        if (!State.isInitial(this.state)) {
            notifyFailedToLoad(LorlevikErrorCode.UNSUPPORTED_OPERATION);
            return;
        }
        // Must precede the lookup: onAdIdResult accepts a successful result only while LOADING.
        this.state = State.LOADING;
        // The result arrives in adIdCallback; the renderer is created only from there.
        adIdClient.load(layout.getContext(), adIdCallback);
    }

    public void refresh() {
        // Does nothing before the ad-ID result has created a renderer and after destroy has
        // cleared it.
        if (adRenderer != null) {
            adRenderer.refresh();
        }
    }

    private void notifyLoaded() {
        logWriter.debug("LorlevikAdViewDelegate", "onLoaded");
        LorlevikAdView.Listener listener = this.listener;
        if (listener != null) {
            listener.onLoaded();
        }
    }

    private void notifyFailedToLoad(@NonNull LorlevikErrorCode errorCode) {
        // Logs the numeric value from errorCode.getCode().
        logWriter.debug("LorlevikAdViewDelegate", String.format(Locale.ROOT, "onFailedToLoad: %d", errorCode.getCode()));

        // destroy runs first, so the listener receives onUnloaded before onFailedToLoad.
        destroy();

        LorlevikAdView.Listener listener = this.listener;
        if (listener != null) {
            listener.onFailedToLoad(errorCode);
        }
    }

    private void notifyLeftApplication() {
        logWriter.debug("LorlevikAdViewDelegate", "onLeftApplication");
        LorlevikAdView.Listener listener = this.listener;
        if (listener != null) {
            listener.onLeftApplication();
        }
    }

    private void notifyUnloaded() {
        logWriter.debug("LorlevikAdViewDelegate", "onUnloaded");
        LorlevikAdView.Listener listener = this.listener;
        if (listener != null) {
            listener.onUnloaded();
        }
    }

    /**
     * Global layout events are used as the signal for checking whether the tracked fragment's view
     * has been destroyed.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onFragmentViewDestroyed();
        }
    };

    /**
     * Only onActivityDestroyed does work; the other callbacks exist to satisfy the interface.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            onHostActivityDestroyed(activity);
        }
    };

    private void watchActivity(boolean required) {
        // Registration happens at most once per watched Activity, so callbacks are never added
        // twice.
        if (watchedActivity != null) {
            return;
        }
        // Resolved from the view hierarchy, not the context, so wrapped contexts still find their
        // host.
        watchedActivity = factory.getActivity(layout);
        if (watchedActivity == null) {
            // required is true only from attachToFragment; the constructor tolerates a missing
            // Activity.
            if (required) {
                throw new IllegalStateException("Activity not found.");
            }
            return;
        }
        // Both registrations are undone together in destroy.
        factory.registerLifecycleCallbacks(watchedActivity, lifecycleCallbacks);
        factory.addLayoutListener(watchedActivity, layoutListener);
    }

    /**
     * Abstraction for renderer creation, browser and video launching, Activity lookup and listener
     * registration, letting the delegate be driven without real platform objects.
     */
    interface ViewFactory {
        @NonNull AdRenderer createAdRenderer(@NonNull FrameLayout parentLayout,
                                             @NonNull AdRequestParams requestParams,
                                             @NonNull String groupId,
                                             @NonNull String unitId,
                                             @NonNull Integer width,
                                             @NonNull Integer height,
                                             @Nullable String kv,
                                             @NonNull AdRenderer.AdRendererListener listener,
                                             @NonNull LogWriter logWriter,
                                             @NonNull AdViewConfig adViewConfig,
                                             @Nullable LorlevikAdView.Settings settings);

        @NonNull
        ActivityStarter createBrowserStarter(@NonNull Context context, @NonNull Uri url);

        void registerLifecycleCallbacks(@NonNull Activity activity, @NonNull Application.ActivityLifecycleCallbacks callbacks);

        void unregisterLifecycleCallbacks(@NonNull Activity activity, @NonNull Application.ActivityLifecycleCallbacks callbacks);

        void addLayoutListener(@NonNull Activity activity, @NonNull ViewTreeObserver.OnGlobalLayoutListener listener);

        void removeLayoutListener(@NonNull Activity activity, @NonNull ViewTreeObserver.OnGlobalLayoutListener listener);

        /**
         * May return null when no Activity can be resolved for the view; callers treat null as
         * having no host.
         */
        Activity getActivity(@NonNull View view);

        void startVideoActivity(@NonNull Context context, @NonNull String unitId);
    }
}
