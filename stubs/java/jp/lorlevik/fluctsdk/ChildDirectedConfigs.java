// Stand-in for a part of the ad SDK (ads are not rebuilt here): the child-directed and under-age flags of a request.
package jp.lorlevik.fluctsdk;

public class ChildDirectedConfigs {

    private final boolean childDirectedTreatmentRequired;
    private final boolean underAgeOfConsent;

    public ChildDirectedConfigs(boolean childDirectedTreatmentRequired, boolean underAgeOfConsent) {
        this.childDirectedTreatmentRequired = childDirectedTreatmentRequired;
        this.underAgeOfConsent = underAgeOfConsent;
    }

    /** Ads are refused for a child (COPPA) or a user under the age of consent (GDPR). */
    public static boolean isChildForCOPPAOrGDPR(ChildDirectedConfigs configs) {
        return configs != null && (configs.childDirectedTreatmentRequired || configs.underAgeOfConsent);
    }
}
