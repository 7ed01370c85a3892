/*
 * Runs the login mode selection screen: a tutorial video pager with buttons for member
 * registration, login, guest use, password reset, a login guide and a chatbot. onCreate clears
 * pending deep-link and push state and re-initializes Marketing Cloud. onActivityCreated starts
 * popinfo and wipes cookies, the re-agreement version, review state, coupon closure counts and
 * login data. onViewCreated wires the buttons and logs out of PayPay. Every tap needs a popinfo
 * ID; the guest button fetches the rule version as request 300, and onResponseSuccess then opens
 * either the agreement list or the prefecture selection.
 */
package jp.co.sellalix.app.fragment.agreement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.login.LoginFragment;
import jp.co.sellalix.app.fragment.member.regist.RegisterMailFragment;
import jp.co.sellalix.app.fragment.login.guest.GuestPrefectureFragment;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.member.GetUserRuleVersionResponse;
import jp.co.sellalix.app.model.api.response.member.UserRuleVersionInfo;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.VideoPager;
import jp.dalronex.android.ext.sdk.PayPay;
import app.api.member.GetUserRuleVersionTask;
import app.dialog.ErrorDialogFragment;

/**
 * ログインアカウント選択画面
 */
public class LoginModeSelectFragment extends BaseFragment
        implements View.OnClickListener, VideoPager.PageSelectListener {

    /**
     * Tutorial pager. It stays null until onViewCreated finds it, which is why onResume checks it
     * before playing.
     */
    private VideoPager videoPager = null;

    /**
     * Zero-based index of the visible tutorial page. onCreate resets it to 0 and onPageSelected
     * updates it. getScreenName maps it to an analytics screen name.
     */
    private int pageIndex;

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoPager = view.findViewById(R.id.videoPager);
        // Registering this fragment as the page listener routes every page change to
        // onPageSelected, which reports the new screen name.
        videoPager.setListener(this);

        // 会員登録ボタン
        view.findViewById(R.id.memberRegistrationButton).setOnClickListener(this);
        // ログインボタン
        view.findViewById(R.id.loginButton).setOnClickListener(this);
        // ゲストボタン
        view.findViewById(R.id.guestsButton).setOnClickListener(this);
        // パスワード再発行
        view.findViewById(R.id.passwordResetButton).setOnClickListener(this);
        // ログインガイド
        view.findViewById(R.id.loginGuideButton).setOnClickListener(this);
        // chatBot
        view.findViewById(R.id.chatBot).setOnClickListener(this);

        // PayPayからログアウトする
        SEJApplication application = getSejApplication();
        // The logout callback is empty, so nothing waits for the result. The PayPay preferences
        // below are cleared right away, whatever the logout outcome.
        PayPay.INSTANCE.logout(application, result -> {
        });

        // PayPay関連の情報をクリアする
        AppPreferences.clearPaypay(application);
        // Resets the accepted-agreement flag, so any flow started from this screen begins with the
        // agreement not yet accepted.
        application.setAgreementAccepted(false);
    }

    @Override
    public boolean isToolbarEnabled() {
        // This screen shows no toolbar. The other toolbar getters return NONE or null to match.
        return false;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    protected String getScreenName() {
        // Only indices 0 to 3 have a name. Any other index leaves ret null, and that null is what
        // onPageSelected and the password reset link receive.
        String ret = null;
        switch (pageIndex) {
            case 0: {
                ret = getString(R.string.screen_name_tutorial1);
                break;
            }
            case 1: {
                ret = getString(R.string.screen_name_tutorial2);
                break;
            }
            case 2: {
                ret = getString(R.string.screen_name_tutorial3);
                break;
            }
            case 3: {
                ret = getString(R.string.screen_name_tutorial4);
                break;
            }
        }
        return ret;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return null;
    }

    @Override
    public void onPageSelected(final int index) {
        pageIndex = index;
        // The index is stored before the name is computed so the name reflects the new page. For
        // example, swiping to index 2 sends the tutorial3 screen name.
        getSejApplication().sendScreenName(getScreenName());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPager != null) {
            // Restarts playback of the current page's video each time the screen becomes visible
            // again, such as on return from login or a browser tab.
            videoPager.playCurrentVideo();
        }
    }

    @Override
    public void onClick(final View view) {
        // Ignores taps while navigation is disabled, then disables it briefly so a quick double
        // tap cannot open two screens.
        if (!isNavigationEnabled()) return;
        disableNavigationShort();

        SEJApplication application = getSejApplication();
        if (application == null) return;
        // This check applies to every button, including the guide and chatbot links. Without a
        // popinfo ID an error dialog with message code 200 is shown and no navigation happens.
        if (application.getPopinfoId() == null) {
            ErrorDialogFragment.showErrorDialogWithMessage(
                    200,
                    getFragmentManagerCompat(),
                    getString(R.string.popinfoid_error_dialog)
            );
            return;
        }

        switch (view.getId()) {
            case R.id.guestsButton: {
                // 規約取得
                GetUserRuleVersionTask.create(getContext(), 300, application.getPopinfoId(), this);
                break;
            }
            case R.id.loginButton: {
                // ログイン
                clearSessionData();
                startModalForResult(0, LoginFragment.class);
                break;
            }
            case R.id.memberRegistrationButton: {
                // 会員登録
                disableNavigationShort();
                // Clears stored member info so registration starts from empty input.
                SEJApplication.clearMemberInfo();
                startModalForResult(0, RegisterMailFragment.class);
                break;
            }
            case R.id.passwordResetButton: {
                // パスワード再発行
                application.sendGaHitOrScreen(getString(R.string.event_category_tutorial),
                        getString(R.string.event_action_tutorial_pw_reminder), null);
                // Resolves the reminder link key to a URL and opens it in a new tab. The call also
                // passes the reminder screen name and the current tutorial screen name.
                openUrlNewTab(getAppProperty().getLinkURL(getActivity(), "7id_password_reminder"),
                        getString(R.string.screen_name_pw_reminder_input),
                        getScreenName(),
                        null, false, false
                );
                break;
            }
            case R.id.loginGuideButton: {
                // ログインガイド
                openUrl(getAppProperty().getLinkURL(getActivity(), "sejapp_login_guide"));
                break;
            }
            case R.id.chatBot: {
                //chatBotボタン
                disableNavigationShort();
                application.sendGaHitOrScreen(getString(R.string.event_category_chatbot),
                        getString(R.string.event_action_chatbot_tutorial),
                        null);
                openUrl(getAppProperty().getLinkURL(getActivity(), "chatbot"));
                break;
            }
        }
    }

    @Override
    public void onResponseSuccess(final int requestCode, final int statusCode, final ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, statusCode, responseModel);
        // Loading ends for every response, not only the rule-version request.
        endLoading();

        // Only request 300 with non-null service info is handled. The cast relies on request 300
        // always being answered with a GetUserRuleVersionResponse.
        if (requestCode == 300 && responseModel != null && responseModel.getServiceInfo() != null) {
            //規約バージョン取得APIのレスポンスからバージョン値を取得
            final UserRuleVersionInfo serviceInfo = ((GetUserRuleVersionResponse) responseModel).getServiceInfo();
            // Both branches pass the same rule version on. If consent is needed, the user goes
            // through AgreementFragment in guest mode; otherwise they go straight to prefecture
            // selection, which registers that version.
            if (serviceInfo.isNeedConsent()) {
                //規約同意リストに遷移する。
                startFragmentWithBundle(0, AgreementFragment.class,
                        AgreementFragment.createGuestArguments(serviceInfo.getUseRuleVer()));
            } else {
                //居住地選択に遷移する。
                startFragmentWithBundle(0, GuestPrefectureFragment.class,
                        GuestPrefectureFragment.createArguments(serviceInfo.getUseRuleVer()));
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts popinfo here; onClick refuses to navigate until popinfo supplies an ID.
        getSejApplication().startPopinfo(getActivity());

        // cookieをクリア
        clearCookies();

        // 再同意の規約バージョンをクリアする
        saveAgreeVersion(new ReAgreeVersion());

        // アプリレビュー表示判定のリセット
        AppPreferences.clearRequestedReview(getSejApplication());

        // クーポンアカウント閉塞ステータスのクリア
        AppPreferences.clearCountClosedPickupAndCampaign(getSejApplication());

        // ログイン情報クリア
        AppPreferences.clearAllLoginData(getSejApplication());

        // ログイン日時をクリアする
        AppPreferences.clearLoginDate(getSejApplication());
        // The log only marks that the clearing sequence above ran.
        Logger.logInfo("removeLoginDate ");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SEJApplication app = getSejApplication();
        // Drops any pending deep-link action and push URL so neither one runs after the user lands
        // on this screen.
        app.setPendingDeepLinkAction(null);
        app.setPushUrl(null);

        // Starts analytics reporting from the first tutorial page.
        pageIndex = 0;

        resetSession();
        // The AppsFlyer tutorial event is sent on every creation of this fragment, including
        // re-creation.
        getSejApplication().sendAppsFlyerEvent(getString(R.string.appsflyer_event_tutorial));
    }

    /**
     * 画面を作成
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState 復帰情報
     * @return View ビュー
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_mode_select, container, false);
    }

    //===================================================================
    // Private methods
    //===================================================================

    private void resetSession() {
        SEJApplication application = getSejApplication();
        // MCのインスタンスを初期化
        application.initMarketingCloud();
        // Syncs the contact key after the re-initialization so the new instance has it.
        application.syncContactKey();
    }

    private void clearSessionData() {
        // Used only before the login modal. It clears the omni token and every pre-deep-link
        // preference.
        AppPreferences.setOmniToken(getContext(), null);
        AppPreferences.clearPreDeepLinkInfoPassword(getContext());
        AppPreferences.clearPreDeeplinkInfoCellType(getContext());
        AppPreferences.clearPreDeepLinkInfoSejAgreementVersion(getContext());
        AppPreferences.clearPreDeepLinkInfoSevenIdVersion(getContext());
        AppPreferences.clearPreDeeplinkInfoClearView(getContext());
    }

}
