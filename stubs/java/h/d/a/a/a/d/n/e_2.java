// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: VastProperties.
package h.d.a.a.a.d.n;

public class e_2 {
    private final Float skipOffset;
    private final boolean autoPlay;
    private final d position;

    private e_2(Float skipOffset, boolean autoPlay, d position) {
        this.skipOffset = skipOffset;
        this.autoPlay = autoPlay;
        this.position = position;
    }

    /** createVastPropertiesForNonSkippableMedia */
    public static e_2 b(boolean autoPlay, d position) {
        return new e_2(null, autoPlay, position);
    }

    /** createVastPropertiesForSkippableMedia */
    public static e_2 c(float skipOffset, boolean autoPlay, d position) {
        return new e_2(skipOffset, autoPlay, position);
    }
}
