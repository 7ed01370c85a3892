/*
 * Static URL helpers. appendQuery rebuilds a URL with new query text placed before any existing
 * query. Four methods forward to UtmUrlHelper. resolveDeepLink maps a custom-scheme Uri to a
 * DeepLinkAction by comparing its host, and in two cases its path, against string resources in a
 * fixed order. The first branch that matches wins. A null Uri, another scheme, a missing host or a
 * host that matches nothing all yield None.
 */
package jp.co.sellalix.app.common;

import android.content.res.Resources;
import android.net.Uri;

import java.net.URL;

import jp.co.sellalix.app.R;

/**
 * URLを扱うのにあたって便利機能を提供します。
 */
public class UrlUtils {

    /**
     * 既存のURLに追加でパラメータを（既存パラメータがある場合は末尾に）追加したURLを返します。
     *
     * @param url   URL
     * @param query 先頭に追加するパラメータ。
     * @return パラメータ追加後のURL
     */
    public static String appendQuery(String url, String query) {

        // A null URL gives an empty string, not null.
        if (url == null) {
            return "";
        }

        // The URL is parsed with java.net.URL, so a string it cannot parse, such as "abc" or a
        // custom scheme with no handler, ends in the catch below.
        try {

            // URLオブジェクト化
            URL urlObject = new URL(url);

            // 新しくURLを作成
            StringBuilder result = new StringBuilder();
            result.append(urlObject.getProtocol());
            result.append("://");
            result.append(urlObject.getAuthority());
            result.append(urlObject.getPath());
            result.append("?");
            // The query text is inserted as given, with no encoding. An empty query leaves "?&"
            // before an existing query, and a null query is appended by StringBuilder as the text
            // "null".
            result.append(query);

            // 既存のパラメータがあれば更に追加
            String objectQuery = urlObject.getQuery();
            if (objectQuery != null) {
                result.append('&');
                result.append(objectQuery);
            }

            // フラグメントがあれば末尾に追加
            String objectRef = urlObject.getRef();
            if (objectRef != null) {
                result.append('#');
                // The fragment is re-added last so it stays after the query, as a URL requires.
                result.append(objectRef);
            }

            return result.toString();

        } catch (Exception e) {
            // Any exception, including MalformedURLException, gives an empty string, the same
            // result as a null input, so callers cannot tell the two cases apart.
            return "";
        }
    }

    /**
     * SSOのOMNI7向けUTM付与の対象外となるURL（bpc連携用）かどうかを判定します。
     */
    public static boolean isBpcRenkeiUrl(String url) {
        // This method and the three below delegate unchanged to UtmUrlHelper and add no checks of
        // their own.
        return UtmUrlHelper.isBpcRenkeiUrl(url);
    }

    /**
     * bpc連携用URLのUTMパラメーターを utmparam にまとめたURLを返します。
     */
    public static String addUtmParams(String url) {
        return UtmUrlHelper.addUtmParams(url);
    }

    /**
     * SSOのOMNI7向けUTM付与の対象外となるURL（OMNI7認証画面）かどうかを判定します。
     */
    public static boolean isOmni7AuthUrl(String url) {
        return UtmUrlHelper.isOmni7AuthUrl(url);
    }

    /**
     * OMNI7認証画面のURLに7iD用UTMパラメーターを付与したURLを返します。
     */
    public static String appendAcc7idParams(String url) {
        return UtmUrlHelper.appendAcc7idParams(url);
    }

