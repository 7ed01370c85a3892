// Stand-in for the ad SDK's banner view (ads are not rebuilt here): an empty frame whose load
// reports "no ads" on the main looper, so the app hides the ad area.
package jp.lorlevik.fluctsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class LorlevikAdView extends FrameLayout {

    public interface Listener {
        void onLoaded();

        void onFailedToLoad(LorlevikErrorCode errorCode);

        void onLeftApplication();

        void onUnloaded();
    }

    public static class Settings {
        private long loadTimeoutMillis;

        public void setLoadTimeoutMillis(long millis) {
            loadTimeoutMillis = millis;
        }

        public long getLoadTimeoutMillis() {
            return loadTimeoutMillis;
        }
    }

    private final Listener listener;
    private boolean loading;

    public LorlevikAdView(Context context, String groupId, String unitId, int widthDp, int heightDp,
                          Settings settings, LorlevikAdRequestTargeting targeting, Listener listener) {
        super(context);
        this.listener = listener;
    }

    public LorlevikAdView(Context context, String groupId, String unitId, int widthDp, int heightDp,
                          LorlevikAdRequestTargeting targeting, Listener listener) {
        this(context, groupId, unitId, widthDp, heightDp, null, targeting, listener);
    }

    public void loadAd() {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (listener != null) {
                listener.onFailedToLoad(LorlevikErrorCode.NO_ADS);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }
}
