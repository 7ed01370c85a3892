/*
 * Hosts a lottery web page in a WebView and lets the page call back into the app through a
 * JavaScript bridge. The static argument builders strip the query from a source URL, remember its
 * lottery_campaign_id in a static field, and store the bare URL and a versioned user agent.
 * onCreateView then sets cookies carrying that id and the session id for the URL, installs the
 * bridge, and loads the page. When the page calls reToken from the same host and scheme as the
 * argument URL, the token is republished and stored, and the page's api.re_token_callback receives
 * the session id and the value it sent.
 */
package jp.co.sellalix.app.fragment.lottery;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.OmniTokenRepublishTask;
import app.dialog.ErrorDialogFragment;

import java.util.Set;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.model.api.response.mypage.LotteryTrgt;
import jp.co.sellalix.app.model.app.lottery.LotTargetInfo;
import jp.co.sellalix.app.util.ReviewHelper;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.auth.io.RepublishOmniTokenOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

/**
 * 抽選用WEBViewフラグメント
 */
public class LotteryWebFragment extends WebViewFragment {

    /**
     * Static and fetched again in each onCreateView.
     */
    private static CookieManager cookieManager;

    /** ロッテリーキャンペーンID */
    private static String lotteryCampaignId;

    /** JavaScript の reToken で受け取った値 */
    private String reToken;

    /** 現在表示中のページURL */
    private volatile String currentPageUrl;

