// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: ImpressionType.
package h.d.a.a.a.d;

public enum i_2 {
    BEGIN_TO_RENDER
}
