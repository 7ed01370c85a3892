/*
 * Handles the screen where a signed-in member re-enters their password to turn on biometric login.
 * onCreate clears leftover login state in AppPrefs, starts a device-attribute send that yields a
 * fingerprint key, and arms a 20-second timeout; the login button waits for the key or the timeout
 * before calling runLogin. A successful login or service-resume response supplies a token, member
 * info is then fetched, login info is saved and a BiometricPrompt runs; on success the credentials
 * are stored and a biometric-setting API call with request code 320 is made. Error responses
 * branch to an inline mismatch message, the idp web view (991), the two-factor web view (999),
 * agreement screens (103/105) or dialogs, and onActivityResult resumes the matching login call
 * using values kept in AppPrefs "pre" entries.
 */
package jp.co.sellalix.app.fragment.biometric;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.res.ResourcesCompat;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.member.BiometricSettingTask;
import app.omni.OmniResultCallback;
import app.member.token.ReferMemberInfoRequest;
import app.member.token.LoginRequest;
import app.member.token.ServiceResumeRequest;
import app.dialog.ErrorDialogFragment;
import app.dialog.ActivityResultCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.fragment.TwoFactorWebFragment;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.almetia.mobile.sdk.BehaviorDetection;

import sinm.oc.mz.bean.auth.io.AppMemberLoginOVO;
import sinm.oc.mz.bean.auth.io.AppMemberServiceResumeUsageOVO;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

/**
 * 生体認証のパスワード設定画面
 */
