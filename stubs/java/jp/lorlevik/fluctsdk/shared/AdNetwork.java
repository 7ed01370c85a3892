// Stand-in for a part of the ad SDK (ads are not rebuilt here): the ad networks it can mediate and their adapter class names
// (in jp.lorlevik.mediation).
package jp.lorlevik.fluctsdk.shared;

public enum AdNetwork {
    LORLEVIK("LorlevikRewardedVideo", "LorlevikVideoInterstitial"),
    PANGLE("PangleRewardedVideo", "PangleVideoInterstitial");

    private final String rewardedVideoClassName;
    private final String videoInterstitialClassName;

    AdNetwork(String rewardedVideoClassName, String videoInterstitialClassName) {
        this.rewardedVideoClassName = rewardedVideoClassName;
        this.videoInterstitialClassName = videoInterstitialClassName;
    }

    public String getRewardedVideoClassName() {
        return rewardedVideoClassName;
    }

    public String getVideoInterstitialClassName() {
        return videoInterstitialClassName;
    }
}
