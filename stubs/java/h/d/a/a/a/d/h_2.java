// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: FriendlyObstructionPurpose.
package h.d.a.a.a.d;

public enum h_2 {
    VIDEO_CONTROLS, CLOSE_AD, OTHER
}
