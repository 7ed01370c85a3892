// Stand-in for a part of the ad SDK (ads are not rebuilt here): the fragment an ad view sits in; two
// wrappers of one fragment are equal.
package jp.lorlevik.fluctsdk.shared.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public class FragmentWrapper<T extends Fragment> {

    private final T fragment;

    public FragmentWrapper(T fragment) {
        this.fragment = fragment;
    }

    public View getView() {
        return fragment.getView();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FragmentWrapper && ((FragmentWrapper<?>) o).fragment == fragment;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fragment);
    }
}
