/*
 * Shows the terms-agreement dialog and leads the user from reading the terms into login. onStart
 * finds the views, asks BrariLixLoginClient for the terms of the given division and loads the
 * returned URL into a WebView. The agree checkbox is enabled only after a page finishes without an
 * error, and checking it enables OK. OK opens LoginDialogFragment with the stored credentials,
 * terms version and division, and the outcome comes back through onLoginResult. NG opens the
 * auth-type selection dialog instead, and a failed fetch or page load shows the error layout with
 * a reload button.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import jp.brarilix.library.R;
import jp.tordatra.brarilix.BrariLixLoginClient;
import jp.tordatra.brarilix.BrariLixWrapper;

/**
 * 規約同意ダイアログ
 */
public class TermsDialogFragment extends DialogFragment implements LoginDialogFragment.LoginResultListener {

    /**
     * Argument-bundle keys written by newInstance and read back in onAttach, so both places must
     * use the same constants.
     */
    private static final String KEY_USER_ID = "id";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TERMS = "termsDivision";
    private String userId;
    private String password;
    private String termsDivision;
    private String termsVersion;

    private WebView webView;
    private LinearLayout progressLayout;
    private LinearLayout errorLayout;
    private Button reloadButton;
    private Button ngButton;
    private Button okButton;
    private CheckBox agreeCheckBox;
    private CheckBox paddedCheckBox;
    private BrariLixLoginClient termsService;
    /**
     * Null until a terms request succeeds. The reload button uses null to choose between fetching
     * again and reloading, and shouldOverrideUrlLoading uses the value as the prefix that keeps
     * links inside the WebView.
     */
    private String termsUrl;

