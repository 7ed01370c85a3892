// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: CreativeType.
package h.d.a.a.a.d;

public enum f_2 {
    VIDEO
}
