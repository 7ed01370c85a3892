/*
 * Drives member sign-in on a single screen, either with an ID and password or through an external
 * provider such as Facebook, Twitter, Google or LINE. Every attempt is sent through a callback
 * from createLoginCallback, which stores omniToken and then asks for member info. The member-info
 * result registers the terminal with request code 300, and onResponseSuccess then either saves
 * first-login data or completes the login. Agreement screens, a two-factor web view and an
 * external SSO browser round trip all come back through onActivityResult. Each of these retries
 * the login using credentials and versions saved in AppPrefs. When the saved pre-deep-link info
 * equals ME_OSD_CE11014, the fragment hides its form and only replays the login with the saved
 * state.
 */
package jp.co.sellalix.app.fragment.install.member;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashMap;
import java.util.Map;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.activity.TransModalActivity;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.omni.OmniRequest;
import app.member.token.ReferMemberInfoRequest;
import app.member.token.LoginRequest;
import jp.co.sellalix.app.api.mbaas.request.ExLoginApi;
import jp.co.sellalix.app.api.mbaas.request.ExternalServiceResumeRequest;
import app.member.token.ServiceResumeRequest;
import app.api.login.RegistTerminalInfo;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.TwoFactorWebFragment;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.fragment.install.nanaco.NumberConfirmFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoResponse;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.dalronex.android.ext.sdk.PayPay;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.AppMemberExLoginOVO;
import sinm.oc.mz.bean.auth.io.AppMemberExternalServiceResumeUsageOVO;
import sinm.oc.mz.bean.auth.io.AppMemberLoginOVO;
import sinm.oc.mz.bean.auth.io.AppMemberServiceResumeUsageOVO;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

/**
 * Acts as its own listener for text edits, clicks and Google API connection events. It is also the
 * callback for the member-info request and for dialog results, so most flows end in the overrides
 * below.
 */
