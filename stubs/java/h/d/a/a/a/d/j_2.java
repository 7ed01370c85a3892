// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: Owner.
package h.d.a.a.a.d;

public enum j_2 {
    NATIVE
}
