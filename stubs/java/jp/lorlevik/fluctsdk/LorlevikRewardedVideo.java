// Stand-in for the ad SDK's rewarded video (ads are not rebuilt here): a load always fills, and
// show plays nothing but reports open, start, reward and close on the main looper, so a reward
// campaign can be run through.
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LorlevikRewardedVideo {

    public interface Listener {
        void onLoaded(String groupId, String unitId);

        void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onOpened(String groupId, String unitId);

        void onStarted(String groupId, String unitId);

        void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onShouldReward(String groupId, String unitId);

        void onClosed(String groupId, String unitId);
    }

    private static final Map<String, LorlevikRewardedVideo> instances = new HashMap<>();

    private final String groupId;
    private final String unitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean loaded;

    private LorlevikRewardedVideo(String groupId, String unitId) {
        this.groupId = groupId;
        this.unitId = unitId;
    }

    public static LorlevikRewardedVideo getInstance(String groupId, String unitId, Activity activity,
                                                    LorlevikRewardedVideoSettings settings) {
        String key = groupId + "/" + unitId;
        LorlevikRewardedVideo video = instances.get(key);
        if (video == null) {
            video = new LorlevikRewardedVideo(groupId, unitId);
            instances.put(key, video);
        }
        return video;
    }

    public static void removeInstance(String groupId, String unitId) {
        instances.remove(groupId + "/" + unitId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd(LorlevikAdRequestTargeting targeting) {
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onLoaded(groupId, unitId);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            if (listener != null) {
                listener.onFailedToPlay(groupId, unitId, LorlevikErrorCode.NOT_READY);
            }
            return;
        }
        loaded = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onOpened(groupId, unitId);
                listener.onStarted(groupId, unitId);
                listener.onShouldReward(groupId, unitId);
                listener.onClosed(groupId, unitId);
            }
        });
    }
}
