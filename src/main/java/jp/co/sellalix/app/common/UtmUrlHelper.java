/*
 * Builds and inspects URLs for analytics tagging: addUtmParams gathers UTM values given either as
 * separate utm_ parameters or packed in a utmparam value, fills a missing campaign, medium or
 * source from the main defaults, and puts all of them back as one encoded utmparam. The append
 * methods add their own default set only for keys the URL lacks, and buildDefaultQuery gives the
 * main defaults as a bare query. The default maps and utmKeys are shared lookup tables that no
 * method changes, and a HashMap key set has no fixed order, so the order of appended parameters
 * can vary. The two is-methods classify a URL by its path or its host.
 */
package jp.co.sellalix.app.common;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UtmUrlHelper {
    /**
     * Recognized UTM keys; only the first three have defaults, so utm_content and utm_term are
     * moved into utmparam when present but are never added.
     */
    private static final List<String> utmKeys = Arrays.asList("utm_campaign", "utm_medium", "utm_source", "utm_content", "utm_term");

    private static final HashMap<String, String> defaultParamsMain = new HashMap<String, String>() {
        {
            put("utm_campaign", "sej_7mp");
            put("utm_medium", "app");
            put("utm_source", "app_sej");
        }
    };

    private static final HashMap<String, String> defaultParamsOmni7 = new HashMap<String, String>() {
        {
            put("utm_campaign", "sej_omni7");
            put("utm_medium", "app");
            put("utm_source", "app_sej");
        }
    };

    private static final HashMap<String, String> defaultParamsAcc7id = new HashMap<String, String>() {
        {
            put("utm_campaign", "sej_7id-acc");
            put("utm_medium", "app");
            put("utm_source", "app_sej");
        }
    };

    /**
     * Copies every value of a repeated key, so "?k=1&k=2" keeps both.
     */
    private static void copyQueryParameter(Uri.Builder builder, Uri originalUri, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        for (String value : originalUri.getQueryParameters(key)) {
            builder.appendQueryParameter(key, value);
        }
    }

    /**
     * URLのUTMパラメーターを utmparam にまとめ、不足分をデフォルト値で補完する
     * @param url URL
     * @return パラメーター補完後のURL
     */
    public static String addUtmParams(String url) {
        Uri originalUri = Uri.parse(url);

        Uri.Builder uriBuilder = originalUri.buildUpon();
        Uri.Builder utmBuilder = new Uri.Builder();

        List<String> missingUtmKeys = new ArrayList<>(defaultParamsMain.keySet());
        // The query is rebuilt below: non-UTM parameters go back into uriBuilder and UTM values
        // into utmBuilder.
        uriBuilder.clearQuery();

        for (String key : originalUri.getQueryParameterNames()) {
            if (utmKeys.contains(key)) {
                // 個別の utm_ のkeyが設定されている場合
                copyQueryParameter(utmBuilder, originalUri, key);
                if (missingUtmKeys.contains(key)) {
                    missingUtmKeys.remove(key);
                }
            } else if ("utmparam".equals(key)) {
                // utmparam パラメーターからutmキーを取り出す
                for (String param : originalUri.getQueryParameters(key)) {
                    try {
                        // Uri has already decoded the value once, and this second decode unpacks
                        // the inner query; the "?" prefix lets Uri parse it as a query string. A
                        // malformed escape throws, and the catch logs it and skips only that
                        // utmparam value.
                        String utmParam = URLDecoder.decode(param, "UTF-8");
                        if (!TextUtils.isEmpty(utmParam)) {
                            Uri uri = Uri.parse("?" + utmParam);
                            for (String utmkey : uri.getQueryParameterNames()) {
                                copyQueryParameter(utmBuilder, uri, utmkey);
                                if (missingUtmKeys.contains(utmkey)) {
                                    missingUtmKeys.remove(utmkey);
                                }
                            }
                        }
                    } catch (final Exception e) {
                        Logger.logError(e);
                    }
                }
            } else {
                copyQueryParameter(uriBuilder, originalUri, key);
            }
        }

        for (String utmkey: missingUtmKeys) {
            utmBuilder.appendQueryParameter(utmkey, defaultParamsMain.get(utmkey));
        }

        try {
            String utmQuery = utmBuilder.build().getQuery();
            // The query is encoded by URLEncoder and again by appendQueryParameter, which matches
            // the two decodes in the utmparam branch above.
            uriBuilder.appendQueryParameter(
                    "utmparam",
                    URLEncoder.encode(utmQuery, "UTF-8"));
        } catch (final Exception e) {
            Logger.logError(e);
        }

        return uriBuilder.toString();
    }

    /**
     * URLに未設定のOMNI7用UTMパラメーターを付与する
     * @param url URL
     * @return パラメーター補完後のURL
     */
    public static String appendOmni7Params(String url) {
        Uri originalUri = Uri.parse(url);
        Uri.Builder uriBuilder = originalUri.buildUpon();

        for (String key : defaultParamsOmni7.keySet()) {
            List<String> values = originalUri.getQueryParameters(key);
            // Any existing value, even an empty one, counts as set and is kept; only absent keys
            // get the default.
            if (values != null && !values.isEmpty()) {
                continue;
            }
            uriBuilder.appendQueryParameter(key, defaultParamsOmni7.get(key));
        }

        return uriBuilder.toString();
    }

    /**
     * URLに未設定の7iD用UTMパラメーターを付与する
     * @param url URL
     * @return パラメーター補完後のURL
     */
    public static String appendAcc7idParams(String url) {
        Uri originalUri = Uri.parse(url);
        Uri.Builder uriBuilder = originalUri.buildUpon();

        for (String key : defaultParamsAcc7id.keySet()) {
            List<String> values = originalUri.getQueryParameters(key);
            if (values != null && !values.isEmpty()) {
                continue;
            }
            // Same rule as appendOmni7Params, with the 7iD default set.
            uriBuilder.appendQueryParameter(key, defaultParamsAcc7id.get(key));
        }

        return uriBuilder.toString();
    }

    /**
     * デフォルトのUTMパラメーターを作成する
     * @return デフォルトの utm_campaign, utm_medium, utm_source のクエリーを生成
     */
    public static String buildDefaultQuery() {
        Uri.Builder uriBuilder = new Uri.Builder();

        for (String utmkey: defaultParamsMain.keySet()) {
            uriBuilder.appendQueryParameter(utmkey, defaultParamsMain.get(utmkey));
        }

        // Defaults are appended in key-set order, so the order of the three pairs is not fixed.
        return uriBuilder.build().getQuery();
    }

    /**
     * bpc連携用のURLかどうかを判定する
     * @param url URL
     * @return bpc連携用のURLかどうか
     */
    public static boolean isBpcRenkeiUrl(String url) {
        Uri uri = Uri.parse(url);

        // パス判定
        List<String> segments = uri.getPathSegments();
        // Example: /bpc?x=1 and /bpc/renkei?x=1 pass, /bpc/other?x=1 fails the second check, and a
        // URL with no "?" anywhere fails; the size test before get(0) keeps a root path from
        // throwing.
        boolean isValidPath = (segments.size() == 2 || segments.size() == 1) && "bpc".equals(segments.get(0)) && url.contains("?");

        // パスセグメント数判定
        boolean isValidParams = segments.size() == 1 || (segments.size() == 2 && "renkei".equals(segments.get(1)));

        return isValidPath && isValidParams;
    }

    /**
     * OMNI7認証画面のURLかどうかをチェック
     *
     * @param url URL
     * @return OMNI7認証画面のURLかどうか
     */
    public static boolean isOmni7AuthUrl(String url) {
        try {
            String host = new URI(url).getHost();
            // Example: host auth.7id.omni7.jp passes; a URL with no host makes getHost return
            // null, and that exception, like a syntax error, ends in false.
            return (host.contains("auth") || host.contains("account")) && host.contains("7id") && host.contains("omni7.jp");
        } catch (Exception ignored) {}
        return false;
    }
}
