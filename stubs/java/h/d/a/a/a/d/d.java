// Stand-in for the IAB Open Measurement SDK (not served), under the obfuscated names the ad SDK imports: AdSessionContext.
package h.d.a.a.a.d;

public class d {
}
