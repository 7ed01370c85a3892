// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: Position.
package h.d.a.a.a.d.n;

public enum d {
    STANDALONE
}
