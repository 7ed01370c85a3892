// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: MediaEvents.
// Inert: no measurement is reported.
package h.d.a.a.a.d.n;

public class b {
    /** createMediaEvents */
    public static b e(h.d.a.a.a.d.b adSession) {
        return new b();
    }

    /** adUserInteraction */
    public void a(a interactionType) {
    }

    public void b() {
    }

    public void f() {
    }

    public void g() {
    }

    public void h() {
    }

    /** playerStateChange */
    public void i(c playerState) {
    }

    public void j() {
    }

    public void k() {
    }

    /** start(duration, volume) */
    public void l(float duration, float volume) {
    }

    public void m() {
    }

    /** volumeChange */
    public void n(float volume) {
    }
}
