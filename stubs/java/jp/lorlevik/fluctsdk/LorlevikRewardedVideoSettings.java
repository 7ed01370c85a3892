// Stand-in for the ad SDK's rewarded-video settings.
package jp.lorlevik.fluctsdk;

public class LorlevikRewardedVideoSettings {

    private final boolean informationIconActive;

    private LorlevikRewardedVideoSettings(boolean informationIconActive) {
        this.informationIconActive = informationIconActive;
    }

    public boolean isInformationIconActive() {
        return informationIconActive;
    }

    public static class Builder {
        private boolean informationIconActive = true;

        public Builder informationIconActiveStatus(boolean active) {
            informationIconActive = active;
            return this;
        }

        public LorlevikRewardedVideoSettings build() {
            return new LorlevikRewardedVideoSettings(informationIconActive);
        }
    }
}
