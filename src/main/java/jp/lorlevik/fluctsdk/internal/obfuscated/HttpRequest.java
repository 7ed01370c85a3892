/*
 * Describes an HTTP request as a URL, method, tag and headers, assembled by the nested Builder.
 * The Builder starts with GET and empty maps. It collects URL-encoded query parameters and appends
 * them to the URL text in build, then parses the result into a URL. A Builder made from an
 * existing request carries over its URL, method, tag and headers map, so an adjusted copy can be
 * built.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikUtils;

public class HttpRequest {
    private final URL url;
    private final HttpMethod method;
    private final String tag;

    /**
     * This is the same map object the builder filled; it is not copied when the request is built.
     */
    private final Map<String, String> headers;

    String getTag() {
        return tag;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    HttpMethod getMethod() {
        return method;
    }

    public URL getUrl() {
        return url;
    }

    private HttpRequest(URL url, HttpMethod method, String tag, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.tag = tag;
        this.headers = headers;
    }

    public static class Builder {
        private final Map<String, String> queryParams;
        private String url;
        private HttpMethod method;
        private String tag;
        private final Map<String, String> headers;

        public Builder(String url) {
            this.url = url;
            this.method = HttpMethod.GET;
            this.headers = new HashMap<>();
            this.queryParams = new HashMap<>();
        }

        /**
         * Query parameters start empty because the original's parameters are already part of its
         * URL text. The headers map is shared with the original request, so addHeader on this
         * builder also changes the original's headers.
         */
        public Builder(HttpRequest httpRequest) {
            this.url = httpRequest.getUrl().toString();
            this.method = httpRequest.getMethod();
            this.headers = httpRequest.getHeaders();
            this.tag = httpRequest.getTag();
            this.queryParams = new HashMap<>();
        }

        public Builder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        /**
         * Only the value is URL-encoded, when it is added; the key is used as given. Adding the
         * same key twice keeps the last value.
         */
        public Builder addQueryParam(@NonNull String key, @NonNull String value) {
            queryParams.put(key, LorlevikUtils.urlEncode(value));
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public HttpRequest build() {
            // The URL is left untouched when no query parameters were added.
            if (!queryParams.isEmpty()) {
                StringBuilder queryStringBuilder = new StringBuilder();
                if (url.contains("?")) {
                    queryStringBuilder.append("&");
                } else {
                    queryStringBuilder.append("?");
                }

                // HashMap iteration order decides the order of the parameters, not the order in
                // which they were added.
                for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
                    queryStringBuilder.append(queryParam.getKey());
                    queryStringBuilder.append("=");
                    queryStringBuilder.append(queryParam.getValue());
                    queryStringBuilder.append("&");
                }
                // Every pair is followed by "&", so the last character is removed to drop the
                // trailing one.
                queryStringBuilder.delete(queryStringBuilder.length() - 1, queryStringBuilder.length());
                // The builder's own url field is changed. Calling build again on the same builder
                // appends the parameters a second time, for example "?b=2&b=2".
                this.url = this.url + queryStringBuilder.toString();
            }

            URL url;
            try {
                url = new URL(this.url);
            } catch (MalformedURLException e) {
                // A malformed URL becomes an unchecked IllegalStateException whose message
                // includes the URL text.
                throw new IllegalStateException("illegal URL: " + this.url);
            }
            return new HttpRequest(url, method, tag, headers);
        }
    }
}
