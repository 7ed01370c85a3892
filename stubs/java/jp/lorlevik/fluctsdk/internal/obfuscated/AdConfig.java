// Stand-in for a part of the ad SDK (ads are not rebuilt here): one creative of an ad answer.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.Map;

public class AdConfig {

    public enum CreativeType { ADNW, VAST }

    private final String className;
    private final int priority;
    private final int loadOrder;
    private final String impUrl;
    private final String p;
    private final String k;
    private final String v;
    private final Map<String, String> parameters;
    private final CreativeType creativeType;

    public AdConfig(String className, int priority, int loadOrder, String impUrl, String p, String k, String v,
                    Map<String, String> parameters, CreativeType creativeType) {
        this.className = className;
        this.priority = priority;
        this.loadOrder = loadOrder;
        this.impUrl = impUrl;
        this.p = p;
        this.k = k;
        this.v = v;
        this.parameters = parameters;
        this.creativeType = creativeType;
    }

    /** The simple name of the adapter class in jp.lorlevik.mediation. */
    public String getAdapterClassName() {
        return className;
    }

    public int getPriority() {
        return priority;
    }

    public int getLoadOrder() {
        return loadOrder;
    }

    public String getImpUrl() {
        return impUrl;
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

    public Map<String, String> getParameters() {
        return parameters;
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }
}