public class LoginFragment extends BaseFragment
        implements TextWatcher, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OmniResultCallback<AppMemberInfoReferOVO>, ActivityResultCallback {
    /**
     * Request code for the Google Play services resolution dialog; onActivityResult answers it by
     * connecting again.
     */
    private static final int GOOGLE_PLAY_ERROR_REQUEST_CODE = 202;
    private static final int GOOGLE_REQUEST_CODE = 101;
    private static final int LINE_AUTH_REQUEST_CODE = 102;
    /**
     * Message code that switches an error into the SSO browser hand-off. It is also compared with
     * the saved pre-deep-link info in onCreate and onViewCreated.
     */
    private static final String ME_OSD_CE11014_ERROR = "ME_OSD_CE11014";
    /**
     * Query parameter name read from the saved deep-link URL in onCreate.
     */
    private static final String STATE_KEY = "state";
    /**
     * Request code checked first in onActivityResult; it reads outsideIdAuthKey from the shared
     * member info.
     */
    private static final int YOM_SDK_COOPERATION_REQUEST_CODE = 100;
    /**
     * Created in onCreate and fed by onActivityResult while loginType is 1.
     */
    private CallbackManager facebookCallbackManager;
    private LoginManager facebookLoginManager;
    private TwitterAuthClient twitterAuthClient;
    private GoogleApiClient googleApiClient;
    /**
     * Set by the login callback's onComplete. It is passed on to terminal registration and to
     * saveLoginInfo or onLoginComplete.
     */
    private String omniToken;
    /**
     * Set from the request-300 success response; its service info goes to the application on
     * completion.
     */
    private RegistTerminalInfoResponse registTerminalResponse;
    /**
     * First-login flag taken from the terminal registration service info; only "1" counts as a
     * first login.
     */
    private String firstLoginKbn;
    /**
     * Member info from the last refer request. needsNanacoConfirm and the GA4 event in
     * onResponseSuccess both read it.
     */
    private AppMemberInfoReferOVO memberInfo;
    /**
     * Selects the external service code, the analytics input label and the branches
     * onActivityResult takes for Facebook (1) and Twitter (2).
     */
    private int loginType;
    /**
     * Provider user ID sent to the external login and resume requests; it must be set before
     * startExternalLogin runs.
     */
    private String externalUserId;
    /**
     * Built in the login callback's onComplete and sent later with the login analytics event.
     */
    private String eventLabel;
    /**
     * Records whether the last Twitter result was RESULT_CANCELED.
     */
    private boolean cancelled;
    /**
     * Filled from index 6 of the error details each time a login error is handled.
     */
    private String memberAuthPatternNo = null;
    /**
     * Filled from index 7 of the error details, next to memberAuthPatternNo.
     */
    private String agreementDispDivision = null;

    /***
     * 外部ログインしてomniTokenを取得する
     */
    private void startExternalLogin() {
        // First attempt runs with null agreement versions. Retries after the agreement screen call
        // runExternalAuthLogin directly with the versions the user accepted.
        runExternalAuthLogin(null, null);
    }

    /***
     *  外部サービスからの認証フラグからログイン区分名を生成する
     * @return login区分名
     */
    private String getExternalServiceCode() {
        // Any loginType outside 1–5 leaves the code empty, and the external request methods then
        // send nothing. For example, loginType 5 returns "06" and loginType 3 returns "03".
        String loginApi = "";
        switch (loginType) {
            case 1:
                loginApi = "04";
                break;
            case 2:
                loginApi = "05";
                break;
            case 3:
                loginApi = "03";
                break;
            case 4:
                loginApi = "01";
                break;
            case 5:
                loginApi = "06";
                break;
            default:
                break;
        }
        return loginApi;
    }

    private boolean isFirstLogin() {
        // A null or any other value means the login is not a first login.
        return "1".equals(firstLoginKbn);
    }

    private boolean needsNanacoConfirm() {
        // getNanacoNo may return null when member info or its master info is missing; the
        // validator gets that null as it is.
        return InputValidator.isNanacoTwoFactorAuthRequired(getNanacoNo(), memberInfo);
    }

    private String getNanacoNo() {
        if (memberInfo == null || memberInfo.getNanacoMstInfo() == null) {
            return null;
        }
        return memberInfo.getNanacoMstInfo().getNanacoNo();
    }

    private void scrollToErrorText() {
        View rootView = getView();
        // Async callbacks can arrive after the view is gone, so a missing view is a no-op.
        if (rootView == null) {
            return;
        }
        AddScrollView scrollView = rootView.findViewById(R.id.scrollView);
        // Runs right after onClick writes validation messages into errorText, so the user is
        // brought back to the top of the form.
        scrollView.scrollToTop();
    }

    private String getLoginInputTypeLabel() {
        int resId;

        // Any value outside 1–5, including the default 0 of an ID and password login, selects the
        // ID label. The result forms the second half of eventLabel.
        switch (loginType) {
            case 1:
                resId = R.string.event_label_member_input_type_facebook;
                break;
            case 5:
                resId = R.string.event_label_member_input_type_line;
                break;
            case 2:
                resId = R.string.event_label_member_input_type_twitter;
                break;
            case 3:
                resId = R.string.event_label_member_input_type_google;
                break;
            case 4:
                resId = R.string.event_label_member_input_type_yahoo;
                break;
            default:
                resId = R.string.event_label_member_input_type_id;
                break;
        }

        return getString(resId);
    }

    private void connectGoogleApiClient() {
        FragmentActivity context = getActivity();

        // The client is built lazily. If a client already exists and is connected, it is
        // disconnected first so that the connect below starts a new connection and onConnected
        // starts sign-in again.
        if (googleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .build();
            if (context != null) {
                googleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
        } else {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }

        // The result comes back asynchronously: onConnected starts the sign-in intent, and
        // onConnectionFailed shows the Play services error dialog.
        googleApiClient.connect();
    }

    private void disconnectGoogleApiClient() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
            // Clearing the field makes the next connectGoogleApiClient build a new client.
            googleApiClient = null;
        }
    }

    private void updateLoginButtonState() {
        if (getView() != null) {
            String id = ((EditText)getView().findViewById(R.id.memberIdEditText)).getText().toString();
            String password = ((EditText)getView().findViewById(R.id.passwordEditText)).getText().toString();

            // The button is enabled only when both fields hold text. afterTextChanged and onResume
            // call this to keep it in step.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)) {
                getView().findViewById(R.id.loginButton).setEnabled(false);
            } else {
                getView().findViewById(R.id.loginButton).setEnabled(true);
            }
        }

    }

    private void handleSignInResult(final GoogleSignInResult result) {
        Logger.log("handleSignInResult:" + result.isSuccess());
        // The result is handled 500 ms later on a new Handler instead of directly inside
        // onActivityResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    // A success without an account or ID shows the SNS error dialog with request
                    // code 200. A failed result is only logged.
                    if (acct != null && acct.getId() != null) {
                        Logger.log("Complete Google Auth");
                        prepareLoading();
                        // externalUserId must be stored before startExternalLogin, which reads it
                        // to build the request.
                        externalUserId = acct.getId();
                        startExternalLogin();
                    } else {
                        Logger.log("Google Auth Error");
                        CommonDialogFactory.showSnsError(200, LoginFragment.this, getFragmentManager());
                    }

                } else {
                    Logger.log("Google Auth Error");
                }
            }
        }, 500L);

    }

    private void clearSavedLoginState() {
        // Clears the saved credentials and all deep-link resume data. onCreate calls it on a
        // normal entry and when the saved state URL is empty.
        AppPrefs.removeLoginEmail(getContext());
        AppPrefs.removeLoginPassword(getContext());
        AppPrefs.removePreDeeplinkInfo(getContext());
        AppPrefs.removePreDeepLinkInfoSejAgreementVersion(getContext());
        AppPrefs.removePreDeepLinkInfoSevenIdVersion(getContext());
        AppPrefs.removePreDeeplinkInfoClearView(getContext());
    }

    private void resetPasswordToggle() {
        try {
            TextInputLayout passwordInputLayout = getView().findViewById(R.id.passwordInputLayout);
            // Turns the visibility toggle off and back on at each resume. Any exception, such as a
            // null view, is swallowed.
            passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
            passwordInputLayout.setPasswordVisibilityToggleEnabled(true);
        } catch (Exception ignored) {
        }
    }

    public static String buildSsoUrl(Context context, String paramUrl) {
        // A null context or parameter gives "" instead of a URL. Otherwise the result is host +
        // state path + paramUrl, as used with "?appid=omni7&ksappcd=01&toparam=" in the error
        // handler.
        if (context == null || paramUrl == null) {
            return "";
        }
        return context.getString(R.string.url_seven_pay_sso_host)
                + context.getString(R.string.url_api_get_state) + paramUrl;
    }

    private void startGoogleSignIn() {
        // Signs out before building the intent so the previous Google account is not reused
        // silently. The result comes back to onActivityResult with GOOGLE_REQUEST_CODE.
        Auth.GoogleSignInApi.signOut(googleApiClient);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, GOOGLE_REQUEST_CODE);
    }

    /**
     * One callback serves four request types. isExternal only picks the agreement request codes:
     * 104/106 for external logins, 103/105 for ID logins. onActivityResult uses these codes to
     * decide which request to retry.
     */
    private <T> OmniResultCallback<T> createLoginCallback(final boolean isExternal) {
        return new OmniResultCallback<T>() {
            // T is generic, so the token is read by checking each of the four response types in
            // turn. Any other type yields null.
            private String getOmniTokenFrom(T response) {
                if (response instanceof AppMemberLoginOVO) {
                    return ((AppMemberLoginOVO)response).getOmniToken();
                } else if (response instanceof AppMemberExLoginOVO) {
                    return ((AppMemberExLoginOVO)response).getOmniToken();
                } else if (response instanceof AppMemberServiceResumeUsageOVO) {
                    return ((AppMemberServiceResumeUsageOVO)response).getOmniToken();
                } else if (response instanceof AppMemberExternalServiceResumeUsageOVO) {
                    return ((AppMemberExternalServiceResumeUsageOVO)response).getOmniToken();
                }

                return null;
            }

            private String getRegistrationTypeFrom(T response) {
                if (response instanceof AppMemberLoginOVO) {
                    return ((AppMemberLoginOVO)response).getMemberRegistrationType();
                } else if (response instanceof AppMemberExLoginOVO) {
                    return ((AppMemberExLoginOVO)response).getMemberRegistrationType();
                } else if (response instanceof AppMemberServiceResumeUsageOVO) {
                    return ((AppMemberServiceResumeUsageOVO)response).getMemberRegistrationType();
                } else if (response instanceof AppMemberExternalServiceResumeUsageOVO) {
                    return ((AppMemberExternalServiceResumeUsageOVO)response).getMemberRegistrationType();
                }

                return null;
            }

            @Override
            public void onError(T response, MbaasException e) {
                Logger.log("error AppMemberLogin");
                Logger.logError("omniSDK Exception requestID: " + e.getRequestId());
                Logger.logError(e);

                // A null application means the fragment is no longer attached, so no UI is
                // touched.
                if (getSEJApplication() == null) {
                    return;
                }
                hideLoading();

                // Application-level authentication failures go to showAuthErrorAndLogout.
                // Everything else is decoded from the error details.
                if (ApiError.isApplicationNotAuthenticated(e)) {
                    showAuthErrorAndLogout(e);
                } else {
                    Logger.log(getClass().getSimpleName() + " test001 getLoginCallback");

                    // Positions in the details array: 1 result code, 2 message code, 4 one-time
                    // key, 5 SSO URL. Positions 6 and 7 are kept in fields.
                    String[] errorDetail = ApiError.getErrorDetails(getActivity(), e);
                    String resultCode = errorDetail[1];
                    String messageCode = errorDetail[2];
                    String TwoFactorAuthOnetimeKey = errorDetail[4];
                    String SsoAuthUrl = errorDetail[5];
                    memberAuthPatternNo = errorDetail[6];
                    agreementDispDivision = errorDetail[7];

                    Logger.log(getClass().getSimpleName() + " test001 resultCode:" + resultCode);
                    Logger.log(getClass().getSimpleName() + " test001 messageCode:" + messageCode);
                    Logger.log(getClass().getSimpleName() + " test001 twoFactorAuthOnetimeKey:****");
                    Logger.log(getClass().getSimpleName() + " test001 SsoAuthUrl:" + SsoAuthUrl);
                    Logger.log(getClass().getSimpleName() + " test001 memberAuthPatternNo:" + memberAuthPatternNo);
                    Logger.log(getClass().getSimpleName() + " test001 agreementDispDIvision:" + agreementDispDivision);

                    // For this message code the code is saved and view clearing is flagged, then
                    // the SSO URL opens in the default handler. When the fragment is created
                    // again, onCreate sees the saved code and replays the login with the returned
                    // state.
                    if (messageCode != null && messageCode.equals(ME_OSD_CE11014_ERROR)) {
                        AppPrefs.setPreDeeplinkInfo(getContext(), messageCode);
                        AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
                        String startUrl = buildSsoUrl(getContext(), "?appid=omni7&ksappcd=01&toparam=");
                        openUrlDefault(startUrl);
                    } else {
                        // Any other error drops the deep-link resume data so that a later onCreate
                        // does not replay it.
                        AppPrefs.removePreDeeplinkInfo(getContext());
                        AppPrefs.removePreDeepLinkInfoSejAgreementVersion(getContext());
                        AppPrefs.removePreDeepLinkInfoSevenIdVersion(getContext());
                        AppPrefs.removePreDeeplinkInfoClearView(getContext());

                        // A returned key is stored only if a key is already saved. onCreate saves
                        // "", which is not null, so after a normal entry the first returned key is
                        // stored.
                        if (TwoFactorAuthOnetimeKey != null) {
                            if (AppPrefs.getTwoFactorAuthOnetimeKey(getContext()) != null) {
                                AppPrefs.setTwoFactorAuthOnetimeKey(getContext(), TwoFactorAuthOnetimeKey);
                                Logger.log(getClass().getSimpleName() + " test001 runAppMemberLogin TwoFactorAuthOnetimeKey save");
                            } else {
                                Logger.log(getClass().getSimpleName() + " test001 runAppMemberLogin TwoFactorAuthOnetimeKey do not1 save");
                            }
                        } else {
                            Logger.log(getClass().getSimpleName() + " test001 runAppMemberLogin TwoFactorAuthOnetimeKey do not2 save");
                        }

                        // The two-factor web flow needs both the SSO URL and the key. The
                        // execute-done flag is reset first, and the result returns with request
                        // code 999, where only "yes" in that flag continues the login.
                        if (SsoAuthUrl != null && TwoFactorAuthOnetimeKey != null) {

                            Logger.log(getClass().getSimpleName() + " test001 twoFactorAuth on");

                            AppPrefs.setLoginTwoFactorAuthExecuteDone(getContext(), "");
                            startFragmentWithArgs(999, TwoFactorWebFragment.class, WebViewFragment.createArgs(getContext(), SsoAuthUrl));
                        } else {
                            Logger.log(getClass().getSimpleName() + " test001 twoFactorAuth off");

                            String message = ApiError.getErrorMessage(getActivity(), e);

                            // Dialog code 294 leads to logout in onResult once the dialog is
                            // closed.
                            if (ApiError.isReloginRequired(e)) {
                                CommonDialogFactory.showErrorWithTitle(294, LoginFragment.this, getFragmentManager(), message, false);

                            } else if (e instanceof MbaasAuthException) {
                                MbaasAuthException authException = (MbaasAuthException) e;

                                // A nega flag ends the flow with the same logout dialog before the
                                // agreement patterns are checked.
                                if (ApiError.hasNegaFlag(authException)) {
                                    CommonDialogFactory.showErrorWithTitle(294, LoginFragment.this, getFragmentManager(), message, false);
                                    return;
                                }

                                // Opens the agreement screen. When it returns RESULT_OK,
                                // onActivityResult saves the versions and repeats the same login
                                // (103) or external login (104).
                                if (ApiError.isRcOrFcPattern(authException)) {
                                    int requestCode = isExternal ? 104 : 103;
                                    startAgreementFragment(requestCode, authException);
                                    return;
                                }

                                // This pattern retries through the resume-usage requests instead:
                                // 105 for ID logins and 106 for external logins.
                                if (ApiError.isAsAuthPattern(authException)) {
                                    Logger.log("error AppMemberLogin : show App Stop");

                                    int requestCode = isExternal ? 106 : 105;
                                    startAgreementFragment(requestCode, authException);

                                } else {
                                    CommonDialogFactory.showSimpleError(getFragmentManager(), message);
                                }
                            } else {
                                CommonDialogFactory.showSimpleError(getFragmentManager(), message);
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete(T response, MbaasException e) {
                Logger.log("complete AppMemberLogin");
                Logger.logWithTag("OVO", response);

                // A successful login clears the deep-link resume data so that onCreate will not
                // replay it.
                AppPrefs.removePreDeeplinkInfo(getContext());
                AppPrefs.removePreDeepLinkInfoSejAgreementVersion(getContext());
                AppPrefs.removePreDeepLinkInfoSevenIdVersion(getContext());
                AppPrefs.removePreDeeplinkInfoClearView(getContext());

                if (response != null) {
                    // The token and the analytics label are stored before member info is
                    // requested. That request reports back through this fragment's onComplete or
                    // onError, which implement the member-info callback.
                    omniToken = getOmniTokenFrom(response);
                    // The label format joins the registration-state label and the input-type
                    // label. For example, type "4" with loginType 5 combines the app-user label
                    // and the line label.
                    eventLabel = getString(R.string.event_label_format2, getLoginStateLabel(getRegistrationTypeFrom(response)), getLoginInputTypeLabel());
                    ReferMemberInfoRequest.create().refer(LoginFragment.this);

                    Logger.flush();
                } else {
                    hideLoading();
                    CommonDialogFactory.showSimpleError(getFragmentManagerCompat(), getString(R.string.common_error_message));
                }
            }
        };
    }

    private String getLoginStateLabel(String registrationType) {
        int resId;
        // Only "0" and "4" have labels; any other registration type gives an empty string.
        switch (registrationType) {
            case "0":
                resId = R.string.event_label_login_state_omni7_user;
                break;
            case "4":
                resId = R.string.event_label_login_state_app_user;
                break;
            default:
                return "";
        }

        return getString(resId);
    }

    /**
     * Same input handling as runAppMemberLogin, but the credentials are not saved again. The
     * request is resumeUsage, not login.
     */
    private void runServiceResumeUsage(String agreementVersion, String sevenIdVersion) {
        if (getView() == null) {
            return;
        }
        String id = getEditTextValue(R.id.memberIdEditText);
        String password = getEditTextValue(R.id.passwordEditText);

        // When getEditTextValue yields null, the credentials saved by an earlier runAppMemberLogin
        // are used.
        if (id == null) {
            id = AppPrefs.getLoginEmail(getContext());
        }
        if (password == null) {
            password = AppPrefs.getLoginPassword(getContext());
        }

        prepareLoading();

        Logger.log(getClass().getSimpleName() + " test001 runAppMemberServiceResumeUsage");

        ServiceResumeRequest request = null;
        // onCreate sets this flag to "0", so the plain request is used unless the flag has been
        // set to "1" since then.
        boolean twoFactorExecuteFrag = AppPrefs.getLoginTwoFactorAuthRequiredFlg(getContext()) != null && AppPrefs.getLoginTwoFactorAuthRequiredFlg(getContext()).equals("1");

        if (twoFactorExecuteFrag) {
            String TwoFactorAuthOnetimeKey = AppPrefs.getTwoFactorAuthOnetimeKey(getContext());
            Logger.log(getClass().getSimpleName() + " test001 runAppMemberServiceResumeUsage 01 id:" + id + " password:****" + " TwoFactorAuthOnetimeKey:****");
            request = ServiceResumeRequest.createWithTwoFactorKey(id, password, agreementVersion, sevenIdVersion, TwoFactorAuthOnetimeKey);
        } else {
            Logger.log(getClass().getSimpleName() + " test001 runAppMemberServiceResumeUsage 02 id:" + id + " password:****");
            request = ServiceResumeRequest.create(id, password, agreementVersion, sevenIdVersion);
        }

        request.resumeUsage(createLoginCallback(false));
    }

    /**
     * 外部サービスからのomniToken取得
     */
    private void runExternalAuthLogin(String agreementVersion, String sevenIdVersion) {
        // An empty service code means no request is sent and no callback runs.
        String serviceCode = getExternalServiceCode();
        if (!TextUtils.isEmpty(serviceCode)) {
            ExLoginApi.createRequest(externalUserId, serviceCode, agreementVersion, sevenIdVersion).execute(createLoginCallback(true));
        }
    }

    /**
     * Resume-usage counterpart of runExternalAuthLogin, used for the 106 agreement retry.
     */
    private void runExternalServiceResumeUsage(String agreementVersion, String sevenIdVersion) {
        String serviceCode = getExternalServiceCode();
        if (!TextUtils.isEmpty(serviceCode)) {
            ExternalServiceResumeRequest.createRequest(externalUserId, serviceCode, agreementVersion, sevenIdVersion).execute(createLoginCallback(true));
        }
    }

    /**
     * Each field that fails the ASCII check adds its message and a newline. If both pass the
     * result is "", which onClick treats as valid. For example, a bad password alone gives
     * "<password message>\n".
     */
    private String buildValidationMessage(String email, String password) {
        StringBuilder msgBuilder = new StringBuilder();

        if (!InputValidator.isValidAsciiText(email)) {
            msgBuilder.append(getString(R.string.validation_login_mailaddress));
            msgBuilder.append("\n");
        }
        if (!InputValidator.isValidAsciiText(password)) {
            msgBuilder.append(getString(R.string.validation_login_password));
            msgBuilder.append("\n");
        }

        return msgBuilder.toString();
    }

    /***
     * スクリーン名を取得する
     * @return スクリーン名
     */
    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_login);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        // Both error dialogs that end in a forced logout (294 and 201) log out here whatever
        // resultCode is. Other codes are ignored.
        switch (requestCode) {
            case 294:
            case 201:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseError(int requestCode, int actionCode, CommonInfo commonInfo, MbaasException e) {

        hideLoading();

        // Request 300 is the terminal registration from handleMemberInfoComplete. A nega result
        // shows dialog 201, which logs out in onResult.
        if (requestCode == 300 && ApiError.isAppNegaError(commonInfo)) {
            String message = ApiError.getStatusMessage(getActivity(), actionCode, commonInfo);
            CommonDialogFactory.showErrorWithTitle(201, LoginFragment.this, getFragmentManager(), message, false);
            return;
        }
        // After showing the message, request 311 still completes the login like a success. The
        // dialog uses 311 as its code, so onResult ignores it.
        if (requestCode == 311) {
            String message = ApiError.getDisplayMessage(getActivity(), actionCode, commonInfo);
            CommonDialogFactory.showErrorWithTitle(requestCode, LoginFragment.this, getFragmentManager(), message, false);

            SEJApplication application = getSEJApplication();
            if (application == null) {
                return;
            }

            if (isFirstLogin()) {
                application.saveLoginInfo(omniToken, memberInfo, registTerminalResponse.getServiceInfo());

                if (needsNanacoConfirm()) {
                    replaceFragment(new NumberConfirmFragment());
                } else {
                    application.restartMainActivity(getActivity());
                }
            } else {
                application.onLoginComplete(getActivity(), omniToken, memberInfo, registTerminalResponse.getServiceInfo());
            }

            return;
        }

        // Every other error goes to the base class.
        super.onResponseError(requestCode, actionCode, commonInfo, e);
    }

    @Override
    public void onResponseSuccess(int requestCode, int actionCode, ResponseModel responseModel) {
        // The base handler runs first; this fragment only handles request 300 after it.
        super.onResponseSuccess(requestCode, actionCode, responseModel);
        SEJApplication application = getSEJApplication();

        if (application == null) {
            return;
        }
        if (requestCode == 300) {

            hideLoading();
            // Without service info the loading indicator is hidden and the login stops with no
            // message.
            if (getView() == null || responseModel == null || responseModel.getServiceInfo() == null) {
                return;
            }

            // The logging-in flag is set before the contact-key sync. A failed sync shows dialog
            // 294, which logs out.
            AppPrefs.setLoggingIn(application, true);

            if (!application.syncContactKey()) {
                String message = getString(R.string.sfdc_error);
                CommonDialogFactory.showErrorWithTitle(294, LoginFragment.this, getFragmentManager(), message, false);
                return;
            }

            // Both eventLabel from the login callback and memberInfo from handleMemberInfoComplete
            // are set by this point, because this request is only sent after both.
            application.sendGa4EventAll(
                    getString(R.string.event_category_login_type),
                    getString(R.string.event_action_login),
                    eventLabel,
                    MbaasMember.getMemberIdHash(),
                    getLoginStateLabel(memberInfo.getMemberBasicInfo().getMmbrRgstType())
            );

            // Responses to request 300 are read as RegistTerminalInfoResponse. firstLoginKbn
            // decides which completion path runs below.
            registTerminalResponse = (RegistTerminalInfoResponse) responseModel;
            firstLoginKbn = registTerminalResponse.getServiceInfo().getFirstLoginKbn();

            // Clears the payment data, agreement flag, coupon cache, coupon-list date and
            // deep-link status for the new session. It then saves the current authentication state
            // of the SDK singleton.
            AppPrefs.clearPaypayData(getActivity());
            getSEJApplication().setAgreementAccepted(false);

            AppPrefs.setHomeCouponInfos(getActivity(), null);

            AppPrefs.removeGetHoldCouponListCalledDate(getActivity());
            AppPrefs.removePreDeeplinkInfoStatus(getActivity());
            boolean isAuthenticated = PayPay.INSTANCE.isAuthenticated();
            AppPrefs.setPaypayEnableKey(getActivity(), isAuthenticated);

            // A first login saves the login info and then shows NumberConfirmFragment or restarts
            // the main activity. Any other login completes through onLoginComplete.
            if (isFirstLogin()) {
                application.saveLoginInfo(omniToken, memberInfo, registTerminalResponse.getServiceInfo());

                if (needsNanacoConfirm()) {
                    replaceFragment(new NumberConfirmFragment());
                } else {
                    application.restartMainActivity(getActivity());
                }
            } else {
                application.onLoginComplete(getActivity(), omniToken, memberInfo, registTerminalResponse.getServiceInfo());
            }
        }
    }

    @Override
    public void onError(AppMemberInfoReferOVO response, MbaasException throwable) {
        handleMemberInfoError(response, throwable);
    }

    /**
     * A relogin-required error shows the 294 dialog, which logs out in onResult. Any other error
     * shows a simple message.
     */
    public void handleMemberInfoError(AppMemberInfoReferOVO response, MbaasException throwable) {
        Logger.log("error AppMemberInfoRefer");
        Logger.logError("omniSDK Exception requestID: " + throwable.getRequestId());
        Logger.logError(throwable);

        // If the fragment is detached, the error is only logged.
        if (getActivity() == null) {
            return;
        }
        hideLoading();

        String message = ApiError.getErrorMessage(getActivity(), throwable);

        if (ApiError.isReloginRequired(throwable)) {
            Logger.log("error AppMemberInfoRefer : forced logout");

            CommonDialogFactory.showErrorWithTitle(294, LoginFragment.this, getFragmentManager(), message, false);
        } else {
            Logger.log("error AppMemberInfoRefer : common error");

            CommonDialogFactory.showSimpleError(getFragmentManager(), message);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateLoginButtonState();
    }

    /**
     * memberInfo must be stored here, because terminal registration results and needsNanacoConfirm
     * read it later. Only omni or SNS registrations move on to terminal registration with request
     * 300; anything else ends with the common error.
     */
    public void handleMemberInfoComplete(AppMemberInfoReferOVO response, MbaasException exception) {
        Logger.log("complete AppMemberInfoRefer");
        memberInfo = response;

        if (OmniRequest.isOmniRegistration(response) || OmniRequest.isSnsRegistration(response)) {
            RegistTerminalInfo.createSecondary(getActivity(), 300, omniToken, this);

        } else {
            hideLoading();
            CommonDialogFactory.showSimpleError(getFragmentManagerCompat(), getString(R.string.common_error_message));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_login);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Called from the login button and from the 103 agreement retry. The credentials and versions
     * are saved so that runLoginWithState and runLoginWithId can send the same login again after
     * the browser or two-factor round trip.
     */
    public void runAppMemberLogin(String agreementVersion, String sevenIdVersion) {
        if (getView() == null) {
            return;
        }
        String id = getEditTextValue(R.id.memberIdEditText);
        String password = getEditTextValue(R.id.passwordEditText);

        if (id == null) {
            id = AppPrefs.getLoginEmail(getContext());
        }

        if (password == null) {
            password = AppPrefs.getLoginPassword(getContext());
        }

        // Persisted before the request, so a later replay still has them even if this attempt
        // fails.
        AppPrefs.setLoginEmail(getContext(), id);
        AppPrefs.setLoginPassword(getContext(), password);
        AppPrefs.setPreDeepLinkInfoSejAgreementVersion(getContext(), agreementVersion);
        AppPrefs.setPreDeepLinkInfoSevenIdVersion(getContext(), sevenIdVersion);

        String TwoFactorAuthOnetimeKey = null;
        Logger.log(getClass().getSimpleName() + " test001 runAppMemberLogin id:" + id + " password:****" + " TwoFactorAuthOnetimeKey:" + TwoFactorAuthOnetimeKey);
        prepareLoading();

        // Sends the saved one-time key and fingerprint key. The empty last argument means there is
        // no deep-link state.
        LoginRequest.create(id, password, agreementVersion, sevenIdVersion, AppPrefs.getTwoFactorAuthOnetimeKey(getContext()), AppPrefs.getFingerprintKey(getContext()), "").login(createLoginCallback(false));
    }

    /**
     * Everything comes from AppPrefs as saved by runAppMemberLogin. stateCode is null when the
     * saved URL has no state parameter. No loading indicator is shown here.
     */
    public void runLoginWithState(String stateCode) {
        String sejVersion = AppPrefs.getPreDeepLinkInfoSejAgreementVersion(getContext());
        String sevenIdVersion = AppPrefs.getPreDeepLinkInfoSevenIdVersion(getContext());
        String sevenId = AppPrefs.getLoginEmail(getContext());
        String sevenPassword = AppPrefs.getLoginPassword(getContext());
        String stateTwoFactorAuthOnetimeKey = AppPrefs.getTwoFactorAuthOnetimeKey(getContext());

        Logger.log(getClass().getSimpleName() + " test001 runAppMemberLogin stateId:" + sevenId + " statePassword:****" + " stateTwoFactorAuthOnetimeKey:****" + "state:" + stateCode);

        LoginRequest.create(sevenId, sevenPassword, sejVersion, sevenIdVersion, stateTwoFactorAuthOnetimeKey, AppPrefs.getFingerprintKey(getContext()), stateCode).login(createLoginCallback(false));
    }

    /**
     * Used after the two-factor web view reports "yes"; it relies only on saved credentials and
     * the stored one-time key.
     */
    public void runLoginWithId(String agreementVersion, String sevenIdVersion) {
        prepareLoading();

        String id = AppPrefs.getLoginEmail(getContext());
        String password = AppPrefs.getLoginPassword(getContext());
        String TwoFactorAuthOnetimeKey = AppPrefs.getTwoFactorAuthOnetimeKey(getContext());

        Logger.log(getClass().getSimpleName() + " test001 runAppMemberLogin id:" + id + " password:****" + " TwoFactorAuthOnetimeKey:****");
        LoginRequest.create(id, password, agreementVersion, sevenIdVersion, TwoFactorAuthOnetimeKey, AppPrefs.getFingerprintKey(getContext()), "").login(createLoginCallback(false));

    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log(getClass().getSimpleName() + " test001 onActivityResult requestCode == " + requestCode);
        Logger.log(getClass().getSimpleName() + " test001 onActivityResult resultCode == " + resultCode);
        // A non-empty outsideIdAuthKey becomes the external user ID, and the shared member info is
        // cleared after the login starts. Otherwise the error is logged and the method falls
        // through to hideLoading.
        if (requestCode == YOM_SDK_COOPERATION_REQUEST_CODE) {

            SEJApplication application = getSEJApplication();
            if (application != null) {
                MemberInfo memberInfo = SEJApplication.getMemberInfo();
                if ((memberInfo != null) && (!TextUtils.isEmpty(memberInfo.outsideIdAuthKey))) {
                    externalUserId = memberInfo.outsideIdAuthKey;
                    startExternalLogin();
                    SEJApplication.clearMemberInfo();
                    return;
                }
            }
            Logger.log("Yahoo Auth Error");
        } else if (requestCode == GOOGLE_REQUEST_CODE) {
            // The client is released before the result is read. The method returns early because
            // handleSignInResult shows its own loading indicator or dialog.
            disconnectGoogleApiClient();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
            return;
        } else if (requestCode == 103 ||
                requestCode == 104 ||
                requestCode == 105 ||
                requestCode == 106) {
            Logger.log(" after closing ContractAgreement");
            // The versions are read before resultCode is checked, but they are only used on
            // RESULT_OK.
            ReAgreeVersion version = ReAgreeVersion.getSavedInfo(data);
            if (resultCode == Activity.RESULT_OK) {

                FragmentActivity activity = getActivity();

                // Without a BaseActivity host the result is dropped and no retry happens.
                if (activity == null || !(activity instanceof BaseActivity)) {
                    return;
                }

                // The accepted versions are saved, then the request that failed is retried: 103
                // login, 104 external login, 105 resume usage, 106 external resume usage.
                saveAgreeVersion(version);
                Logger.log(" agree all ContractAgreement");
                if (requestCode == 103) {
                    Logger.log(" restart AppMemberLogin");
                    Logger.log(getClass().getSimpleName() + " test001 onActivityResult requestCode == " + "REQUEST_CODE_SHOW_AGREEMENT_FOR_LOGIN");
                    runAppMemberLogin(version.getSEJVersion(), version.getSevenIdVersion());
                } else if (requestCode == 104) {
                    Logger.log(" restart AppMemberExLogin");
                    // The external retries show the loading indicator here because those request
                    // methods do not. runServiceResumeUsage and runAppMemberLogin show it
                    // themselves.
                    prepareLoading();
                    runExternalAuthLogin(version.getSEJVersion(), version.getSevenIdVersion());
                } else if (requestCode == 105) {
                    Logger.log(" restart AppMemberServiceResumeUsage");
                    runServiceResumeUsage(version.getSEJVersion(), version.getSevenIdVersion());
                } else {
                    Logger.log(" restart AppMemberExternalServiceResumeUsage");
                    prepareLoading();
                    runExternalServiceResumeUsage(version.getSEJVersion(), version.getSevenIdVersion());
                }
                return;

            } else {
                // On cancel the method falls through to hideLoading.
                FragmentActivity activity = getActivity();
                if (activity instanceof TransModalActivity) {
                    if (activity.getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                        // メンバログインオーバーレイで規約画面を閉じようとしてるばあい、メンバログインも閉じる
                        finishActivity();
                    }
                }
            }
        } else if (loginType == 1) {
            // Because this branch comes before the Play services, LINE and 999 branches, while
            // loginType is 1 every other request code goes to the Facebook manager. That manager
            // then calls the callback registered in onCreate.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        } else if (loginType == 2) {
            // The cancel state is recorded before the result is passed to the Twitter client. This
            // branch also comes before the later ones while loginType is 2.
            cancelled = (resultCode == Activity.RESULT_CANCELED);
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            return;
        } else if (requestCode == GOOGLE_PLAY_ERROR_REQUEST_CODE) {
            // After the Play services error dialog closes, the client is built and connected
            // again.
            prepareLoading();
            connectGoogleApiClient();
            return;
        } else if (requestCode == LINE_AUTH_REQUEST_CODE) {

            // A non-OK result or a missing activity ends the LINE flow with the SNS error dialog.
            if (getActivity() == null || resultCode != Activity.RESULT_OK) {
                hideLoading();
                Logger.log("LINE Auth Error");
                CommonDialogFactory.showSnsError(200, LoginFragment.this, getFragmentManager());
                return;
            }

            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            FragmentActivity activity = getActivity();

            // A success with a user ID starts the external login. A success without one falls
            // through to hideLoading silently, and a failure shows an error unless it was a user
            // cancel.
            if (result.isSuccess()) {

                if (activity != null) {
                    LineProfile profile = result.getLineProfile();
                    if (profile != null && !TextUtils.isEmpty(profile.getUserId())) {
                        externalUserId = result.getLineProfile().getUserId();
                        startExternalLogin();
                        return;
                    }
                }

            } else {
                if (!LineApiResponseCode.CANCEL.equals(result.getResponseCode())) {
                    Logger.log("LINE Auth Error");
                    CommonDialogFactory.showSnsError(200, LoginFragment.this, getFragmentManager());
                }
            }
        } else {
            // Request 999 is the two-factor web view. "yes" in the execute-done flag retries with
            // the saved credentials. Anything else clears the key and credentials and closes the
            // activity.
            if (requestCode == 999) {

                Logger.log(getClass().getSimpleName() + " test001 onActivityResult requestCode:" + "TWO_FACTOR_AUTH_WEBVIEW");

                if (AppPrefs.getLoginTwoFactorAuthExecuteDone(getContext()).equals("yes")) {
                    Logger.log(getClass().getSimpleName() + " test001 onActivityResult getLoginTwoFactorAuthEexecuteDone yes");
                    Logger.log(getClass().getSimpleName() + " test001 onActivityResult 02");
                    disableNavTemporarily();
                    runLoginWithId(null, null);

                } else {
                    AppPrefs.setTwoFactorAuthOnetimeKey(getContext(), "");
                    Logger.log(getClass().getSimpleName() + " test001 onActivityResult TwoFactorAuthOnetimeKey Initialize");

                    Logger.log(getClass().getSimpleName() + " test001 onActivityResult getLoginTwoFactorAuthEexecuteDone no");
                    AppPrefs.removeLoginEmail(getContext());
                    AppPrefs.removeLoginPassword(getContext());
                    finishActivity();
                }
            }
            // Returns without hideLoading for request 999 and for any unmatched request code.
            return;
        }
        // Reached by a failed request-100 lookup, a cancelled agreement screen and the LINE paths
        // that do not start a login.
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // disableNavTemporarily in each branch, together with this check, blocks repeated taps
        // while a screen or request is starting.
        if (!isNavEnabled()) {
            return;
        }
        String url;
        int screenNameId;
        switch (v.getId()) {
            case R.id.detailButton:
                disableNavTemporarily();
                // The three guide buttons differ only in the link property key and the screen name
                // given to the web view.
                url = getAppProperty().getLinkURL(getActivity(), "sejapp_auto_login");
                screenNameId = R.string.screen_name_auto_login_guide;
                openInWebViewWithOptions(url, getString(screenNameId), getTrackingScreenName(), null, false, false);
                break;
            case R.id.receiveIDButton:
                disableNavTemporarily();
                url = getAppProperty().getLinkURL(getActivity(), "sejapp_id_reminder");
                screenNameId = R.string.screen_name_id_reminder_reference;
                openInWebViewWithOptions(url, getString(screenNameId), getTrackingScreenName(), null, false, false);
                break;
            case R.id.loginGuideButton:
                disableNavTemporarily();
                url = getAppProperty().getLinkURL(getActivity(), "sejapp_login_guide");
                screenNameId = R.string.screen_name_login_guide;
                openInWebViewWithOptions(url, getString(screenNameId), getTrackingScreenName(), null, false, false);
                break;
            case R.id.receiveButton:
                disableNavTemporarily();
                // Opens PasswordIDInputFragment with request code 0, which no branch here handles.
                startFragment(0, PasswordIDInputFragment.class);
                break;
            case R.id.loginButton:
                Logger.log("click LoginButton");

                if (getView() == null) {
                    return;
                }

                // The raw field text is checked here. The request itself reads the fields again
                // through getEditTextValue.
                String id = ((EditText)getView().findViewById(R.id.memberIdEditText)).getText().toString();
                String password = ((EditText)getView().findViewById(R.id.passwordEditText)).getText().toString();
                String validationErrorMessage = buildValidationMessage(id, password);

                TextView errorText = getView().findViewById(R.id.errorText);
                // errorText is always overwritten, so a valid input clears earlier messages.
                errorText.setText(validationErrorMessage);

                // An invalid input stops here before navigation is disabled or the loading
                // indicator is shown.
                if (!validationErrorMessage.isEmpty()) {
                    scrollToErrorText();
                    // バリデーションに引っかかったらプログレス出さない
                    return;
                }

                CheckBox autoLoginCheckBox = getView().findViewById(R.id.checkbox);
                boolean autoLogin = autoLoginCheckBox.isChecked();
                // The auto-login choice is saved before the request, whether or not the login
                // succeeds.
                getSEJApplication().setAutoLogin(getActivity(), autoLogin);

                disableNavTemporarily();
                runAppMemberLogin(null, null);

                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(AppMemberInfoReferOVO response, MbaasException throwable) {
        handleMemberInfoComplete(response, throwable);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The connection only exists to sign in, so connecting leads straight to the sign-in
        // intent.
        Logger.log("onConnected:" + bundle);
        hideLoading();
        startGoogleSignIn();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log("onConnectionFailed:" + connectionResult);
        hideLoading();
        // The client is dropped before the dialog opens. A resolved error returns with request
        // code 202, which connects a new client.
        disconnectGoogleApiClient();

        GooglePlayServicesUtil.showErrorDialogFragment(connectionResult.getErrorCode(), getActivity(), LoginFragment.this, GOOGLE_PLAY_ERROR_REQUEST_CODE, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.log("onConnectionSuspended:" + i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replay mode: the login is resumed with the state from the saved deep-link URL, and the
        // method returns before any SNS setup runs. An empty URL shows an error and clears the
        // saved state instead.
        if ((AppPrefs.getPreDeeplinkInfo(getContext())).equals(ME_OSD_CE11014_ERROR)) {

            String deepLinkState = AppPrefs.getPreDeeplinkInfoStateUrl(getContext());
            String stateValue = null;
            if (deepLinkState == null || deepLinkState.equals("")) {
                CommonDialogFactory.showSimpleError(getFragmentManager(), getString(R.string.appcenter_error_common));
                clearSavedLoginState();
            } else {
                Uri deepLinkUri = Uri.parse(deepLinkState);

                // Every parameter name is checked; the value of the one named "state" is taken.
                for (String str : deepLinkUri.getQueryParameterNames()) {
                    if (str.equals(LoginFragment.STATE_KEY)) {
                        stateValue = deepLinkUri.getQueryParameter(str);
                    }
                }

                Logger.log("state：" + stateValue);
                runLoginWithState(stateValue);
            }
            return;
        } else {
            // A normal entry drops any saved credentials and deep-link data first.
            clearSavedLoginState();
        }
        SEJApplication application = getSEJApplication();
        // Any pending deep-link action and push URL are cleared when the login screen opens
        // normally.
        application.setPendingDeepLinkAction(null);
        application.setPushUrl(null);

        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginManager = LoginManager.getInstance();
        // Cancel is only logged and errors show the SNS dialog. Success waits 500 ms, then takes
        // the user ID from the access token and starts the external login.
        facebookLoginManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Logger.log("Facebook Auth Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logError(error);
                Logger.log("Facebook Auth Error");
                CommonDialogFactory.showSnsError(200, LoginFragment.this, getFragmentManager());
            }

            @Override
            public void onSuccess(final LoginResult loginResult) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("Complete Facebook Auth");
                        prepareLoading();

                        externalUserId = loginResult.getAccessToken().getUserId();
                        startExternalLogin();
                    }
                }, 500L);

            }
        });
        twitterAuthClient = new TwitterAuthClient();

        // Resets the two-factor state for each new screen: execute-done "", required flag "0", key
        // "". The non-null "" key lets the error handler store a returned key.
        AppPrefs.setLoginTwoFactorAuthExecuteDone(getContext(), "");
        AppPrefs.setLoginTwoFactorAuthRequiredFlg(getContext(), "0");
        AppPrefs.setTwoFactorAuthOnetimeKey(getContext(), "");
        Logger.log(getClass().getSimpleName() + " test001 onCreate TwoFactorAuthOnetimeKey Initialize");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the Google client together with the fragment.
        disconnectGoogleApiClient();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the setSecure(true) that onResume applies.
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (host != null) {
            host.setSecure(true);
        }

        // Runs on each resume, so the toggle is reset every time the screen comes back.
        resetPasswordToggle();

        // Restores the button state for text that remained or was restored in the fields.
        updateLoginButtonState();
        Logger.log(getClass().getSimpleName() + " test001 onResume");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In replay mode every input, button and the bottom area are hidden and the background is
        // transparent, so only the dialogs from the resumed login are seen. Otherwise all of them
        // are shown again.
        if ((AppPrefs.getPreDeeplinkInfo(getContext())).equals(ME_OSD_CE11014_ERROR)) {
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

        ((AddScrollView)view.findViewById(R.id.scrollView)).setTargetView(view.findViewById(R.id.bottomArea));

        ((EditText)view.findViewById(R.id.memberIdEditText)).addTextChangedListener(this);
        ((EditText)view.findViewById(R.id.passwordEditText)).addTextChangedListener(this);

        // Every handled button routes to onClick, where isNavEnabled guards against repeated taps.
        view.findViewById(R.id.detailButton).setOnClickListener(this);
        view.findViewById(R.id.loginGuideButton).setOnClickListener(this);
        view.findViewById(R.id.receiveButton).setOnClickListener(this);
        view.findViewById(R.id.receiveIDButton).setOnClickListener(this);
        view.findViewById(R.id.loginButton).setOnClickListener(this);

        // The substring "こちら" in the inquiry text becomes a link to the contact form.
        // LinkMovementMethod is needed so that the link can be tapped.
        TextView inquiryPathView = getView().findViewById(R.id.inquiryLink);

        Map<String, String> mapLink = new HashMap<>();
        mapLink.put("こちら", getAppProperty().getLinkURL(getActivity(), "contact_form"));

        inquiryPathView.setText(createClickableText(inquiryPathView.getText().toString(), mapLink));
        inquiryPathView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
