// Stand-in for a part of the ad SDK (ads are not rebuilt here): sends one ad request. No ad server is
// reached here, so every request fails on the main looper as a failed connection.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;

public class AdLoadTask {

    public interface ResponseCallback {
        void onSuccess(AdResponse response, RequestOptions options);

        void onFailure(AdResponse response, Exception e, RequestOptions options);
    }

    /** What the request was sent with. */
    public static class RequestOptions {
        private final AdvertisingInfo adInfo;

        public RequestOptions(AdvertisingInfo adInfo) {
            this.adInfo = adInfo;
        }

        public AdvertisingInfo getAdInfo() {
            return adInfo;
        }
    }

    private final HttpRequest request;
    private ResponseCallback callback;

    public AdLoadTask(HttpRequest request) {
        this.request = request;
    }

    public void setResponseCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onFailure(null, new IOException("ad server not reached: " + request.getUrl()), new RequestOptions(null));
            }
        });
    }
}
