/*
 * Opens a serial-code link from the news list in a WebView. isSerialCodeUrl picks out such links,
 * and createArgsWithTitle packs the URL, token and user agent into arguments. onCreateView
 * configures the page, sets the session token as a cookie for the URL, exposes a clipboard bridge
 * to page scripts, and loads the URL. Any navigation the page starts afterwards is handed to
 * another app.
 */
package jp.co.sellalix.app.fragment.myseven.news;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.view.SEJToolbar;

public class SerialCodeFragment extends WebViewFragment{

    /**
     * Static and therefore shared by all instances; each onCreateView reassigns it to the
     * process-wide CookieManager.
     */
    private static CookieManager cookieManager3;

    /**
     * Matches the marker anywhere in the URL; a null or empty URL is never a serial-code link.
     */
    public static boolean isSerialCodeUrl(String url){
        if(TextUtils.isEmpty(url)){
            return  false;
        }

        return url.contains("serialCodeOsrse_id");
    }

    /**
     * Stores the URL and token under "url" and "omniToken". The user agent is formatted from the
     * app's versionName, and if the package lookup fails the "userAgent" key is simply absent.
     */
    public static Bundle createArgsWithTitle(Context context, String url, String omniToken){
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("omniToken", omniToken);
        try {
            String userAgent = context.getString(
                    R.string.user_agent,
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
            );
            bundle.putString("userAgent", userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return bundle;
    }

    @Override
    public String getScreenName() {
        // The analytics screen name is the serial-code screen name plus "/" and the loaded URL.
        return getString(R.string.screen_name_serial_code)+"/"+
                getArguments().getString("url");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        WebView webView = rootView.findViewById(R.id.webView);

        cookieManager3 = CookieManager.getInstance();
        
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
                stopLoading();

                Logger.logInfo("webview onPageStarted url="+url);
            }

            // Every navigation after the initial load goes to an ACTION_VIEW intent; returning
            // true keeps the WebView itself from loading it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri webpage = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);

                return true;
            }
        });

        // A non-empty userAgent is appended to the WebView's default string, not substituted for
        // it.
        if (!TextUtils.isEmpty(userAgent)) {
            String ua = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(ua + " " + userAgent);
        }

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

                webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as NativeAndroid.copyToClipboard, which needs JavaScript
        // enabled on the line before.
        webView.addJavascriptInterface(new ClipboardBridge(), "NativeAndroid");

                String url = getArguments().getString("url");//loadURL

                cookieManager3.setAcceptCookie(true);
        // The token cookie is set before loadPageIn, so the first request for the URL already
        // carries it.
        cookieManager3.setCookie(url, "token="+getSessionId()+"; path=/; secure");
        cookieManager3.setAcceptThirdPartyCookies(webView, true);
        Logger.logInfo("send cookie: token");

        loadPageIn(webView, url);

        return rootView;
    }

    @Override
    public void setupToolbar(SEJToolbar toolbar) {
        toolbar.setBrowserButtons(false, false, false, null);
    }

    public class ClipboardBridge {
        @JavascriptInterface
        public void copyToClipboard(String str) {
            ClipboardManager clipboard = (ClipboardManager) (getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE));
            // The string from the page is copied as plain text with the label "serialCopy".
            ClipData clip = ClipData.newPlainText("serialCopy", str);
            clipboard.setPrimaryClip(clip);
        }
    }

}
