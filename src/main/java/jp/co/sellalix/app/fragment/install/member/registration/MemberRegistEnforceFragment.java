/*
 * Registers a new member, logs that member in and finishes sign-in by restarting the main
 * activity. Registration starts automatically in onViewCreated and can be resent from the confirm
 * button. On success, ID members log in with mail address and password, while light members log in
 * through ExLoginApi with their outside-ID key and site code. A successful login stores omniToken,
 * then member info is referred and the terminal is registered (request code 300), whose response
 * saves login state. Errors show dialogs tagged 294, which log out in onResult, or open
 * re-agreement screens (102, 103) whose results retry the login.
 */
package jp.co.sellalix.app.fragment.install.member.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import app.api.ApiError;
import app.api.login.RegistTerminalInfo;
import app.omni.OmniResultCallback;
import app.member.token.ReferMemberInfoRequest;
import app.member.token.LoginRequest;
import jp.co.sellalix.app.api.mbaas.request.ExLoginApi;
import app.member.token.MemberRegisterRequest;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoResponse;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.auth.io.AppMemberExLoginOVO;
import sinm.oc.mz.bean.auth.io.AppMemberLoginOVO;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.bean.member.io.AppMemberRegisterOVO;
import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasSiteServiceException;

public class MemberRegistEnforceFragment extends BaseFragment implements View.OnClickListener, OmniResultCallback<AppMemberInfoReferOVO>, ActivityResultCallback {

