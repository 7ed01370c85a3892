/*
 * Acts as the logged-out entry screen: a tutorial video pager with buttons for guest use, login,
 * member registration, password reminder, login guide and chatbot. Creating it resets session
 * state in stages. onCreate clears pending deep-link and contact-key values and sets up marketing,
 * onActivityCreated logs out stored preferences, cookies and the login date, and onViewCreated
 * logs out PayPay and resets the agreement flag. The guest button sends a rule-version request
 * under code 300, and onResponseSuccess uses that response to open either the agreement modal or
 * the guest prefecture screen. currentPage follows the pager and decides the screen name reported
 * to analytics.
 */
package jp.co.sellalix.app.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.api.member.GetUserRuleVersionTask;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.fragment.login.guest.GuestPrefectureFragment;
import jp.co.sellalix.app.fragment.login.LoginFragment;
import jp.co.sellalix.app.fragment.member.regist.RegisterMailFragment;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.member.GetUserRuleVersionResponse;
import jp.co.sellalix.app.model.api.response.member.UserRuleVersionInfo;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.VideoPager;
import jp.dalronex.android.ext.sdk.PayPay;

public class LoginModeSelectFragment extends BaseFragment implements View.OnClickListener, VideoPager.PageSelectListener {

    /**
     * No right toolbar button is used here. isToolbarEnabled returns false, and the title and
     * title type are null.
     */
    @NonNull
    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Pages 0 to 3 map to the four tutorial screen names. Any other page returns null, which
     * onPageSelected passes to sendScreenView as it is.
     */
    @Override
    protected String getScreenName(){
        switch (currentPage){
            case 0:
                return getString(R.string.screen_name_tutorial1);
            case 1:
                return getString(R.string.screen_name_tutorial2);
            case 2:
                return getString(R.string.screen_name_tutorial3);
            case 3:
                return getString(R.string.screen_name_tutorial4);
            default:
                return null;
        }

    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return null;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    /**
     * endLoading runs for every success before the request code is checked. Only code 300, the
     * guest rule-version request, leads anywhere.
     */
    @Override
    public void onResponseSuccess(int requestCode, int completeCode,
                                 ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, completeCode, responseModel);
        endLoading();
        switch (requestCode) {
            case 300: {
                // Nothing opens unless both the response and its service info are present. The
                // cast assumes that every code-300 response is a GetUserRuleVersionResponse.
                if(responseModel != null && responseModel.getServiceInfo() != null){
                    UserRuleVersionInfo info = ((GetUserRuleVersionResponse)responseModel).getServiceInfo();
                    // If consent is needed, the agreement modal opens with guest arguments;
                    // otherwise the prefecture screen opens directly. Both receive the same rule
                    // version.
                    if(info.isNeedConsent()){
                        startModalForResult(0, AgreementFragment.class,AgreementFragment.createGuestArguments(info.getUseRuleVer()));
                    }else{
                        startModalForResult(0, GuestPrefectureFragment.class,GuestPrefectureFragment.createArguments(info.getUseRuleVer()));
                    }
                }

                break;
            }

            default:
                break;
        }
    }

    /*****************************************************************
     * @brief メンバー変数
     ****************************************************************/
    /**
     * ビデオビューページャー
     */
    private VideoPager videoPager = null;
    /**
     * 現在のページ
     */
    private int currentPage;

    /*****************************************************************
     * @brief 初期処理実行
     ****************************************************************/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each time the activity is created, this screen runs the logout steps. It clears cookies,
        // replaces the saved agree version with a new ReAgreeVersion, removes review and pickup or
        // campaign counters, logs out stored preferences and deletes the last login date.
        super.onActivityCreated(savedInstanceState);

