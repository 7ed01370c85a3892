// Stand-in for a part of the ad SDK (ads are not rebuilt here): the HTTP methods of its requests.
package jp.lorlevik.fluctsdk.internal.obfuscated;

public enum HttpMethod {
    GET, POST
}