public class BiometricPasswordFragment extends BaseFragment
        implements View.OnClickListener, TextWatcher, OmniResultCallback<AppMemberInfoReferOVO>, ActivityResultCallback {

    /**
     * True while the biometric prompt of this screen is shown; BaseFragment then skips its
     * automatic refresh.
     */
    public static boolean authInProgress = false;

    /**
     * Set in onCreate from the stored member info; shown in the label and sent as the login ID by
     * runLogin and runServiceResumeUsage.
     */
    protected String memberId = "";
    /**
     * Counts mismatch responses in a row; reset in onCreate and by every successful login
     * callback, and from 3 upward the second mismatch message is shown.
     */
    protected int wrongPasswordCount = 0;
    /**
     * Taken from the login or resume response in the login callback, then handed to saveLoginInfo
     * in onComplete once member info arrives, so it must be set before the member-info request is
     * made.
     */
    private String omniToken;
    /**
     * Holds the member-info response; stored before the view check in onComplete, so it is kept
     * even when the screen is already gone.
     */
    private AppMemberInfoReferOVO memberInfo;

    /**
     * Both are overwritten from error-detail slots 6 and 7 on each login error that is not an
     * application-authentication failure; in this class they are only logged after being set.
     */
    private String memberAuthPatternNo = null;
    private String agreementDispDivision = null;

    // 指紋キー取得待ち状態
    private boolean fingerprintReady = true;
    /**
     * Main-looper handler that runs both the timeout task and the retry polling, so the flags they
     * read and write are touched on the UI thread; fingerprintReady tracks whether the key
     * callback has run.
     */
    private Handler handler = null;
    /**
     * Kept as a field so onFingerprintError can cancel exactly this task with removeCallbacks.
     */
    private Runnable fingerprintTimeoutTask = null;
    /**
     * Once true, a waiting login goes ahead without a fingerprint key.
     */
    private boolean timeoutExpired = false;  // 指紋キー取得用の待ち時間が過ぎたか
    /**
     * Stored so retryLoginAfterDelay can re-post the same runnable every second.
     */
    private Runnable retryTask = null;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_biometric_setting);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_biometrics_password);
    }

    /**
     * No right-hand toolbar button on this screen.
     */
    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes a stored member exists; the ID here is fixed for the life of the fragment.
        memberId = getSeApplication().getStoredMemberInfo().id;

        // Clears every pre-login entry, the two-factor markers and the one-time key so values from
        // an interrupted earlier flow cannot leak into this login; with the required flag at "0",
        // runServiceResumeUsage builds its request without a one-time key unless the flag is
        // changed elsewhere.
        AppPrefs.removePreDeepLinkInfoId(getContext());
        AppPrefs.removePreDeepLinkInfoPassword(getContext());
        AppPrefs.removePreDeeplinkInfo(BiometricPasswordFragment.this.getContext());
        AppPrefs.removePreDeepLinkInfoSejAgreementVersion(BiometricPasswordFragment.this.getContext());
        AppPrefs.removePreDeepLinkInfoSevenIdVersion(BiometricPasswordFragment.this.getContext());
        AppPrefs.removePreDeeplinkInfoClearView(BiometricPasswordFragment.this.getContext());
        AppPrefs.setLoginTwoFactorAuthExecuteDone(BiometricPasswordFragment.this.getContext(), "");
        AppPrefs.setLoginTwoFactorAuthRequiredFlg(BiometricPasswordFragment.this.getContext(), "0");
        AppPrefs.setTwoFactorAuthOnetimeKey(BiometricPasswordFragment.this.getContext(), "");

        // パスワード誤り回数を初期化
        wrongPasswordCount = 0;

        // BehaviorDetectionインスタンス生成
        SEJApplication application = getSeApplication();
        // Marks the key as pending and clears the stored key before the send, so runLogin never
        // sends a key left from an earlier session.
        fingerprintReady = false;
        AppPrefs.setFingerprintKey(application, null);
        // The callback goes to onFingerprintError whatever errorCode reports, so the key is
        // treated as obtained either way; the "0005" argument is passed as is.
        new BehaviorDetection(application, "0005")
                .sendTerminalAttributeInfo((BehaviorDetection.BehaviorDetectionCallback) (s, errorCode) -> onFingerprintError(application, s, errorCode));

        // タイムアウト用タイマーを開始
        handler = new Handler(Looper.getMainLooper());
        fingerprintTimeoutTask = this::onFingerprintTimeout;
        // After 20000 ms timeoutExpired is set; if the key callback arrives first it removes this
        // task, so the timeout never fires and the flag stays false.
        handler.postDelayed(fingerprintTimeoutTask, 20000L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment itself is the text watcher, so each edit re-evaluates whether the login
        // button is enabled.
        View view = inflater.inflate(R.layout.fragment_login_setting_password, container, false);
        ((EditText) view.findViewById(R.id.passwordEditText)).addTextChangedListener(this);
        view.findViewById(R.id.passwordVisibleToggle).setOnClickListener(this);
        view.findViewById(R.id.loginButton).setOnClickListener(this);
        view.findViewById(R.id.receiveButton).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.emailLabel)).setText("7iD : " + memberId);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume masks the password again and re-checks the button, so returning from
        // another screen never leaves the password visible.
        setPasswordVisible(false);
        updateLoginButton();
    }

    /**
     * Switches the input type between the visible and masked password variants and swaps the
     * toggle image; any exception, such as a missing view, is ignored so callers need not check.
     */
    private void setPasswordVisible(boolean visible) {
        try {
            EditText passwordEditText = getView().findViewById(R.id.passwordEditText);
            ImageButton passwordVisibleToggle = getView().findViewById(R.id.passwordVisibleToggle);
            if (visible) {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisibleToggle.setBackgroundResource(R.drawable.password_disable);
            } else {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisibleToggle.setBackgroundResource(R.drawable.password_enable);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Together with lockClicksBriefly below, this gate keeps a quick double tap from starting
        // two actions.
        if (!isClickEnabled()) return;

        switch (view.getId()) {
            case R.id.passwordVisibleToggle:
                {
                    EditText passwordEditText = getView().findViewById(R.id.passwordEditText);
                    // Anything other than exactly TEXT|VISIBLE_PASSWORD counts as masked; e.g. the
                    // masked TEXT|PASSWORD type makes visible true, and a second tap masks it
                    // again.
                    boolean visible = passwordEditText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    setPasswordVisible(visible);
                }
                break;
            case R.id.loginButton:
                {
                    Logger.logDebug("click LoginButton");
                    if (getView() == null) return;

                    getSeApplication().sendGa4Hit(getString(R.string.event_category_biometrics_password),
                            getString(R.string.event_action_input_password), null);

                    String password = ((EditText) getView().findViewById(R.id.passwordEditText)).getText().toString();
                    // An empty result means valid; writing it into errorText also clears an
                    // earlier message.
                    String errorMessage = validateInput(memberId, password);

                    ((TextView) getView().findViewById(R.id.errorText)).setText(errorMessage);
                    if (!errorMessage.isEmpty()) {
                        scrollToErrorView();
                        return;
                    }

                    // Locked before any request starts, so a second tap cannot launch a parallel
                    // login.
                    lockClicksBriefly();
                    // 指紋キー取得済みならそのままログイン
                    if(fingerprintReady) {
                        // The first attempt sends no agreement versions; the 103 agreement path
                        // later calls runLogin again with the versions the user accepted.
                        runLogin(null, null);
                    } else {
                        // 未取得なら取得を待つ
                        showLoadingSpinner();
                        // Polls once per second until the key arrives or the timeout fires; e.g.
                        // with the key at 3.5 s after the tap, checks run at 0, 1, 2, 3 and 4 s
                        // and the login starts at the 4 s check.
                        retryTask = () -> retryLoginAfterDelay();
                        handler.post(retryTask);
                    }
                    break;
                }
            case R.id.receiveButton:
                lockClicksBriefly();
                getSeApplication().sendGa4Hit(getString(R.string.event_category_biometrics_password),
                        getString(R.string.event_action_open_forget_password), null);
                // Opens the forget-password page in the app's web page handling, passing this
                // screen's name as the source screen.
                String url = getAppProperty().getLinkURL(getActivity(), "forget_password");
                openWebPageWithOptions(url, getString(R.string.screen_name_pw_reminder_input), getScreenName(), null, false, false);
                break;
            default:
                break;
        }
    }

    /**
     * 指紋キーの取得を待ってからログインを試みる
     */
    private void retryLoginAfterDelay() {
        // 指紋キーが取れた or タイムアウト後なら即ログイン
        if (fingerprintReady || timeoutExpired) {
            // The spinner shown while waiting is closed here because runLogin shows its own.
            endLoading();
            runLogin(null, null);
        } else {
            // If the user taps 5 s after onCreate and no key arrives, this loops until the 20 s
            // timeout, roughly 15 more checks.
            handler.postDelayed(retryTask, 1000); // 1秒後に再チェック
        }
    }

    /**
     * 端末属性情報送信の結果を受け取る。
     *
     * @param application アプリケーションインスタンス
     * @param s         指紋キー
     * @param errorCode エラーコード
     */
    private void onFingerprintError( SEJApplication application,  String s, BehaviorDetection.ErrorCode errorCode) {
        // Runs on success and on error alike: stores whatever key value s carries, marks the key
        // as ready and cancels the timeout, so a waiting login proceeds on the next one-second
        // check.
        fingerprintReady = true;
        AppPrefs.setFingerprintKey(application, s);
        Logger.logDebug("FingerprintKey : " + AppPrefs.getFingerprintKey(application));
        Logger.logDebug("FingerprintKey errorCode : " + errorCode);
        handler.removeCallbacks(fingerprintTimeoutTask); // タイムアウトタイマー解除
    }

    private void onFingerprintTimeout() {
        timeoutExpired = true;
    }

    @Override
    public void onDestroy() {
        // Drops the timeout and any pending retry so no login is started after the fragment is
        // destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * ログインを行う。
     * APIの呼び出し。
     *
     * @param sejVersion     規約バージョン
     * @param sevenIdVersion ID規約バージョン
     */
    public void runLogin(String sejVersion, String sevenIdVersion) {
        // Without a view it returns silently, with no spinner and no request.
        if (getView() == null) return;
        String password = getEditTextValue(R.id.passwordEditText);
        // Falls back to the password saved in the pre entries when the field value comes back
        // null.
        if (password == null) {password = AppPrefs.getPreDeepLinkInfoPassword(getContext());}

        // pre情報にIDとパスワード、規約バージョンを保存
        AppPrefs.setPreDeepLinkInfoId(getContext(), memberId);
        // Saved so runLoginWithStoredId (after two-factor) and runLoginWithState (after the idp
        // web view) can repeat this same login without reading the view.
        AppPrefs.setPreDeepLinkInfoPassword(getContext(), password);
        AppPrefs.setPreDeepLinkInfoSejAgreementVersion(getContext(), sejVersion);
        AppPrefs.setPreDeepLinkInfoSevenIdVersion(getContext(), sevenIdVersion);

        showLoadingSpinner();
        String mTwoFactorAuthOnetimeKey = AppPrefs.getTwoFactorAuthOnetimeKey(getContext());
        Logger.logDebug(this.getClass().getSimpleName() + " test001 runAppMemberLogin id:" + memberId + " password:***" + " TwoFactorAuthOnetimeKey:" + mTwoFactorAuthOnetimeKey);
        // Sends the stored fingerprint key, which stays null if the timeout won, and an empty
        // state; every outcome goes to the callback from createLoginCallback.
        LoginRequest.create(memberId, password, sejVersion, sevenIdVersion, mTwoFactorAuthOnetimeKey, AppPrefs.getFingerprintKey(getSeApplication()), "").login(createLoginCallback());
    }

    /**
     * Used after the 991 web view closes; it rebuilds the login only from pre entries written by
     * runLogin and adds the state value taken from the saved URL.
     */
    public void runLoginWithState(String state) {
        // pre情報に保存しておいたsejVersion、sevenIdVersionを再取得
        String sejVersion = AppPrefs.getPreDeepLinkInfoSejAgreementVersion(getContext());
        String sevenIdVersion = AppPrefs.getPreDeepLinkInfoSevenIdVersion(getContext());

        // pre情報のIDとパスワードを再取得
        String id = AppPrefs.getPreDeepLinkInfoId(getContext());
        String password = AppPrefs.getPreDeepLinkInfoPassword(getContext());
        String mTwoFactorAuthOnetimeKey = AppPrefs.getTwoFactorAuthOnetimeKey(getContext());
        Logger.logDebug(this.getClass().getSimpleName() + " test001 runAppMemberLogin stateId:" + id + " statePassword:***" + " stateTwoFactorAuthOnetimeKey:" + mTwoFactorAuthOnetimeKey + "state:" + state);
        LoginRequest.create(id , password , sejVersion, sevenIdVersion, mTwoFactorAuthOnetimeKey, AppPrefs.getFingerprintKey(getSeApplication()), state).login(createLoginCallback());
    }

    /**
     * pre情報に保存したIDとパスワードでログインを試みる
     *
     * @param sejVersion     規約バージョン
     * @param sevenIdVersion ID規約バージョン
     */
    public void runLoginWithStoredId(String sejVersion, String sevenIdVersion) {
        // Used after two-factor authentication reports done; the one-time key stored by the error
        // callback is now sent with the saved ID and password, and the 999 path passes null
        // versions.
        showLoadingSpinner();
        String id = AppPrefs.getPreDeepLinkInfoId(getContext());
        String password = AppPrefs.getPreDeepLinkInfoPassword(getContext());

        String mTwoFactorAuthOnetimeKey = AppPrefs.getTwoFactorAuthOnetimeKey(getContext());
        Logger.logDebug(this.getClass().getSimpleName() + " test001 runAppMemberLogin id:" + id + " password:***" + " TwoFactorAuthOnetimeKey:" + mTwoFactorAuthOnetimeKey);
        LoginRequest.create(id, password , sejVersion, sevenIdVersion, mTwoFactorAuthOnetimeKey, AppPrefs.getFingerprintKey(getSeApplication()), "").login(createLoginCallback());
    }

    /**
     * サービス利用再開処理を行う。
     *
     * @param sejVersion     規約バージョン
     * @param sevenIdVersion ID規約バージョン
     */
    protected void runServiceResumeUsage(String sejVersion, String sevenIdVersion) {
        // Called after the 105 agreement screen; like runLogin it returns without a view and falls
        // back to the saved password, and its responses reuse the same login callback.
        if (getView() == null) return;
        String password = getEditTextValue(R.id.passwordEditText);
        if (password == null) {password = AppPrefs.getPreDeepLinkInfoPassword(getContext());}

        showLoadingSpinner();

        Logger.logDebug(this.getClass().getSimpleName() + " test001 runAppMemberServiceResumeUsage");
        // Only the exact value "1" selects the request with the one-time key; null, "0" or any
        // other value selects the plain request.
        boolean useTwoFactorAuthOnetimeKey = (AppPrefs.getLoginTwoFactorAuthRequiredFlg(getContext()) != null && AppPrefs.getLoginTwoFactorAuthRequiredFlg(getContext()).equals("1"));
        if (useTwoFactorAuthOnetimeKey == true) {
            String mTwoFactorAuthOnetimeKey = AppPrefs.getTwoFactorAuthOnetimeKey(getContext());
            Logger.logDebug(this.getClass().getSimpleName() + " test001 runAppMemberServiceResumeUsage 01 id:" + memberId + " password:***" + " TwoFactorAuthOnetimeKey:" + mTwoFactorAuthOnetimeKey);
            ServiceResumeRequest.createWithTwoFactorKey(memberId, password, sejVersion, sevenIdVersion, mTwoFactorAuthOnetimeKey).resumeUsage(createLoginCallback());
        } else {
            Logger.logDebug(this.getClass().getSimpleName() + " test001 runAppMemberServiceResumeUsage 02 id:" + memberId + " password:***");
            ServiceResumeRequest.create(memberId, password, sejVersion, sevenIdVersion).resumeUsage(createLoginCallback());
        }
    }

    @Override
    public void onComplete(AppMemberInfoReferOVO object, MbaasException requestException) {
        Logger.logDebug("complete AppMemberInfoRefer");
        // Final step after a successful login: this response carries the member info that is saved
        // with the token.
        memberInfo = object;

        SEJApplication application = getSeApplication();
        // If the app or view is gone, nothing is saved and no prompt is shown.
        if (application == null || getView() == null) {
            return;
        }

        endLoading();

        // The one-time key is cleared once the member lookup succeeds, so a later login does not
        // reuse it.
        AppPrefs.setTwoFactorAuthOnetimeKey(getContext(), "");
        application.saveLoginInfo(omniToken, memberInfo, null);

        // 生体認証を実施
        startBiometricAuth();
    }

    @Override
    public void onError(AppMemberInfoReferOVO object, MbaasException e) {
        Logger.logDebug("error AppMemberInfoRefer");
        Logger.logError("omniSDK Exception requestID: " + e.getRequestId());
        Logger.logError(e);

        if (getActivity() == null) return;
        endLoading();

        String message = ApiError.getErrorMessage(getActivity(), e);
        // ダイアログ表示ののち強制ログアウトが必要な例外の場合
        if (ApiError.isReloginRequired(e)) {
            Logger.logDebug("error AppMemberInfoRefer : forced logout");
            // Request code 297 routes the dialog result to onResult, which logs out.
            ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
        } else {
            Logger.logDebug("error AppMemberInfoRefer : common error");
            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), message);
        }
    }

    /**
     * ログイン処理用のMbaaSコールバックを生成する。
     *
     * @param <T> AppMemberLoginOVO または、AppMemberServiceResumeUsageOVO のジェネリクス型
     */
    private <T> OmniResultCallback<T> createLoginCallback() {
        // One callback type serves both login and service-resume requests; extractOmniToken tells
        // the two response types apart.
        return new OmniResultCallback<T>() {
            @Override
            public void onComplete(T object, MbaasException e) {
                Logger.logDebug("complete AppMemberLogin");
                Logger.logWithTag("OVO", object);

                // Any success ends the mismatch streak and clears the inline error.
                wrongPasswordCount = 0;
                if (getView() != null) ((TextView) getView().findViewById(R.id.errorText2)).setText("");

                // pre情報を削除
                AppPrefs.removePreDeeplinkInfo(BiometricPasswordFragment.this.getContext());
                // Clears the saved message code, versions and clear-view flag; the saved ID and
                // password remain.
                AppPrefs.removePreDeepLinkInfoSejAgreementVersion(BiometricPasswordFragment.this.getContext());
                AppPrefs.removePreDeepLinkInfoSevenIdVersion(BiometricPasswordFragment.this.getContext());
                AppPrefs.removePreDeeplinkInfoClearView(BiometricPasswordFragment.this.getContext());

                // A null response is treated as failure with a generic message; otherwise the
                // member-info request is sent with this fragment as its callback, which leads to
                // onComplete or onError above.
                if (object != null) {
                    omniToken = extractOmniToken(object);

                    ReferMemberInfoRequest.create().refer(BiometricPasswordFragment.this);
                    Logger.flush();
                } else {
                    endLoading();
                    ErrorDialogFragment.showCommonErrorMessage(getFragmentManagerCompat(), getString(R.string.common_error_message));
                }
            }

            @Override
            public void onError(T object, MbaasException e) {
                Logger.logDebug("error AppMemberLogin");
                Logger.logError("omniSDK Exception requestID: " + e.getRequestId());
                Logger.logError(e);

                if (getSeApplication() == null) return;
                endLoading();

                boolean showErrorDialog = false;
                String resultCode = null;
                String resultMessageCode = null;
                String mTwoFactorAuthOnetimeKey = null;
                String SsoAuthUrl = null;
                String alertType = null;
                String[] results = null;

                // Application-authentication failures go straight to showAuthErrorAndLogout,
                // skipping the detail parsing and every branch below.
                if (ApiError.isApplicationNotAuthenticated(e)) {
                    showErrorDialog = true;
                }

                if (showErrorDialog) {
                    showAuthErrorAndLogout(e);
                } else {
                    Logger.logDebug(this.getClass().getSimpleName() + " test001 getLoginCallback");
                    // Error-detail slots read here: 1 result code, 2 message code, 3 alert type, 4
                    // one-time key, 5 SSO URL, 6 and 7 stored in fields; slot 0 is not read.
                    results = ApiError.getErrorDetails(getActivity(), e);

                    resultCode = results[1];
                    resultMessageCode = results[2];
                    alertType = results[3];
                    mTwoFactorAuthOnetimeKey = results[4];
                    SsoAuthUrl = results[5];
                    memberAuthPatternNo = results[6];
                    agreementDispDivision = results[7];
                    Logger.logDebug(this.getClass().getSimpleName() + " test001 resultCode:" + resultCode);
                    Logger.logDebug(this.getClass().getSimpleName() + " test001 messageCode:" + resultMessageCode);
                    Logger.logDebug(this.getClass().getSimpleName() + " test001 twoFactorAuthOnetimeKey:" + mTwoFactorAuthOnetimeKey);
                    Logger.logDebug(this.getClass().getSimpleName() + " test001 SsoAuthUrl:" + SsoAuthUrl);
                    Logger.logDebug(this.getClass().getSimpleName() + " test001 memberAuthPatternNo:" + memberAuthPatternNo);
                    Logger.logDebug(this.getClass().getSimpleName() + " test001 agreementDispDIvision:" + agreementDispDivision);

                    // Errortext設定
                    if (getView() == null) return;
                    // Reached only with a view; without one the method has already returned,
                    // skipping the two-factor and dialog steps.
                    TextView errorText2TextView = (TextView) getView().findViewById(R.id.errorText2);
                    if (resultMessageCode != null) {
                        // This code keeps the user on the password screen with an inline message
                        // instead of a dialog.
                        if (resultMessageCode.equals("ME_OSD_CW01011")) { //ID・パスワードが一致しない場合パスワード入力画面に留まる
                            wrongPasswordCount++;
                            String passwordErrMessage;

                            int orgWrongPasswordCount = wrongPasswordCount;
                            // Example: the first and second mismatches show message 1, the third
                            // and later show message 2, until a successful login resets the count.
                            if (orgWrongPasswordCount >= 3) {   // 3回以上誤った場合は別の文言を表示
                                passwordErrMessage = getString(R.string.biometric_mismatch_password2);
                            } else {
                                passwordErrMessage = getString(R.string.biometric_mismatch_password1);
                            }
                            // Keyed by the word to turn into a link; the key is compiled as a
                            // regex, which matches the literal text because it has no special
                            // characters.
                            Map<String, String> linkMap = new HashMap() {{ // 部分的にリンクを挿入する場合
                                // 「こちら」にリンクを割り当て
                                put("こちら", getAppProperty().getLinkURL(getActivity(), "contact_form"));
                            }};
                            SpannableString spanText = new SpannableString(passwordErrMessage);

                            // linkMap登録分回数分Link設定
                            for( final Map.Entry<String, String> entryData : linkMap.entrySet() ){
                                // 指定された文字列を正規表現でチェック
                                Pattern pt = Pattern.compile(entryData.getKey());
                                Matcher mt = pt.matcher(passwordErrMessage);
                                // 文字列箇所
                                int pointStart = 0;     // 文字列開始
                                int pointEnd = 0;       // 文字列終了

                                // Only the first occurrence becomes the link; if the word is
                                // absent, start and end stay 0 and the spans cover no text.
                                if (mt.find()) {
                                    pointStart = mt.start();
                                    pointEnd = mt.end();
                                }

                                // Link対象文字列、色設定
                                spanText.setSpan(new ClickableSpan() {@Override
                                    public void onClick(View view) {
                                    // Tapping the linked word logs an event and opens the
                                    // forget-password page.
                                    getSeApplication().sendGa4Hit(getString(R.string.event_category_biometrics_password),
                                            getString(R.string.event_action_open_forget_password_error_message), null);
                                    openWebPageWithOptions(getAppProperty().getLinkURL(getActivity(), "forget_password"),
                                            getString(R.string.screen_name_pw_reminder_input), getScreenName(), null, false, false);
                                }
                                }, pointStart, pointEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                // Colors exactly the same range as the clickable span.
                                spanText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.blue,null)), pointStart, pointEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                            // Link対象文字列、色設定反映
                            errorText2TextView.setText(spanText);
                            // Textlinkを有効
                            errorText2TextView.setMovementMethod(LinkMovementMethod.getInstance());
                            // Returning here skips two-factor handling and any dialog, so the user
                            // can simply retype.
                            return;

                        } else if (resultMessageCode.equals("ME_OSD_CE11014")) {
                            // pre情報にメッセージコードとクラス名を保存
                            AppPrefs.setPreDeeplinkInfo(BiometricPasswordFragment.this.getContext(), resultMessageCode + "/" + this.getClass().getName());
                            // Saves the message code joined with the class name by "/"; inside
                            // this anonymous callback, this.getClass() names the callback class
                            // nested in BiometricPasswordFragment. The web view opened next uses
                            // request 991, and onActivityResult then reads the saved state URL and
                            // calls runLoginWithState.
                            AppPrefs.setPreDeeplinkInfoClearView(BiometricPasswordFragment.this.getContext(), true);

                            startModalForResult(991, WebViewFragment.class,
                                    WebViewFragment.createArgsWithTitle(getActivity(), getSeApplication().buildUrl("idp"), null));
                            return;

                        } else {
                            // Any other message code clears the saved code, versions and flag but
                            // keeps ID and password for a two-factor retry.
                            AppPrefs.removePreDeeplinkInfo(BiometricPasswordFragment.this.getContext());
                            AppPrefs.removePreDeepLinkInfoSejAgreementVersion(BiometricPasswordFragment.this.getContext());
                            AppPrefs.removePreDeepLinkInfoSevenIdVersion(BiometricPasswordFragment.this.getContext());
                            AppPrefs.removePreDeeplinkInfoClearView(BiometricPasswordFragment.this.getContext());
                        }
                    } else {
                        AppPrefs.removePreDeeplinkInfo(BiometricPasswordFragment.this.getContext());
                        AppPrefs.removePreDeepLinkInfoSejAgreementVersion(BiometricPasswordFragment.this.getContext());
                        AppPrefs.removePreDeepLinkInfoSevenIdVersion(BiometricPasswordFragment.this.getContext());
                        AppPrefs.removePreDeeplinkInfoClearView(BiometricPasswordFragment.this.getContext());
                    }

                    // 二要素認証の設定
                    if (mTwoFactorAuthOnetimeKey != null) {
                        // The returned key is stored only if prefs already hold a non-null value,
                        // which onCreate's "" normally ensures.
                        String twoFactorAuthOnetimeKeyPrefs = AppPrefs.getTwoFactorAuthOnetimeKey(getContext());
                        if (twoFactorAuthOnetimeKeyPrefs != null) {
                            AppPrefs.setTwoFactorAuthOnetimeKey(getContext(), mTwoFactorAuthOnetimeKey);
                            Logger.logDebug(this.getClass().getSimpleName() + " test001 runAppMemberLogin TwoFactorAuthOnetimeKey save");
                        } else {
                            Logger.logDebug(this.getClass().getSimpleName() + " test001 runAppMemberLogin TwoFactorAuthOnetimeKey do not1 save");
                        }
                    } else {
                        Logger.logDebug(this.getClass().getSimpleName() + " test001 runAppMemberLogin TwoFactorAuthOnetimeKey do not2 save");
                    }

                    // 二要素認証がONの時は認証画面を表示する
                    if (SsoAuthUrl != null && mTwoFactorAuthOnetimeKey != null) {
                        Logger.logDebug(this.getClass().getSimpleName() + " test001 twoFactorAuth on");
                        // The done marker is reset before the 999 web view opens; onActivityResult
                        // retries the login only if it reads "yes" afterwards.
                        AppPrefs.setLoginTwoFactorAuthExecuteDone(getContext(), "");
                        startModalForResult(999, TwoFactorWebFragment.class,
                                WebViewFragment.createArgs(getContext(), SsoAuthUrl));
                    } else {
                        Logger.logDebug(this.getClass().getSimpleName() + " test001 twoFactorAuth off");
                        // エラーメッセージを取得
                        String message = ApiError.getErrorMessage(getActivity(), e);
                        // ダイアログ表示ののち強制ログアウトが必要な例外の場合
                        if (ApiError.isReloginRequired(e)) {
                            // 297 makes the dialog result go to onResult, which logs out.
                            ErrorDialogFragment.showCommonErrorDialog(297, BiometricPasswordFragment.this, getFragmentManager(), message, false);
                        } else {
                            // For auth exceptions the first matching check wins: nega flag means a
                            // logout dialog, the Rc/Fc pattern opens agreement 103 then runLogin,
                            // the As pattern opens agreement 105 then runServiceResumeUsage;
                            // otherwise a common message.
                            if (e instanceof MbaasAuthException) {
                                MbaasAuthException mbaasAuthException = (MbaasAuthException) e;

                                if (ApiError.hasNegaFlag(mbaasAuthException)) {
                                    ErrorDialogFragment.showCommonErrorDialog(297, BiometricPasswordFragment.this, getFragmentManager(), message, false);
                                    return;
                                }

                                if (ApiError.isRcOrFcPattern(mbaasAuthException)) {
                                    startAgreementFragment(103, mbaasAuthException);
                                    return;
                                }

                                if (ApiError.isAsAuthPattern(mbaasAuthException)) {
                                    Logger.logDebug("error AppMemberLogin : show App Stop");
                                    startAgreementFragment(105, mbaasAuthException);
                                    return;
                                }
                            }
                            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), message);
                        }
                    }
                }
            }
            /**
             * Omniから返って来たオブジェクトから現在有効なOmniTokenを取得する
             *
             * @param object Omniから返って来たモデルオブジェクト
             * @return 現在有効なOmniToken
             */
            private String extractOmniToken(T object) {
                // Other response types give a null token, which saveLoginInfo then receives.
                if (object instanceof AppMemberLoginOVO) {
                    return ((AppMemberLoginOVO) object).getOmniToken();
                } else if (object instanceof AppMemberServiceResumeUsageOVO) {
                    return ((AppMemberServiceResumeUsageOVO) object).getOmniToken();
                }
                return null;
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this hook is used; the other two watcher methods are required by TextWatcher and do
        // nothing.
        updateLoginButton();
    }

    /**
     * ログインボタンの有効無効を切り替える。
     */
    protected void updateLoginButton() {
        // Empty input disables the button; non-ASCII content is still caught by validateInput on
        // the click.
        if (getView() != null) {
            String password = ((EditText) getView().findViewById(R.id.passwordEditText)).getText().toString();
            getView().findViewById(R.id.loginButton).setEnabled(!TextUtils.isEmpty(password));
        }
    }

    /**
     * エラーのあるViewまでスクロールさせる。
     */
    private void scrollToErrorView() {
        View root = getView();
        if (root == null) return;

        // Scrolls the AddScrollView to its top.
        AddScrollView scrollView = root.findViewById(R.id.scrollView);
        scrollView.scrollToTop();
    }

    /**
     * 生体認証を実施する
     */
    private void startBiometricAuth() {
        SEJApplication application = getSeApplication();
        Activity activity = getActivity();

        // Three outcomes: no biometric support shows an error dialog, support without enrollment
        // offers the system settings, and support with enrollment shows the prompt.
        if (application.isBiometricAvailable()) {
            if (application.isBiometricEnrolled()) {
                BiometricPasswordFragment self = BiometricPasswordFragment.this;
                BiometricPrompt prompt = new BiometricPrompt(this, new BiometricPrompt.AuthenticationCallback(){
                    // The success dialog's result arguments are ignored; dismissing it finishes
                    // the activity.
                    private void onResult(int requestCode, int resultCode, Bundle b) {
                        finishActivity();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Cleared on error and on success but not in onAuthenticationFailed,
                        // because the prompt stays open after a single unrecognized attempt.
                        authInProgress = false;
                        String errMsg = getString(R.string.biometric_prompt_cancel_message);
                        // Cancellation and errors show the cancel message and leave the user on
                        // this screen.
                        ErrorDialogFragment.showErrorDialogWithMessage(0, getFragmentManagerCompat(), errMsg);
                    }
                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        authInProgress = false;

                        //------------------
                        // 認証成功
                        //------------------

                        // 入力されたパスワードを保存する
                        String password = getEditTextValue(R.id.passwordEditText);
                        // Falls back to the saved pre password when the field value comes back
                        // null.
                        if (password == null) {password = AppPrefs.getPreDeepLinkInfoPassword(application);}
                        AppPrefs.setLoginEmail(application, memberId);
                        AppPrefs.setLoginPassword(application, password);

                        // Saved before the API call; if request 320 fails, onResponseError turns
                        // the biometric flag off again while the stored email and password remain.
                        AppPrefs.setUseBiometric(application, true);

                        // putCallback registers request 320 against this fragment so the result
                        // comes back through onResponseSuccess or onResponseError.
                        self.putCallback(320, BiometricSettingTask.create(self.getContext(), 320,
                                application.getLoginToken(), "1", (ApiResponseListener) self));
                        String message = getString(R.string.biometric_prompt_success_message);
                        // Shown right away without waiting for request 320; dismissing it finishes
                        // the activity through onResult above.
                        ErrorDialogFragment.showCommonErrorWithListener(0, getFragmentManagerCompat(), message,
                                (requestCode, resultCode, b) -> {
                                    onResult(requestCode, resultCode, b);
                                });
                    }
                });
                boolean usePIN = false;
                BiometricPrompt.PromptInfo promptInfo = application.buildBiometricPrompt(usePIN);
                // Set just before the prompt appears so BaseFragment skips its automatic refresh
                // while the prompt is on screen.
                authInProgress = true;
                prompt.authenticate(promptInfo);
            } else {

                // アプリ設定の生体認証に飛べるダイアログを出す
                ErrorDialogFragment.showBiometricSettingDialog(getFragmentManagerCompat(), (requestCode, resultCode, bundle) -> {
                    // Only RESULT_OK opens the settings; any other result just closes the dialog.
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        // 生体認証の設定を開く
                        application.openBiometricSettings(activity);
                    }
                });
            }
        } else {

            // 生体認証ができませんでしたダイアログ表示
            String message = getString(R.string.biometric_error_dialog_message);
            ErrorDialogFragment.showErrorDialogWithMessage(0, getFragmentManagerCompat(), message);
        }
    }

    /**
     * バリデーションを実施する。
     *
     * @param id       ログインIDまたはメールアドレス
     * @param password パスワード
     * @return エラーがあればエラー文言、なければ空文字
     */
    private String validateInput(String id, String password) {
        // Both checks always run; e.g. with both values invalid the result holds two messages,
        // each ending in a newline, and an empty string means valid.
        StringBuilder messageBuilder = new StringBuilder();
        if (!InputValidator.isValidAsciiText(id)) {
            messageBuilder.append(getString(R.string.validation_login_mailaddress));
            messageBuilder.append("\n");
        }
        if (!InputValidator.isValidAsciiText(password)) {
            messageBuilder.append(getString(R.string.validation_login_password));
            messageBuilder.append("\n");
        }
        return messageBuilder.toString();
    }
    @Override
    public void onResponseError(int requestCode, int statusCode, CommonInfo errorInfo, MbaasException osdException) {
        endLoading();
        // A failed 320 call turns the biometric flag off, then falls through to the base handling
        // below.
        if (requestCode == 320) {
            AppPrefs.setUseBiometric(getSeApplication(), false);
        }
        // 311 errors show a dialog under request 311 and skip the base handling; onResult has no
        // case for 311.
        if (requestCode == 311) {
            String message = ApiError.getDisplayMessage(getActivity(), statusCode, errorInfo);
            ErrorDialogFragment.showCommonErrorDialog(requestCode, this, getFragmentManager(), message, false);
            return;
        }

        super.onResponseError(requestCode, statusCode, errorInfo, osdException);
    }

    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, statusCode, responseModel);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle args) {
        // Only 201 and 297 log out; other codes, including 0 from the success and error dialogs,
        // are ignored here.
        switch (requestCode) {
            case 201:
            case 297:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode , data);
        Logger.logDebug(this.getClass().getSimpleName() + " test001 onActivityResult requestCode == " + requestCode);
        Logger.logDebug(this.getClass().getSimpleName() + " test001 onActivityResult resultCode == " + resultCode);

        // Agreement screens: 103 came from the Rc/Fc login pattern, 105 from the As pattern.
        if (requestCode == 103 || requestCode == 105) {

            Logger.logDebug(" after closing ContractAgreement");

            // The versions are read before the result code is checked and are used only on
            // RESULT_OK.
            ReAgreeVersion agreeVersionInfo = ReAgreeVersion.getSavedInfo(data);

            if (resultCode == Activity.RESULT_OK) {
                Activity activity = getActivity();
                // A missing activity or one that is not a BaseActivity stops here without saving
                // versions or retrying.
                if (activity == null || !(activity instanceof BaseActivity)) {
                    return;
                }

                // Accepted versions are saved first, then passed into the retried call so the
                // server receives them.
                saveAgreeVersion(agreeVersionInfo);

                Logger.logDebug(" agree all ContractAgreement");

                if (requestCode == 103) {
                    Logger.logDebug(" restart AppMemberLogin");
                    Logger.logDebug(this.getClass().getSimpleName() + " test001 onActivityResult requestCode == REQUEST_CODE_SHOW_AGREEMENT_FOR_LOGIN");
                    runLogin(agreeVersionInfo.getSEJVersion(), agreeVersionInfo.getSevenIdVersion());

                } else if (requestCode == 105) {
                    Logger.logDebug(" restart AppMemberServiceResumeUsage");
                    runServiceResumeUsage(agreeVersionInfo.getSEJVersion(), agreeVersionInfo.getSevenIdVersion());
                }

            } else {
                // Cancelling an agreement screen only closes the spinner; no retry is made.
                endLoading();
            }
        } else if(requestCode == 202) {
            // 202 only shows the spinner again.
            showLoadingSpinner();

        } else if (requestCode == 999) {
            Logger.logDebug(this.getClass().getSimpleName() + " test001 onActivityResult requestCode:TWO_FACTOR_AUTH_WEBVIEW");
            // The two-factor web view must have set this marker to "yes"; any other value counts
            // as not done.
            if (AppPrefs.getLoginTwoFactorAuthExecuteDone(getContext()).equals("yes")) {
                Logger.logDebug(this.getClass().getSimpleName() + " test001 onActivityResult getLoginTwoFactorAuthEexecuteDone yes");

                // ログイン再試行処理
                Logger.logDebug(this.getClass().getSimpleName() + " test001 onActivityResult 02");
                lockClicksBriefly();
                runLoginWithStoredId(null, null);

            } else {
                // 二要素認証で使うtwoFactorAuthOnetimeKeyを初期化
                AppPrefs.setTwoFactorAuthOnetimeKey(getContext(), "");
                Logger.logDebug(this.getClass().getSimpleName() + " test001 onActivityResult TwoFactorAuthOnetimeKey Initialize");
                Logger.logDebug(this.getClass().getSimpleName() + " test001 onActivityResult getLoginTwoFactorAuthEexecuteDone no");

                // Without a completed two-factor step the saved ID and password are dropped, so
                // runLoginWithStoredId cannot reuse them.
                AppPrefs.removePreDeepLinkInfoId(getContext());
                AppPrefs.removePreDeepLinkInfoPassword(getContext());
            }

        }else if(requestCode == 991){
            String url = AppPrefs.getPreDeeplinkInfoStateUrl(getContext());
            // Without a saved state URL the flow stops with an error and clearLoginState resets
            // the keys.
            if(url == null  || url.equals("")) {
                ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                clearLoginState();
                return;
            }
            Uri uri =Uri.parse(url);
            Set<String> parameterKeys = uri.getQueryParameterNames();

            String state = null;
            // Takes the "state" query value; if it is missing, state stays null and
            // runLoginWithState still runs.
            for (String key : parameterKeys) {
                if (key.equals("state")) {
                    state = uri.getQueryParameter(key);
                }
            }
            Logger.logDebug("state：" + state);
            runLoginWithState(state);
        }
    }
    /**
     * Resets the same pre entries, two-factor markers and one-time key as onCreate, returning the
     * screen to a fresh login state.
     */
    private void clearLoginState(){
        AppPrefs.removePreDeepLinkInfoId(getContext());
        AppPrefs.removePreDeepLinkInfoPassword(getContext());
        AppPrefs.removePreDeeplinkInfo(getContext());
        AppPrefs.removePreDeepLinkInfoSejAgreementVersion(getContext());
        AppPrefs.removePreDeepLinkInfoSevenIdVersion(getContext());
        AppPrefs.removePreDeeplinkInfoClearView(getContext());
        AppPrefs.setLoginTwoFactorAuthExecuteDone(getContext(), "");
        AppPrefs.setLoginTwoFactorAuthRequiredFlg(getContext(), "0");
        AppPrefs.setTwoFactorAuthOnetimeKey(getContext(), "");
    }
}