    /**
     * Example: "…/top?lottery_campaign_id=7&x=1" gives the argument url "…/top" and sets
     * lotteryCampaignId to "7"; the id reaches the page only through the cookie set in
     * onCreateView.
     */
    public static Bundle createArgsFromLotteryTrgt(Context context, LotteryTrgt src, String sessionId) {
        String url = src.getLotteryTopGamenUrl();
        // Reset first, so a URL without the parameter leaves null, which later becomes an empty
        // cookie value.
        lotteryCampaignId = null;
        Logger.logInfo("pre replace url: "+url);

        // Removes everything from the first '?' to the end; a URL without '?' is kept unchanged.
        String replaceUrl = url.replaceAll("\\?.*$", "");
        Logger.logInfo("replace url： "+replaceUrl);

        Uri i = Uri.parse(url);
        Set<String> p = i.getQueryParameterNames();
        String from;
        // If the parameter repeats, Uri.getQueryParameter returns its first value.
        for(String keys:p){
            from=keys;

            if(from.equals("lottery_campaign_id")){
                lotteryCampaignId = i.getQueryParameter(from);
            }

        }

        Bundle args = new Bundle();
        args.putString("url", replaceUrl);
        try {
            // The user agent resource is formatted with the app's version name; if the package
            // lookup fails, no userAgent key is stored.
            args.putString("userAgent", context.getString(R.string.user_agent, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return args;
    }

    /**
     * Same steps as createArgsFromLotteryTrgt, using the target's top URL.
     */
    public static Bundle createArgsFromTargetInfo(Context context, LotTargetInfo src, String sessionId) {
        String url = src.getTopUrl();
        lotteryCampaignId = null;
        Logger.logInfo("pre replace url: "+url);

        String replaceUrl = url.replaceAll("\\?.*$", "");
        Logger.logInfo("replace url： "+replaceUrl);

        Uri i = Uri.parse(url);
        Set<String> p = i.getQueryParameterNames();
        String from;
        for(String keys:p){
            from=keys;

            if(from.equals("lottery_campaign_id")){
                lotteryCampaignId = i.getQueryParameter(from);
            }

        }

        Bundle args = new Bundle();
        args.putString("url", replaceUrl);
        try {
            args.putString("userAgent", context.getString(R.string.user_agent, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return args;
    }

    /**
     * トークン再発行Callback.
     */
    private OmniResultCallback<RepublishOmniTokenOVO> createOmniTokenCallback() {
        // Receives the result of the republish started in refreshOmniToken.
        return new OmniResultCallback<RepublishOmniTokenOVO>() {
            @Override
            public void onComplete(RepublishOmniTokenOVO result, MbaasException error) {
                FragmentActivity activity = getActivity();
                // Ignored once detached or when hosted outside a BaseActivity.
                if (activity == null || !(activity instanceof BaseActivity)) {
                    return;
                }

                BaseActivity baseActivity = (BaseActivity)activity;

                /** OmniTokenをSEJApplicationに保存 */
                if(result != null && result.getOmniToken() != null && !result.getOmniToken().isEmpty()){
                    SEJApplication app = baseActivity.getSEJApplication();
                    app.saveStoredToken(baseActivity.getApplicationContext(), result.getOmniToken());
                }

                callReTokenCallback();
            }

            @Override
            public void onError(RepublishOmniTokenOVO result, MbaasException error) {
                // On error the page gets no callback. Auth errors use dialog code 200, which
                // onResult turns into restartSplash; others use code 201 on the activity.
                endLoading();

                FragmentActivity activity = getActivity();
                if (activity == null || !isResumed() || !(activity instanceof BaseActivity)) {
                    return;
                }

                BaseActivity baseActivity = (BaseActivity)activity;

                if(error instanceof MbaasAuthException){
                    // auth系はダイアログ表示のみ
                    String msg = getString(R.string.omni_error_auth_omnitoken_illegal);
                    ErrorDialogFragment.showCommonErrorDialog(200, LotteryWebFragment.this, getFragmentManager(), msg, false);
                }else {
                    String msg = ApiError.getExceptionMessage(baseActivity, error);
                    ErrorDialogFragment.showErrorDialog(201, baseActivity, baseActivity.getSupportFragmentManager(), msg);
                }
            }
        };
    }

    /**
     * Exposed to the page as "appJsInterface". Its methods run on the WebView's bridge thread, so
     * UI work is posted with runOnUiThread.
     */
    private class JsBridge {

        @JavascriptInterface
        public void gotoLogin() {
            Logger.logInfo(" JavascriptInterface gotoLogin :");
            String msg = getString(R.string.appcenter_error_require_relogin);
            // Uses dialog code 200, so closing it restarts through restartSplash.
            ErrorDialogFragment.showCommonErrorDialog(200, LotteryWebFragment.this, getFragmentManager(),msg,false);
        }

        @JavascriptInterface
        public void reToken(final String some) {
            Logger.logInfo(" JavascriptInterface reToken :" + some);
            // Checked against the last started page. currentPageUrl is volatile because
            // onPageStarted writes it on the UI thread and this bridge thread reads it.
            if (!isTrustedPage(currentPageUrl)) {
                return;
            }
            // Kept so callReTokenCallback can send the same value back to the page.
            reToken = some;
            refreshOmniToken();
        }

        @JavascriptInterface
        public void setRequestReviewFlag() {
            Logger.logInfo(" JavascriptInterface setRequestReviewFlag :");
            ReviewHelper.forceReview();
        }

    }

    private boolean isTrustedPage(String pageUrl) {
        Bundle args = getArguments();
        // Compares with the query-stripped argument URL; no arguments means false.
        return isTrustedPage(args == null ? null : args.getString("url"), pageUrl);
    }

    /** Whether the page is on the host and scheme of the lottery page first opened. */
    public static boolean isTrustedPage(String baseUrl, String pageUrl) {
        // A missing URL, a base with no host, a different host or a different scheme (same host
        // over http versus https) all give false.
        if (baseUrl == null || pageUrl == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri page = Uri.parse(pageUrl);
        return base.getHost() != null && base.getHost().equals(page.getHost())
                && TextUtils.equals(base.getScheme(), page.getScheme());
    }

    public static boolean containsOneTimeToken(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Literal placeholder text, not a pattern.
        return url.contains("{onetimetoken}");
    }

    private void callReTokenCallback() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The WebView must be touched on the UI thread, and this runs from the republish callback.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                endLoading();

                String sessionId = getSessionId();
                WebView webView = getWebView();

                // Checked again at callback time, since the page may have navigated away during
                // the republish.
                if (webView == null || !isTrustedPage(webView.getUrl())) {
                    return;
                }
                // Example: session "s1" and reToken "r1" run
                // javascript:api.re_token_callback('s1','r1'); the values are inserted as they
                // are, without escaping.
                webView.loadUrl(String.format("javascript:api.re_token_callback('%s','%s')",sessionId,reToken));
            }
        });
    }

    private void refreshOmniToken() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String sessionId = getSessionId();
        // Asynchronous; completion or failure arrives in createOmniTokenCallback.
        OmniTokenRepublishTask.create(sessionId).republishDefault(createOmniTokenCallback());

        // Posted because this method is reached from the bridge thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        });

    }


    /**
     * Same steps as the other builders; the title is not stored in the arguments.
     */
    public static Bundle createArgsWithTitle(Context context, String url, String title) {
        lotteryCampaignId = null;
        Logger.logInfo("pre replace url: "+url);
        String replaceUrl = url.replaceAll("\\?.*$", "");
        Logger.logInfo("replace url： "+replaceUrl);

        Uri i = Uri.parse(url);
        Set<String> p = i.getQueryParameterNames();
        String from;
        for(String keys:p){
            from=keys;

            if(from.equals("lottery_campaign_id")){
                lotteryCampaignId = i.getQueryParameter(from);
            }

        }

        Bundle args = new Bundle();
        args.putString("url", replaceUrl);
        try {
            args.putString("userAgent", context.getString(R.string.user_agent, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return args;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Code 200 comes from both the auth error dialog and the relogin dialog.
        if (requestCode == 200) {
            restartSplash();
        }
    }

    @Override
    public String getScreenName() {
        // The screen name includes the query-stripped page URL.
        return getString(R.string.screen_name_lottery_draw) + "/" + getArguments().getString("url");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_webview, container, false);
        WebView webView = (WebView) layout.findViewById(R.id.webView);

        cookieManager = CookieManager.getInstance();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() == null) {
                    return;
                }
                endLoading();
                Logger.logInfo("webview onPageFinished url="+url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated before the new page's scripts can call the bridge.
                currentPageUrl = url;
                stopLoading();
                Logger.logInfo("webview onPageStarted url="+url);
        }
        });

        // Appends the app's string to the default user agent instead of replacing it.
        if (!TextUtils.isEmpty(userAgent)) {
            String defaultUserAgent = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(defaultUserAgent + " " + userAgent);
        }

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is an inner-class instance tied to this fragment.
        webView.addJavascriptInterface(this.new JsBridge(), "appJsInterface");


        String url = getArguments().getString("url");

        // Cookies are set for the argument URL before loading, so the first request carries them;
        // the token cookie holds the session id.
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "lottery_campaign_id" +"="+ (lotteryCampaignId != null ? lotteryCampaignId : "") +"; path=/; secure");
        cookieManager.setCookie(url, "token" +"="+ getSessionId() +"; path=/; secure");
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        Logger.logInfo("send cookie lottery_campaign_id: "+ lotteryCampaignId);
        Logger.logInfo("send cookie: token");

        // Initialised before the load so the bridge check has a value before the first
        // onPageStarted.
        currentPageUrl = url;
        loadPageIn(webView, url);
        return layout;
    }

    @Override
    public void setupToolbar(SEJToolbar toolbar) {
        toolbar.setBrowserButtons(false, false, false, null);
    }
}
