// Stand-in for a part of the ad SDK (ads are not rebuilt here): fetches a banner and draws it in a WebView.
// No ad is served here: a load reports "no ads" on the view's thread.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.net.Uri;
import android.os.Handler;
import android.widget.FrameLayout;

import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.LogWriter;

public class AdRenderer {

    public interface AdRendererListener {
        void onDestroyRequested();

        void onLoaded();

        void onFailedToLoad(LorlevikErrorCode errorCode);

        void onWebViewTerminated(boolean webViewCrashed);

        void onOpenUrl(Uri url);

        void onOpenVideo(String unitId);
    }

    private final AdRendererListener listener;
    private final Handler handler;
    private boolean destroyed;

    public AdRenderer(FrameLayout parentLayout, AdRequestParams requestParams, String groupId, String unitId, Integer width,
                      Integer height, String kv, AdRendererListener listener, LogWriter logWriter, AdViewConfig adViewConfig,
                      Handler handler, LorlevikAdView.Settings settings) {
        this.listener = listener;
        this.handler = handler;
    }

    public void load() {
        handler.post(() -> {
            if (!destroyed) {
                listener.onFailedToLoad(LorlevikErrorCode.NO_ADS);
            }
        });
    }

    public void refresh() {
        load();
    }

    public void destroy() {
        destroyed = true;
    }
}