    /**
     * Set true by a failed terms request or a page error, and reset to false at each page start.
     * onPageFinished enables the checkbox only when this is not true.
     */
    private Boolean loadFailed;
    /**
     * 同意画面を初期化する.
     */
    static TermsDialogFragment newInstance(String userId, String password, String termsDivision) {
        // Values go into the arguments bundle rather than fields, so the framework can hand them
        // back when it re-creates the fragment.
        TermsDialogFragment instance = new TermsDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_USER_ID, userId);
        args.putString(KEY_PASSWORD, password);
        args.putString(KEY_TERMS, termsDivision);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onLoginResult(int result, String message, AuthType authType) {
        // Zero means authentication succeeded. Any other code goes to MessageDialogFragment and
        // this dialog stays open, so the user can try again.
        if (result != 0) {
            // 認証エラーの場合
            MessageDialogFragment.newInstance(result).show(getFragmentManager(), getTag());
        } else {
            // 認証成功の場合
            ConfirmDialogFragment.newInstance(authType).show(getFragmentManager(), getTag());
            // Dismissed only on success, after the confirm dialog is shown under the same tag.
            dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateDialog and onStart, so the click handlers set up there can
        // rely on these fields.
        userId = getArguments().getString(KEY_USER_ID);
        password = getArguments().getString(KEY_PASSWORD);
        termsDivision = getArguments().getString(KEY_TERMS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. The child views are looked up later through getDialog() in
        // onStart, once the dialog exists.
        View v = inflater.inflate(R.layout.seven_spot_dialog_terms, null);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
    }

    @Override
    public void onDestroyView() {
        // Stops loading and detaches both clients before destroy, so no page callback reaches this
        // fragment after its view is gone. The WebView is also taken out of its parent before
        // destroy.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // サービス
        termsService = new BrariLixLoginClient(getActivity());

        // メンバー
        progressLayout = (LinearLayout) getDialog().findViewById(R.id.termes_progress);
        errorLayout = (LinearLayout) getDialog().findViewById(R.id.termes_error);
        reloadButton = (Button) getDialog().findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No URL means the terms request has not yet succeeded, so the terms are fetched
                // again. Once a URL is known, only the page is reloaded.
                if (termsUrl == null) {
                    progressLayout.setVisibility(View.VISIBLE);
                    termsService.requestTerms(termsDivision, new BrariLixWrapper.ResultCallback() {
                        @Override
                        public void onResult(BrariLixWrapper service, int result, String message) {
                            progressLayout.setVisibility(View.GONE);
                            if (result == 0) {
                                if (service instanceof BrariLixLoginClient) {
                                    termsVersion = ((BrariLixLoginClient) service).getTermsVersion();
                                    termsUrl = ((BrariLixLoginClient) service).getTermsUrl();
                                    // 遷移
                                    webView.loadUrl(termsUrl);
                                }
                            } else {
                                errorLayout.setVisibility(View.VISIBLE);
                                progressLayout.setVisibility(View.GONE);
                                loadFailed = true;
                            }
                        }
                    });
                } else {
                    webView.reload();
                }
            }
        });
        okButton = (Button) getDialog().findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the listener so that onLoginResult gets the outcome.
                // termsVersion was set together with termsUrl before any page could load and
                // enable the checkbox.
                LoginDialogFragment loginFragment =
                        LoginDialogFragment.newInstance(TermsDialogFragment.this, userId, password, termsVersion, termsDivision, AuthType.OMNI);
                loginFragment.show(getFragmentManager(), getTag());
            }
        });
        // OK starts disabled, and from then on the checkbox click listener keeps it equal to the
        // checked state.
        okButton.setEnabled(false);
        ngButton = (Button) getDialog().findViewById(R.id.ng_button);
        ngButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 認証選択ダイアログへ
                SelectAuthTypeDialogFragment.newInstance().show(getFragmentManager(), getTag());
                // Declining does not close the flow; it moves to the auth-type choice and then
                // closes this dialog.
                dismiss();
            }
        });
        agreeCheckBox = (CheckBox) getDialog().findViewById(R.id.checkBox);
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                okButton.setEnabled(cb.isChecked());
            }
        });
        // Below API 17 the gap between box and text is widened. paddedCheckBox records which view
        // was padded, so repeated onStart calls do not add the padding twice to the same view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && paddedCheckBox != agreeCheckBox) {
            paddedCheckBox = agreeCheckBox;
            // チェックボックスとテキストの間隔を調整
            float d = getResources().getDisplayMetrics().density;
            // Converts 10dp to pixels with rounding. At density 2.0 this is (int)(20.5) = 20
            // pixels added to the left padding.
            agreeCheckBox.setPadding(agreeCheckBox.getPaddingLeft() + (int) (10.0f * d + 0.5f), agreeCheckBox.getPaddingTop(),
                    agreeCheckBox.getPaddingRight(), agreeCheckBox.getPaddingBottom());
        }

        // チェックボックスを初期化
        agreeCheckBox.setChecked(false); // WebView読み込み完了までは非活性に
        // Unchecked and disabled until a terms page finishes loading. setChecked does not fire the
        // click listener, so OK stays disabled from the earlier call.
        agreeCheckBox.setEnabled(false);

        // WebView初期化
        webView = (WebView) getDialog().findViewById(R.id.termes_web_view);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAppCacheEnabled(false);
        // With the app cache off and LOAD_NO_CACHE, each load fetches the terms from the network
        // rather than a stored copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // The lowest initial scale, together with overview mode and the wide viewport, starts the
        // page zoomed out to its full width.
        webView.setInitialScale(1);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Every navigation, reloads included, hides the page and disables agreement until
                // the new page finishes.
                agreeCheckBox.setEnabled(false);
                TermsDialogFragment.this.webView.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // WebView still calls onPageFinished after onReceivedError. This check keeps the
                // checkbox disabled for such a page.
                if (loadFailed != true) {
                    agreeCheckBox.setEnabled(true);
                }
                progressLayout.setVisibility(View.GONE);
                TermsDialogFragment.this.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                errorLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                loadFailed = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 規約URL以外のリンク先は外部ブラウザで表示
                if (url.startsWith(termsUrl)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Any URL that does not begin with termsUrl goes to an ACTION_VIEW intent.
                    // Returning true stops the WebView from loading it, while URLs under termsUrl
                    // fall through to the default and load in place.
                    ExternalIntents.startActivity(TermsDialogFragment.this.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            }
        };
        webView.setWebViewClient(webViewClient);

        // サーバから規約を取得
        termsService.requestTerms(termsDivision, new BrariLixWrapper.ResultCallback() {
            @Override
            public void onResult(BrariLixWrapper service, int resultCode, String message) {
                progressLayout.setVisibility(View.GONE);
                // The first terms fetch uses the same handling as the reload button. On success it
                // stores the version and URL and loads the page; on failure it shows the error
                // layout and marks the load as failed.
                if (resultCode == 0) {
                    if (service instanceof BrariLixLoginClient) {
                        termsVersion = ((BrariLixLoginClient) service).getTermsVersion();
                        termsUrl = ((BrariLixLoginClient) service).getTermsUrl();
                        // 遷移
                        webView.loadUrl(termsUrl);
                    }
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    loadFailed = true;
                }
            }
        });
    }
}