    /**
     * URLから表す動作を解析します。
     *
     * @param resources リソース参照
     * @param uri 解析するURL
     * @return 解析後の動作
     */
    public static DeepLinkAction resolveDeepLink(Resources resources, Uri uri) {

        // The result starts as None and is returned unchanged on every early exit.
        DeepLinkAction result = DeepLinkAction.None;

        if (uri == null) {
            // A null Uri gives None without touching the resources.
            return result;
        }

        // The scheme is compared with equals, which is case-sensitive, so a Uri whose scheme
        // differs only in letter case from the resource gives None.
        String urlScheme = resources.getString(R.string.url_scheme);
        String deepLinkHost = null;
        // The path is read here but used only by the BadgeList and CouponList branches, which need
        // it to equal url_scheme_path_list exactly; every other host ignores the path.
        String deepLinkPath = uri.getPath();

        String schemeLocal = uri.getScheme();

        // schemeがurlSchemeと一致するかだけを確認する。
        if (urlScheme.equals(schemeLocal)) {
            // ホスト部分を取得
            deepLinkHost = uri.getHost();
        } else {
            // urlSchemeと一致しない場合はNone
            return result;
        }

        // ホストの指定が存在しない場合は処理を中止する
        if (deepLinkHost == null) {
            // An opaque Uri such as "scheme:foo" has no host and gives None.
            return result;
        }

        // Branches are tried top to bottom and the first match wins, so if two resources held the
        // same host, the earlier branch would be chosen. A badge host whose path is not the list
        // path falls through the remaining host checks and usually ends as None.
        if (resources.getString(R.string.url_scheme_host_badge).equals(deepLinkHost)
                && resources.getString(R.string.url_scheme_path_list).equals(deepLinkPath)) {

            // バッジ一覧画面
            result = DeepLinkAction.BadgeList;

        } else if (resources.getString(R.string.url_scheme_host_coupon).equals(deepLinkHost)
                && resources.getString(R.string.url_scheme_path_list).equals(deepLinkPath)) {

            // クーポン一覧画面
            result = DeepLinkAction.CouponList;

        } else if (resources.getString(R.string.url_scheme_host_coupon_detail).equals(deepLinkHost)) {

            // クーポン詳細画面
            result = DeepLinkAction.CouponDetail;
        } else if (resources.getString(R.string.url_scheme_host_myseven).equals(deepLinkHost)) {

            // マイセブン画面
            result = DeepLinkAction.MySeven;
        } else if (resources.getString(R.string.url_scheme_host_pickup).equals(deepLinkHost)) {

            // ピックアップ画面
            result = DeepLinkAction.Pickup;
        } else if (resources.getString(R.string.url_scheme_host_newitem).equals(deepLinkHost)) {

            // 新商品画面
            result = DeepLinkAction.NewItem;
        } else if (resources.getString(R.string.url_scheme_host_productitem).equals(deepLinkHost)) {

            // 商品詳細画面
            result = DeepLinkAction.ProductItem;
        } else if (resources.getString(R.string.url_scheme_host_campaign).equals(deepLinkHost)) {

            // キャンペーン画面
            result = DeepLinkAction.Campaign;
        } else if (resources.getString(R.string.url_scheme_host_mile).equals(deepLinkHost)) {

            // マイル画面
            result = DeepLinkAction.Mile;
        } else if (resources.getString(R.string.url_scheme_host_info).equals(deepLinkHost)) {

            // 一般情報画面
            result = DeepLinkAction.Info;
        } else if (resources.getString(R.string.url_scheme_host_storemap).equals(deepLinkHost)) {

            // 店舗マップ画面
            result = DeepLinkAction.StoreMap;
        } else if (resources.getString(R.string.url_scheme_host_startpage).equals(deepLinkHost)) {

            // スタートページ画面
            result = DeepLinkAction.StartPage;
        } else if (resources.getString(R.string.url_scheme_host_lotcampaign).equals(deepLinkHost)) {

            // 抽選キャンペーン
            result = DeepLinkAction.LotCampaign;
        } else if (resources.getString(R.string.url_scheme_host_lotcampaign2).equals(deepLinkHost)) {

            // 抽選キャンペーン
            result = DeepLinkAction.LotCampaign2;
        } else if (resources.getString(R.string.url_scheme_host_lotcampaign_detail).equals(deepLinkHost)) {

            // 抽選キャンペーン詳細
            result = DeepLinkAction.LotCampaignDetail;
        } else if (resources.getString(R.string.url_scheme_host_paypay).equals(deepLinkHost)) {

            // PayPay画面
            result = DeepLinkAction.PayPay;
        } else if (resources.getString(R.string.url_scheme_host_open_paypay).equals(deepLinkHost)) {

            // openPayPay画面
            result = DeepLinkAction.OpenPayPay;
        } else if (resources.getString(R.string.url_scheme_host_state).equals(deepLinkHost)) {

            // ステート画面
            result = DeepLinkAction.State;
        } else if (resources.getString(R.string.url_scheme_member_info).equals(deepLinkHost)) {

            // 会員情報画面
            result = DeepLinkAction.MemberInfo;
        } else if (resources.getString(R.string.url_scheme_host_optout_stop).equals(deepLinkHost)) {

            // 配信停止画面
            result = DeepLinkAction.OptoutStop;
        } else if (resources.getString(R.string.url_scheme_host_optout_resume).equals(deepLinkHost)) {

            // 配信再開画面
            result = DeepLinkAction.OptoutResume;
        } else if (resources.getString(R.string.url_scheme_host_mgm).equals(deepLinkHost)) {

            // MGM画面
            result = DeepLinkAction.Mgm;
        } else if (resources.getString(R.string.url_scheme_host_favorite).equals(deepLinkHost)) {

            // お気に入り画面
            result = DeepLinkAction.Favorite;
        } else if (resources.getString(R.string.url_scheme_host_ranking).equals(deepLinkHost)) {

            // 商品ランキング画面
            result = DeepLinkAction.Ranking;
        } else if (resources.getString(R.string.url_scheme_host_my_page).equals(deepLinkHost)) {

            // マイページ画面
            result = DeepLinkAction.MyPage;
        } else if (resources.getString(R.string.url_scheme_host_open_webview).equals(deepLinkHost)) {

            // WebView画面
             result = DeepLinkAction.OpenWebView;
        } else if (resources.getString(R.string.url_scheme_host_sms).equals(deepLinkHost)) {

            // SMS画面
                result = DeepLinkAction.NewSms;
        } else if (resources.getString(R.string.url_scheme_host_gift).equals(deepLinkHost)) {

            // ギフト画面
                result = DeepLinkAction.Gift;
        } else if (resources.getString(R.string.url_scheme_host_oidc_7now).equals(deepLinkHost)) {

            // OIDC認証連携_7now画面
            result = DeepLinkAction.Oidc7Now;
        } else if (resources.getString(R.string.url_scheme_host_oidc_register).equals(deepLinkHost)) {

            // OIDC認証連携_register画面
                result = DeepLinkAction.OidcRegister;
        } else if (resources.getString(R.string.url_scheme_host_oidc_iyns).equals(deepLinkHost)) {

            // OIDC認証連携_IYNS画面
                result = DeepLinkAction.OidcIyns;
        } else if (resources.getString(R.string.url_scheme_host_oidc_state).equals(deepLinkHost)) {

            // OIDC認証連携_state画面
                result = DeepLinkAction.OidcState;
        } else if (resources.getString(R.string.url_scheme_host_oidc_sso).equals(deepLinkHost)) {

            // OIDC認証連携_SSO画面
                result = DeepLinkAction.OidcSso;
        } else if (resources.getString(R.string.url_scheme_host_line_link).equals(deepLinkHost)) {

            // LINEリンク
                result = DeepLinkAction.LineLink;
        } else if (resources.getString(R.string.url_scheme_host_nanaco).equals(deepLinkHost)) {

            // nanaco画面
                result = DeepLinkAction.Nanaco;
        } else if (resources.getString(R.string.url_scheme_host_survey).equals(deepLinkHost)) {

            // アンケート画面
                result = DeepLinkAction.Survey;
        } else if (resources.getString(R.string.url_scheme_host_topics_link).equals(deepLinkHost)) {

            // TopicsLink and AppSettings are checked last, so a host that matches any earlier
            // resource never reaches them.
            result = DeepLinkAction.TopicsLink;
        } else if (resources.getString(R.string.url_scheme_host_app_settings).equals(deepLinkHost)) {

            result = DeepLinkAction.AppSettings;
        }

        // Only one action is returned per Uri, whatever query parameters it carries.
        return result;
    }

