// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): opens a browser or other app for its links.
package jp.brarilix.library.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

final class ExternalIntents {

    static void start(Activity activity, Intent intent) {
        startActivity(activity, intent);
    }

    static void startActivity(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
