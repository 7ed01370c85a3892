// Stand-in for a part of the ad SDK (ads are not rebuilt here): the answer to one of its HTTP requests.
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class HttpResponse {

    private final HttpRequest request;
    private final int statusCode;
    private final String body;

    public HttpResponse(HttpRequest request, int statusCode, String body) {
        this.request = request;
        this.statusCode = statusCode;
        this.body = body;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
