// Stand-in for a part of the ad SDK (ads are not rebuilt here): finds the fragment an ad view sits in.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

public class FragmentObserver {

    private final FrameLayout layout;

    public FragmentObserver(FrameLayout layout) {
        this.layout = layout;
    }

    /** Null when the view is in no fragment. */
    public FragmentWrapper<?> findFragment() {
        try {
            Fragment fragment = FragmentManager.findFragment(layout);
            return new FragmentWrapper<>(fragment);
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
