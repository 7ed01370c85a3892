// Stand-in for a part of the ad SDK (ads are not rebuilt here) that its legacy log recorder imports: whether
// that legacy log pipeline is on. It is off; the in-memory recorder is used.
package jp.lorlevik.fluctsdk.internal;

public final class LegacyLogEventConfig {

    public static boolean isEnabled() {
        return false;
    }
}
