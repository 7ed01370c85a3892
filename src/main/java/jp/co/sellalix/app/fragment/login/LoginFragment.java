/*
 * Runs the member-login screen. A login or service-resume request is sent with the typed ID and
 * password. On success it fetches member info, then registers the terminal under request code 300,
 * saves the session, and either restarts the main activity or opens a number-confirm screen.
 * Failures are routed by their error details to one of four places: a two-factor web view, an
 * external flow that comes back through onCreate with a state code, agreement screens that re-run
 * the request, or error dialogs whose results log out. A device fingerprint key is requested in
 * onCreate, and a login tap waits for it, polling each second, until it arrives or a 20-second
 * timeout flag is set. Credentials, agreement versions and the two-factor key are kept in
 * preferences between these steps so that later entry points can re-send the same login.
 */
package jp.co.sellalix.app.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiError;
import app.api.login.RegistTerminalInfo;
import app.omni.OmniRequest;
import app.omni.OmniResultCallback;
import app.member.token.LoginRequest;
import app.member.token.ReferMemberInfoRequest;
import app.member.token.ServiceResumeRequest;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.activity.TransModalActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.TwoFactorWebFragment;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.fragment.nanaco.number.NanacoNumberConfirmFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoInfo;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoResponse;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.almetia.mobile.sdk.BehaviorDetection;
import jp.dalronex.android.ext.sdk.PayPay;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.AppMemberLoginOVO;
import sinm.oc.mz.bean.auth.io.AppMemberServiceResumeUsageOVO;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

/**
 * Serves as the callback for member-info refer results, text changes, clicks and dialog results
 * (onResult). Login and resume results instead go to separate objects built by
 * createLoginCallback, which chain back into this class's onComplete.
 */
