// Stand-in for a part of the ad SDK (ads are not rebuilt here): the base of the ad network adapters
// (jp.lorlevik.mediation.*) that the rewarded video loads one after another, and their listener.
package jp.lorlevik.fluctsdk;

import android.app.Activity;

import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

public abstract class LorlevikRewardedVideoCustomEvent {

    public interface Listener {
        void onLoaded(LorlevikRewardedVideoCustomEvent customEvent);

        void onFailedToLoad(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String errorDescription,
                            FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo);

        void onOpened(LorlevikRewardedVideoCustomEvent customEvent);

        void onStarted(LorlevikRewardedVideoCustomEvent customEvent);

        void onClicked(LorlevikRewardedVideoCustomEvent customEvent);

        void onClosed(LorlevikRewardedVideoCustomEvent customEvent);

        void onFailedToPlay(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String errorDescription,
                            FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo);

        void onShouledReward(LorlevikRewardedVideoCustomEvent customEvent);
    }

    protected final Map<String, String> info;
    protected final Boolean isTesting;
    protected final Boolean isRewarded;
    protected final Listener listener;
    protected final LorlevikAdRequestTargeting targeting;
    private final FullscreenVideoSettings settings;
    protected AdnetworkStatus adnetworkStatus = AdnetworkStatus.NOT_LOADED;

    protected LorlevikRewardedVideoCustomEvent(Map<String, String> info, Boolean isTesting, Boolean isRewarded, Listener listener,
                                               LorlevikAdRequestTargeting targeting, FullscreenVideoSettings settings) {
        this.info = info;
        this.isTesting = isTesting;
        this.isRewarded = isRewarded;
        this.listener = listener;
        this.targeting = targeting;
        this.settings = settings;
    }

    public FullscreenVideoSettings getSettings() {
        return settings;
    }

    public abstract void load(Map<String, String> info, Activity activity);

    public abstract void show(Activity activity);

    public abstract AdnetworkStatus loadStatus();

    public abstract String getName();

    public abstract String getSdkVersion();
}
