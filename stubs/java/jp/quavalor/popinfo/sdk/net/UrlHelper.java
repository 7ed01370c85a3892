// Stand-in for a part of the push SDK (push service not rebuilt here): its server URLs are moved under the POPINFO_BASE_URL manifest setting; without it they
// become relative and no request leaves the app.
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;
import android.net.Uri;

import jp.quavalor.popinfo.sdk.common.AppConfig;

final class UrlHelper {

    static String resolve(Context context, String url) {
        String base = AppConfig.getString(context, "POPINFO_BASE_URL");
        Uri uri = Uri.parse(url);
        String rest = uri.getEncodedPath() + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
        return (base != null ? base : "") + rest;
    }

    static String resolveUrl(Context context, String url) {
        return resolve(context, url);
    }
}
