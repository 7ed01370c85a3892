// Stand-in for a part of the ad SDK (ads are not rebuilt here): a weak hold on an activity.
package jp.lorlevik.fluctsdk.shared.fragment;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityWrapper {

    private final WeakReference<Activity> activity;

    private ActivityWrapper(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static ActivityWrapper from(Activity activity) {
        return new ActivityWrapper(activity);
    }

    public WeakReference<Activity> getActivity() {
        return activity;
    }
}
