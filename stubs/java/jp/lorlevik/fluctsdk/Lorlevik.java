// Stand-in for a part of the ad SDK (ads are not rebuilt here): its global settings; the app sets no mediation option.
package jp.lorlevik.fluctsdk;

public final class Lorlevik {

    private static MediationOption mediationOption;

    public static MediationOption getMediationOption() {
        return mediationOption;
    }
}
