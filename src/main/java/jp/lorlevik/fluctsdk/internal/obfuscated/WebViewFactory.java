/*
 * Creates a WebView with the given chrome and view clients attached and a fixed setup: JavaScript
 * and DOM storage on, file and content access off, no scrollbars or zoom, a transparent background
 * and media playback without a user gesture. The short constructor takes the debug flag from
 * DebugMode.isEnabled(). That flag decides whether web contents debugging is turned on, and the
 * choice is logged either way.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.shared.LogWriter;

class WebViewFactory {
    private final Context context;
    private final WebChromeClient chromeClient;
    private final WebViewClient webViewClient;
    private final boolean debugEnabled;
    private final LogWriter logWriter;

    public WebViewFactory(@NonNull Context context, @NonNull WebChromeClient chromeClient, @NonNull WebViewClient webViewClient, @NonNull LogWriter logWriter) {
        this(context, chromeClient, webViewClient, DebugMode.isEnabled(), logWriter);
    }

    public WebViewFactory(@NonNull Context context, @NonNull WebChromeClient chromeClient, @NonNull WebViewClient webViewClient, boolean debugEnabled, @NonNull LogWriter logWriter) {
        this.context = context;
        this.chromeClient = chromeClient;
        this.webViewClient = webViewClient;
        this.debugEnabled = debugEnabled;
        this.logWriter = logWriter;
    }

    @NonNull
    WebView createWebView() {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // This reads DebugMode.isEnabled() at call time, not the debugEnabled field, so mixed
        // content follows the global mode even when the flag was passed in. The API check is
        // needed because setMixedContentMode exists only from Lollipop.
        if (DebugMode.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebChromeClient(chromeClient);

        // 縦横どちらのスクロールバーも表示しない
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setScrollContainer(false);

        // pinch to zoom は行わない
        settings.setSupportZoom(false);

        // JavaScriptは有効にする
        settings.setJavaScriptEnabled(true);
        // DOM storage gives page scripts localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // JavaScriptから動画を自動再生可能にする
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // 背景を透明にする
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(webViewClient);

        // WebViewのデータベースは独自パスへ
        if (context instanceof InputMethodService) {
            // An InputMethodService context gets its own databases_ims directory on every API
            // level. Other contexts set a database path only below KitKat, because from KitKat on
            // setDatabasePath has no effect.
            settings.setDatabasePath(context.getDir("databases_ims", Context.MODE_PRIVATE).getAbsolutePath());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getAbsolutePath());
        }

        // Debugging is turned on only when debugEnabled is true on KitKat or later.
        // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the process,
        // and nothing here turns it off again.
        if (!debugEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            logWriter.debug("WebViewFactory", "WebContentsDebugging is disabled.");
        } else {
            WebView.setWebContentsDebuggingEnabled(true);
            logWriter.debug("WebViewFactory", "WebContentsDebugging is enabled.");
        }

        return webView;
    }
}
