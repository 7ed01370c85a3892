/*
 * Watches one view and tells a VisibilityListener when any of four values changes: the visible
 * ratio from ViewVisibilityTracker, whether the hosting activity counts as hidden, View.isShown,
 * and whether the view is detached. startMonitoring puts a draw listener on the observer of the
 * activity window's decor view and registers activity lifecycle callbacks on the Application. Each
 * draw, pause or resume recomputes the four values and compares them with the last ones stored.
 * stopMonitoring removes both hooks, and destroying the host activity calls it too.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import jp.lorlevik.fluctsdk.LorlevikUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * 特定のviewの表示状態を追跡し、通知するクラス。
 */
public class ViewVisibilityMonitor {
    private VisibilityListener listener;
    /**
     * The last values seen; null means nothing is recorded yet, so the first check after
     * construction or reset always notifies a listener that is set.
     */
    private Float lastVisibleRatio;
    private Boolean lastHidden;
    private Boolean lastShown;
    private Boolean lastDetached;

    @NonNull
    private final View view;

    @NonNull
    private final ViewVisibilityTracker tracker;

    public ViewVisibilityMonitor(@NonNull View view) {
        this(view, new ViewBoundsProvider(view));
    }

    public ViewVisibilityMonitor(
            @NonNull View view,
            @NonNull ViewBoundsProvider boundsProvider) {
        this.view = view;
        this.tracker = new ViewVisibilityTracker(view, boundsProvider);
    }

    private void notifyIfChanged(Boolean isFragmentHidden) {
        if (isFragmentHidden == null) {
            // Draw and reset pass null, so the hidden flag is read from the lifecycle; pause and
            // resume pass true and false directly instead.
            isFragmentHidden = isFragmentHidden();
        }
        float visibleRatio = tracker.getVisibleRatio();
        boolean shown = isViewShown();
        boolean detached = isDetached();
        try {
            // areEqual compares the boxed values with equals, so a ratio that stays at 0.5 stays
            // silent, while a move from 0.5 to 0.6, or a change in any flag, notifies.
            if (!Intrinsics.areEqual(lastVisibleRatio, visibleRatio) || !Intrinsics.areEqual(lastHidden, isFragmentHidden) || !Intrinsics.areEqual(lastShown, shown) || !Intrinsics.areEqual(lastDetached, detached)) {
                VisibilityListener listener = this.listener;
                if (listener != null) {
                    listener.onVisibilityChanged(visibleRatio, isFragmentHidden, shown, detached);
                }
            }
        } finally {
            // These are stored in finally, so the baseline moves to the new values even when the
            // listener throws; the exception still propagates.
            lastVisibleRatio = visibleRatio;
            lastHidden = isFragmentHidden;
            lastShown = shown;
            lastDetached = detached;
        }
    }

    public void reset() {
        lastVisibleRatio = null;
        lastHidden = null;
        lastShown = null;
        lastDetached = null;
        // With the baseline cleared, this call reports the current values at once, if a listener
        // is set.
        notifyIfChanged(null);
    }

    public VisibilityData getMetrics() {
        return tracker.getMetrics();
    }

    private boolean isFragmentHidden() {
        Activity activity = getActivity();
        if (activity instanceof FragmentActivity) {
            FragmentActivity eventObserver = (FragmentActivity) activity;
            // Only FragmentActivity hosts are checked. Hidden means the lifecycle is below
            // RESUMED, for example STARTED after onPause. Any other activity, or no activity at
            // all, counts as not hidden.
            return !eventObserver.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        return false;
    }


    private boolean isDetached() {
        return LorlevikUtils.isDetached(view);
    }

    private boolean isViewShown() {
        return view.isShown();
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    private Activity getActivity() {
        // When this yields null, getWindow, getRootView, getViewTreeObserver and getApplication
        // all yield null, and both startMonitoring and stopMonitoring return false.
        return ActivityResolver.findActivity(view);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(float visibleRatio, boolean isFragmentHidden, boolean isShown, boolean isDetached);
    }

    private final ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            notifyIfChanged(null);
        }
    };

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // These callbacks arrive for every activity in the app, so each one compares the
            // activity with the view's own and ignores the rest.
            if (getActivity() == activity) {
                stopMonitoring();
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (getActivity() == activity) {
                notifyIfChanged(true);
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            if (getActivity() == activity) {
                notifyIfChanged(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }
    };

    @SuppressWarnings("WeakerAccess")
    public boolean startMonitoring() {
        // Returns false and adds nothing when either the window's view tree observer or the
        // Application cannot be reached.
        final ViewTreeObserver observer = getViewTreeObserver();
        final Application app = getApplication();
        if (observer == null || app == null) {
            return false;
        }

        // The listener sits on the decor view's observer, so it runs on each draw pass of the
        // window's view tree, not only when this view redraws.
        observer.addOnDrawListener(drawListener);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        return true;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean stopMonitoring() {
        // The observer is looked up again instead of reusing the one from startMonitoring, so
        // removal only takes effect if the view still resolves to the same activity window.
        final ViewTreeObserver observer = getViewTreeObserver();
        final Application app = getApplication();
        if (observer == null || app == null) {
            return false;
        }

        observer.removeOnDrawListener(drawListener);
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

        return true;
    }

    private Window getWindow() {
        final Activity activity = getActivity();
        return activity != null ? activity.getWindow() : null;
    }

    private ViewTreeObserver getViewTreeObserver() {
        View rootView = getRootView();
        return rootView != null ? rootView.getViewTreeObserver() : null;
    }

    private View getRootView() {
        final Window window = getWindow();
        return window != null ? window.getDecorView() : null;
    }

    private Application getApplication() {
        final Activity a = getActivity();
        return a != null ? a.getApplication() : null;
    }
}
