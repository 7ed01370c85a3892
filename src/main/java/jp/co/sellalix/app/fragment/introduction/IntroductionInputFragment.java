/*
 * Lets the user type a 12-character referral code and register it, while a WebView above the field
 * shows the campaign list page. The register button is enabled once any text is typed. submitCode
 * then checks the code locally, and only a valid code reaches requestRegistration, which sends it
 * under request code 300. In onResponseSuccess, result code "050" maps the server's message code
 * to an error text; any other result swaps the input area and WebView for the completion layout.
 * Links marked for the browser are opened in an external app, and the home button closes the
 * activity with RESULT_OK.
 */
package jp.co.sellalix.app.fragment.introduction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.ApiError;
import app.introduction.RegistIntroductionCampaignCodeTask;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * [ご紹介キャンペーン] 紹介コード入力画面
 */
public class IntroductionInputFragment extends BaseFragment implements ActivityResultCallback {
    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_intro_campaign_input);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_introduction_input);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Hidden together with the WebView once registration succeeds.
     */
    private View inputLayout;
    /**
     * Set to empty in onViewCreated and overwritten by every failed submit; a successful submit
     * leaves it unchanged.
     */
    private TextView errorText;
    private WebView webView;
    private View completedLayout;
    private Button registerButton;
    private EditText codeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_introduction_input, container, false);
    }

    /**
     * Webviewの取得をする
     */
    protected WebView getWebView() {
        // Returns null when the fragment has no view, that is, before onCreateView has produced
        // one or after it has been destroyed.
        if(getView() == null) {
            return null;
        }
        return (WebView)getView().findViewById(R.id.webView);
    }

    @Override
    public void onPause() {
        super.onPause();

        WebView webView = getWebView();
        // onPause pauses this WebView, while pauseTimers pauses JavaScript timers for every
        // WebView in the process; onResume undoes both.
        webView.onPause();
        webView.pauseTimers();
    }

    /**
     * 再開
     */
    @Override
    public void onResume() {
        super.onResume();

        WebView webView = getWebView();
        webView.resumeTimers();
        webView.onResume();
    }

    /**
     * 紹介コードを送信して結果を取得する
     */
    private void submitCode() {
        // The text is used as typed, without trimming, so a leading or trailing space makes the
        // length or pattern check fail.
        String code = this.codeInput.getText().toString();

        // 文字数と英数字のみで構成されるかチェックする
        if (code.length() != 12 || !code.matches("^[0-9a-zA-Z]*$")) {
            // エラーをセットして終了
            this.errorText.setText(getString(R.string.introduced_code_invalid));
            // A local failure shows the invalid-code message, sends a "Failed" event and makes no
            // request. For example, "abc123" fails on length, while "ABCD1234EFGH" passes both
            // checks.
            getApp().sendGaHitOrScreen(
                    getString(R.string.event_category_intro_campaign_input),
                    getString(R.string.event_action_send_code),
                    "Failed"
            );
            return;
        }

        // Only a code of exactly 12 ASCII letters or digits gets this far.
        requestRegistration();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Application app = getApp();

        this.inputLayout = view.findViewById(R.id.inputLayout);
        this.errorText = view.findViewById(R.id.error);
        this.errorText.setText("");
        this.webView = view.findViewById(R.id.webView);
        this.completedLayout = view.findViewById(R.id.completedLayout);
        // The completion layout stays hidden until the server accepts a code.
        this.completedLayout.setVisibility(View.GONE);

        // ユーザーエージェント文字列を設定する
        try {
            // The user agent becomes the WebView default, a space, then the app's user_agent
            // string filled in with versionName. JavaScript is enabled last in the same try, so if
            // the package lookup throws, JavaScript also stays disabled.
            WebSettings settings = this.webView.getSettings();
            PackageManager manager = app.getPackageManager();
            PackageInfo info = manager.getPackageInfo(app.getPackageName(),0);
            String version = info.versionName;
            String userAgentPlus = app.getString(R.string.user_agent, version);
            String userAgent = settings.getUserAgentString() + " " + userAgentPlus;
            settings.setUserAgentString(userAgent);
            settings.setJavaScriptEnabled(true);
        } catch (Exception ex) {
            Logger.logInfo("");
        }

        // WebViewClientとしての動作を定義する
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Resource errors are logged and then passed on to the default handling.
                Logger.logInfo("webview onReceivedError");
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors are only logged with their status code; the default handler is not
                // called.
                Logger.logInfo("webview onReceivedHttpError" + errorResponse.getStatusCode());
            }

            /**
             * WebコンテンツからURLが読み込まれるとき
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // ブラウザ起動要求の場合
                if(hasBrowserQueryFlag(url)) {
                    // URLからクエリ文字列を削除
                    String u = removeQueryParameter(url, getString(R.string.url_query_key_browser));

                    // 外部のアプリで開く
                    Uri uri = Uri.parse(u);
                    // hasBrowserQueryFlag decides whether this URL is meant for an external app.
                    // If so, the parameter named by url_query_key_browser is removed and the rest
                    // is opened with ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                    // Returning true stops the WebView from loading the URL itself.
                    return true;
                }

                // Every other URL goes to the default handling, which lets the WebView load it.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // URL取得を行う
        AppProperty.IntroductionCampaignProperty p = getAppProperty().getIntroductionCampaign();
        // The campaign list URL is read from the app properties and loaded once, when the view is
        // created.
        this.webView.loadUrl(p.getCampaignListUrl());

        // 登録ボタンを取得する
        this.registerButton = view.findViewById(R.id.registerButton);
        // タップ時の動作を設定する
        this.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });
        // The button starts disabled; the TextWatcher below enables it as text is typed.
        this.registerButton.setEnabled(false);

        // 文字列入力時の挙動を定義する
        this.codeInput = view.findViewById(R.id.code);
        // The watcher only checks for non-empty text; length and characters are checked in
        // submitCode.
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 1文字でも入力したら登録ボタンを有効にする
                registerButton.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // ホームに戻るボタンを取得する
        Button backButton = view.findViewById(R.id.backButton);
        // タップ時の動作を設定する
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });
    }

    private void goHome() {
        getApp().sendGaHitOrScreen(
                getString(R.string.event_category_intro_campaign_input),
                getString(R.string.event_action_to_home),
                null
        );

        // If the fragment is detached, the result is skipped, but closeActivity is still called.
        Activity act = getActivity();

        if (act != null) {
            act.setResult(Activity.RESULT_OK, new Intent(act, MainActivity.class));
        }

        closeActivity();
    }

    //
    // -------------------------------------------------------------------------------------
    // Web通信
    // -------------------------------------------------------------------------------------
    //
    /**
     * AppCenter に API リクエストします
     */
    private void requestRegistration() {
        // The code is read from the field again; submitCode calls this right after its check, so
        // this is the same value that was validated.
        stopLoading();

        String sessionId = getSessionId();

        // 紹介コード登録API
        putPendingFragment(300, RegistIntroductionCampaignCodeTask.create(
                getActivity(),
                300,
                sessionId,
                this.codeInput.getText().toString(),
                this
        ));
    }

    /**
     * リクエスト成功時の処理を行う。
     *
     * @param requestCode   要求コード
     * @param statusCode    ステータスコード
     * @param responseModel モデル
     */
    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, statusCode, responseModel);
        endLoading();

        if (requestCode == 300) {
            // 紹介コード登録
            String message = "";

            // The server reports a rejected code through the success callback with result code
            // "050". For example, message code "ME_SFL_AI00012" shows the already-registered text,
            // and "ME_SFL_AI00013" the expired text.
            if (responseModel.getCommonInfo().getResultCode().equals("050")) {
                // 登録失敗
                switch (responseModel.getCommonInfo().getMessageCode()) {
                    // 入力不正エラー
                    case "ME_SFL_AI00010":
                    case "ME_SFL_AI00016":
                    case "ME_SFL_AI00014":
                    case "ME_SFL_AI00015":
                        message = getString(R.string.introduced_code_invalid);
                        break;

                    // 入力済みエラー
                    case "ME_SFL_AI00012":
                        message = getString(R.string.introduced_code_registered);
                        break;

                    // 入力期限切れエラー
                    case "ME_SFL_AI00013":
                        message = getString(R.string.introduced_code_expired);
                        break;

                    // 入力対象外エラー
                    case "ME_SFL_AI00011":
                    case "ME_SFL_AI00017":
                    case "ME_SFL_AI00018":
                        message = getString(R.string.introduced_code_not_covered);
                        break;
                    default:
                        // An unknown message code clears the error text, but the event is still
                        // sent as "Failed".
                        message = "";
                }

                this.errorText.setText(message);
                getApp().sendGaHitOrScreen(
                        getString(R.string.event_category_intro_campaign_input),
                        getString(R.string.event_action_send_code),
                        "Failed"
                );
                return;
            }

            // 入力画面を非表示にして完了画面を表示する
            this.inputLayout.setVisibility(View.GONE);
            // Any result code other than "050" counts as success, and the input area is swapped
            // for the completion layout.
            this.webView.setVisibility(View.GONE);
            this.completedLayout.setVisibility(View.VISIBLE);

            // The keyboard is hidden using the completion layout's window token, which belongs to
            // the same window as the input field.
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(this.completedLayout.getWindowToken(), 0);

            getApp().sendGaHitOrScreen(
                    getString(R.string.event_category_intro_campaign_input),
                    getString(R.string.event_action_send_code),
                    "Success"
            );
        }
    }
    /**
     * リクエストエラー発生時の処理を行う。
     *
     * @param requestCode       要求コード
     * @param statusCode        ステータスコード
     * @param commonInfo        共通情報
     * @param authenticateError 認証情報
     */
    @Override
    public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo, MbaasException authenticateError) {
        endLoading();

        // A member-negative error gets its own dialog with request code 298; every other error
        // falls through to the default BaseFragment handling.
        if (ApiError.isMemberNegaError(commonInfo)) {
            // 会員ネガエラー
            String message = ApiError.getDisplayMessage(getActivity(), statusCode, commonInfo);
            ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
        } else {
            // 通常のエラー処理を行う
            super.onResponseError(requestCode, statusCode, commonInfo, authenticateError);
        }
    }
}
