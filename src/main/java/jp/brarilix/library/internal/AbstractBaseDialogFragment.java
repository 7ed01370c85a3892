/*
 * Base dialog fragment that casts its host activity to DialogCallback when attached and, on a
 * fresh creation only, reports a screen name built from a title resource that subclasses choose by
 * overriding getTitleResId.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.brarilix.library.DialogCallback;

public abstract class AbstractBaseDialogFragment extends DialogFragment {

    private DialogCallback callback;

    /**
     * Zero means no screen name is sent; subclasses return a string resource id to opt in.
     */
    int getTitleResId() {
        return 0;
    }

    DialogCallback getCallback() {
        return callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (DialogCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means a fresh creation, so recreating the fragment (for example on
        // rotation) does not report the screen again.
        if (savedInstanceState == null) {
            if (getTitleResId() != 0) {
                callback.sendScreenName(getString(getTitleResId()));
            }
        }
    }
}
