/*
 * Hosts a web page in a fragment: the static createArgs helpers pack the URL, title, tab index,
 * cookie and user-agent suffix, which onCreate reads and onCreateView applies before loading the
 * first page. Each navigation the WebView tries goes through handleUrl, which hands app-scheme,
 * map, dial, mail and store URLs to other screens or apps, or sends tapped restricted or flagged
 * links to openInBrowser, and otherwise lets the page load in place. Page start and finish
 * callbacks keep the toolbar and bottom back/forward buttons in step with the WebView history,
 * post any queued redirectTask, and clear history when pendingClear or clearHistoryPending is set.
 * A WebChromeClient swaps the page for a full-screen custom view and back, and a JavaScript bridge
 * named appJsInterface lets the page open OptoutChangeActivity.
 */
package jp.co.sellalix.app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.activity.OptoutChangeActivity;
import jp.co.sellalix.app.activity.SchemeStateActivity;
import jp.co.sellalix.app.activity.TransModalActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils;
import jp.co.sellalix.app.fragment.login.LoginFragment;
import jp.co.sellalix.app.view.ChatBotView;
import jp.co.sellalix.app.view.SEJToolbar;

public class WebViewFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Reference kept from onCreateView so that onDestroy can stop and destroy the WebView even
     * after getView() no longer returns the layout; other methods look the view up through
     * getWebView instead.
     */
    private WebView webView;
    /**
     * Reset to false once a finished page equals rootUrl, or when rootUrl is empty; while it is
     * true, each page start in an active fragment clears the WebView history.
     */
    private boolean pendingClear = false;
    /**
     * Makes onFirstPageStarted run once, on the first page start seen while the fragment is
     * active; nothing in this class sets it back to true.
     */
    private boolean firstLoad = true;
    /**
     * Static, so every instance shares it; it stays null until some instance with a cookie
     * argument runs setupCookies, and onWebPageFinished only logs through it when it is set.
     */
    private static CookieManager cookieManager;
    private boolean pageLoadFlag = false;

    // =========================================================================
    // Inner Class, Interface, Enum
    // =========================================================================

    private class OptoutJsBridge
    {
        /**
         * Called from page scripts through the appJsInterface bridge, on a WebView background
         * thread rather than the UI thread. It starts OptoutChangeActivity with the
         * web_button_optout_stop URI as its data, which tells it apart from the resume request;
         * nothing happens when getSeApplication returns null.
         */
        @JavascriptInterface
        public void optoutStop()
        {
            final SEJApplication app = getSeApplication();
            if(app != null)
            {
                final Intent intent = new Intent(app, OptoutChangeActivity.class);
                intent.setData(Uri.parse(getString(R.string.web_button_optout_stop)));
                startActivity(intent);
            }
        }

        /**
         * Same as optoutStop, except that the intent data is the web_button_optout_resume URI.
         */
        @JavascriptInterface
        public void optoutResume()
        {
            final SEJApplication app = getSeApplication();
            if(app != null)
            {
                final Intent intent = new Intent(app, OptoutChangeActivity.class);
                intent.setData(Uri.parse(getString(R.string.web_button_optout_resume)));
                startActivity(intent);
            }
        }
    }

    /**
     * Set through setClearHistoryPending and consumed by clearHistoryIfPending. That method wipes
     * the history once, after a page finishes with no redirectTask queued, and then resets the
     * flag.
     */
    private boolean clearHistoryPending;
    /**
     * When non-null, a finished page posts this task instead of settling the navigation state and
     * hiding the loading indicator, and page starts skip the navigation-button refresh.
     */
    private Runnable redirectTask;
    /**
     * Returns what the last touch in the WebView landed on, or null when there is no WebView;
     * isImageHit treats null as no hit.
     */
    private WebView.HitTestResult hitTestOf(WebView webView)
    {
        return webView == null ? null : webView.getHitTestResult();
    }

    /**
     * True for a plain link (SRC_ANCHOR_TYPE) or an image wrapped in a link
     * (SRC_IMAGE_ANCHOR_TYPE), so handleUrl only diverts navigations that came from a tapped
     * anchor.
     */
    private boolean isImageHit(WebView.HitTestResult hitTest)
    {
        return hitTest != null && (hitTest.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || hitTest.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
    }

    /**
     * Reloads the current page for the toolbar reload button; it does nothing once the view is
     * gone.
     */
    private void reloadPage()
    {
        Logger.logInfo("webview reloadPage");
        final WebView webView = getWebView();
        if (webView == null)
        {
            return;
        }
        webView.reload();
    }

    /**
     * Runs only when a cookie argument was supplied. It clears all stored cookies, then sets the
     * cookie string for the argument URL and allows third-party cookies for this WebView.
     */
    private void setupCookies(WebView webView)
    {
        if(cookie == null)
            return;

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookies(null);
        cookieManager.setCookie(getArguments().getString("url"), cookie);
        cookieManager.setAcceptThirdPartyCookies(webView,true);
    }

    /**
     * Shows the bottom back/forward bar only for pages that are not main tabs, where
     * mainTabPosition is negative (the -1 default). Both buttons start disabled because no history
     * exists yet, and their clicks go to onClick.
     */
    private void setupBottomMenu(View view)
    {
        if (view == null)
            return;
        
        view.findViewById(R.id.bottomMenu).setVisibility(mainTabPosition < 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.browserBackBottom).setEnabled(false);
        view.findViewById(R.id.browserBackBottom).setOnClickListener(this);
        view.findViewById(R.id.browserForwardBottom).setEnabled(false);
        view.findViewById(R.id.browserForwardBottom).setOnClickListener(this);
    }

    /**
     * Matches the bottom bar's enabled state to the WebView history; updateNavigationState calls
     * it after each page start and finish.
     */
    private void updateBottomButtons()
    {
        if (getView() == null)
            return;
        
        getView().findViewById(R.id.browserBackBottom).setEnabled(canGoBack2());
        getView().findViewById(R.id.browserForwardBottom).setEnabled(canGoForward2());
    }

    /**
     * 進むボタンの活性状態を取得します。
     * @return boolean
     */
    private boolean canGoForward2()
    {
        // False while no view exists, so the forward button stays disabled.
        return getWebView() != null && getWebView().canGoForward();
    }

    /**
     * URL parts and schemes read from string resources in onCreate. The handle* methods compare
     * each incoming URL against them, so they must be set before the first navigation is checked.
     */
    private String googlePlayUrl;
    private String queryKeyId;
    private String queryKeyBrowser;
    private String queryValueOn;
    private String schemeUrl;
    private String googlePlayScheme;
    private String phoneCallScheme;
    private String sendMailScheme;
    private String newArticleScreenName;
    private String mapAppScheme;

    private boolean handleGooglePlayUrl(String url)
    {
        if(!TextUtils.isEmpty(url))
        {
            final Uri uri = Uri.parse(url);
            final String to = uri.getHost() + uri.getPath();
            if(googlePlayUrl.equals(to))
            {
                final String id = uri.getQueryParameter(queryKeyId);
                
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format(googlePlayScheme, id))); //with string replacement
                // The resolveActivity check skips startActivity when no installed app handles the
                // intent, which avoids ActivityNotFoundException; the method still returns true.
                if(getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null)
                {
                    startActivity(intent);
                }
                
                return true;
            }
        }
        return false;
    }
    /**
     * Keeps only digits, dots and commas, the characters of a decimal "lat,lng" pair. It returns
     * false on anything else so the caller stops copying.
     */
    private boolean appendGeoChar(StringBuilder builder, char ch)
    {
        if(Character.isDigit(ch) || ch == '.' || ch == ',')
        {
            builder.append(ch);
            return true;
        }
        return false;
    }

    private boolean handleMailUrl(String url)
    {
        if(!TextUtils.isEmpty(url) && url.startsWith(sendMailScheme))
        {
            String mailAddress = url.replace(sendMailScheme, "");

            final String[] address = new String[1];
            address[0] = mailAddress;

            final Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(sendMailScheme));
            intent.putExtra(Intent.EXTRA_EMAIL,address);

            if(getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null)
            {
                startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the text after mapAppScheme up to the first character that is not a digit, dot or
     * comma, then asks a map app for it as a geo:0,0?q= query. Example: the suffix
     * 35.68,139.76&z=3 becomes geo:0,0?q=35.68,139.76, and an empty suffix still sends geo:0,0?q=.
     */
    private boolean handleGeoUrl(String url)
    {
        if(!TextUtils.isEmpty(url) && url.startsWith(mapAppScheme))
        {
            String location = url.substring(mapAppScheme.length(), url.length());
            
            StringBuilder builder = new StringBuilder();
            for(char ch : location.toCharArray())
            {
                //locationは10進数が前提
                if(!appendGeoChar(builder, ch))
                    break;
            }
            
            final Intent intent=new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("geo:0,0?q=" + builder.toString()));
            if(getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null)
            {
                startActivity(intent);
            }

            return true;
        }
        return false;
    }

    /**
     * Passes the whole URL to ACTION_DIAL, which opens the dialer with the number filled in but
     * does not place the call; the URL is consumed even when no dialer exists.
     */
    private boolean handleDialUrl(String url)
    {
        if(!TextUtils.isEmpty(url) && url.startsWith(phoneCallScheme))
        {
            final Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
            if(getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null)
            {
                startActivity(intent);
            }
            return true;
        }

        return false;
    }
    /**
     * Handles URLs in the app's own scheme (schemeUrl followed by "://") and returns true for each
     * of them, unless getSeApplication returns null. UrlUtils.resolveDeepLink maps the URI to an
     * action: StartPage logs out, None is swallowed, and the other actions either end in a branch
     * below or fall through to store the deep link on the application and bring MainActivity
     * forward.
     */
    private boolean handleAppScheme(String url)
    {
        if(!TextUtils.isEmpty(url))
        {
            Logger.logInfo("checkScheme start.");
            if (url.startsWith(schemeUrl + "://"))
            {
                final Uri uri = Uri.parse(url);

                final UrlUtils.DeepLinkAction action = UrlUtils.resolveDeepLink(getResources(), uri);
                if (action == UrlUtils.DeepLinkAction.StartPage)
                {
                    logout();
                }
                else if (action != UrlUtils.DeepLinkAction.None)
                {
                    final SEJApplication app = getSeApplication();
                    if (app == null)
                        return false;

                    // The referrer code is the URI path. It is set before the action branches so
                    // that branches returning early still record it.
                    app.setReferrerCode(uri.getPath());

                    // State links: when the stored previous deep-link info matches none of the
                    // listed link URLs or the mile screen name, the URL is saved to preferences
                    // and a fragment is started with request code 500. Otherwise
                    // SchemeStateActivity starts with the URL as its "state" extra. Either way,
                    // the current activity is then closed.
                    if (action == UrlUtils.DeepLinkAction.State) {
                        if (!AppPreferences.getPreDeeplinkInfo(getContext()).equals(getAppProperty()
                                .getLinkURL(getContext(), "7net_shopping")) &&
                                !AppPreferences.getPreDeeplinkInfo(getContext()).equals(
                                        getString(R.string.screen_name_mile)) &&
                                !AppPreferences.getPreDeeplinkInfo(getContext()).equals(getAppProperty()
                                        .getLinkURL(getContext(), "omni7_top")) &&
                                !AppPreferences.getPreDeeplinkInfo(getContext()).equals(getAppProperty()
                                        .getLinkURL(getContext(), "7meal")) &&
                                !AppPreferences.getPreDeeplinkInfo(getContext()).equals(getAppProperty()
                                        .getLinkURL(getContext(), "7net_shopping"))
                                ) {
                            // A stored value equal to this literal leads to LoginFragment, and any
                            // other value to SchemeStateFragment. Both first set the clear-view
                            // flag, which makes onCreateView hide the WebView and the page
                            // callbacks leave the navigation buttons alone.
                            if (AppPreferences.getPreDeeplinkInfo(getContext()).equals("ME_OSD_CE11014")) {
                                AppPreferences.setPreDeeplinkInfoClearView(getContext(), true);
                                AppPreferences.setPreDeeplinkInfoStateUrl(getContext(), url);
                                startFragment(500, LoginFragment.class);
                            } else {
                                AppPreferences.setPreDeeplinkInfoClearView(getContext(), true);
                                AppPreferences.setPreDeeplinkInfoStateUrl(getContext(), url);
                                startFragment(500, SchemeStateFragment.class);
                            }

                        } else {
                            app.setPendingDeepLinkAction(action);

                            final Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("state", url);
                            intent.setClass(getContext(), SchemeStateActivity.class);
                            startActivity(intent);
                        }

                        //閉じる
                        closeActivity();
                        return true;
                    } else if (action == UrlUtils.DeepLinkAction.MemberInfo) {
                        // Guests (no login token) get the guest_mile_message dialog, whose
                        // callback does nothing, and the link stops there. Logged-in users fall
                        // through to the generic deep-link launch.
                        if (app.getLoginToken() == null) {
                            ErrorDialogFragment.showCommonErrorWithListener(0, getFragmentManagerCompat(),
                                    getString(R.string.guest_mile_message), new ActivityResultCallback() {
                                        @Override
                                        public void onResult(int requestCode, int resultCode, Bundle args) {
                                        }
                                    });
                            return true;
                        }
                    } else if (action == UrlUtils.DeepLinkAction.OpenPayPay) {
                        // Guests are logged to analytics and sent through app.logout; logged-in
                        // users fall through to the generic launch.
                        if (app.getLoginToken() == null) {
                            app.sendGaHitOrScreen(
                                    getString(R.string.event_category_paypay_link),
                                    getString(R.string.event_action_paypay_app),
                                    getString(R.string.event_label_other)
                            );
                            app.logout(getActivity(), true);
                            return true;
                        }
                    } else if (action == UrlUtils.DeepLinkAction.CouponDetail) {
                        // Same guest handling as OpenPayPay, except that the coupon_id query value
                        // becomes the analytics label.
                        if (app.getLoginToken() == null) {
                            app.sendGaHitOrScreen(
                                    getString(R.string.event_category_coupon_link),
                                    getString(R.string.event_action_coupon_detail),
                                    uri.getQueryParameter("coupon_id")
                            );
                            app.logout(getActivity(), true);
                            return true;
                        }
                    } else if (action == UrlUtils.DeepLinkAction.LineLink) {
                        // Guests go through app.logout, and logged-in users have the URL reopened
                        // through openUrlOrDeepLink with the current screen name; both paths
                        // return true.
                        if (app.getLoginToken() == null) {
                            app.logout(getActivity(), true);
                        }
                        else
                        {
                            Logger.logInfo(String.format("getScreenName:%s", getScreenName()));
                            Logger.logInfo(String.format("mRootUrl:%s", rootUrl.toString()));
                            openUrlOrDeepLink(url, "", getScreenName(), false);
                            return true;
                        }
                        return true;
                    } else if (action == UrlUtils.DeepLinkAction.Nanaco) {
                        // Nanaco links are reopened through openUrlOrDeepLink whatever the login
                        // state.
                        openUrlOrDeepLink(url, "", getScreenName(), false);
                        return true;
                    }

                    //ディープリンク実行
                    final Uri deepLinkUri = Uri.parse(url);

                    app.setDeepLinkUri(deepLinkUri);
                    app.setPendingDeepLinkAction(action);
                    app.setReferrerCode(deepLinkUri.getPath());

                    final Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(getContext(), MainActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when the WebView must not load url itself. The scheme handlers run first, in
     * the order app scheme, geo, dial, mail, store, and the first one to claim the URL wins. After
     * that, only navigations from a tapped link can be diverted; any other navigation returns
     * false and loads in place.
     */
    protected boolean handleUrl(final WebView webView, String url)
    {
        if(handleAppScheme(url))
        {
            return true;
        }
        else if(handleGeoUrl(url))
        {
            return true;
        }
        else if(handleDialUrl(url))
        {
            return true;
        }
        else if(handleMailUrl(url))
        {
            return true;
        }
        else if(handleGooglePlayUrl(url))
        {
            return true;
        }

        final WebView.HitTestResult hit = hitTestOf(webView);
        final boolean isImageHit = isImageHit(hit);
        getAppProperty();
        if(isImageHit)
        {
            Logger.logInfo("webview HitTestRequest:Aタグ, url=" + url + "\natag extra=" + hit.getExtra());
        }
        else
        {
            Logger.logInfo("webview HitTestRequest:" + hit.getType() + ", url=" + url);
        }

        // A queryKeyBrowser parameter equal to queryValueOn marks a link for the outside browser,
        // and that parameter is removed before the URL is passed on.
        final boolean isBrowser = hasBrowserQueryFlag(url);
        final String cleanUrl = isBrowser ? removeQueryParameter(url, queryKeyBrowser) : url;
        // Tapped links inside NewProductWebFragment open in the browser when flagged, and
        // otherwise as a new page under newArticleScreenName. The new page is skipped while
        // isNavigationEnabled is false, and disableNavigationShort is called before it opens.
        if (isImageHit && this instanceof NewProductWebFragment) {
            if (isBrowser) {
                openInBrowser(cleanUrl, getScreenName());
            } else {
                if (!isNavigationEnabled())
                    return true;

                disableNavigationShort();
                openWebPage(cleanUrl, newArticleScreenName, getScreenName(), null, true);
            }
            return true;
        } else if (isImageHit && (isRestrictedUrl(cleanUrl) || isBrowser)) {
            if (this instanceof TwoFactorWebFragment) {
                if (isLoginSuccessUrl(url)) {
                    closeActivity();
                } else {
                    openInBrowser(cleanUrl, getScreenName());
                }
            } else {
                openInBrowser(cleanUrl, getScreenName());
            }
            return true;
        }
        return false;
    }
    /**
     * 指定の WebView でページを読み込みます。
     * @param webView WebView
     * @param url URL
     */
    protected void loadPageIn(WebView webView, String url)
    {
        if (webView != null)
        {
            // The first URL loaded becomes rootUrl, which onWebPageFinished compares against to
            // reset pendingClear.
            if (rootUrl == null)
                rootUrl = url;

            Logger.logInfo("webview loadUrl url=" + url);
            webView.loadUrl(url);
        }
    }
    /**
     * 読み込むページを変更します。
     * @param url URL
     */
    protected void loadPage(String url)
    {
        // Does nothing before onCreateView or after the view is gone, because getWebView returns
        // null then.
        loadPageIn(getWebView(), url);
    }

    /**
     * Called for every finished load, before onPageFinished's TransModalActivity and two-factor
     * checks. pendingClear is reset even when the fragment is detached; everything after that is
     * skipped when it is. With no redirectTask it clears pending history, refreshes the navigation
     * buttons unless the clear-view flag is set, and hides the loading indicator. With one, it
     * only posts the task.
     */
    protected void onWebPageFinished(WebView webView, String url)
    {
        if(TextUtils.isEmpty(rootUrl) || rootUrl.equals(url))
            pendingClear = false;

        if (!isAdded())
            return;

        Logger.logInfo("webview onWebPageFinished url=" + url + "  RedirectTask=" + redirectTask);

        // The page's own title is used only when no title argument was given, and once set it
        // stays for later pages.
        if(title== null)
        {
            title=webView.getTitle();
            Logger.logInfo("WebView title:" +title);
        }

        if (redirectTask == null)
        {
            clearHistoryIfPending();
            if(!AppPreferences.isPreDeeplinkInfoClearView(getContext())) {
                updateNavigationState(webView);
            }
            hideLoading();
        }
        else
        {
            // The Handler is bound to the current thread's looper, so the task runs on a later
            // turn of that loop, after this callback returns.
            if(getActivity() != null)
                new Handler().post(redirectTask);
        }

        if(cookie != null)
        {
            if(cookieManager != null) {
                Logger.logInfo("WebView cookie:" + (cookieManager.getCookie(url) != null ? "set" : "none"));
            }

        }
    }

    /**
     * ページ遷移履歴をクリアする必要があるかどうかを指定します。
     * @param isPending 遷移履歴をクリアする場合は true
     */
    protected void setClearHistoryPending(boolean isPending)
    {
        // Takes effect at the next page that finishes with no redirectTask queued.
        this.clearHistoryPending = isPending;
    }

    /**
     * Bundle keys shared by the createArgs helpers and onCreate; the URL itself uses the literal
     * key "url", which setupCookies and onCreateView read.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MAIN_TAB_POSITION = "mainTabPosition";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_USER_AGENT = "userAgent";
    private static final String KEY_REFERER_URL = "refererUrl";
    private static final String KEY_REQUEST_URL = "requestUrl";

    /**
     * Base argument bundle: the URL plus a user-agent suffix built from the user_agent format and
     * the app's versionName. If the package lookup fails, the error is logged and no user agent is
     * added, so the WebView keeps its default.
     */
    public static Bundle createArgs(Context context, String url)
    {
        final Bundle args = new Bundle();
        args.putString("url", url);

        try {
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                final String ua = context.getString(R.string.user_agent, packageInfo.versionName);

                args.putString(KEY_USER_AGENT, ua);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.logError(ex);
        }

        return args;
    }

    public static Bundle createArgsWithTitle(Context context, String url, String title)
    {
        final Bundle args = createArgs(context, url);
        // Leaving a null title out lets onWebPageFinished fill it from the first finished page.
        if(title != null)
            args.putString(KEY_TITLE, title);
        return args;
    }

    /**
     * Arguments of a page shown as a main tab: mainTabPosition is the tab's index (0 to 4).
     */
    public static Bundle createArgumentsWithTab(Context context, String url, String title, int mainTabPosition)
    {
        final Bundle args = createArgsWithTitle(context, url, title);
        // A non-negative index hides the bottom bar in setupBottomMenu and is what getMainTabIndex
        // reports.
        args.putInt(KEY_MAIN_TAB_POSITION, mainTabPosition);
        return args;
    }

    /**
     * setupCookies sets this cookie for the same URL before the first load; no title is included.
     */
    public static Bundle createArgsWithCookie(Context context, String url, String cookie)
    {
        final Bundle args = createArgs(context, url);
        args.putString(KEY_COOKIE, cookie);
        return args;
    }

    /**
     * title comes from the arguments or the first finished page, rootUrl from the first loadPageIn
     * call, and mainTabPosition is -1 when the page is not a main tab.
     */
    private String title;
    protected String userAgent;
    private String cookie;
    private String rootUrl;//for redirect
    private int mainTabPosition;

    @Override
    public SEJToolbar.ButtonType getLeftButtonType()
    {
        return isOnMainTab() ? SEJToolbar.ButtonType.MENU : super.getLeftButtonType();
    }

    /**
     * Looks the WebView up in the current view tree on each call instead of using the webView
     * field, so it returns null before onCreateView and after the view is destroyed.
     */
    protected WebView getWebView()
    {
        return getView() == null ? null : (WebView) getView().findViewById(R.id.webView);
    }

    /**
     * 表示中のページを消去します。
     */
    protected void clearView()
    {
        final WebView webView = getWebView();
        if (webView != null)
            webView.clearView();
    }

    /**
     * 最初のページの読み込み開始時に呼ばれます。
     */
    protected void onFirstPageStarted()
    {
    }

    /**
     * Steps one page back in the history for both the toolbar and bottom-bar back buttons; it does
     * nothing without a view.
     */
    public void goBack2()
    {
        final WebView webView = getWebView();
        if (webView == null)
        {
            return;
        }
        webView.goBack();
    }

    @Override
    public int getMainTabIndex()
    {
        return mainTabPosition;
    }

    /**
     * 戻るボタンの活性状態を取得します。
     * @return boolean
     */
    public boolean canGoBack2()
    {
        return getWebView() != null && getWebView().canGoBack();
    }

    /**
     * 進むボタンを押します。
     */
    public void goForward2()
    {
        final WebView webView = getWebView();
        if (webView == null)
        {
            return;
        }
        webView.goForward();
    }

    /**
     * Reads the arguments and resolves every scheme and URL string before onCreateView, because
     * the first navigation check needs them. mainTabPosition and clearHistoryPending are reset
     * first, so missing arguments leave them at -1 and false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mainTabPosition = -1;
        clearHistoryPending=false;

        if (getArguments() != null)
        {
            title = getArguments().getString(KEY_TITLE, null);
            mainTabPosition = getArguments().getInt(KEY_MAIN_TAB_POSITION, -1);
            cookie = getArguments().getString(KEY_COOKIE, null);
            userAgent = getArguments().getString(KEY_USER_AGENT, null);
            getArguments().getString(KEY_REFERER_URL, null);
            getArguments().getString(KEY_REQUEST_URL, null);
        }

        googlePlayUrl = getString(R.string.url_google_play);
        queryKeyId = getString(R.string.url_query_key_id);
        queryKeyBrowser = getString(R.string.url_query_key_browser);
        queryValueOn = getString(R.string.url_query_value_on);
        schemeUrl = getString(R.string.url_scheme);
        googlePlayScheme = getString(R.string.url_scheme_google_play);
        phoneCallScheme = getString(R.string.url_scheme_phone_call);
        sendMailScheme = getString(R.string.url_scheme_send_mail);
        newArticleScreenName = getString(R.string.screen_name_home_newly_article);
        mapAppScheme = getString(R.string.url_scheme_exec_map_app);
    }

    /**
     * Subclasses may return another layout, but it must still contain a view with id webView,
     * because onCreateView and getWebView cast it to WebView.
     */
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    /**
     * Inflates the layout, then either hides the WebView while the clear-view flag is set or sets
     * up the bottom menu. It installs both clients, appends the user-agent suffix, enables
     * JavaScript, registers the opt-out bridge and applies the cookie. The argument URL loads last
     * so that every client, setting and cookie is in place for the first request.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(getLayoutId(), container, false);
        final WebView webView = (WebView) view.findViewById(R.id.webView);
        this.webView = webView;
        if(AppPreferences.isPreDeeplinkInfoClearView(getContext())){
            webView.setVisibility(View.GONE);
        }else{
            setupBottomMenu(view);
            webView.setVisibility(View.VISIBLE);
        }

        // The layout may lack a chat-bot view. When present, its clicks go to onClick and
        // onPageStarted controls its visibility.
        final ChatBotView chatBotView = (ChatBotView)view.findViewById(R.id.chatBot);
        if(chatBotView != null)
            chatBotView.setOnClickListener(this);

        webView.setWebViewClient(new WebViewClient()
        {
            // Resends the form data when a POST page is reloaded, instead of the default of not
            // resending.
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend)
            {
                resend.sendToTarget();
            }

            // Skipped once the fragment has lost its activity. Inside TransModalActivity, a
            // finished page without a "state" query value is reopened through openUrl and as a new
            // WebViewFragment, and the modal activity closes.
            @Override
            public void onPageFinished(WebView webView, String url)
            {
                Logger.logInfo("webview onPageFinished url=" + url);

                if (getActivity() == null) {
                    return;
                }
                onWebPageFinished(webView, url);
                Logger.logInfo(getClass().getSimpleName() + " test001 onPageFinished url:" + url);
                if (getActivity() instanceof TransModalActivity) {
                    String deeplinkUrl = Uri.parse(url).getQueryParameter("state");
                    if (deeplinkUrl == null || deeplinkUrl.length() <= 0) {
                        openUrl(url);
                        final Bundle args = createArgsWithTitle(getActivity(), url, null);
                        startFragmentWithBundle(0, WebViewFragment.class, args);
                        closeActivity();
                        return;
                    }
                }

                if (WebViewFragment.this instanceof TwoFactorWebFragment) {
                    if (isLoginSuccessUrl(url)) {
                        closeActivity();
                    }
                }

            }

            // The chat-bot view is shown only when the application, its property and the chatbot
            // webview entry all exist and that entry contains the URL. History clearing, the
            // navigation refresh and the first-load hook run only outside MainActivity or for the
            // selected main tab, so a tab that is not shown leaves the activity toolbar alone.
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon)
            {
                super.onPageStarted(webView, url, favicon);
                Logger.logInfo("webview onPageStarted url=" + url + "\n redirect=" + redirectTask);

                if (chatBotView != null) {
                    final SEJApplication app = getSeApplication();
                    final boolean visible = app == null ? false : 
                            app.getAppProperty() == null ? false :
                            app.getAppProperty().getChatbotWebview() == null ? false :
                            app.getAppProperty().getChatbotWebview().isContainUrl(url);
                    chatBotView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                if (!(getActivity() instanceof MainActivity) || isOnMainTabSelected())
                {
                    if(pendingClear)
                        getWebView().clearHistory();

                    if (redirectTask == null && !AppPreferences.isPreDeeplinkInfoClearView(getContext())) {
                        //ローディング中にナビゲーションボタンの可能状態を一旦クリアする
                        updateNavigationState(webView);
                    }

                    if(firstLoad) {
                        firstLoad = false;

                        onFirstPageStarted();
                    }
                }
            }

            // Closes the activity only for main-frame errors with a negative code. Those are the
            // WebViewClient ERROR_* values for failures such as host lookup or timeout;
            // subresource errors are ignored.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                Logger.logInfo("webview onReceivedError");
                super.onReceivedError(view, request, error);

                if(request.isForMainFrame() && error.getErrorCode() < 0) {
                    closeActivity();
                }
            }

            // Request-based overload, which WebView calls on API 24 and above, so the SDK check
            // passes there and each URL goes through handleUrl.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request)
            {
                if(Build.VERSION.SDK_INT >= 21)
                {
                    final String url = request.getUrl().toString();
                    if(handleUrl(webView, url))
                    {
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(webView, request);
            }

            // String-based overload: TwoFactorWebFragment closes its activity on a login-result
            // URL before handleUrl runs. Otherwise the URL is blocked when handleUrl or the
            // default implementation claims it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                if(url == null)
                    return super.shouldOverrideUrlLoading(webView, (String)null);

                Logger.logInfo(getClass().getSimpleName() + " test001 shouldOverrideUrlLoading url:" + url);
                if (WebViewFragment.this instanceof TwoFactorWebFragment) {
                    if (isLoginSuccessUrl(url)) {
                        closeActivity();
                        return true;
                    }
                }

                if(handleUrl(webView, url) || super.shouldOverrideUrlLoading(webView, url))
                {
                    return true;
                }

                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        if(!TextUtils.isEmpty(userAgent))
        {
            // The suffix is appended to the default user agent instead of replacing it. Example:
            // default "D" and suffix "S" give "D S".
            final String defUa = webSettings.getUserAgentString();
            final String myUa = defUa + " " + this.userAgent;
            webSettings.setUserAgentString(myUa);
        }

        // Overview mode with a wide viewport zooms wide pages out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);

        //コンテンツ初期化
        webView.setWebChromeClient(new WebChromeClient() {
            // Leaves full screen: shows the WebView again and, when a callback is held, restores
            // the toolbar and portrait orientation, notifies the callback and detaches the view.
            // Both fields are cleared last so that a later onShowCustomView is accepted.
            @Override
            public void onHideCustomView() {

                if (customView == null)
                    return;

                final Activity activity = getActivity();

                getWebView().setVisibility(View.VISIBLE);

                if (customViewCallback != null) {
                    if (activity != null) {
                        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    customViewCallback.onCustomViewHidden();

                    // Hide the custom view.
                    ((ViewGroup) customView.getParent()).removeView(customView);
                    customView = null;
                    customViewCallback = null;
                }
            }

            // Enters full screen, for example for video. A second request while one view is
            // showing is refused by hiding the new view at once. The page is hidden, the
            // orientation follows the sensor, the toolbar is hidden, and the view is added over
            // the window content at full size.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                customView = view;
                getWebView().setVisibility(View.GONE);
                customViewCallback = callback;

                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                activity.findViewById(R.id.toolbar).setVisibility(View.GONE);

                final ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                activity.getWindow().addContentView(view, params);
            }
        });

        // Page scripts reach OptoutJsBridge as window.appJsInterface, and only its
        // @JavascriptInterface methods are callable from them.
        webView.addJavascriptInterface(new OptoutJsBridge(), "appJsInterface");

        // Cookies are set before loadPageIn so that the first request already carries them.
        setupCookies(webView);
        loadPageIn(webView, getArguments().getString("url"));
        return view;
    }

    /**
     * Stops loading, detaches both clients so that no late callback reaches this fragment, and
     * destroys the WebView through the field, since the view tree may already be gone here.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(this.webView != null)
        {
            this.webView.stopLoading();
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process, not just this one, so
     * onResume must resume them.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        final WebView webView = getWebView();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume()
    {
        // Reverses onPause: the process-wide timers resume first, then this view.
        super.onResume();
        final WebView webView = getWebView();
        webView.resumeTimers();
        webView.onResume();
    }


    /**
     * Handles the bottom back/forward buttons and the chat-bot view. A chat-bot tap is logged to
     * analytics with ChatBotView.label and opens the "chatbot" link URL.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.browserBackBottom:
                goBack2();
                break;
            case R.id.browserForwardBottom:
                goForward2();
                break;
            case R.id.chatBot:
                getSeApplication().sendGaHitOrScreen(
                        getString(R.string.event_category_chatbot),
                        getString(R.string.event_action_chatbot_web_view),
                        ChatBotView.label
                );
                openUrl(getAppProperty().getLinkURL(getActivity(), "chatbot"));
                break;
        }
    }

    public boolean isLoginSuccessUrl(String url) {
        if (url.contains("account/OP_OSD0150_004.do") || url.contains("2fa-config/success")) {
            AppPreferences.setLoginTwoFactorAuthExecuteDone(getContext(), "yes");
            AppPreferences.setLoginTwoFactorAuthRequiredFlg(getContext(), "1");
            Logger.logInfo(getClass().getSimpleName() + "　TwoFactorAuthWebViewFragment test001 url:success page_access");
        }

        switch (url) {  //分岐する
            case "sejapp://myseven":
            case "sejapp://twofactorset/success":
            case "sejapp://twofactorset/failed":
            case "sejapp://login/failed":
            case "sejapp://entry/success":
            case "sejapp://entry/failed":
            case "sejapp://twofactortel/success":
            case "sejapp://twofactortel/failed":
            case "sejapp://emailchange/success":
            case "sejapp://emailchange/failed":
            case "sejapp://idchange/success":
            case "sejapp://idchange/failed":
                return true;
            case "sejapp://login/success":
                AppPreferences.setLoginTwoFactorAuthExecuteDone(getContext(), "yes");
                AppPreferences.setLoginTwoFactorAuthRequiredFlg(getContext(), "1");
                Logger.logInfo(getClass().getSimpleName() + "　TwoFactorAuthWebViewFragment test001 url:success redirect_deep_link");
                return true;
            default:
                return false;
        }
    }
    @Override
    public void setupToolbar(SEJToolbar toolbar)
    {
        // Passes whether getMainTabIndex is non-negative and the WebView's current back/forward
        // state. The listener routes back, forward and reload to the same methods the bottom bar
        // uses.
        toolbar.setBrowserButtons(getMainTabIndex() >= 0, canGoBack2(), canGoForward2(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.browserBack:
                        goBack2();
                        break;

                    case R.id.browserForward:
                        goForward2();
                        break;

                    case R.id.browserReload:
                        reloadPage();
                        break;
                }
            }
        });
    }

    /**
     * The full-screen view from onShowCustomView and its callback; a non-null customView means
     * full screen is active and refuses another request.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Sends the given WebView's back/forward state to the activity toolbar, then refreshes the
     * bottom bar from getWebView.
     */
    protected void updateNavigationState(WebView webView) {
        //戻る、進むボタンの状態を更新する
        notifyNavigation(webView.canGoBack(), webView.canGoForward());

        //ボトムバーの状態を更新する
        updateBottomButtons();
    }

    /**
     * Changes only a BaseActivity's toolbar, and inside MainActivity only when this page is the
     * selected tab, so a tab that is not shown cannot overwrite the visible tab's buttons.
     */
    protected void notifyNavigation(boolean canGoBack, boolean canGoForward) {
        //戻る、進むボタンの状態を更新する
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            if (!(getActivity() instanceof MainActivity) || isOnMainTabSelected())
                ((BaseActivity) getActivity()).getToolbar().setBrowserEnabled(canGoBack, canGoForward);
        }
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType()
    {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle()
    {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public String getToolbarTitle()
    {
        // The argument title, or the first finished page's title when none was given; null before
        // then.
        return title;
    }

    @Override
    protected boolean hasBrowserQueryFlag(String url)
    {
        if (TextUtils.isEmpty(url))
            return false;

        final List<String> values = Uri.parse(url).getQueryParameters(queryKeyBrowser);
        return values != null && values.contains(queryValueOn);
    }

    /**
     * onWebPageFinished calls this only when no redirectTask is queued, so pages that redirect on
     * do not consume the flag; it resets after one clear.
     */
    private void clearHistoryIfPending() {
        if(clearHistoryPending){
            getWebView().clearHistory();
            clearHistoryPending=false;
        }
    }
}