public class LoginFragment extends BaseFragment
    implements View.OnClickListener, TextWatcher, OmniResultCallback<AppMemberInfoReferOVO>, ActivityResultCallback
{
    /**
     * Set from the refer result in onComplete and null until then. hasNanacoNo, getNanacoNo,
     * saveLoginInfo and the analytics call on request 300 all read it.
     */
    private AppMemberInfoReferOVO memberInfo;
    /**
     * Assigned when request 300 succeeds. The 311 branch of onResponseError dereferences it, so
     * that branch assumes a 300 success has already stored it.
     */
    private RegistTerminalInfoResponse terminalInfoResponse;
    /**
     * Copied from the terminal-registration info on request 300. isFirstLogin treats "1" as a
     * first login and any other value, including null, as not.
     */
    private String firstLoginFlag;
    /**
     * Taken from the login or resume result in the login callback's onComplete. It is passed on to
     * terminal registration and to every saveLoginInfo or onLoginComplete call.
     */
    private String omniToken;
    /**
     * Built in the login callback's onComplete and sent with the analytics event once request 300
     * succeeds.
     */
    private String eventLabel;
    /**
     * Filled from slot 6 of the error-detail array in the login callback's onError, and logged
     * there.
     */
    private String memberAuthPatternNo = null;
    /**
     * Filled from slot 7 of the same error-detail array.
     */
    private String agreementDispDivision = null;

    /**
     * Starts true. onCreate clears it on the normal path and the fingerprint callback sets it
     * back, so on the deep-link path, where onCreate returns early, it stays true and a login tap
     * never waits.
     */
    private boolean fingerprintReady = true;
    /**
     * Bound to the main looper and created only on onCreate's normal path. It stays null on the
     * deep-link path, which is why onDestroy checks for null before using it.
     */
    private Handler handler = null;
    /**
     * Posted with a 20000 ms delay. When it runs it only sets timedOut, and the fingerprint
     * callback removes it if the key arrives first.
     */
    private Runnable timeoutTask = null;
    /**
     * Read by retryTask. Once set, a waiting login proceeds with whatever fingerprint key is
     * stored, which onCreate cleared beforehand.
     */
    private boolean timedOut = false;
    /**
     * Reposts itself every 1000 ms until the key is ready or the timeout flag is set. onDestroy
     * removes it.
     */
    private Runnable retryTask = null;
    /**
     * When true, the generic login error dialog in onError also sets nanacoVisibleToUser.
     */
    private boolean pendingRetry = false;

    /**
     * Passed to setUserVisibleHint of the number-confirm fragment when a first login leads there
     * from request 300.
     */
    private boolean nanacoVisibleToUser = false;

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_login);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_login);
    }

    /**
     * No right-hand toolbar button on this screen. The TEXT style below is reported regardless.
     */
    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Two paths run here. A stored message code equal to the constant below means the app has
     * returned from the external flow that onError opened, so the login is resumed with a state
     * code. Otherwise the screen starts fresh: caches and two-factor state are reset and a
     * fingerprint key is requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onViewCreated repeats this same comparison to hide the input form. onError stores this
        // code when it opens the external URL.
        final boolean appCenterLogin = AppPreferences.getPreDeeplinkInfo(getContext()).equals("ME_OSD_CE11014");

        if(appCenterLogin){
            String stateUrl = AppPreferences.getPreDeeplinkInfoStateUrl(getContext());

            // With no state URL there is nothing to resume. An error is shown and all deep-link
            // caches are cleared, and the method returns before the handler exists, so no
            // fingerprint wait is set up.
            if (stateUrl == null || stateUrl.equals("")) {
                ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                clearLoginCaches();
                return;
            }

            // The loop keeps the value of the parameter named "state". For "…?code=x&state=abc" it
            // yields "abc". Because the names come from a set, the loop sees "state" at most once,
            // and stateCode stays null if the parameter is absent.
            Uri uri = Uri.parse(stateUrl);
            String stateCode = null;
            Set<String> queryList = uri.getQueryParameterNames();
            for(String query: queryList){
                if (query.equals("state")) {
                    stateCode = uri.getQueryParameter(query);
                }
            }
            Logger.logInfo("state：" + stateCode);

            // Re-sends the login using the ID, password, agreement versions and one-time key
            // stored earlier, plus the state code. Returning here skips the cache clearing below,
            // which would otherwise erase those stored values.
            runAppMemberLoginWithState(stateCode);
            return;
        }

        // Normal entry wipes stored deep-link values first, so runAppMemberLogin's fallbacks
        // cannot pick up an ID or password left over from an earlier flow.
        clearLoginCaches();

        // Pending deep-link actions and push URLs are dropped because this screen starts its own
        // login sequence.
        final SEJApplication application = getSEJApplication();
        application.setPendingDeepLinkAction(null);
        application.setPushUrl(null);

        // Resets the two-factor state. Execute-done is emptied, so return code 999 proceeds only
        // if the web view later sets it to "yes". The required flag becomes "0", so
        // runServiceResumeUsage takes its plain branch. The one-time key is reset too, and onError
        // stores a new key only when the stored one is non-null.
        AppPreferences.setLoginTwoFactorAuthExecuteDone(getContext(), "");
        AppPreferences.setLoginTwoFactorAuthRequiredFlg(getContext(), "0");
        AppPreferences.setTwoFactorAuthOnetimeKey(getContext(), "");
        Logger.logInfo(getClass().getSimpleName() + " test001 onCreate TwoFactorAuthOnetimeKey Initialize");

        // fingerprintKey 取得
        fingerprintReady = false;
        // Cleared before the request so that a login released by the timeout reads the cleared
        // value rather than a key from an earlier session.
        AppPreferences.setFingerprintKey(application, null);
        // Built with the application context, because the callback may outlive this fragment.
        BehaviorDetection behaviorDetection = new BehaviorDetection(application, "0005");
        // ここでリスナーのセットを行う。
        BehaviorDetection.BehaviorDetectionCallback callback = new BehaviorDetection.BehaviorDetectionCallback() {
            // Marks the key as ready, stores it even when errorCode reports a problem, and cancels
            // the timeout so that timedOut stays false.
            @Override
            public void sendTerminalAttributeInfoFinish(String fingerprintKey, BehaviorDetection.ErrorCode errorCode) {
                fingerprintReady = true;
                AppPreferences.setFingerprintKey(application, fingerprintKey);
                Logger.logInfo("FingerprintKey : " + AppPreferences.getFingerprintKey(application));
                Logger.logInfo("FingerprintKey errorCode : " + errorCode);
                handler.removeCallbacks(timeoutTask);
            }
        };
        // The handler and timeout are created after this call starts. The callback relies on
        // handler being assigned by the time it runs.
        behaviorDetection.sendTerminalAttributeInfo(callback);

        // Uses the main looper so that the timeout and retry runnables touch fields and views on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
            }
        };
        // After 20 seconds from this point, not from the tap, a waiting login stops waiting. A tap
        // made 25 seconds after onCreate with no key goes through on retryTask's first check.
        handler.postDelayed(timeoutTask, 20000L);
    }

    @Override
    public void onDestroy() {
        // Both runnables are removed so that neither runs login after the fragment is gone.
        // handler is null when onCreate took the deep-link path.
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            handler.removeCallbacks(retryTask);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with onResume, which sets it to true, so the secure setting is applied only while
        // this screen's view exists.
        if (host != null) host.setSecure(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume masks the password again and recomputes the login button from the current
        // field text, whatever state the screen was left in.
        if (host != null) host.setSecure(true);
        setPasswordVisible(false);
        updateLoginButtonState();
        Logger.logInfo(getClass().getSimpleName() + " test001 onResume");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When returning from the external flow, the form is hidden and the background made
        // transparent, so nothing is shown while onCreate's state login runs.
        final boolean appCenterLogin = AppPreferences.getPreDeeplinkInfo(getContext()).equals("ME_OSD_CE11014");
        if(appCenterLogin) {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.findViewById(R.id.scrollView).setVisibility(View.GONE);
            view.findViewById(R.id.memberIdEditText).setVisibility(View.GONE);
            view.findViewById(R.id.passwordEditText).setVisibility(View.GONE);
            view.findViewById(R.id.detailButton).setVisibility(View.GONE);
            view.findViewById(R.id.loginGuideButton).setVisibility(View.GONE);
            view.findViewById(R.id.receiveButton).setVisibility(View.GONE);
            view.findViewById(R.id.receiveIDButton).setVisibility(View.GONE);
            view.findViewById(R.id.loginButton).setVisibility(View.GONE);
            view.findViewById(R.id.bottomArea).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.memberIdEditText).setVisibility(View.VISIBLE);
            view.findViewById(R.id.passwordEditText).setVisibility(View.VISIBLE);
            view.findViewById(R.id.detailButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.loginGuideButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.receiveButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.receiveIDButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.loginButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottomArea).setVisibility(View.VISIBLE);
        }
        ((AddScrollView) view.findViewById(R.id.scrollView)).setTargetView(view.findViewById(R.id.bottomArea));

        ((EditText) view.findViewById(R.id.memberIdEditText)).addTextChangedListener(this);
        ((EditText) view.findViewById(R.id.passwordEditText)).addTextChangedListener(this);
        // Whitespace stripping is attached only to the ID field. Both fields already feed
        // afterTextChanged through the watcher added above.
        setupEditorListeners( ((EditText) view.findViewById(R.id.memberIdEditText)) );

        // Every listed view routes to onClick, which first checks isNavigationEnabled.
        view.findViewById(R.id.passwordVisibleToggle).setOnClickListener(this);
        view.findViewById(R.id.detailButton).setOnClickListener(this);
        view.findViewById(R.id.loginGuideButton).setOnClickListener(this);
        view.findViewById(R.id.receiveButton).setOnClickListener(this);
        view.findViewById(R.id.receiveIDButton).setOnClickListener(this);
        view.findViewById(R.id.loginButton).setOnClickListener(this);
        view.findViewById(R.id.chatBot).setOnClickListener(this);

        // The word "こちら" in the inquiry text is turned into a link to the contact-form URL, and
        // LinkMovementMethod makes that span respond to taps.
        final TextView inquiryLink = (TextView) getView().findViewById(R.id.inquiryLink);
        Map<String, String> replace_url = new HashMap<String, String>();
        replace_url.put("こちら", getAppProperty().getLinkURL(getActivity(), "contact_form"));
        inquiryLink.setText(createClickableText(inquiryLink.getText().toString(), replace_url) );
        inquiryLink.setMovementMethod(LinkMovementMethod.getInstance());

        ((CheckBox) getView().findViewById(R.id.checkbox)).setChecked( getSEJApplication().isAutoLogin() );
    }

    /**
     * InputValidator decides from the number and the member info. getNanacoNo returns null when
     * memberInfo or its number record is absent.
     */
    private boolean hasNanacoNo() {
        return InputValidator.isNanacoTwoFactorAuthRequired( getNanacoNo(), memberInfo );
    }

    /**
     * Written with the constant first so that a null flag, before request 300 succeeds, simply
     * gives false.
     */
    private boolean isFirstLogin() {
        return "1".equals(firstLoginFlag);
    }

    //-----------------------------------------------------------------------------
    // ログイン
    //-----------------------------------------------------------------------------

    public void runAppMemberLogin(String sejAgreeVersion, String sevenIdVersion) {
        // Called from the login tap with null versions, and from agreement return 103 with the
        // accepted versions. If the view is gone the request is not sent.
        final View layoutView = getView();
        if (layoutView == null) return;
        String id = getEditTextValue(R.id.memberIdEditText);
        String password = getEditTextValue(R.id.passwordEditText);
        // When getEditTextValue returns null, the ID and password stored earlier are used instead.
        if(id == null){
            id = AppPreferences.getPreDeepLinkInfoId(getContext());
        }
        if(password == null){
            password = AppPreferences.getPreDeepLinkInfoPassword(getContext());
        }
        // The chosen ID, password and versions are stored so that runAppMemberLoginWithState and
        // runAppMemberLoginWithStoredIds can later re-send the same credentials.
        AppPreferences.setPreDeepLinkInfoId(getContext(), id);
        AppPreferences.setPreDeepLinkInfoPassword(getContext(), password);
        // 同意時用
        AppPreferences.setPreDeepLinkInfoSejAgreementVersion(getContext(), sejAgreeVersion);
        AppPreferences.setPreDeepLinkInfoSevenIdVersion(getContext(), sevenIdVersion);
        Logger.logInfo(getClass().getSimpleName() + " test001 runAppMemberLogin id:" + id + " password:***" + " TwoFactorAuthOnetimeKey:null" );
        resetLoading();
        String TwoFactorAuthOnetimeKey =  AppPreferences.getTwoFactorAuthOnetimeKey(getContext());
        // Sends the stored one-time key and the fingerprint key, with an empty state code. A
        // result arrives at the callback from createLoginCallback.
        LoginRequest.create(id, password, sejAgreeVersion, sevenIdVersion, TwoFactorAuthOnetimeKey, AppPreferences.getFingerprintKey(getSEJApplication()), "" ).login(this.<AppMemberLoginOVO>createLoginCallback());
    }

    /**
     * Used after the two-factor web view reports "yes". It re-sends the ID and password stored by
     * runAppMemberLogin, together with the one-time key saved in onError.
     */
    public void runAppMemberLoginWithStoredIds(String sejAgreeVersion, String sevenIdVersion) {
        resetLoading();
        String stateId = AppPreferences.getPreDeepLinkInfoId(getContext());
        String statePassword = AppPreferences.getPreDeepLinkInfoPassword(getContext());
        String stateTwoFactorAuthOnetimeKey =  AppPreferences.getTwoFactorAuthOnetimeKey(getContext());
        Logger.logInfo(getClass().getSimpleName() + " test001 runAppMemberLogin id:" + stateId + " password:***" + " TwoFactorAuthOnetimeKey:***" );

        LoginRequest.create(stateId, statePassword, sejAgreeVersion, sevenIdVersion, stateTwoFactorAuthOnetimeKey, AppPreferences.getFingerprintKey(getSEJApplication()), "").login(this.<AppMemberLoginOVO>createLoginCallback());
    }

    /**
     * Called from onCreate's deep-link path. Every input except the state code comes from
     * preferences, because the form was never filled in on this instance.
     */
    public void runAppMemberLoginWithState(String stateCode) {
        String sejAgreeVersion = AppPreferences.getPreDeepLinkInfoSejAgreementVersion(getContext());
        String sevenIdVersion = AppPreferences.getPreDeepLinkInfoSevenIdVersion(getContext());
        String stateId = AppPreferences.getPreDeepLinkInfoId(getContext());
        String statePassword = AppPreferences.getPreDeepLinkInfoPassword(getContext());
        String stateTwoFactorAuthOnetimeKey =  AppPreferences.getTwoFactorAuthOnetimeKey(getContext());
        Logger.logInfo(getClass().getSimpleName() + " test001 runAppMemberLogin stateId:" + stateId + " statePassword:***" + " stateTwoFactorAuthOnetimeKey:***" + "state:" + stateCode);

        LoginRequest.create(stateId, statePassword, sejAgreeVersion, sevenIdVersion, stateTwoFactorAuthOnetimeKey, AppPreferences.getFingerprintKey(getSEJApplication()), stateCode ).login(this.<AppMemberLoginOVO>createLoginCallback());
    }

    /**
     * Called after agreement return 105. Like runAppMemberLogin, it falls back to stored
     * credentials when a field yields null, but it stores nothing itself.
     */
    private void runServiceResumeUsage(String sejAgreeVersion, String sevenIdVersion) {
        if (getView() == null) return;
        String id = getEditTextValue(R.id.memberIdEditText);
        String password = getEditTextValue(R.id.passwordEditText);
        if (id == null) {
            id = AppPreferences.getPreDeepLinkInfoId(getContext());
        }
        if (password == null) {
            password = AppPreferences.getPreDeepLinkInfoPassword(getContext());
        }
        resetLoading();
        Logger.logInfo(getClass().getSimpleName() + " test001 runAppMemberServiceResumeUsage");
        // 二要素認証が必要な場合はワンタイムキーを付けて再開する
        if (AppPreferences.getLoginTwoFactorAuthRequiredFlg(getContext()) != null
                && AppPreferences.getLoginTwoFactorAuthRequiredFlg(getContext()).equals("1")) {
            // This branch runs only when the stored required flag equals "1". A null or "0" flag,
            // as set in onCreate, goes to the plain request below.
            String twoFactorAuthOnetimeKey = AppPreferences.getTwoFactorAuthOnetimeKey(getContext());
            Logger.logInfo(getClass().getSimpleName() + " test001 runAppMemberServiceResumeUsage 01 id:" + id + " password:***" + " TwoFactorAuthOnetimeKey:***");
            ServiceResumeRequest.createWithTwoFactorKey(id, password, sejAgreeVersion, sevenIdVersion, twoFactorAuthOnetimeKey).resumeUsage(this.<AppMemberServiceResumeUsageOVO>createLoginCallback());
        } else {
            Logger.logInfo(getClass().getSimpleName() + " test001 runAppMemberServiceResumeUsage 02 id:" + id + " password:***");
            ServiceResumeRequest.create(id, password, sejAgreeVersion, sevenIdVersion).resumeUsage(this.<AppMemberServiceResumeUsageOVO>createLoginCallback());
        }
    }

    /**
     * Generic, so that login results (AppMemberLoginOVO) and resume results
     * (AppMemberServiceResumeUsageOVO) share the same success and error handling. The two helpers
     * pick the matching getter by instanceof and return null for any other type.
     */
    private <T> OmniResultCallback<T> createLoginCallback() {
        return new OmniResultCallback<T>() {
            private String registrationTypeOf(T ovo) {
                if (ovo instanceof AppMemberLoginOVO) return ((AppMemberLoginOVO) ovo).getMemberRegistrationType();
                if (ovo instanceof AppMemberServiceResumeUsageOVO) return ((AppMemberServiceResumeUsageOVO) ovo).getMemberRegistrationType();
                return null;
            }
            private String omniTokenOf(T ovo) {
                if (ovo instanceof AppMemberLoginOVO) return ((AppMemberLoginOVO) ovo).getOmniToken();
                if (ovo instanceof AppMemberServiceResumeUsageOVO) return ((AppMemberServiceResumeUsageOVO) ovo).getOmniToken();
                return null;
            }
            @Override
            public void onComplete(T ovo, MbaasException e) {
                // Any completion ends the deep-link flow. The stored message code, versions and
                // clear-view flag are removed, while the stored ID and password stay.
                Logger.logInfo("complete AppMemberLogin");
                Logger.logWithTag("OVO", ovo);
                AppPreferences.clearPreDeeplinkInfo(getContext());
                AppPreferences.clearPreDeepLinkInfoSejAgreementVersion(getContext());
                AppPreferences.clearPreDeepLinkInfoSevenIdVersion(getContext());
                AppPreferences.clearPreDeeplinkInfoClearView(getContext());
                // A non-null result continues the chain: it keeps the token and event label, then
                // sends a member-info refer whose result lands in this fragment's onComplete or
                // onError. A null result ends loading and shows the common error.
                if (ovo != null) {
                    omniToken = omniTokenOf(ovo);
                    // The registration type picks the state label: "0" and "4" map to their own
                    // strings and any other value to "". That label is combined with the fixed
                    // input-type label.
                    eventLabel = getString(R.string.event_label_format2, getLoginStateLabel(registrationTypeOf(ovo)), getInputTypeLabel());
                    ReferMemberInfoRequest.create().refer(LoginFragment.this);
                    Logger.logMemberId();
                } else {
                    endLoading();
                    ErrorDialogFragment.showCommonErrorMessage(getFragmentManagerCompat(), getString(R.string.common_error_message));
                }
            }
            @Override
            public void onError(T ovo, MbaasException e) {
                // Decision order: a missing application returns at once, then the
                // not-authenticated check, then the special message code, then two-factor,
                // relogin, flagged auth errors, the agreement patterns, and finally the generic
                // dialog.
                String resultCode;
                String messageCode;
                String errorMessage;
                String twoFactorAuthOnetimeKey;
                String ssoAuthUrl;
                Logger.logInfo("error AppMemberLogin");
                Logger.logDebug("omniSDK Exception requestID: " + e.getRequestId());
                Logger.logError(e);
                // A detached fragment has no application, so the error is logged and nothing else
                // happens.
                if (getSEJApplication() == null) {
                    return;
                }
                endLoading();
                if (ApiError.isApplicationNotAuthenticated(e)) {
                    showAuthErrorAndLogout(e);
                } else {
                    Logger.logInfo(getClass().getSimpleName() + " test001 getLoginCallback");
                    // Slots 1 to 7 of the detail array are read. errorMessage from slot 3 is
                    // replaced further down by getExceptionMessage before it is shown.
                    String[] resultStrings = ApiError.getErrorDetails(getActivity(), e);
                    resultCode = resultStrings[1];
                    messageCode = resultStrings[2];
                    errorMessage = resultStrings[3];
                    twoFactorAuthOnetimeKey = resultStrings[4];
                    ssoAuthUrl = resultStrings[5];
                    memberAuthPatternNo = resultStrings[6];
                    agreementDispDivision = resultStrings[7];
                    Logger.logInfo(getClass().getSimpleName() + " test001 resultCode:" + resultCode);
                    Logger.logInfo(getClass().getSimpleName() + " test001 messageCode:" + messageCode);
                    Logger.logInfo(getClass().getSimpleName() + " test001 twoFactorAuthOnetimeKey:***");
                    Logger.logInfo(getClass().getSimpleName() + " test001 SsoAuthUrl:" + ssoAuthUrl);
                    Logger.logInfo(getClass().getSimpleName() + " test001 memberAuthPatternNo:" + memberAuthPatternNo);
                    Logger.logInfo(getClass().getSimpleName() + " test001 agreementDispDIvision:" + agreementDispDivision);
                    // This code sends the user to an external page. The code and clear-view flag
                    // are stored so that the next onCreate and onViewCreated detect the return.
                    // The ID, password and versions saved by runAppMemberLogin are kept for the
                    // state login.
                    if(messageCode!=null && messageCode.equals("ME_OSD_CE11014")) {
                        AppPreferences.setPreDeeplinkInfo(getContext(), messageCode);
                        AppPreferences.setPreDeeplinkInfoClearView(getContext(), true);
                        String urlStr = getSEJApplication().buildUrl("idp");
                        openUrl(urlStr);
                    } else {
                        // Any other error ends the deep-link flow by clearing the stored code,
                        // versions and clear-view flag.
                        AppPreferences.clearPreDeeplinkInfo(getContext());
                        AppPreferences.clearPreDeepLinkInfoSejAgreementVersion(getContext());
                        AppPreferences.clearPreDeepLinkInfoSevenIdVersion(getContext());
                        AppPreferences.clearPreDeeplinkInfoClearView(getContext());
                        // A returned key is stored only when the stored key is non-null. onCreate
                        // resets the key and runAppMemberLoginWithState does not, so on the
                        // deep-link path the outcome depends on what is already stored.
                        if (twoFactorAuthOnetimeKey != null) {
                            if (AppPreferences.getTwoFactorAuthOnetimeKey(getContext()) != null) {
                                AppPreferences.setTwoFactorAuthOnetimeKey(getContext(), twoFactorAuthOnetimeKey);
                                Logger.logInfo(getClass().getSimpleName() + " test001 runAppMemberLogin TwoFactorAuthOnetimeKey save");
                            } else {
                                Logger.logInfo(getClass().getSimpleName() + " test001 runAppMemberLogin TwoFactorAuthOnetimeKey do not1 save");
                            }
                        } else {
                            Logger.logInfo(getClass().getSimpleName() + " test001 runAppMemberLogin TwoFactorAuthOnetimeKey do not2 save");
                        }
                        // Two-factor authentication starts only when both the SSO URL and the key
                        // are present. Execute-done is emptied first, so return code 999 re-sends
                        // the login only if the web view marks it "yes".
                        if (ssoAuthUrl != null && (twoFactorAuthOnetimeKey != null)) {
                            Logger.logInfo(getClass().getSimpleName() + " test001 twoFactorAuth on");
                            AppPreferences.setLoginTwoFactorAuthExecuteDone(getContext(), "");
                            startFragmentWithBundle(999, TwoFactorWebFragment.class, WebViewFragment.createArgs(getContext(), ssoAuthUrl));
                        } else {
                            Logger.logInfo(getClass().getSimpleName() + " test001 twoFactorAuth off");
                            errorMessage = ApiError.getExceptionMessage(getActivity(), e);
                            // Dialog 297 returns through onResult, which logs out.
                            if (ApiError.isReloginRequired(e)) {
                                ErrorDialogFragment.showCommonErrorDialog(297, LoginFragment.this, getFragmentManager(), errorMessage, false);
                            } else {
                                // Only auth exceptions are checked for the negative flag and the
                                // agreement patterns. Each of those paths returns, so the generic
                                // dialog below is skipped.
                                if (e instanceof MbaasAuthException) {
                                    MbaasAuthException authError = (MbaasAuthException) e;
                                    if (ApiError.hasNegaFlag(authError)) {
                                        ErrorDialogFragment.showCommonErrorDialog(297, LoginFragment.this, getFragmentManager(), errorMessage, false);
                                        return;
                                    } else {
                                        if (ApiError.isRcOrFcPattern(authError)) {
                                            // The agreement screen returns with code 103, and
                                            // onActivityResult then re-runs login with the
                                            // accepted versions.
                                            startAgreementFragment(103, authError);
                                            return;
                                        } else if (ApiError.isAsAuthPattern(authError)) {
                                            Logger.logInfo("error AppMemberLogin : show App Stop");
                                            // Returns with code 105, which leads to a
                                            // service-resume request instead of a login.
                                            startAgreementFragment(105, authError);
                                            return;
                                        }
                                    }
                                }
                                // The fallback for errors not handled above. The user stays on the
                                // form with loading already ended.
                                ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errorMessage);

                                if (pendingRetry) {
                                    nanacoVisibleToUser = true;
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    private String getInputTypeLabel() {
        return getString(R.string.event_label_member_input_type_id);
    }


    /**
     * Maps a registration type to an analytics label: "0" and "4" have their own strings and
     * anything else yields "".
     */
    private String getLoginStateLabel(String loginStateIndex) {
        switch (loginStateIndex) {
            case "0":
                return getString(R.string.event_label_login_state_omni7_user);
            case "4":
                return getString(R.string.event_label_login_state_app_user);
            default:
                return "";
        }
    }

    private void updateLoginButtonState() {
        // The button is enabled only when both fields have at least one character. Spaces count,
        // so an ID of " " enables it, and the validation on tap then decides.
        if (getView() == null) return;
        String id = ((EditText) getView().findViewById(R.id.memberIdEditText)).getText().toString();
        String pw = ((EditText) getView().findViewById(R.id.passwordEditText)).getText().toString();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pw)) {
            getView().findViewById(R.id.loginButton).setEnabled(false);
        } else {
            getView().findViewById(R.id.loginButton).setEnabled(true);
        }
    }

    //-----------------------------------------------------------------------------
    // レスポンス
    //-----------------------------------------------------------------------------

    @Override
    public void onComplete(AppMemberInfoReferOVO ovo, MbaasException e) {
        // Stores the member info before branching, because request 300's success handler reads it.
        // Both registration kinds start terminal registration (request 300) with the saved token,
        // and any other result ends loading with an error.
        Logger.logInfo("complete AppMemberInfoRefer");
        memberInfo = ovo;
        if (OmniRequest.isOmniRegistration(ovo)) {
            RegistTerminalInfo.createSecondary(getActivity(), 300, omniToken, this);
        } else if (OmniRequest.isSnsRegistration(ovo)) {
            RegistTerminalInfo.createSecondary(getActivity(), 300, omniToken, this);
        } else {
            endLoading();
            ErrorDialogFragment.showCommonErrorMessage(getFragmentManagerCompat(), getString(R.string.common_error_message));
        }
    }

    @Override
    public void onError(AppMemberInfoReferOVO ovo, MbaasException e) {
        // Handles failure of the refer step. A detached fragment returns early; otherwise loading
        // ends and either the logout dialog 297 or a plain error is shown.
        Logger.logInfo("error AppMemberInfoRefer");
        Logger.logDebug("omniSDK Exception requestID: " + e.getRequestId());
        Logger.logError(e);
        if (getActivity() == null) {
            return;
        }
        endLoading();
        final String errorMessage = ApiError.getExceptionMessage(getActivity(), e);
        if (ApiError.isReloginRequired(e)) {
            Logger.logInfo("error AppMemberInfoRefer : forced logout");
            ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), errorMessage, false);
        } else {
            Logger.logInfo("error AppMemberInfoRefer : common error");
            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errorMessage);
        }
    }

    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel response) {
        // The base handler runs first for every request code, and only code 300 is handled here.
        super.onResponseSuccess(requestCode, resultCode, response);
        final SEJApplication application = getSEJApplication();
        if (application == null) return;
        switch (requestCode) {
            // Loading ends before the checks. A missing view or missing service info returns
            // silently, saving nothing and leaving the form in place.
            case 300:
                endLoading();
                if (getView() == null) return;
                if (response == null || response.getServiceInfo() == null) return;
                // The logging-in flag is set before the contact-key sync. If the sync fails,
                // dialog 297 leads to logout and the rest of the session setup is skipped.
                AppPreferences.setLoggingIn(application, true);
                if (!application.syncContactKey()) {
                    String message = getString(R.string.sfdc_error);
                    ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                    return;
                }
                Date date = new Date(System.currentTimeMillis());
                // Formats the current time with the device's default locale and time zone as 19
                // characters, in the pattern shown.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String s = sdf.format(date);
                AppPreferences.setLoginDate(application, s);
                Logger.logInfo("LoginDate loginfragment " + s);
                String eventCategory = getString(R.string.event_category_login_type);
                String eventAction = getString(R.string.event_action_login);
                String memberIdHash = MbaasMember.getMemberIdHash();
                // memberInfo is non-null here, because request 300 is started only from onComplete
                // after memberInfo has been assigned.
                application.sendGa4EventAll(eventCategory, eventAction, eventLabel, memberIdHash, getLoginStateLabel(memberInfo.getMemberBasicInfo().getMmbrRgstType()));
                // The cast assumes that a response for request 300 is a terminal-registration
                // response carrying RegistTerminalInfoInfo.
                terminalInfoResponse = (RegistTerminalInfoResponse) response;
                RegistTerminalInfoInfo info = (RegistTerminalInfoInfo) terminalInfoResponse.getServiceInfo();
                firstLoginFlag = info.getFirstLoginKbn();

                // Paypayのキャッシュを削除
                AppPreferences.clearPaypay(getActivity());
                // 広告非表示とする
                getSEJApplication().setAgreementAccepted(false);
                // ホーム画面クーポン取得情報を削除
                AppPreferences.setHomeCouponInfos(getActivity(), null);
                // paypayのアカウント有無
                boolean isPayPayKey = PayPay.INSTANCE.isAuthenticated();
                // Records whether the payment SDK already holds an authenticated session, after
                // the cached payment data has been cleared above.
                AppPreferences.setPaypayEnableKey(getActivity(), isPayPayKey);
                // The session is saved before either branch, so the confirm screen and the
                // restarted main activity both see the logged-in state.
                application.saveLoginInfo(omniToken, memberInfo, terminalInfoResponse.getServiceInfo());
                if (isFirstLogin()) {
                    getSEJApplication().sendAppsFlyerEvent(getString(R.string.appsflyer_event_member_entry_comp));
                    getSEJApplication().sendGaHitOrScreen(getString(R.string.appsflyer_event_member_entry_comp),null, null);
                }
                // Both a first login and a required number confirmation lead to the confirm
                // screen. Otherwise the main activity restarts, for example when a returning user
                // has a number on file.
                if (isFirstLogin() && hasNanacoNo()) {
                    NanacoNumberConfirmFragment _Fragment = new NanacoNumberConfirmFragment();
                    _Fragment.setUserVisibleHint(nanacoVisibleToUser);
                    replaceFragment(_Fragment);
                } else {
                    application.restartMainActivity(getActivity());
                }
                break;
        }
    }

    private String getNanacoNo() {
        if (memberInfo != null && memberInfo.getNanacoMstInfo() != null) {
            return memberInfo.getNanacoMstInfo().getNanacoNo();
        }
        return null;
    }

    @Override
    public void onResponseError(int requestCode, int resultCode, CommonInfo commonInfo, MbaasException e) {
        // Loading ends for every error code before dispatching.
        endLoading();
        // A negative-flag error on terminal registration uses dialog 201, which onResult turns
        // into a logout. Other errors on request 300 fall through to the base handler.
        if (requestCode == 300 && ApiError.isAppNegaError(commonInfo)) {
            String errorMessage = ApiError.getStatusMessage(getActivity(), resultCode, commonInfo);
            ErrorDialogFragment.showCommonErrorDialog(201, this, getFragmentManager(), errorMessage, false);
        } else if (requestCode == 311) {
            // For code 311 the error is shown, but the login still completes. onResult ignores
            // 311, so the dialog does not log out. This path reads memberInfo and
            // terminalInfoResponse, so it needs both the refer step and a 300 success to have run.
            String errorMessage = ApiError.getDisplayMessage(getActivity(), resultCode, commonInfo);
            ErrorDialogFragment.showCommonErrorDialog(requestCode, this, getFragmentManager(), errorMessage, false);

            SEJApplication application = getSEJApplication();
            if (application == null) return;
            if (isFirstLogin()) {
                application.saveLoginInfo(omniToken, memberInfo, terminalInfoResponse.getServiceInfo());
                if (hasNanacoNo()) {
                    replaceFragment(new NanacoNumberConfirmFragment());
                } else {
                    application.restartMainActivity(getActivity());
                }
            } else {
                application.onLoginComplete(getActivity(), omniToken, memberInfo, terminalInfoResponse.getServiceInfo());
            }
        } else {
            super.onResponseError(requestCode, resultCode, commonInfo, e);
        }
    }

    //-----------------------------------------------------------------------------
    // 入力フォーム
    //-----------------------------------------------------------------------------

    // スペースの除去を試みる
    private void setupEditorListeners(final EditText edit) {
        // Three triggers strip whitespace from the field: an editor action, losing focus, and the
        // soft keyboard closing. Failures inside the listeners are logged, not thrown.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // Empty text returns false right away, so other handlers still receive the
                    // action.
                    if (v.getText().toString().length() == 0) return false;
                    boolean done = false;
                    // Next, Done and an Enter key-down each count. A hardware Enter sends a
                    // KeyEvent, while IME actions may pass a null event.
                    done |= actionId == EditorInfo.IME_ACTION_NEXT;
                    done |= actionId == EditorInfo.IME_ACTION_DONE;
                    done |= event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                    if (done) {
                        stripWhitespace(edit);
                    }
                } catch (Exception e) {
                    Logger.logInfo("error:onEditorAction " + e);
                }
                return false;    // ほかのリスナも呼び出すためにfalseを返す
            }
        });
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (!hasFocus) {
                        stripWhitespace(edit);
                    }
                } catch (Exception e) {
                    Logger.logInfo("error:onFocusChange " + e);
                }
            }
        });
        // The keyboard listener is registered on the activity, and the registration is repeated
        // each time this view is created.
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                try {
                    if (!isOpen) {
                        stripWhitespace(edit);
                    }
                } catch (Exception e) {
                    Logger.logInfo("error:onFocusChange " + e);
                }
            }
        });
    }

    // 空白を除去して再設定
    private void stripWhitespace(TextView text_input) {
        // Removes every run of whitespace, inside the text as well as at the ends, so " ab c "
        // becomes "abc". setText then fires afterTextChanged, which refreshes the login button.
        final String stripped = text_input.getText().toString().replaceAll("\\s+", "");
        text_input.setText(stripped);
    }

    // パスワードの可視化設定
    private void setPasswordVisible(boolean visible) {
        // Errors are caught and ignored, so a call with no view attached does nothing.
        try {
            final EditText pw = (EditText) getView().findViewById(R.id.passwordEditText);
            final ImageButton toggle = (ImageButton) getView().findViewById(R.id.passwordVisibleToggle);
            // Visible mode uses the visible-password variation, and the toggle image swaps so that
            // it shows the action the next tap will take.
            if (visible) {
                pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                toggle.setBackgroundResource(R.drawable.password_disable);
            } else {
                pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                toggle.setBackgroundResource(R.drawable.password_enable);
            }
        } catch (Exception e) {
        }
    }

    //-----------------------------------------------------------------------------
    // TextWatcher
    //-----------------------------------------------------------------------------

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit in either field re-evaluates whether login can be tapped.
        updateLoginButtonState();
    }

    //-----------------------------------------------------------------------------
    // OnClickListener
    //-----------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // A tap is ignored while navigation is disabled. Most branches below call
        // disableNavigationShort to block repeated taps.
        if (!isNavigationEnabled()) return;
        switch (v.getId()) {
            case R.id.passwordVisibleToggle:
                final EditText pw = (EditText) getView().findViewById(R.id.passwordEditText);
                // Flips the current mode. A masked field, whose input type differs from the
                // visible combination, becomes visible, and a visible one becomes masked.
                final boolean visible = pw.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                setPasswordVisible(visible);
                break;
            // Each link button below opens its configured page in a new tab, passing its own
            // screen name and this screen's name. The three reminder and guide buttons also send
            // an analytics hit first.
            case R.id.detailButton: {
                disableNavigationShort();
                final String screenName = getString(R.string.screen_name_auto_login_guide);
                final String url = getAppProperty().getLinkURL(getActivity(), "sejapp_auto_login");
                openUrlNewTab(url, screenName, getScreenName(), null, false, false);
                break;
            }
            case R.id.loginGuideButton: {
                disableNavigationShort();
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_login),
                        getString(R.string.event_action_pw_reminder),null);
                final String screenName = getString(R.string.screen_name_login_guide);
                final String url = getAppProperty().getLinkURL(getActivity(), "sejapp_login_guide");
                openUrlNewTab(url, screenName, getScreenName(), null, false, false);
                break;
            }
            case R.id.receiveButton: {
                disableNavigationShort();
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_login),
                        getString(R.string.event_action_login_pw_reminder),null);
                final String screenName = getString(R.string.screen_name_pw_reminder_input);
                final String url = getAppProperty().getLinkURL(getActivity(), "7id_password_reminder");
                openUrlNewTab(url, screenName, getScreenName(), null, false, false);
                break;
            }
            case R.id.receiveIDButton: {
                disableNavigationShort();
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_login), getString(R.string.event_action_7id_reminder),null);
                final String screenName = getString(R.string.screen_name_id_reminder_reference);
                final String url = getAppProperty().getLinkURL(getActivity(), "sejapp_id_reminder");
                openUrlNewTab(url, screenName, getScreenName(), null, false, false);
                break;
            }
            // Validates the raw field text and shows the result, where an empty message clears the
            // previous error. On failure it scrolls down to the message and sends nothing.
            case R.id.loginButton: {
                Logger.logInfo("click LoginButton");
                final View layoutView = getView();
                if (layoutView == null) break;
                String id = ((EditText) getView().findViewById(R.id.memberIdEditText)).getText().toString();
                String pass = ((EditText) getView().findViewById(R.id.passwordEditText)).getText().toString();
                String errorMessage = buildValidationMessage(id, pass);
                ((TextView) layoutView.findViewById(R.id.errorText)).setText(errorMessage);
                if (!errorMessage.isEmpty()) {
                    scrollToBottomArea();
                    break;
                }
                // The auto-login choice is saved before the request, whether or not the login
                // succeeds.
                boolean geofence = ((CheckBox) layoutView.findViewById(R.id.checkbox)).isChecked();
                getSEJApplication().setAutoLogin(getActivity(), geofence);
                disableNavigationShort();
                // If the fingerprint key is ready, login runs at once. Otherwise loading is shown
                // and retryTask polls.
                if (fingerprintReady) {
                    runAppMemberLogin(null, null);
                } else {
                    // fingerprintKey の取得完了かタイムアウトまで1秒ごとに待つ
                    resetLoading();
                    // The first check runs right away and then once a second. If the key arrives
                    // 2.5 s after the tap, the check at 3 s ends the wait and runs login, which
                    // shows loading again.
                    retryTask = new Runnable() {
                        @Override
                        public void run() {
                            if (fingerprintReady || timedOut) {
                                endLoading();
                                runAppMemberLogin(null, null);
                            } else {
                                handler.postDelayed(retryTask, 1000);
                            }
                        }
                    };
                    handler.post(retryTask);
                }
                break;
            }
            case R.id.chatBot: {
                disableNavigationShort();
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_chatbot), getString(R.string.event_action_chatbot_login),null);
                final String url = getAppProperty().getLinkURL(getActivity(), "chatbot");
                openUrl(url);
                break;
            }
        }
    }

    //-----------------------------------------------------------------------------
    // その他
    //-----------------------------------------------------------------------------

    private String buildValidationMessage(String mailAddress, String password) {
        // Each invalid field adds its message and a newline, so an empty result means both fields
        // passed. The ID is checked through the parameter named mailAddress.
        final StringBuilder builder = new StringBuilder();
        if (!InputValidator.isValidAsciiText(mailAddress)) {
            builder.append(getString(R.string.validation_login_mailaddress));
            builder.append("\n");
        }
        if (!InputValidator.isValidAsciiText(password)) {
            builder.append(getString(R.string.validation_login_password));
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Scrolls the AddScrollView to the bottom so that the error text is visible. Nothing happens
     * without a view.
     */
    private void scrollToBottomArea() {
        final View layoutView = getView();
        if (layoutView == null) return;
        final AddScrollView scrollView = (AddScrollView) layoutView.findViewById(R.id.scrollView);
        scrollView.scrollToBottom();
    }

    /**
     * Clears the stored ID, password, message code, agreement versions and clear-view flag.
     * onCreate calls it on its normal path and when the state URL is missing.
     */
    private void clearLoginCaches() {
        AppPreferences.clearPreDeepLinkInfoId(getContext());
        AppPreferences.clearPreDeepLinkInfoPassword(getContext());
        AppPreferences.clearPreDeeplinkInfo(getContext());
        AppPreferences.clearPreDeepLinkInfoSejAgreementVersion(getContext());
        AppPreferences.clearPreDeepLinkInfoSevenIdVersion(getContext());
        AppPreferences.clearPreDeeplinkInfoClearView(getContext());
    }

    /**
     * Dialog results 201 and 297 both log out. Other codes, such as 311, need no follow-up here.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle extras) {
        switch (requestCode) {
            case 201:
            case 297:
                logout();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo(getClass().getSimpleName() + " test001 onActivityResult requestCode == " + requestCode);
        Logger.logInfo(getClass().getSimpleName() + " test001 onActivityResult resultCode == " + resultCode);
        switch (requestCode) {
            // On return from an agreement screen, an OK result with a BaseActivity host saves the
            // accepted versions and re-runs the request that hit the agreement error. 103 re-runs
            // login and 105 re-runs service resume, both with those versions.
            case 103:
            case 105:
                // 規約同意後の処理
                Logger.logInfo(" after closing ContractAgreement");
                ReAgreeVersion reAgree = ReAgreeVersion.getSavedInfo(data);
                if (resultCode == Activity.RESULT_OK) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof BaseActivity) {
                        saveAgreeVersion(reAgree);
                        Logger.logInfo(" agree all ContractAgreement");
                        if (requestCode == 103) {
                            Logger.logInfo(" restart AppMemberLogin");
                            Logger.logInfo(getClass().getSimpleName() + " test001 onActivityResult requestCode == REQUEST_CODE_SHOW_AGREEMENT_FOR_LOGIN");
                            runAppMemberLogin(reAgree.getSEJVersion(), reAgree.getSevenIdVersion());
                        } else if (requestCode == 105) {
                            Logger.logInfo(" restart AppMemberServiceResumeUsage");
                            runServiceResumeUsage(reAgree.getSEJVersion(), reAgree.getSevenIdVersion());
                        }
                    }
                } else {
                    // When agreement is declined, a modal host with an empty back stack is closed,
                    // and loading ends in either case.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof TransModalActivity && ((TransModalActivity) activity).getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                        closeActivity();
                    }
                    endLoading();
                }
                break;
            // Return code 202 only shows loading again.
            case 202:
                resetLoading();
                break;
            case 999:
                Logger.logInfo(getClass().getSimpleName() + " test001 onActivityResult requestCode:TWO_FACTOR_AUTH_WEBVIEW");
                // "yes" means the two-factor web view finished, so login is re-sent with the
                // stored credentials and the one-time key. Any other value clears the key and the
                // stored credentials and closes the activity.
                if (AppPreferences.getLoginTwoFactorAuthExecuteDone(getContext()).equals("yes")) {
                    Logger.logInfo(getClass().getSimpleName() + " test001 onActivityResult getLoginTwoFactorAuthEexecuteDone yes");
                    disableNavigationShort();
                    Logger.logInfo(getClass().getSimpleName() + " test001 onActivityResult 02");
                    runAppMemberLoginWithStoredIds(null, null);
                } else {
                    AppPreferences.setTwoFactorAuthOnetimeKey(getContext(), "");
                    Logger.logInfo(getClass().getSimpleName() + " test001 onActivityResult TwoFactorAuthOnetimeKey Initialize");
                    Logger.logInfo(getClass().getSimpleName() + " test001 onActivityResult getLoginTwoFactorAuthEexecuteDone no");
                    AppPreferences.clearPreDeepLinkInfoId(getContext());
                    AppPreferences.clearPreDeepLinkInfoPassword(getContext());
                    closeActivity();
                }
                break;
        }

    }



}
