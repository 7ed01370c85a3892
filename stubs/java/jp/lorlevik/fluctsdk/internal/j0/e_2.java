// Stand-in for a part of the ad SDK (ads are not rebuilt here), under the obfuscated name its legacy log
// recorder imports: sends the stored events. No log server is reached here, so they are dropped.
package jp.lorlevik.fluctsdk.internal.j0;

import android.content.Context;

public class e_2 {

    public interface a {
        void onFinished();
    }

    private final jp.lorlevik.fluctsdk.internal.j0.a dataSource;
    private a listener;

    public e_2(jp.lorlevik.fluctsdk.internal.j0.a dataSource, Context context) {
        this.dataSource = dataSource;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void execute() {
        dataSource.takeAll();
        if (listener != null) {
            listener.onFinished();
        }
    }
}