    /**
     * The member being registered; its isLightMember flag chooses the login route and the
     * input-type analytics label.
     */
    private MemberInfo memberInfo;
    /**
     * Member info returned by the refer call, kept until the terminal-registration response so
     * both can be saved together.
     */
    private AppMemberInfoReferOVO memberInfoRefer;
    /**
     * Read from the arguments and passed to setAutoLogin once the terminal is registered.
     */
    private boolean saveLoginInfo;
    /**
     * Set by whichever login succeeds; used for terminal registration and then saved with the
     * login info.
     */
    private String omniToken;
    /**
     * Guards onViewCreated so the automatic registration is only sent once per fragment instance.
     */
    private boolean registRequested;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            saveLoginInfo = getArguments().getBoolean("saveLoginInfo", false);
            memberInfo = getArguments().getParcelable("memberInfo");
        }

        memberInfo = SEJApplication.getMemberInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_regist_enforce, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The first-run MySeven guide is enabled for the new member.
        AppPrefs.setMySevenFirstPopupEnabled(getContext(), true);

        // Registration starts the first time the view exists, with no tap needed, and is not sent
        // again when the view is recreated. The confirm button in onClick sends the same request
        // again.
        if (registRequested || savedInstanceState != null) {
            return;
        }
        registRequested = true;
        // The loading indicator stays up across the whole request chain until a callback calls
        // hideLoading.
        prepareLoading();
        // While navigation is disabled, onClick returns early, so a tap cannot start a second
        // registration on top of this one.
        disableNavTemporarily();
        MemberRegisterRequest.create(memberInfo, getActivity()).register(registerCallback());
    }

    /**
     * Packs the flags into arguments so they survive recreation; onCreate reads them back.
     */
    public static MemberRegistEnforceFragment newInstance(boolean saveInfo, MemberInfo info) {
        Bundle args = new Bundle();
        args.putBoolean("saveLoginInfo", saveInfo);
        args.putParcelable("memberInfo", info);
        MemberRegistEnforceFragment fragment = new MemberRegistEnforceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_confirm);
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_register_confirm);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while an automatic or earlier registration still holds navigation
        // disabled.
        if (!isNavEnabled())
            return;

        if (v.getId() == R.id.confirmButton) {

            if (getActivity() == null)
                return;

            prepareLoading();

            disableNavTemporarily();
            MemberRegisterRequest.create(memberInfo, getActivity()).register(registerCallback());
        }
    }

    /**
     * Each call builds a fresh callback, so the automatic send and the button send are handled the
     * same way.
     */
    private OmniResultCallback<AppMemberRegisterOVO> registerCallback() {
        return new OmniResultCallback<AppMemberRegisterOVO>() {
            @Override
            public void onError(AppMemberRegisterOVO request, MbaasException error) {
                handleRegisterError(request, error);
            }

            // Picks one of three dialogs: relogin-required errors get a titled dialog with code
            // 294, which logs out in onResult; the message code ME_OSD_CE03005 shows the logout
            // modal once its dialog returns; anything else gets a plain error dialog.
            public void handleRegisterError(AppMemberRegisterOVO request, MbaasException error) {
                hideLoading();
                String errorMessage = ApiError.getErrorMessage(getActivity(), error);
                if (ApiError.isReloginRequired(error)) {
                    CommonDialogFactory.showErrorWithTitle(294, MemberRegistEnforceFragment.this, getFragmentManager(), errorMessage, false);
                } else if (error instanceof MbaasSiteServiceException && ((MbaasSiteServiceException)error).getMessageCode().equals("ME_OSD_CE03005")) {
                    CommonDialogFactory.showDefaultDialog(0, new ActivityResultCallback(){

                        @Override
                        public void onResult(int requestCode, int resultCode, Bundle bundle) {
                            ((BaseActivity)getActivity()).showLogoutModal();
                        }
                    }, getFragmentManager(), errorMessage);
                } else {
                    CommonDialogFactory.showSimpleError(getFragmentManager(), errorMessage);
                }
            }

            // The error argument is not read; success only depends on the member type.
            public void handleRegisterSuccess(AppMemberRegisterOVO request, MbaasException error) {
                Logger.log("complete LightMemberRegist");

                // The sign-up access key is removed once registration has succeeded, before either
                // login starts.
                AppPrefs.removeSignUpAuthAccessKey(getContext());
                // ID members log in with mail address and password, and light members log in
                // through their outside-ID key and site code.
                if (!memberInfo.isLightMember()) {
                    retryLogin();
                } else {
                    startExLogin();
                }
            }

            @Override
            public void onComplete(AppMemberRegisterOVO request, MbaasException error) {
                handleRegisterSuccess(request, error);
            }
        };
    }

    private void retryLogin() {
        // Null versions mean no re-agreed terms are sent; onActivityResult calls the same method
        // with the agreed versions.
        loginWithCredentials(null, null);
    }

    private void startExLogin() {
        ExLoginApi.create(memberInfo.outsideIdAuthKey, memberInfo.outsideIdSiteCd).execute(exLoginCallback());
    }

    private OmniResultCallback<AppMemberLoginOVO> loginCallback() {
        return new OmniResultCallback<AppMemberLoginOVO>() {
            @Override
            public void onError(AppMemberLoginOVO req, MbaasException error) {
                handleLoginError(req, error);
            }

            public void handleLoginError(AppMemberLoginOVO request, MbaasException error) {
                String errorMessage;
                hideLoading();
                // An RC/FC auth pattern means terms must be re-agreed, so the agreement screen
                // opens with code 102 and onActivityResult retries this login.
                if (error instanceof MbaasAuthException && ApiError.isRcOrFcPattern((MbaasAuthException)error)) {
                    Logger.log("error AppMemberExLogin : show Reagreement");
                    startAgreementFragment(102, (MbaasAuthException)error);
                } else {
                    // Every other login failure shows the generic registration-login message,
                    // tagged 294 so closing it logs out.
                    errorMessage = MemberRegistEnforceFragment.this.getString(R.string.regist_login_error_message);
                    CommonDialogFactory.showErrorWithTitle(294, MemberRegistEnforceFragment.this, MemberRegistEnforceFragment.this.getFragmentManager(), errorMessage, false);
                }
            }

            public void handleLoginSuccess(AppMemberLoginOVO response, MbaasException error) {
                Logger.log("complete AppMemberLogin");

                Logger.logWithTag("AppMemberLoginOVO", response);

                // A null response ends the chain here with only the loading indicator removed.
                if (response != null) {
                    omniToken = response.getOmniToken();

                    // The fragment itself is the refer callback, so the result arrives in
                    // onComplete or onError below.
                    ReferMemberInfoRequest.create().refer(MemberRegistEnforceFragment.this);
                    Logger.trace();
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onComplete(AppMemberLoginOVO req, MbaasException error) {
                handleLoginSuccess(req, error);
            }
        };
    }

    private void loginWithCredentials(String sejVersion, String idVersion) {
        // Without a view the fragment is no longer shown, so no login request is sent.
        if (getView() == null) {
            return;
        }

        LoginRequest.create(memberInfo.mailaddress, memberInfo.password, sejVersion, idVersion, null, AppPrefs.getFingerprintKey(getActivity()), "").login(loginCallback());
    }

    /**
     * Same as startExLogin but carries the re-agreed terms versions, and is reached only from
     * onActivityResult with code 103.
     */
    private void exLoginWithCredentials(String sejVersion, String idVersion) {
        ExLoginApi.create(memberInfo.outsideIdAuthKey, memberInfo.outsideIdSiteCd, sejVersion, idVersion).execute(exLoginCallback());
    }

    private OmniResultCallback<AppMemberExLoginOVO> exLoginCallback() {
        return new OmniResultCallback<AppMemberExLoginOVO>() {
            @Override
            public void onError(AppMemberExLoginOVO req, MbaasException error) {
                handleExLoginError(req, error);
            }

            public void handleExLoginError(AppMemberExLoginOVO request, MbaasException error) {
                hideLoading();

                String errorMessage;
                // Mirrors the password-login error path, except that code 103 routes the retry to
                // exLoginWithCredentials.
                if (error instanceof MbaasAuthException && ApiError.isRcOrFcPattern((MbaasAuthException)error)) {
                    Logger.log("error AppMemberExLogin : show Reagreement");
                    startAgreementFragment(103, (MbaasAuthException)error);
                } else {
                    errorMessage = MemberRegistEnforceFragment.this.getString(R.string.regist_login_error_message);
                    CommonDialogFactory.showErrorWithTitle(294, MemberRegistEnforceFragment.this, MemberRegistEnforceFragment.this.getFragmentManager(), errorMessage, false);
                }
            }

            public void handleExLoginSuccess(AppMemberExLoginOVO response, MbaasException error) {
                Logger.log("complete AppMemberExLogin");

                Logger.logWithTag("AppMemberExLoginOVO", response);

                if (response != null) {
                    // Both login routes store the token in the same field, so the steps after
                    // login do not depend on which route ran.
                    omniToken = response.getOmniToken();

                    ReferMemberInfoRequest.create().refer(MemberRegistEnforceFragment.this);
                    Logger.trace();
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onComplete(AppMemberExLoginOVO req, MbaasException error) {
                handleExLoginSuccess(req, error);
            }
        };
    }

    /**
     * Skips the dialog when the fragment is detached, since there is no activity to show it in.
     */
    public void onReferError(AppMemberInfoReferOVO request, MbaasException error) {
        if (getActivity() == null)
            return;

        hideLoading();
        String errorMessage = getString(R.string.regist_login_error_message);
        CommonDialogFactory.showErrorWithTitle(294, this, getFragmentManager(), errorMessage, false);
    }

    public void onReferComplete(AppMemberInfoReferOVO response, MbaasException error) {
        Logger.log("complete AppMemberInfoRefer");

        memberInfoRefer = response;
        // Code 300 is what onResponseSuccess matches to finish sign-in; this fragment receives
        // both success and error.
        RegistTerminalInfo.createSecondary(getActivity(), 300, omniToken, this);
    }

    /**
     * Sends the registration analytics event, labelled with the member ID hash and input type,
     * then restarts the main activity.
     */
    public void isAtMainRoot() {
        SEJApplication app = getSEJApplication();

        app.sendEvent(getString(R.string.event_category_register_type), getString(R.string.event_action_register), getString(R.string.event_label_format2, MbaasMember.getMemberIdHash(), getInputTypeLabel()));

        if (app == null)
            return;

        app.restartMainActivity(getActivity());
    }

    /**
     * ID members get the ID label; for light members, site codes 01, 03, 04, 05 and 06 each map to
     * a provider label, and any other code yields an empty string.
     */
    private String getInputTypeLabel() {
        if (!memberInfo.isLightMember()) {
            return getString(R.string.event_label_member_input_type_id);
        } else {
            switch (memberInfo.outsideIdSiteCd) {
                case "01":
                    return getString(R.string.event_label_member_input_type_yahoo);
                case "03":
                    return getString(R.string.event_label_member_input_type_google);
                case "04":
                    return getString(R.string.event_label_member_input_type_facebook);
                case "05":
                    return getString(R.string.event_label_member_input_type_twitter);
                case "06":
                    return getString(R.string.event_label_member_input_type_line);
            }
        }

        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the re-agreement screens opened by the login error handlers are handled; a result
        // other than RESULT_OK leaves things as they are, and the error handler has already hidden
        // loading.
        if (requestCode == 102 || requestCode == 103) {
            ReAgreeVersion agreeVersion = ReAgreeVersion.getSavedInfo(data);
            if (resultCode == Activity.RESULT_OK) {
                // The agreed versions are saved before retrying. For example, a password login
                // rejected with an RC/FC pattern opens code 102, and on OK loginWithCredentials is
                // called with the agreed versions instead of nulls.
                saveAgreeVersion(agreeVersion);
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof BaseActivity) {
                    prepareLoading();
                    switch (requestCode) {
                        case 102:
                            loginWithCredentials(agreeVersion.getSEJVersion(), agreeVersion.getSevenIdVersion());
                            break;
                        case 103:
                            exLoginWithCredentials(agreeVersion.getSEJVersion(), agreeVersion.getSevenIdVersion());
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Code 294 is shared by every error dialog in this fragment, so closing any of them logs
        // out; other codes are ignored.
        switch (requestCode) {
            case 294:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseError(int numOfRetries, int previousRequestCode, CommonInfo commonInfo, MbaasException errorInfo) {
        hideLoading();

        // Error 055 is passed to the base class's handling, while every other
        // terminal-registration failure shows the generic message with code 294.
        if (ApiError.isError055(commonInfo)) {
            super.onResponseError(numOfRetries, previousRequestCode, commonInfo, errorInfo);
        } else {
            String errorMessage = getString(R.string.regist_login_error_message);
            CommonDialogFactory.showErrorWithTitle(294, this, getFragmentManager(), errorMessage, false);
        }
    }

    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel response) {
        super.onResponseSuccess(requestCode, resultCode, response);

        if (requestCode == 300) {
            // Only a terminal-registration response that carries service info completes sign-in;
            // any other response just hides loading.
            if (response != null && response.getServiceInfo() != null) {
                SEJApplication app = getSEJApplication();
                // Login state is saved only after the contact key syncs; otherwise the sync-error
                // dialog (code 294) is shown and the method returns early.
                if (app.syncContactKey()) {
                    app.setAutoLogin(getActivity(), saveLoginInfo);
                    // The cast holds because request 300 is the terminal registration started in
                    // onReferComplete.
                    app.saveLoginInfo(omniToken, memberInfoRefer, ((RegistTerminalInfoResponse) response).getServiceInfo());
                    AppPrefs.setLoggingIn(app, true);

                    // Auto-login, login info and the logging-in flag are all written before the
                    // main activity restarts.
                    isAtMainRoot();
                } else {
                    String errorMessage = getString(R.string.sfdc_error);
                    CommonDialogFactory.showErrorWithTitle(294, this, getFragmentManager(), errorMessage, false);
                    return;
                }
            }
        }
        hideLoading();
    }

    @Override
    public void onComplete(AppMemberInfoReferOVO request, MbaasException error) {
        onReferComplete(request, error);
    }

    @Override
    public void onError(AppMemberInfoReferOVO request, MbaasException error) {
        onReferError(request, error);
    }
}
