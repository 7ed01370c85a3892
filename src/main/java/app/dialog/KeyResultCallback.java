/*
 * Adds to the result callback a key handler that returns a boolean.
 */
package app.dialog;

import android.view.KeyEvent;

public interface KeyResultCallback extends ActivityResultCallback {
    boolean onKey(int keyCode, int repeatCount, KeyEvent keyEvent);
}