    /**
     * URLのホストが表す動作の種類を表します。
     *
     */
    public enum DeepLinkAction {

        /**
         * 動作の指定なし。
         */
        None,

        /** バッジ一覧画面 */
        BadgeList,

        /** クーポン一覧画面 */
        CouponList,

        /** クーポン詳細画面 */
        CouponDetail,

        /** マイセブン画面 */
        MySeven,

        /** ピックアップ画面 */
        Pickup,

        /** 新商品画面 */
        NewItem,

        /** 商品詳細画面 */
        ProductItem,

        /** キャンペーン画面*/
        Campaign,

        /** マイル画面*/
        Mile,

        /** 一般情報画面*/
        Info,

        /** 店舗マップ画面*/
        StoreMap,

        /** 絞り込み条件付きの店舗マップ画面*/
        StoreMapFilter,

        /** スタートページ画面*/
        StartPage,

        /** 抽選キャンペーン画面*/
        LotCampaign,

        /** 抽選キャンペーン画面(2)*/
        LotCampaign2,

        /** 抽選キャンペーン詳細画面*/
        LotCampaignDetail,

        /** パスワード再設定画面 */
        Passreset,

        /** PayPay画面 */
        PayPay,

        /** openPayPay画面 */
        OpenPayPay,

        /** ステート画面 */
        State,

        /** 会員情報画面 */
        MemberInfo,

        /** 配信停止画面 */
        OptoutStop,

        /** 配信再開画面 */
        OptoutResume,

        /** MGM画面 */
        Mgm,

        /** お気に入り画面 */
        Favorite,

        /** 商品ランキング画面 */
        Ranking,

        /** マイページ画面 */
        MyPage,

        /** WebView画面 */
        OpenWebView,

        /** SMS画面 */
        NewSms,

        /** ギフト画面 */
        Gift,

        /** OIDC認証連携_7now画面*/
        Oidc7Now,

        /** OIDC認証連携_register画面*/
        OidcRegister,

        /** OIDC認証連携_IYNS画面*/
        OidcIyns,

        /** OIDC認証連携_state画面*/
        OidcState,

        /** OIDC認証連携_SSO画面*/
        OidcSso,

        /** LINEリンク */
        LineLink,

        /** nanaco画面 */
        Nanaco,

        /** アンケート画面 */
        Survey,

        /** アプリtopicsリンク */
        TopicsLink,

        /** アプリ設定 */
        AppSettings,
    }
}
