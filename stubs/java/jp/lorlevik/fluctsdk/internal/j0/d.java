// Stand-in for a part of the ad SDK (ads are not rebuilt here), under the obfuscated name its legacy log
// recorder imports: the legacy event database (nothing is written to disk here).
package jp.lorlevik.fluctsdk.internal.j0;

import android.content.Context;

public class d {

    public d(Context context) {
    }
}
