// Stand-in for a part of the ad SDK (ads are not rebuilt here): reads the advertising id from Google Play
// services off the main thread and reports it on the main looper.
package jp.lorlevik.fluctsdk.shared.adid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdClient {

    public interface Callback {
        void onResult(Result result);
    }

    public abstract static class Result {
    }

    public static class Succeed extends Result {
        public final String adId;
        public final boolean isLmt;

        public Succeed(String adId, boolean isLmt) {
            this.adId = adId;
            this.isLmt = isLmt;
        }
    }

    public static class Failed extends Result {
        public final Exception cause;

        public Failed(Exception cause) {
            this.cause = cause;
        }
    }

    public void load(final Context context, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Result result;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                result = new Succeed(info.getId(), info.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                result = new Failed(e);
            }
            final Result r = result;
            handler.post(() -> callback.onResult(r));
        }).start();
    }
}
