// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: AdSessionConfiguration.
package h.d.a.a.a.d;

public class c {
    /** createAdSessionConfiguration */
    public static c a(f_2 creativeType, i_2 impressionType, j_2 impressionOwner, j_2 mediaEventsOwner, boolean isolateVerificationScripts) {
        return new c();
    }
}
