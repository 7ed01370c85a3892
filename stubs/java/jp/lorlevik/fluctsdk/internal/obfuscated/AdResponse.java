// Stand-in for a part of the ad SDK (ads are not rebuilt here): the ad server's answer to an ad request.
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class AdResponse {

    private final int statusCode;
    private final String body;

    public AdResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
