/*
 * Watches the PayPay terms page in the agreement WebView and feeds page events back to the
 * fragment's controls. After each page finishes, it schedules a ScrollCheckTask that reads the
 * scroll view, content, checkbox and label held in these fields. Main-frame load or HTTP errors
 * raise a dialog with request code 201, which AgreementFragment.onResult handles. Tapped links
 * never load inside the WebView; they open externally or in a new tab.
 */
package jp.co.sellalix.app.fragment.agreement;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.Logger;

import app.dialog.ErrorDialogFragment;

class AgreementWebViewClient extends WebViewClient{
    final AgreementFragment fragment;
    final ScrollView scrollView;
    final View scrollContent;
    final CheckBox checkBox;
    final TextView checkboxText;
    final SEJApplication application;

    AgreementWebViewClient(AgreementFragment fragment,ScrollView scrollView,View scrollContent,final CheckBox checkBox,final TextView checkboxText,SEJApplication application) {
        this.fragment = fragment;
        this.scrollView = scrollView;
        this.scrollContent = scrollContent;
        this.checkBox = checkBox;
        this.checkboxText = checkboxText;
        this.application = application;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Runs on the main thread after 1000 ms. The fragment's listener only reacts to scrolling,
        // so this check is what unlocks a page too short to scroll.
        Handler handler = new Handler(Looper.getMainLooper());
        // 1秒後に実行
        handler.postDelayed(new ScrollCheckTask(this), 1000);

    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        Logger.logInfo("webview onReceivedError");
        super.onReceivedError(view, req, rerr);
        // Only main-frame failures show a dialog; sub-resource failures are only logged. Request
        // code 201 sends the dialog result to onResult, which closes the activity.
        if(req.isForMainFrame()) {
            // The WebViewClient ERROR_ constants are negative, so this check covers those codes.
            if (rerr.getErrorCode() < 0) {
                ErrorDialogFragment.showCommonErrorDialog(
                        201, fragment, fragment.getFragmentManager(),
                        application.getString(R.string.appcenter_error_timeout), false
                );
            }
        }
    }
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
        Logger.logInfo("webview onReceivedHttpError" + error.getStatusCode());
        // Any HTTP error status on the main frame shows the same timeout message.
        if(request.isForMainFrame()) {
            ErrorDialogFragment.showCommonErrorDialog(
                    201, fragment, fragment.getFragmentManager(),
                    application.getString(R.string.appcenter_error_timeout), false
            );
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links carrying browser=on open in an external viewer with the browser query key removed;
        // every other link opens through openUrlNewTab. Returning true keeps the WebView on the
        // terms page.
        if(url.contains("browser=on")) {
            Uri uri = Uri.parse(fragment.removeQueryParameter(url, fragment.getString(R.string.url_query_key_browser)));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            fragment.startActivity(intent);
        }else{
            fragment.openUrlNewTab(url, fragment.getString(R.string.screen_paypay_covenant),fragment.getScreenName(),null,false,false);
        }
        return true;
    }


}
