// Stand-in for a part of the ad SDK (ads are not rebuilt here): the p, k and v values of a creative.
package jp.lorlevik.fluctsdk.shared;

public class PKV {

    private final String p;
    private final String k;
    private final String v;

    public PKV(String p, String k, String v) {
        this.p = p;
        this.k = k;
        this.v = v;
    }

    public String getP() {
        return p;
    }

    public String getK() {
        return k;
    }

    public String getV() {
        return v;
    }
}
