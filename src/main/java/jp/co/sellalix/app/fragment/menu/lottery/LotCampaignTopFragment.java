/*
 * Shows a lottery campaign web page in a WebView and sets a campaign id cookie and an API key
 * cookie on its URL before loading it. The static factory methods cut the query off the campaign
 * URL to make the "url" argument and store lottery_campaign_id in a static field, which
 * onCreateView later reads, so a factory must run before the view is created. The page calls back
 * through a JavaScript bridge. reToken saves the page's token and republishes the omni token; on
 * completion the API key and token are passed to the page's re_token_callback. gotoLogin and auth
 * errors show dialog 200, whose result restarts the splash. The token exchange only proceeds while
 * the page URL passes LotteryWebFragment.isTrustedPage against the argument URL.
 */
package jp.co.sellalix.app.fragment.menu.lottery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.OmniTokenRepublishTask;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.fragment.lottery.LotteryWebFragment;
import jp.co.sellalix.app.model.app.lottery.LotTargetInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.auth.io.RepublishOmniTokenOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

/**
 * キャンペーンTOP
 */
public class LotCampaignTopFragment extends WebViewFragment {

    /**
     * Static, so all instances share it and the most recent factory call wins. It is null when the
     * URL has no lottery_campaign_id, and the cookie then gets an empty value.
     */
    private static String campaignId;
    private static CookieManager cookieManager;
    /**
     * Holds the token the page sent through reToken, so that updateBottomButtons can echo it back
     * to the page.
     */
    private String token;
    private volatile String currentPageUrl;

    /**
     * Registered as "appJsInterface" in onCreateView, which lets page script call these methods.
     */
    private class JsInterface {
        @JavascriptInterface
        public void gotoLogin() {
            Logger.log(" JavascriptInterface gotoLogin :");
            String signoutMessage = getString(R.string.appcenter_error_require_relogin);
            // Request code 200 is handled in onResult and restarts the splash.
            CommonDialogFactory.showErrorWithTitle(200, LotCampaignTopFragment.this, getFragmentManager(),
                    signoutMessage, false);
        }

        @JavascriptInterface
        public void reToken(String token) {
            Logger.log(" JavascriptInterface reToken :" + token);
            // Checks the URL recorded at the last page start, so a page that fails the check
            // cannot start a republish or change the stored token.
            if (!isTrustedPage(currentPageUrl)) {
                return;
            }
            LotCampaignTopFragment.this.token = token;
            republishOmniToken();
        }
    }

    /**
     * Error dialogs are shown only while the fragment is attached to a BaseActivity and resumed.
     * MbaasAuthException gives dialog 200, which forces a relogin; any other error gives dialog
     * 201 with a generic message.
     */
    private OmniResultCallback<RepublishOmniTokenOVO> createRepublishCallback() {
        return new OmniResultCallback<RepublishOmniTokenOVO>() {

            @Override
            public void onError(RepublishOmniTokenOVO model, MbaasException error) {
                hideLoading();
                FragmentActivity activity = getActivity();
                if (activity != null && isResumed() && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    if (error instanceof MbaasAuthException) {
                        CommonDialogFactory.showErrorWithTitle(200,
                                LotCampaignTopFragment.this, getFragmentManager(),
                                getString(R.string.omni_error_auth_omnitoken_illegal), false);
                    } else {
                        CommonDialogFactory.showDefaultDialog(201, baseActivity,
                                baseActivity.getSupportFragmentManager(), ApiError.getErrorMessage(baseActivity, error));
                    }
                }
            }

            // Saves the republished omni token only when it is non-empty. It still calls
            // updateBottomButtons either way, so the page gets a callback even when no new token
            // came back.
            public void handleSuccess(RepublishOmniTokenOVO model, MbaasException error) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    if (model != null && model.getOmniToken() != null && !model.getOmniToken().isEmpty()) {
                        baseActivity.getSEJApplication().saveStoredToken(baseActivity.getApplicationContext(), model.getOmniToken());
                    }
                    updateBottomButtons();
                }
            }

