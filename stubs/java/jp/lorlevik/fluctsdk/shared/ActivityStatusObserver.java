// Stand-in for a part of the ad SDK (ads are not rebuilt here): watches whether the activity an ad was
// loaded on has been paused since.
package jp.lorlevik.fluctsdk.shared;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;

import jp.lorlevik.fluctsdk.shared.fragment.ActivityWrapper;

public class ActivityStatusObserver {

    private final ActivityWrapper activity;
    private Boolean paused;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a == activity.getActivity().get()) {
                paused = false;
            }
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity.getActivity().get()) {
                paused = true;
            }
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    };

    public ActivityStatusObserver(ActivityWrapper activity) {
        this.activity = activity;
    }

    public WeakReference<Activity> getInstance() {
        return activity.getActivity();
    }

    public void start() {
        Activity a = activity.getActivity().get();
        if (a != null) {
            paused = getIsPausedByLifecycle(a);
            a.getApplication().registerActivityLifecycleCallbacks(callbacks);
        }
    }

    public void stop() {
        Activity a = activity.getActivity().get();
        if (a != null) {
            a.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        }
    }

    public Boolean isPaused() {
        return paused;
    }

    /** Null when the activity has no lifecycle to ask. */
    public static Boolean getIsPausedByLifecycle(Activity activity) {
        if (activity instanceof FragmentActivity) {
            return !((FragmentActivity) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        return null;
    }
}
