// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: ErrorType.
package h.d.a.a.a.d;

public enum g_2 {
    GENERIC, VIDEO
}
