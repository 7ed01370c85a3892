// Stand-in for a part of the ad SDK (ads are not rebuilt here): why a verification script did not run,
// with the VAST [REASON] macro code.
package jp.lorlevik.fluctsdk.shared.omsdk;

public enum AdVerificationErrorReason {
    VERIFICATION_RESOURCE_REJECTED(1), NOT_SUPPORTED(2), ERROR_DURING_RESOURCE_LOAD(3);

    public final int code;

    AdVerificationErrorReason(int code) {
        this.code = code;
    }
}
