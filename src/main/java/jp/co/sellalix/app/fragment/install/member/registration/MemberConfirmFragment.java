/*
 * Shows the member details passed in the arguments and, on confirm, runs a chain of steps:
 * register the member, log in, fetch member info, register the terminal (request 300), then save
 * the login and restart the main activity. Full members log in with mail address and password.
 * Light members log in through the external-ID API. Both logins store omniToken and then call
 * ReferMemberInfoRequest with this fragment as the callback. A login failure that
 * ApiError.isRcOrFcPattern matches opens the agreement screen (102 or 103), and onActivityResult
 * retries that login with the agreed versions. Most failures show dialog 294, and its result logs
 * out. omniToken and memberInfoRefer carry state between the asynchronous steps.
 */
package jp.co.sellalix.app.fragment.install.member.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import jp.co.sellalix.app.view.InputConfirmTextView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.auth.io.AppMemberExLoginOVO;
import sinm.oc.mz.bean.auth.io.AppMemberLoginOVO;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.bean.member.io.AppMemberRegisterOVO;
import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

public class MemberConfirmFragment extends BaseFragment
        implements View.OnClickListener, OmniResultCallback<AppMemberInfoReferOVO>, ActivityResultCallback {

    /**
     * Member info from the refer step. onResponseSuccess passes it to saveLoginInfo.
     */
    private AppMemberInfoReferOVO memberInfoRefer;
    private MemberInfo memberInfo;
    /**
     * Read from the arguments. It is applied as the auto-login setting once the terminal is
     * registered.
     */
    private boolean saveLoginInfo;
    /**
     * Token from whichever login succeeded. It is used for terminal registration and for saving
     * the login.
     */
    private String omniToken;

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_register_confirm);
    }

    /**
     * ツールバーに表示するタイトルを取得
     */
    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_confirm);
    }

    /**
     * ツールバーの見出しのタイプを取得
     */
    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Packs the two values that onCreate reads back under the same keys.
     */
    public static MemberConfirmFragment newInstance(boolean saveLoginInfo, MemberInfo memberInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("saveLoginInfo", saveLoginInfo);
        bundle.putParcelable("memberInfo", memberInfo);
        MemberConfirmFragment fragment = new MemberConfirmFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to false when the key is absent. When there are no arguments at all,
            // memberInfo stays null.
            saveLoginInfo = getArguments().getBoolean("saveLoginInfo", false);
            memberInfo = getArguments().getParcelable("memberInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_confirm, container, false);
    }

    /**
     * VIEW初期化処理
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needs memberInfo to be non-null, so the fragment must be built through newInstance.
        super.onViewCreated(view, savedInstanceState);

        ((InputConfirmTextView) view.findViewById(R.id.mailTextView)).setValue(memberInfo.mailaddress);
        ((InputConfirmTextView) view.findViewById(R.id.residenceTextView)).setValue(memberInfo.prefecture);
        ((InputConfirmTextView) view.findViewById(R.id.birthTextView)).setValue(memberInfo.getBirthday(getActivity()));
        ((InputConfirmTextView) view.findViewById(R.id.sexTextView)).setValue(memberInfo.gender);

        view.findViewById(R.id.confirmButton).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with setSecure(false) in onDestroyView while this screen's details are shown.
        if (host != null) {
            host.setSecure(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 follows a failed password login and 103 follows a failed external login. The agreed
        // versions come back in the result data.
        switch (requestCode) {
            case 102:
            case 103:

                // Read before the result code is checked. It is used only in the RESULT_OK branch.
                ReAgreeVersion info = ReAgreeVersion.getSavedInfo(data);
                // Any result other than Activity.RESULT_OK drops the retry with no message.
                if (resultCode == Activity.RESULT_OK) {
                    saveAgreeVersion(info);
                    FragmentActivity activity = getActivity();
                    // Without a BaseActivity host, the retry stops before loading is shown.
                    if (activity == null || !(activity instanceof BaseActivity)) return;
                    prepareLoading();
                    // The request code decides which login is retried, and the agreed SEJ and
                    // Seven ID versions are passed to it.
                    if (requestCode == 102) {
                        loginWithRegistration(info.getSEJVersion(), info.getSevenIdVersion());
                    } else {
                        externalLoginWithAuth(info.getSEJVersion(), info.getSevenIdVersion());
                    }
                }
                break;
        }
    }

    /**
     * クリックイベントの処理
     */
    @Override
    public void onClick(View v) {
        if (!isNavEnabled()) return;

        switch (v.getId()) {
            case R.id.confirmButton:

                if (getActivity() == null) return;

                // Clears any stored token before the new registration starts.
                AppPrefs.setOmniToken(getActivity(), null);

                prepareLoading();
                disableNavTemporarily();

                AppPrefs.clearPaypayData(getActivity());
                getSEJApplication().setAgreementAccepted(false);

                // isAtMainRoot supplies the registration callback that continues the chain.
                MemberRegisterRequest.create(memberInfo, getActivity())
                        .register(isAtMainRoot());
                break;
        }
    }

    /**
     * Builds the registration callback. Success chooses the login path, and failure shows an error
     * dialog.
     */
    private OmniResultCallback<AppMemberRegisterOVO> isAtMainRoot() {
        return new OmniResultCallback<AppMemberRegisterOVO>() {
            @Override
            public void onError(AppMemberRegisterOVO result, MbaasException e) {
                // Registration failed, so the chain ends and loading is hidden.
                hideLoading();

                String msg = ApiError.getErrorMessage(getActivity(), e);
                if (ApiError.isReloginRequired(e)) {
                    CommonDialogFactory.showErrorWithTitle(294,
                            MemberConfirmFragment.this, getFragmentManager(), msg, false);
                } else {
                    // msg:登録エラー
                    CommonDialogFactory.showSimpleError(
                            getFragmentManager(),
                            msg);
                }
            }

            @Override
            public void onComplete(AppMemberRegisterOVO result, MbaasException e) {
                Logger.debug("complete LightMemberRegist");
                // A full member logs in with password and no versions. A light member logs in with
                // the external ID key and site code.
                if (!memberInfo.isLightMember()) {
                    loginAndContinue();
                } else {
                    sendExternalLogin();
                }
            }
        };
    }

    private void loginAndContinue() {
        loginWithRegistration(null, null);
    }

    /**
     * Both versions are null on the first attempt and carry the agreed versions after
     * re-agreement.
     */
    private void loginWithRegistration(String sejVersion, String sevenIdVersion) {
        // With no view, nothing is sent, and loading stays as it is.
        if (getView() == null) {
            return;
        }

        // The fingerprint key from AppPrefs and an empty string go with the credentials. The
        // result reaches createLoginCallback.
        LoginRequest.create(
                memberInfo.mailaddress,
                memberInfo.password,
                sejVersion,
                sevenIdVersion,
                null, AppPrefs.getFingerprintKey(getActivity()), "")
                .login(createLoginCallback());
    }

    private void sendExternalLogin() {
        ExLoginApi.create(
                memberInfo.outsideIdAuthKey,
                memberInfo.outsideIdSiteCd)
                .execute(createExternalLoginCallback());
    }

    /**
     * Same external login as sendExternalLogin, with the versions the user agreed to added.
     */
    private void externalLoginWithAuth(String sejVersion, String sevenIdVersion) {
        ExLoginApi.createWithVersions(
                memberInfo.outsideIdAuthKey,
                memberInfo.outsideIdSiteCd,
                sejVersion,
                sevenIdVersion)
                .execute(createExternalLoginCallback());
    }

    private OmniResultCallback<AppMemberLoginOVO> createLoginCallback() {
        return new OmniResultCallback<AppMemberLoginOVO>() {
            @Override
            public void onError(AppMemberLoginOVO result, MbaasException e) {
                hideLoading();
                // Only an auth exception that matches the re-agreement pattern opens the agreement
                // screen. Every other failure shows dialog 294.
                if (e instanceof MbaasAuthException) {
                    MbaasAuthException omniAuthException = (MbaasAuthException) e;
                    if (ApiError.isRcOrFcPattern(omniAuthException)) {
                        Logger.debug("error AppMemberExLogin : show Reagreement");
                        startAgreementFragment(102, omniAuthException);
                        return;
                    }
                }
                // msg:登録エラー - ログイン失敗
                CommonDialogFactory.showErrorWithTitle(294,
                        MemberConfirmFragment.this, getFragmentManager(), getString(R.string.regist_login_error_message), false);
            }

            @Override
            public void onComplete(AppMemberLoginOVO result, MbaasException e) {
                Logger.debug("complete AppMemberLogin");
                Logger.logWithTag("AppMemberLoginOVO", result);
                if (result != null) {
                    // The token is kept for the terminal registration and the saved login. Member
                    // info is then requested with this fragment as the callback.
                    omniToken = result.getOmniToken();
                    ReferMemberInfoRequest.create().refer(MemberConfirmFragment.this);
                    Logger.trace();
                } else {
                    // A null result ends the chain with no message.
                    hideLoading();
                }
            }
        };
    }

    private OmniResultCallback<AppMemberExLoginOVO> createExternalLoginCallback() {
        return new OmniResultCallback<AppMemberExLoginOVO>() {
            @Override
            public void onError(AppMemberExLoginOVO result, MbaasException e) {
                hideLoading();
                if (e instanceof MbaasAuthException) {
                    MbaasAuthException omniAuthException = (MbaasAuthException) e;
                    // The re-agreement branch uses 103, so onActivityResult retries the external
                    // login rather than the password login.
                    if (ApiError.isRcOrFcPattern(omniAuthException)) {
                        Logger.debug("error AppMemberExLogin : show Reagreement");
                        startAgreementFragment(103, omniAuthException);
                        return;
                    }
                }
                // msg:登録エラー - ログイン失敗
                CommonDialogFactory.showErrorWithTitle(294,
                        MemberConfirmFragment.this, getFragmentManager(), getString(R.string.regist_login_error_message), false);
            }

            @Override
            public void onComplete(AppMemberExLoginOVO result, MbaasException e) {
                Logger.debug("complete AppMemberExLogin");
                Logger.logWithTag("AppMemberExLoginOVO", result);
                if (result != null) {
                    omniToken = result.getOmniToken();
                    ReferMemberInfoRequest.create().refer(MemberConfirmFragment.this);
                    Logger.trace();
                } else {
                    hideLoading();
                }
            }
        };
    }

    @Override
    public void onComplete(AppMemberInfoReferOVO result, MbaasException e) {
        // Callback from ReferMemberInfoRequest. It hands off to onMemberInfoLoaded.
        onMemberInfoLoaded(result, e);
    }

    @Override
    public void onError(AppMemberInfoReferOVO result, MbaasException e) {
        onMemberInfoError(result, e);
    }

    public void onMemberInfoLoaded(AppMemberInfoReferOVO result, MbaasException e) {
        Logger.debug("complete AppMemberInfoRefer");
        // The result is stored without a null check, and the exception argument is not used.
        memberInfoRefer = result;

        // Request 300. Its answer arrives in onResponseSuccess or onResponseError.
        RegistTerminalInfo.createSecondary(getActivity(), 300, omniToken, this);
    }

    public void onMemberInfoError(AppMemberInfoReferOVO result, MbaasException e) {
        // Nothing is shown if the fragment has already left its activity.
        if (getActivity() == null) return;

        hideLoading();
        // msg:登録エラー - ログイン失敗
        CommonDialogFactory.showErrorWithTitle(294,
                this, getFragmentManager(), getString(R.string.regist_login_error_message), false);
    }

    /**
     * サーバー通信成功時の処理
     */
    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel response) {
        super.onResponseSuccess(requestCode, resultCode, response);
        // Any other request code, or a response without service info, only hides loading.
        if (requestCode == 300 && response != null && response.getServiceInfo() != null) {
            SEJApplication app = getSEJApplication();
            // The member is not saved unless the SFDC contact key syncs. The error dialog
            // uses code 294, so closing it logs out.
            if (!app.syncContactKey()) {
                // msg:SFDCエラー
                String errorMessage = getString(R.string.sfdc_error);
                CommonDialogFactory.showErrorWithTitle(294,
                        this, getFragmentManager(), errorMessage, false);
                return;
            }

            // Applies the choice passed in the arguments to decide whether the login is kept for
            // next start.
            app.setAutoLogin(getActivity(), saveLoginInfo);

            // Saves the login using the token, member info and service info gathered along the
            // chain.
            app.saveLoginInfo(omniToken, memberInfoRefer, ((RegistTerminalInfoResponse) response).getServiceInfo());

            AppPrefs.setLoggingIn(app, true);

            // The event label combines the member ID hash and the login type from
            // getInputTypeLabel.
            app.sendEvent(getString(R.string.event_category_register_type),
                    getString(R.string.event_action_register),
                    getString(R.string.event_label_format2, MbaasMember.getMemberIdHash(), getInputTypeLabel()));

            app.restartMainActivity(getActivity());
        }

        // Runs on every path except the early return after a failed contact-key sync.
        hideLoading();
    }

    /**
     * サーバー通信異常時の処理
     */
    @Override
    public void onResponseError(int requestCode, int resultCode, CommonInfo response, MbaasException exception) {
        hideLoading();

        // Error 055 is left to the base class. Every other terminal-registration error shows
        // dialog 294.
        if (ApiError.isError055(response)) {
            super.onResponseError(requestCode, resultCode, response, exception);
        } else {
            CommonDialogFactory.showErrorWithTitle(294,
                    this, getFragmentManager(), getString(R.string.regist_login_error_message), false);
        }
    }

    @Override
    public void onResult(int requestCode, int buttonIndex, Bundle param) {
        // Every dialog opened with code 294 ends in logout when it returns, whichever button was
        // pressed.
        if (requestCode == 294) {
            logout();
        }
    }

    /**
     * Full members get the ID label. Light members are mapped by site code, for example "06" to
     * the line label, and an unknown code gives "".
     */
    private String getInputTypeLabel() {
        if (!memberInfo.isLightMember()) {
            return getString(R.string.event_label_member_input_type_id);
        } else {
            switch (memberInfo.outsideIdSiteCd) {
                case "06":
                    return getString(R.string.event_label_member_input_type_line);
                case "05":
                    return getString(R.string.event_label_member_input_type_twitter);
                case "04":
                    return getString(R.string.event_label_member_input_type_facebook);
                case "01":
                    return getString(R.string.event_label_member_input_type_yahoo);
                case "03":
                    return getString(R.string.event_label_member_input_type_google);
                default:
                    return "";
            }
        }
    }

}
