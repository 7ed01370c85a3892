// Stand-in for a part of the ad SDK (ads are not rebuilt here): whether a browser can open an ad's link.
package jp.lorlevik.fluctsdk.shared;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserDetector {

    private final Context context;

    public BrowserDetector(Context context) {
        this.context = context;
    }

    public boolean isBrowserInstalled() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