        // Popinfo is started here, before any tap. onClick refuses every button while the
        // application still has no popinfo id.
        getSeApplication().startPopinfo(getActivity());
        // ログアウト処理
        clearCookies();
        saveAgreeVersion(new ReAgreeVersion());
        AppPrefs.removeRequestedReview(getSeApplication());
        AppPrefs.removeCountClosedPickupAndCampaign(getSeApplication());
        AppPrefs.logout(getSeApplication());
        AppPrefs.removeLoginDate(getSeApplication());// 最終ログイン日時削除
        Logger.logInfo("removeLoginDate ");

    }

    /*****************************************************************
     * @brief タップ情報通知処理
     * @param v View
     ****************************************************************/
    @Override
    public void onClick(View v) {
        // 一定時間押下不可
        if(!isClickEnabled()){return;}
        // Taps are debounced. The lock is taken before the application and popinfo checks, so an
        // aborted tap still blocks the next one.
        lockClicksBriefly();
        SEJApplication sejApp = getSeApplication();
        if (sejApp == null) {
            return;
        }
        // Every button, including help links and chatbot, is blocked until a popinfo id exists.
        // The dialog uses request code 200.
        if (sejApp.getPopinfoId() == null) {
            ErrorDialogFragment.showErrorDialogWithMessage(200,getFragmentManagerCompat(),getString(R.string.popinfoid_error_dialog));
            return;
        }
        switch (v.getId()) {
            case R.id.guestsButton: {
                // The guest flow only sends the request. Navigation happens in onResponseSuccess
                // under code 300, with this fragment as the listener.
                GetUserRuleVersionTask.create(getContext(),300,sejApp.getPopinfoId(),LoginModeSelectFragment.this);
                break;
            }
            case R.id.loginButton: {
                // Saved pre-deep-link values are cleared before the login screen opens.
                resetAppPreferences();

                startFragmentForResult(0, LoginFragment.class);
                break;
            }
            case R.id.memberRegistrationButton: {
                // 一定時間押下不可
                lockClicksBriefly();
                // Static member information is cleared so that registration starts with an empty
                // member.
                SEJApplication.clearMemberInfo();
                startFragmentForResult(0, RegisterMailFragment.class);
                break;
            }
            case R.id.passwordResetButton: {
                // The password reminder tap is logged, then the page opens with the reminder
                // screen name and the current tutorial screen name from getScreenName.
                sejApp.sendGa4Hit(
                        getString(R.string.event_category_tutorial),
                        getString(R.string.event_action_tutorial_pw_reminder),
                        null
                );

                openWebPageWithOptions(getAppProperty().getLinkURL(getActivity(),  "7id_password_reminder"), getString(R.string.screen_name_pw_reminder_input),getScreenName(),null,false,false);

                break;
            }
            case R.id.loginGuideButton: {
                // The login guide and chatbot pages are looked up by key in the app's link
                // properties and opened with openUrl.
                openUrl(getAppProperty().getLinkURL(getActivity(), "sejapp_login_guide"));
                break;
            }
            case R.id.chatBot: {
                lockClicksBriefly();
                sejApp.sendGa4Hit(
                        getString(R.string.event_category_chatbot),
                        getString(R.string.event_action_chatbot_tutorial),
                        null
                );
                openUrl(getAppProperty().getLinkURL(getActivity(), "chatbot"));
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * アプリ設定クリア
     */
    private void resetAppPreferences(){
        // Removes each stored pre-deep-link value: id, password, info, agreement version, seven-id
        // version and clear-view flag. Only the login button calls it, just before LoginFragment
        // opens.
        AppPrefs.removePreDeepLinkInfoId(getContext());
        AppPrefs.removePreDeepLinkInfoPassword(getContext());
        AppPrefs.removePreDeeplinkInfo(getContext());
        AppPrefs.removePreDeepLinkInfoSejAgreementVersion(getContext());
        AppPrefs.removePreDeepLinkInfoSevenIdVersion(getContext());
        AppPrefs.removePreDeeplinkInfoClearView(getContext());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pending deep-link action and contact key are cleared on creation, so nothing from an
        // earlier session carries into this screen.
        final SEJApplication sejApp = getSeApplication();
        sejApp.setPendingDeepLinkAction(null);
        sejApp.setContactKeyValue(null);

        // 初期ページ
        currentPage = 0;
        // 簡易セッションをクリアし、用意する
        clearSession();

        // The tutorial AppsFlyer event is logged once per creation. currentPage starts at 0, and
        // clearSession has already set up marketing again.
        getSeApplication().logAppsFlyerEvent(getString(R.string.appsflyer_event_tutorial));
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_mode_select, container, false);
    }

    /**
     * currentPage is updated before sendScreenView, so getScreenName reports the new page. For
     * example, page 2 sends the screen_name_tutorial3 string.
     */
    @Override
    public void onPageSelected(int page) {
        currentPage = page;
        SEJApplication sejApp = getSeApplication();
        sejApp.sendScreenView(getScreenName());
    }

    /*****************************************************************
     * @brief データ復帰
     ****************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // videoPager is null until onViewCreated sets it. When returning to this screen, the video
        // of the current page starts playing again.
        if (videoPager != null) {
            videoPager.playCurrentVideo();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The pager reports page changes to onPageSelected. Each of the six buttons is routed to
        // onClick.
        videoPager = (VideoPager) view.findViewById(R.id.videoPager);
        videoPager.setListener(this);
        view.findViewById(R.id.memberRegistrationButton).setOnClickListener(this);
        view.findViewById(R.id.loginButton).setOnClickListener(this);
        view.findViewById(R.id.guestsButton).setOnClickListener(this);
        view.findViewById(R.id.passwordResetButton).setOnClickListener(this);
        view.findViewById(R.id.loginGuideButton).setOnClickListener(this);
        view.findViewById(R.id.chatBot).setOnClickListener(this);

        SEJApplication application = getSeApplication();

        //ログアウトの実装
        PayPay.INSTANCE.logout(application, (response -> {}));

        // The PayPay logout is started with an empty callback, and local PayPay data is cleared
        // right away without waiting for it. The agreement flag is reset and the login state
        // verified again after that.
        AppPrefs.clearPaypayData(application);
        application.setAgreementAccepted(false);
        getSeApplication().verifyLoginState();
    }

    /**
     * Called from onCreate. It sets up the marketing cloud again and registers the contact key,
     * which onCreate has just set to null.
     */
    private void clearSession() {
        final SEJApplication sejApp = getSeApplication();
        sejApp.initMarketingCloud();
        sejApp.registerContactKey();
    }
}
