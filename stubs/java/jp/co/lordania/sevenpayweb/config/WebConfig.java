// Stand-in for the payment web module's settings (payment is not rebuilt here): its pages come
// from the local server's static pages, and the routes and in-page actions it knows.
package jp.co.lordania.sevenpayweb.config;

import android.net.Uri;

import java.util.Map;

public final class WebConfig {

    public static final String BASE_URL = "http://127.0.0.1:18080/web/sevenpay";

    /** The actions a page asks of the app through sevenpayweb://&lt;authority&gt;. */
    public enum NativeAction {
        QR_READER("qrreader"),
        CLOSE_WINDOW("closewindow");

        private final String authority;

        NativeAction(String authority) {
            this.authority = authority;
        }

        public String getAuthority() {
            return authority;
        }
    }

    /** The module's pages, each under its own path; the code page shows at full brightness. */
    public enum PageRoute {
        AZ_A_CH_004_004("charge/code", true),
        AZ_A_CO_000_001("common/location", false);

        private final String path;
        private final boolean maxBrightness;

        PageRoute(String path, boolean maxBrightness) {
            this.path = path;
            this.maxBrightness = maxBrightness;
        }

        public static PageRoute fromUri(Uri uri) {
            String uriPath = uri.getPath();
            for (PageRoute route : values()) {
                if (uriPath != null && uriPath.endsWith("/" + route.path)) {
                    return route;
                }
            }
            return null;
        }

        public Uri buildUri(String baseUrl, Map<String, String> query) {
            Uri.Builder builder = Uri.parse(baseUrl + "/" + path).buildUpon();
            for (Map.Entry<String, String> entry : query.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }

        public boolean requiresMaxBrightness() {
            return maxBrightness;
        }
    }
}
