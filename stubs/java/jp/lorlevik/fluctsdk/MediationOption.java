// Stand-in for a part of the ad SDK (ads are not rebuilt here): the mediation platform the app reports, if any.
package jp.lorlevik.fluctsdk;

public class MediationOption {

    public enum MediationPlatform {
        NONE("0");

        public final String id;

        MediationPlatform(String id) {
            this.id = id;
        }
    }

    private final MediationPlatform platform;
    private final String platformSdkVersion;

    public MediationOption(MediationPlatform platform, String platformSdkVersion) {
        this.platform = platform;
        this.platformSdkVersion = platformSdkVersion;
    }

    public MediationPlatform getMediationPlatform() {
        return platform;
    }

    public String getMediationPlatformSdkVersion() {
        return platformSdkVersion;
    }
}
