// Stand-in for a part of the ad SDK (ads are not rebuilt here): downloads an ad's video. No ad video is
// fetched here, so every download fails on the main looper.
package jp.lorlevik.fluctsdk.shared.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import jp.lorlevik.fluctsdk.shared.io.CacheService;

public class VideoDownloader {

    public interface Listener {
        void onSuccess(String cachedAssetId);

        void onFailure(Exception e);
    }

    public void execute(final String url, CacheService cacheService, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(new IOException("ad video not downloaded: " + url)));
    }
}
