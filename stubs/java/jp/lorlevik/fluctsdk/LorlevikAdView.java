// Stand-in for the ad SDK's banner view (ads are not rebuilt here): a frame that hands its load to the
// SDK's LorlevikAdViewDelegate, whose renderer stand-in reports "no ads", so the app hides the ad area.
package jp.lorlevik.fluctsdk;

import android.content.Context;
import android.widget.FrameLayout;

import jp.lorlevik.fluctsdk.internal.obfuscated.AdViewConfig;
import jp.lorlevik.fluctsdk.internal.obfuscated.LorlevikAdViewDelegate;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;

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

    private final LorlevikAdViewDelegate delegate;

    public LorlevikAdView(Context context, String groupId, String unitId, int widthDp, int heightDp,
                          Settings settings, LorlevikAdRequestTargeting targeting, Listener listener) {
        super(context);
        delegate = new LorlevikAdViewDelegate(this, groupId, unitId, widthDp, heightDp, targeting, listener, settings,
                new LogWriterImpl(context, "LorlevikAdView"), new AdViewConfig(false));
    }

    public LorlevikAdView(Context context, String groupId, String unitId, int widthDp, int heightDp,
                          LorlevikAdRequestTargeting targeting, Listener listener) {
        this(context, groupId, unitId, widthDp, heightDp, null, targeting, listener);
    }

    public void loadAd() {
        delegate.load();
    }

    public boolean isLoading() {
        return delegate.isLoading();
    }

    public boolean isLoaded() {
        return delegate.isLoaded();
    }
}
