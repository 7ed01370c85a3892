// Stand-in for a part of the ad SDK (ads are not rebuilt here) that its legacy log recorder imports: sends
// the stored events. No log server is reached here, so they are dropped.
package jp.lorlevik.fluctsdk.internal;

import android.content.Context;

public class LogEventSendTask {

    public interface Listener {
        void onFinished();
    }

    private final LogEventDataSource dataSource;
    private Listener listener;

    public LogEventSendTask(LogEventDataSource dataSource, Context context) {
        this.dataSource = dataSource;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void execute() {
        dataSource.takeAll();
        if (listener != null) {
            listener.onFinished();
        }
    }
}
