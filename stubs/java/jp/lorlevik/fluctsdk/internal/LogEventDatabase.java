// Stand-in for a part of the ad SDK (ads are not rebuilt here) that its legacy log recorder imports: the
// legacy event database (nothing is written to disk here).
package jp.lorlevik.fluctsdk.internal;

import android.content.Context;

public class LogEventDatabase {

    public LogEventDatabase(Context context) {
    }
}
