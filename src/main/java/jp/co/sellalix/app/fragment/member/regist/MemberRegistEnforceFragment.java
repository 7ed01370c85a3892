/*
 * Runs a chained sign-up flow once the view is first created: a member registration request, then
 * a login with the same mail address and password, then a member-info lookup, then a terminal-info
 * registration whose success stores the session and restarts the main activity. Each step starts
 * the next from its success callback, and the fields omniToken and memberInfoRefer carry results
 * forward so the last step can save them together. Failures end loading and show a dialog; dialogs
 * opened with request code 297 return through onResult and log out. A login refused for
 * re-agreement opens an agreement screen under code 102, whose OK result retries the login with
 * the agreed versions.
 */
package jp.co.sellalix.app.fragment.member.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.member.token.LoginRequest;
import app.member.token.MemberRegisterRequest;
import app.member.token.ReferMemberInfoRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.api.ApiError;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;
import app.omni.OmniResultCallback;
import app.api.login.RegistTerminalInfo;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoResponse;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.AppMemberLoginOVO;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.bean.member.io.AppMemberRegisterOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasSiteServiceException;

public class MemberRegistEnforceFragment extends BaseFragment implements View.OnClickListener,
        OmniResultCallback<AppMemberInfoReferOVO>, ActivityResultCallback {

    /**
     * Copied from the arguments and passed to setAutoLogin only after the whole chain succeeds.
     */
    private boolean saveLoginInfo;
    private MemberInfo memberInfo;
    private AppMemberInfoReferOVO memberInfoRefer;
    /**
     * Set by the login callback, then read by the terminal-info request and by saveLoginInfo, so
     * it must be set before the member-info lookup finishes.
     */
    private String omniToken;
    /**
     * Only set, never cleared, so the automatic registration in onViewCreated runs at most once
     * per fragment instance.
     */
    private boolean registRequested;

    /**
     * The bundle keys written here are the ones onCreate reads back.
     */
    public static MemberRegistEnforceFragment newInstance(boolean saveLoginInfo, MemberInfo memberInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("saveLoginInfo", saveLoginInfo);
        bundle.putParcelable("memberInfo", memberInfo);
        MemberRegistEnforceFragment fragment = new MemberRegistEnforceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            saveLoginInfo = getArguments().getBoolean("saveLoginInfo", false);
            memberInfo = getArguments().getParcelable("memberInfo");
        }
        // The member data used for registration and login comes from
        // SEJApplication.getMemberInfo(), replacing any value read from the arguments.
        memberInfo = SEJApplication.getMemberInfo();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_regist_enforce, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // マイセブン初回起動時の案内表示フラグをONに
        AppPreferences.setMySevenFirstPopupEnabled(getContext(), true);

        // Registration starts the first time the view is created and is not sent again when the
        // view is recreated.
        if (registRequested || savedInstanceState != null) {
            return;
        }
        registRequested = true;
        // Loading stays on across all chained requests; each failure path calls endLoading, and
        // success ends it in onResponseSuccess.
        resetLoading();
        disableNavigationShort();

        // 会員エントリーAPI実行
        MemberRegisterRequest.create(memberInfo, getActivity()).register(createRegistCallback());
    }

    private OmniResultCallback<AppMemberRegisterOVO> createRegistCallback() {
        return new OmniResultCallback<AppMemberRegisterOVO>() {
            @Override
            public void onComplete(AppMemberRegisterOVO response, MbaasException e) {
                // Registration succeeded, so the sign-up access key is no longer needed and the
                // flow moves straight on to login.
                Logger.logInfo("complete LightMemberRegist");
                // アクセスキー削除
                AppPreferences.clearSignUpAuthAccessKey(getContext());
                // EVENT 会員エントリー完了
                getApp().sendAppsFlyerEvent(getString(R.string.appsflyer_event_member_entry_comp));
                // ログイン
                login();
            }

            @Override
            public void onError(AppMemberRegisterOVO response, MbaasException e) {
                endLoading();
                String errorMessage = ApiError.getExceptionMessage(getActivity(), e);
                if (ApiError.isReloginRequired(e)) {
                    // Request code 297 routes the dialog result to onResult, which logs out.
                    ErrorDialogFragment.showCommonErrorDialog(297, MemberRegistEnforceFragment.this, getFragmentManager(), errorMessage, false);
                } else {
                    // This message code gets its own dialog whose close opens the host's logout
                    // modal, which assumes the host is a BaseActivity.
                    if (e instanceof MbaasSiteServiceException && ((MbaasSiteServiceException) e).getMessageCode().equals("ME_OSD_CE03005")) {
                        ErrorDialogFragment.showErrorDialog(0, new ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Bundle data) {
                                ((BaseActivity) getActivity()).showLogoutModal();
                            }
                        }, getFragmentManager(), errorMessage);
                    } else {
                        // Any other registration error only shows a message, leaving the user on
                        // this screen where the confirm button can retry.
                        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errorMessage);
                    }
                }
            }
        };
    }

    private void login() {
        // No agreement versions on the first attempt; they are supplied only after the
        // re-agreement screen returns.
        requestLogin(null, null);
    }

    private void requestLogin(@Nullable String sejVersion, @Nullable String sevenIdVersion) {
        // If the view is gone the chain stops here without ending loading or showing anything.
        if (getView() == null) {
            return;
        }
        // Login reuses the mail address and password just registered, plus the stored fingerprint
        // key.
        LoginRequest.create(
                memberInfo.mailaddress, memberInfo.password,
                sejVersion, sevenIdVersion,
                null, AppPreferences.getFingerprintKey(getApp()), ""
        ).login(createLoginCallback());
    }

    private OmniResultCallback<AppMemberLoginOVO> createLoginCallback() {
        return new OmniResultCallback<AppMemberLoginOVO>() {
            @Override
            public void onComplete(AppMemberLoginOVO response, MbaasException e) {
                Logger.logInfo("complete AppMemberLogin");
                Logger.logWithTag("AppMemberLoginOVO", response);
                // A null response without an error ends loading and stops the chain silently.
                if (response != null) {
                    omniToken = response.getOmniToken();
                    // This fragment is the callback, so the result arrives in its own onComplete
                    // or onError below.
                    ReferMemberInfoRequest.create().refer(MemberRegistEnforceFragment.this);
                    Logger.logMemberId();
                } else {
                    endLoading();
                }
            }

            @Override
            public void onError(AppMemberLoginOVO response, MbaasException e) {
                endLoading();
                // A re-agreement pattern routes to the agreement screen under request code 102
                // instead of an error dialog; onActivityResult continues from there.
                if (e instanceof MbaasAuthException && ApiError.isRcOrFcPattern((MbaasAuthException) e)) {
                    Logger.logInfo("error AppMemberExLogin : show Reagreement");
                    startAgreementFragment(102, (MbaasAuthException) e);
                    return;
                }
                ErrorDialogFragment.showCommonErrorDialog(297, MemberRegistEnforceFragment.this, getFragmentManager(), getString(R.string.regist_login_error_message), false);
            }
        };
    }

    @Override
    public void onComplete(AppMemberInfoReferOVO response, MbaasException e) {
        Logger.logInfo("complete AppMemberInfoRefer");
        memberInfoRefer = response;
        // サービス情報
        RegistTerminalInfo.createSecondary(getActivity(), 300, omniToken, this);
    }

    @Override
    public void onError(AppMemberInfoReferOVO response, MbaasException e) {
        // Without an attached activity nothing is shown and loading is left as it is.
        if (getActivity() == null) return;

        endLoading();
        ErrorDialogFragment.showCommonErrorDialog(297, MemberRegistEnforceFragment.this, getFragmentManager(), getString(R.string.regist_login_error_message), false);
    }

    @Override
    public void onResponseSuccess(int callId, int resultCode, ResponseModel response) {
        super.onResponseSuccess(callId, resultCode, response);
        if (callId == 300) {
            // A missing service info skips all saving and only ends loading, with no dialog.
            if (response != null && response.getServiceInfo() != null) {
                SEJApplication app = getApp();
                // A failed contact-key sync shows a 297 dialog, so the user is logged out instead
                // of keeping a partly saved session.
                if (!app.syncContactKey()) {
                    String message = getString(R.string.sfdc_error);
                    ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                    // This return skips the endLoading at the end of this method. The 297 dialog
                    // result then logs out.
                    return;
                }

                // Produces a 24-hour, zero-padded timestamp in the device's default time zone, so
                // 9:05:07 PM is written as 21:05:07.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String loginDate = sdf.format(new Date(System.currentTimeMillis()));
                AppPreferences.setLoginDate(app, loginDate);
                Logger.logInfo("LoginDate MemberRegistEnforceFragment " + loginDate);

                app.setAutoLogin(getActivity(), saveLoginInfo);
                // The cast assumes the call-300 response is a RegistTerminalInfoResponse; token,
                // member info and service info are saved together here.
                app.saveLoginInfo(omniToken, memberInfoRefer, ((RegistTerminalInfoResponse) response).getServiceInfo());
                // The logging-in flag is set only after the login info is stored, just before the
                // main activity is restarted.
                AppPreferences.setLoggingIn(app, true);

                trackRegistration();
            }
        }

        endLoading();
    }

    @Override
    public void onResponseError(int callId, int resultCode, CommonInfo commonInfo, MbaasException e) {
        endLoading();
        // Error 055 is left to the base fragment's handling; any other failure shows the common
        // dialog that leads to logout.
        if (ApiError.isError055(commonInfo)) {
            super.onResponseError(callId, resultCode, commonInfo, e);
        } else {
            ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), getString(R.string.regist_login_error_message), false);
        }
    }

    public void trackRegistration() {
        SEJApplication application = getApp();
        // The event label combines the member id hash with the fixed input-type label from
        // getInputTypeLabel.
        application.sendGaHitOrScreen(getString(R.string.event_category_register_type),
                getString(R.string.event_action_register),
                getString(R.string.event_label_format2,
                        MbaasMember.getMemberIdHash(),
                        getInputTypeLabel())
        );
        if (application == null) {
            return;
        }
        // Restarting the main activity is the final step of a successful sign-up.
        application.restartMainActivity(getActivity());
    }

    private String getInputTypeLabel() {
        return getString(R.string.event_label_member_input_type_id);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Only dialogs opened with 297 log out; the other dialogs here use their own callbacks or
        // none.
        if (requestCode == 297) {
            logout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 102) {
            return;
        }

        // The agreement data is read before the result code is checked; on a non-OK result nothing
        // else happens and loading stays ended from the login error.
        ReAgreeVersion reAgreeVersion = ReAgreeVersion.getSavedInfo(data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        saveAgreeVersion(reAgreeVersion);

        FragmentActivity activity = getActivity();
        // The retry runs only when hosted by a BaseActivity; otherwise the flow stops with loading
        // ended.
        if (activity != null && activity instanceof BaseActivity) {
            resetLoading();
        } else {
            return;
        }

        switch (requestCode) {
            case 102:
                // Retries login with both agreed versions, which re-enters the same login callback
                // and continues the chain.
                requestLogin(reAgreeVersion.getSEJVersion(), reAgreeVersion.getSevenIdVersion());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while navigation is disabled, which the request start disables briefly
        // to block double submission.
        if(!isNavigationEnabled()){
            return;
        }
        if (v.getId() == R.id.confirmButton) {
            if (getActivity() == null) {
                return;
            }
            resetLoading();
            disableNavigationShort();

            // Sends the same registration as onViewCreated but leaves registRequested untouched,
            // so it works as a manual retry.
            MemberRegisterRequest.create(memberInfo, getActivity()).register(createRegistCallback());
        }
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_confirm);
    }

    @NonNull
    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }
}
