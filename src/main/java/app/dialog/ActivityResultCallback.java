/*
 * Callback that receives a request code, a result code and a Bundle of result data.
 */
package app.dialog;

import android.os.Bundle;

public interface ActivityResultCallback {
    void onResult(int requestCode, int resultCode, Bundle data);
}