            @Override
            public void onComplete(RepublishOmniTokenOVO model, MbaasException error) {
                handleSuccess(model, error);
            }

        };
    }

    /**
     * Posts to the UI thread because WebView methods must run there. It hides the loading
     * indicator that republishOmniToken showed, then calls the page's re_token_callback with the
     * API key and token through a javascript: URL.
     */
    private void updateBottomButtons() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                String apiKey = getApiKey();
                WebView webView = LotCampaignTopFragment.this.getWebView();
                // Checks trust again against the WebView's current URL, because the page may have
                // navigated away since reToken was called.
                if (webView == null || !isTrustedPage(webView.getUrl())) {
                    return;
                }
                webView.loadUrl(String.format("javascript:api.re_token_callback('%s','%s')",
                        escapeJsString(apiKey), escapeJsString(token)));
            }
        });
    }

    private boolean isTrustedPage(String pageUrl) {
        return LotteryWebFragment.isTrustedPage(getArguments() == null ? null : getArguments().getString("url"), pageUrl);
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public static Bundle newArguments(Context context, LotTargetInfo lotTarget, String appScheme) {
        String topUrl = lotTarget.getTopUrl();
        Logger.log("pre replace url: " + topUrl);
        // Removes everything from the first '?' to the end, so /top?lottery_campaign_id=5&x=1
        // becomes /top, and the cookies and load use the bare URL.
        String url = topUrl.replaceAll("\\?.*$", "");
        Logger.log("replace url： " + url);

        Uri uri = Uri.parse(topUrl);
        // Resets the value first so that an id from an earlier call does not carry over when this
        // URL has none. If the key repeats, getQueryParameter returns its first value.
        campaignId = null;
        for (String key : uri.getQueryParameterNames()) {
            if (key.equals("lottery_campaign_id")) {
                campaignId = uri.getQueryParameter(key);
            }
        }

        Bundle b = new Bundle();
        b.putString("url", url);
        try {
            // The "userAgent" argument is built from the app's versionName. If the package lookup
            // fails, the key is left out.
            b.putString("userAgent", context.getString(R.string.user_agent, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return b;
    }

    /**
     * Same steps as newArguments, but it takes the URL string directly instead of reading it from
     * LotTargetInfo.
     */
    public static Bundle newArgumentsFromUrl(Context context, String urlPlusCampaignId, String appScheme) {
        String url = urlPlusCampaignId;
        Logger.log("pre replace url: " + url);
        url = url.replaceAll("\\?.*$", "");
        Logger.log("replace url： " + url);

        Uri uri = Uri.parse(urlPlusCampaignId);
        campaignId = null;
        for (String key : uri.getQueryParameterNames()) {
            if (key.equals("lottery_campaign_id")) {
                campaignId = uri.getQueryParameter(key);
            }
        }

        Bundle b = new Bundle();
        b.putString("url", url);
        try {
            b.putString("userAgent", context.getString(R.string.user_agent, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return b;
    }

    /**
     * Starts the republish with the current API key and then shows the loading indicator;
     * updateBottomButtons or onError hides it again.
     */
    private void republishOmniToken() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        OmniTokenRepublishTask.create(getApiKey()).republishDefault(createRepublishCallback());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
    }

    /**
     * Returns true only for a non-empty URL that contains the literal text {onetimetoken}.
     */
    public static boolean handleAppScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("{onetimetoken}")) {
            return true;
        }

        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle args) {
        switch (requestCode) {
            case 200:
                // Code 200 comes from gotoLogin and from auth errors during republish.
                restartSplash();
                break;
            default:
                break;
        }
    }

    @Override
    public String getTrackingScreenName() {
        // Appends the argument URL to the screen name; this requires the arguments to be set.
        return getString(R.string.screen_name_lottery_draw) + getArguments().getString("url");
    }

    @Override
    public void setupToolbar(SEJToolbar toolbar) {
        toolbar.setBrowserButtons(false, false, false, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        WebView webView = (WebView) view.findViewById(R.id.webView);
        // CookieManager is a singleton for the whole process, so cookies set here are seen by
        // every WebView in the app.
        cookieManager = CookieManager.getInstance();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                hideLoading();
                Logger.log("webview onPageFinished url=" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the URL that the bridge trust checks use.
                currentPageUrl = url;
                showLoading();
                Logger.log("webview onPageStarted url=" + url);
            }
        });
        // Adds the suffix to the WebView's default user agent instead of replacing it, and skips
        // this when the suffix is empty.
        if (!TextUtils.isEmpty(userAgent)) {
            String ua = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(ua + " " + userAgent);
        }
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new LotCampaignTopFragment.JsInterface(), "appJsInterface");

        String url = getArguments().getString("url");

        cookieManager.setAcceptCookie(true);
        // Cookies are set on the stripped URL before loading, so the first request already carries
        // them; the secure attribute limits them to HTTPS.
        String cookie1 = "lottery_campaign_id=" + (campaignId != null ? campaignId : "") + "; path=/; secure";
        cookieManager.setCookie(url, cookie1);
        String cookie2 = "token=" + getApiKey() + "; path=/; secure";
        cookieManager.setCookie(url, cookie2);
        // Lets this WebView also send and accept third-party cookies, not only those for the
        // page's own host.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        Logger.log("send cookie lottery_campaign_id: " + campaignId);
        // The token value itself is kept out of the log
        Logger.log("send cookie: token: ***");
        // Set before loading, so a reToken call that arrives before onPageStarted is still checked
        // against the start URL.
        currentPageUrl = url;
        loadPageIn(webView, url);
        return view;
    }

}
