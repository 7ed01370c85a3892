/*
 * Shows a privacy terms page in a WebView with accept and deny buttons, and reports the outcome to
 * the activity that started it. Each button submits its status through
 * Popinfo.setPrivacyControlStatus and waits for the asynchronous callback. The result becomes
 * RESULT_OK when the callback reports true and RESULT_CANCELED otherwise, and then the activity
 * finishes. The result therefore reflects the callback, not which button was pressed: a Deny that
 * reports true also returns RESULT_OK.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * Activity class of the privacy policy notification
 *  for notifying privacy changes to end users.
 */public class PopinfoPrivacyControlActivity extends Activity {

    /**
     * Starts the activity.
     *
     * @param savedInstanceState State information
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popinfo_privacy_control);
        // Must run after setContentView, because it looks up views in that layout by ID.
        setupDefaultLayout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Initializes the UI by default layout.
     */
    private void setupDefaultLayout() {
        WebView webView = (WebView) findViewById(R.id.popinfo_privacy_control_webview);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport combined with overview mode scales the page to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // The page is bundled with the app and served from its assets folder.
        webView.loadUrl("file:///android_asset/privacy_terms_sample.html");

        Button acceptBtn = (Button) findViewById(R.id.popinfo_privacy_control_accept_button);
        Button denyBtn = (Button) findViewById(R.id.popinfo_privacy_control_deny_button);

        // Sets to accept policy.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity stays open until the callback fires, since finish is called only
                // inside it.
                Popinfo.setPrivacyControlStatus(
                        PopinfoPrivacyControlActivity.this,
                        PopinfoPrivacyControlStatus.Accepted,
                        new PopinfoAsyncCallback<Boolean>() {
                            @Override
                            public void onResponse(Boolean result) {
                                if (result) {
                                    // setResult is called before finish so that the result reaches
                                    // the caller's onActivityResult.
                                    setResult(RESULT_OK);
                                } else {
                                    setResult(RESULT_CANCELED);
                                }
                                finish();
                            }
                        }
                );
            }
        });

        // Sets not to accept policy. (not accepted)
        denyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Popinfo.setPrivacyControlStatus(
                        PopinfoPrivacyControlActivity.this,
                        PopinfoPrivacyControlStatus.Denied,
                        new PopinfoAsyncCallback<Boolean>() {
                            @Override
                            public void onResponse(Boolean result) {
                                if (result) {
                                    setResult(RESULT_OK);
                                } else {
                                    setResult(RESULT_CANCELED);
                                }
                                finish();
                            }
                        }
                );
            }
        });
    }
}
