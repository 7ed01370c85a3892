/*
 * Shows a web page in a touch-lockable WebView and turns certain URLs into native actions.
 * onCreate keeps the screen on, remembers the current brightness and loads the Uri passed in the
 * intent. The WebViewClient intercepts navigations: a QR request on the custom scheme launches a
 * zxing scan, and onActivityResult loads the route page with the scanned text as a query
 * parameter. The WebChromeClient tracks progress, blocking touch while loading, and at completion
 * re-applies brightness for the shown page's route. The pageStarted and progressHidden flags are
 * shared between the two clients.
 */
package jp.co.lordania.sevenpayweb.view.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.lordania.sevenpayweb.R;
import jp.co.lordania.sevenpayweb.config.WebConfig;
import jp.co.lordania.sevenpayweb.config.WebConfig.NativeAction;
import jp.co.lordania.sevenpayweb.config.WebConfig.PageRoute;
import jp.co.lordania.sevenpayweb.webkit.LordaNiaWebView;

public class LordaNiaWebActivity extends BaseActivity {

  private ProgressBar progressBar;
  private LordaNiaWebView webView;
  /**
   * Set when the bar is first hidden and never reset, so the bar stays hidden for all later page
   * loads.
   */
  private boolean progressHidden;
  /**
   * Set by onPageStarted and cleared at 100% progress, so only a load that actually started can
   * hide the bar.
   */
  private boolean pageStarted;
  /**
   * Brightness read at creation, restored on routes that don't require full brightness.
   */
  private float screenBrightness;

