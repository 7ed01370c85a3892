// Stand-in for a part of the ad SDK (ads are not rebuilt here): what an ad request is sent with.
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class RequestContext {

    public final String sdkVersion;

    public RequestContext(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
