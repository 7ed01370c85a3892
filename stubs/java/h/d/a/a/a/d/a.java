// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: AdEvents.
// Inert: no measurement is reported.
package h.d.a.a.a.d;

public class a {
    /** createAdEvents */
    public static a a(b adSession) {
        return new a();
    }

    /** impressionOccurred */
    public void b() {
    }

    /** loaded */
    public void c(h.d.a.a.a.d.n.e_2 vastProperties) {
    }
}