  public LordaNiaWebActivity() {
    super(R.layout.activity_seven_pay_web);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    screenBrightness = getScreenBrightness();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    webView = findViewById(R.id.web_seven_pay);
    // The launching intent must carry a Uri under this key, because loadPage calls toString on it.
    Uri webUrl = getIntent().getParcelableExtra("LordaNiaWebUrl");
    loadPage(webView, webUrl);
    // resumeTimers is process-wide, so it also undoes an earlier pauseTimers from any other
    // WebView.
    webView.resumeTimers();

    progressBar = findViewById(R.id.progressBar);
    // Matches the 0 to 100 range that onProgressChanged reports, so progress values are set
    // directly.
    progressBar.setMax(100);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    releaseWebView();
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    IntentResult result = null;
    switch (requestCode) {
      // request code used by IntentIntegrator
      case 49374:
        result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        break;
    }

    // A cancelled scan gives null contents and falls through to super, the same as an unrelated
    // request code.
    if (result != null && result.getContents() != null) {
      Map<String, String> map = new LinkedHashMap<>();
      map.put("qrdata", result.getContents());
      // Example: scanning ABC passes qrdata=ABC with BASE_URL to the route's buildUri;
      // LinkedHashMap keeps parameter order.
      Uri uri = PageRoute.AZ_A_CH_004_004.buildUri(WebConfig.BASE_URL, map);
      webView.loadUrl(uri.toString());
    } else {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  private static String appendUserAgentSuffix(final String userAgent) {
    // Example: a default agent "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... sejapp/1.0.0".
    return userAgent + " sejapp/1.0.0";
  }

  @SuppressLint("SetJavaScriptEnabled")
  private static void configureSettings(final WebSettings settings) {
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);
    settings.setJavaScriptEnabled(true);
    settings.setAppCacheEnabled(false);
    // LOAD_NO_CACHE makes every load go to the network instead of reusing cached responses.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setUserAgentString(appendUserAgentSuffix(settings.getUserAgentString()));

    if (Objects.equals("release", "local")) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
  }

  private PageRoute resolvePageRoute(final Uri uri) {
    return PageRoute.fromUri(uri);
  }

  private void updateBrightness(final PageRoute pageRoute) {
    // full brightness on routes that ask for it, otherwise the brightness saved at creation
    final float brightness = pageRoute != null && pageRoute.requiresMaxBrightness() ? 1.0F : screenBrightness;
    setScreenBrightness(brightness);
  }

  private void loadPage(final WebView webView, final Uri uri) {
    // Clients are attached before loadUrl so the first page's start and progress callbacks reach
    // them.
    webView.setWebViewClient(createWebViewClient());
    webView.setWebChromeClient(createWebChromeClient());
    webView.loadUrl(uri.toString());
    configureSettings(webView.getSettings());
  }

  /**
   * A null route falls back to the brightness saved in onCreate.
   */
  private void handleUri(final Uri uri) {
    final PageRoute pageRoute = resolvePageRoute(uri);
    updateBrightness(pageRoute);
  }

  /**
   * Detaching the clients before destroy stops callbacks reaching this activity; nulling the field
   * makes a second call do nothing.
   */
  private void releaseWebView() {
    if (webView != null) {
      webView.stopLoading();
      webView.setWebViewClient(null);
      webView.setWebChromeClient(null);
      webView.destroy();
    }
    webView = null;
  }

  private WebViewClient createWebViewClient() {
    return new WebViewClient() {

      @Override
      public void onPageCommitVisible(final WebView view, final String url) {
        super.onPageCommitVisible(view, url);
      }

      @Override
      public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Arms the chrome client to hide the progress bar at the next 100%.
        pageStarted = true;
        // Only https loads can be paused; other schemes keep running whatever shouldPauseWebView
        // returns.
        if (Objects.equals("https", Uri.parse(url).getScheme())) {
          if (shouldPauseWebView()) {
            view.onPause();
          }
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }

      // API 24 and later use this overload and older levels use the String one; both go through
      // handleOverrideUrl so behavior matches.
      @TargetApi(Build.VERSION_CODES.N)
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        final Uri uri = request.getUrl();
        return handleOverrideUrl(view, uri);
      }

      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        final Uri uri = Uri.parse(url);
        return handleOverrideUrl(view, uri);
      }

      // True means the URL was handled natively and the WebView does not load it; false lets it
      // load. The location check runs first, so a matching page opens externally even before the
      // scheme is examined.
      private boolean handleOverrideUrl(final WebView view, final Uri uri) {
        final PageRoute pageRoute = resolvePageRoute(uri);
        if (hasLocationId(uri, pageRoute)) {
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          view.getContext().startActivity(intent);
          return true;
        }
        final String scheme = uri.getScheme();
        if (Objects.equals("sevenpayweb", scheme)) {
          final String action = uri.getAuthority();
          // A sevenpayweb URL whose authority matches neither action falls through and returns
          // false.
          if (Objects.equals(NativeAction.QR_READER.getAuthority(), action)) {
            IntentIntegrator integrator = new IntentIntegrator(LordaNiaWebActivity.this);
            integrator.setCaptureActivity(LordaNiaCaptureActivity.class);
            integrator.setPrompt(""); // 空白にすることでプロンプトを表示しない
            integrator.setBeepEnabled(false);
            integrator.initiateScan();
            return true;
          } else if (Objects.equals(NativeAction.CLOSE_WINDOW.getAuthority(), action)) {
            finish();
            return true;
          }
        } else if (Objects.equals("sejapp", scheme)) {
          // sejapp URLs go to whatever app handles them and this screen closes.
          final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          view.getContext().startActivity(intent);
          finish();
          return true;
        }
        return false;
      }

      // True only for the AZ_A_CO_000_001 route with a non-empty locationID: ?locationID=12
      // matches, ?locationID= does not.
      private boolean hasLocationId(final Uri uri, final PageRoute pageRoute) {
        if (Objects.equals(PageRoute.AZ_A_CO_000_001, pageRoute)) {
          final String locationId = uri.getQueryParameter("locationID");
          return locationId != null && !locationId.isEmpty();
        }
        return false;
      }
    };
  }

  private WebChromeClient createWebChromeClient() {
    return new WebChromeClient() {
      @Override
      public void onProgressChanged(final WebView view, final int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
          // ページの表示が完全終了
          final Uri uri = Uri.parse(view.getUrl());
          // Uses the URL actually shown, which after a redirect can differ from the one requested.
          handleUri(uri);
          // Paired with the disable below, so a half-loaded page takes no taps.
          webView.setEnabledTouchEvent(true);
          // A 100% report with no preceding onPageStarted leaves the bar and flags unchanged.
          if (pageStarted) {
            if (!progressHidden) {
              progressHidden = true;
              progressBar.setVisibility(View.GONE);
            }
            pageStarted = false;
          }
        } else {
          // ページを読み込み中
          progressBar.setProgress(newProgress);
          webView.setEnabledTouchEvent(false);
        }
      }
    };
  }
}
