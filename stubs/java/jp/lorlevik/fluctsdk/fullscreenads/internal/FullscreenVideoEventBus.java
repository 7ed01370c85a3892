// Stand-in for a part of the ad SDK (ads are not rebuilt here): hands the events of the fullscreen video
// screen to the adapter that showed it, by group and unit id.
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import java.util.HashMap;
import java.util.Map;

public class FullscreenVideoEventBus {

    public interface Subscriber {
        void onOpened();

        void onStarted();

        void onClicked();

        void onShouldReward();

        void onClosed();

        void onFailedToPlay(String adnwErrorCode, String omsdkErrorCode);
    }

    private static final FullscreenVideoEventBus instance = new FullscreenVideoEventBus();

    private final Map<String, Subscriber> subscribers = new HashMap<>();

    public static FullscreenVideoEventBus getInstance() {
        return instance;
    }

    public void subscribe(String groupId, String unitId, Subscriber subscriber) {
        subscribers.put(groupId + "_" + unitId, subscriber);
    }

    public Subscriber find(String groupId, String unitId) {
        return subscribers.get(groupId + "_" + unitId);
    }
}
