/*
 * Resumes a deep-link navigation that was held for authentication: onCreate reads a stored URL
 * carrying a state query parameter, plus the stored next-page name and its URL, from AppPrefs,
 * then picks one SSO call by the page name and passes the state along. Most branches take the
 * origin screen from the stored cell-type text and remove it; the campaign, pickup, my seven and
 * notice branches also read the cell type and the SSO call-type flag. Names with no branch go to
 * OmniRedirectFragment. The fragment has no title or right button and calls finishActivity
 * whenever it is paused.
 */
package jp.co.sellalix.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.CallTarget;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * OMNI認証後のstateのみ画面処理
 */
public class SchemeStateFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Context context = getContext();

        //ページ切替えデータ取得(state付き)
        String checkscheme = AppPrefs.getPreDeeplinkInfoStateUrl(getContext());

        // Without a stored state URL nothing can be resumed, so an error dialog is shown, all
        // seven deep-link prefs are removed, and onCreate returns before any navigation.
        if(null == checkscheme || checkscheme.equals("")) {
            //エラーダイアログ表示
            CommonDialogFactory.showSimpleError(getFragmentManager(), getString(R.string.appcenter_error_common));
            //処理中断
            clearAppPrefs();
            return;
        }
        //stateを取得する
        Uri url = Uri.parse(checkscheme);

        // Scans every query parameter name and keeps the value for "state"; with none, state stays
        // null and is still passed on. For a stored URL ending in ?state=abc&x=1 the result is
        // "abc". Uri.getQueryParameterNames throws for an opaque URI, so the stored value must be
        // hierarchical.
        String state = null;
        for (String paramName : url.getQueryParameterNames()) {
            if(paramName.equals("state")) {
                // If state appears more than once, getQueryParameter returns its first value on
                // each pass, so the result does not change.
                state = url.getQueryParameter(paramName);
            }
        }

        Logger.debug("state：" + state);

        //一時保存データから取得
        String movePageName = AppPrefs.getPreDeeplinkInfo(context);
        // movePageName is dereferenced by the first comparison below, so a missing stored page
        // name throws instead of reaching the OmniRedirectFragment fallback.
        Logger.debug("nextInfo：" + movePageName);

        //URL
        String path = AppPrefs.getPreDeeplinkInfoUrl(context);
        // Branches are checked in order and only the first match runs. An unmatched name (the 7iD
        // keys, the topics screens) is handed on to OmniRedirectFragment, which reads and clears
        // the stored data itself.
        Logger.debug("nextUrl：" + path);

        //ページ遷移
        if (movePageName.equals("app_user_change_nanaco")) {
            //nanacoカード情報変更
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // The origin screen is the stored cell-type text; this branch removes only that pref,
            // and the page name and URL are removed after the chain.
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_nanaco_edit), origin, false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals("omni7_change_nanaco")) {
            //nanacoカード情報変更
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // Same as the branch above apart from the omni7 nanaco edit screen name.
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_omni7_nanaco_edit), origin, false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals(getString(R.string.screen_name_home_campaign))) {
            //キャンペーン画面
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // Content branches read the stored cell type as urlCheckResult and pass the matched
            // page name to openSsoUrl along with the state.
            int urlCheckResult = AppPrefs.getPreDeeplinkInfoCellType(context);
            CallTarget callMode;
            // A false call-type flag selects the call without UTM parameters; true selects the
            // call with OMNI UTM parameters added.
            if(!AppPrefs.isPreDeeplinkInfoSsoApiCallType(context)) {
                callMode = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
            } else {
                callMode = CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM;
            }
            // Unlike the account branches, openSsoUrl receives the URL check result and the chosen
            // call mode instead of a fixed call target and flags.
            openSsoUrl(path, callMode, urlCheckResult, origin, movePageName, state);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoUrl(context);
            // Removes every stored value this branch read; the URL is removed again after the
            // chain.
            AppPrefs.removePreDeeplinkInfoCellType(context);
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
            AppPrefs.removePreDeeplinkInfoSsoApiCallType(context);
        } else if (movePageName.equals(getString(R.string.screen_name_home_pickup))) {
            //ピックアップ画面
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // Pickup takes the same steps as the campaign branch; only the matched name differs.
            int urlCheckResult = AppPrefs.getPreDeeplinkInfoCellType(context);
            CallTarget callMode;
            if(!AppPrefs.isPreDeeplinkInfoSsoApiCallType(context)) {
                callMode = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
            } else {
                callMode = CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM;
            }
            openSsoUrl(path, callMode, urlCheckResult, origin, movePageName, state);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoUrl(context);
            AppPrefs.removePreDeeplinkInfoCellType(context);
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
            AppPrefs.removePreDeeplinkInfoSsoApiCallType(context);
        } else if (movePageName.equals(getString(R.string.screen_name_myseven))) {
            //マイセブン画面
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // The same steps again for the my seven screen.
            int urlCheckResult = AppPrefs.getPreDeeplinkInfoCellType(context);
            CallTarget callMode;
            if(!AppPrefs.isPreDeeplinkInfoSsoApiCallType(context)) {
                callMode = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
            } else {
                callMode = CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM;
            }
            openSsoUrl(path, callMode, urlCheckResult, origin, movePageName, state);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoUrl(context);
            AppPrefs.removePreDeeplinkInfoCellType(context);
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
            AppPrefs.removePreDeeplinkInfoSsoApiCallType(context);
        } else if (movePageName.equals("omni7_change_userinfo")
                && AppPrefs.getPreDeeplinkInfoCellTypeText(context).equals(getString(R.string.screen_name_coupon_list))) {
            //ユーザー情報変更(クーポンリストから)
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // This branch must stay above the plain omni7_change_userinfo branch: the name alone
            // also matches there, so moving it below would give coupon-list origins the fixed
            // omni7 member-info origin.
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_omni7_profile_edit), origin, false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals("appuser_change_userinfo")
                && AppPrefs.getPreDeeplinkInfoCellTypeText(context).equals(getString(R.string.screen_name_coupon_list))) {
            //ユーザー情報変更(クーポンリストから)
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // Passes the same arguments and removes the same pref as the plain
            // appuser_change_userinfo branch further down.
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_profile_edit), origin, false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals("omni7_change_login")) {
            // Unlike most branches, the origin is the fixed omni7 member-info screen name, and no
            // stored pref is removed in the branch itself.
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_omni7_nanaco_edit), getString(R.string.screen_name_user_info_omni7), false, true);
        } else if (movePageName.equals("omni7_change_userinfo")) {
            //ユーザー情報変更
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_omni7_profile_edit), getString(R.string.screen_name_user_info_omni7), false, true);
        } else if (movePageName.equals("appuser_change_userinfo")) {
            //ユーザー情報変更
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // The origin is the screen name stored with the next page by the screen that opened
            // it (member info, home), and that is the pref cleared.
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_profile_edit), origin, false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals("buttonByPhone")) {
            //電話番号による2段階認証設定
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // Phone two-factor button screen; its origin is read from the cell-type text, which is
            // then removed.
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_two_factor_button_by_phone_button), origin, false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals(getString(R.string.url_seven_pay_sso_host)
                + getString(R.string.url_two_factor_button_by_phone_number))) {
            // 遷移先URLそのものをパスとして渡す
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // Matches only when the stored page name exactly equals the SSO host string followed
            // by the number-edit path string.
            startSsoAuthWithFlags(movePageName, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_two_factor_button_by_phone_number_edit), origin, false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals(getString(R.string.url_seven_pay_sso_host)
                + getString(R.string.url_two_factor_button_by_phone_on_off))) {
            // 遷移先URLそのものをパスとして渡す
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // The same exact-match rule, with the on/off path string.
            startSsoAuthWithFlags(movePageName, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_two_factor_button_by_phone_on_off_edit), origin, false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals("omni7_unregister")) {
            //退会画面(フォーム入力)
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_quit_omni7), getString(R.string.screen_name_user_info_omni7), false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals("app_user_unregister")) {
            //退会画面(フォーム入力)
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_quit_input), getString(R.string.screen_name_user_info), false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals("appuser_change_mail")) {
            //メールアドレス変更
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_mail_edit), getString(R.string.screen_name_user_info), false, true);
        } else if (movePageName.equals("appuser_change_password")) {
            //パスワード変更
            startSsoAuthWithFlags(path, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_pw_edit), getString(R.string.screen_name_user_info), false, true);
        } else if (movePageName.equals(getString(R.string.url_seven_pay_sso_host)
                + getString(R.string.url_two_factor_button_by_phone))) {
            //電話番号による2段階認証設定
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // Reuses the phone button screen name of the buttonByPhone branch, but navigates to
            // the stored page name instead of the stored URL.
            startSsoAuthWithFlags(movePageName, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, 1,
                    state, getString(R.string.screen_name_user_info_two_factor_button_by_phone_button), origin, false, true);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
        } else if (movePageName.equals("exBlackList")) {
            // Opens the stored URL without UTM parameters and with this fragment's own tracking
            // screen name; no cell-type or call-type pref is read or removed.
            openSsoUrlInternal(path, CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM, 2, null,
                    getTrackingScreenName(), null, state, false, false, false, null);
        } else if (movePageName.equals(getString(R.string.screen_name_notice_article))) {
            //お知らせ
            String origin = AppPrefs.getPreDeeplinkInfoCellTypeText(context);
            // Notice article takes the same steps as the campaign branch.
            int urlCheckResult = AppPrefs.getPreDeeplinkInfoCellType(context);
            CallTarget callMode;
            if(!AppPrefs.isPreDeeplinkInfoSsoApiCallType(context)) {
                callMode = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
            } else {
                callMode = CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM;
            }
            openSsoUrl(path, callMode, urlCheckResult, origin, movePageName, state);
            //保存データをクリア
            AppPrefs.removePreDeeplinkInfoUrl(context);
            AppPrefs.removePreDeeplinkInfoCellType(context);
            AppPrefs.removePreDeeplinkInfoCellTypeText(context);
            AppPrefs.removePreDeeplinkInfoSsoApiCallType(context);
        } else {
            // The return skips the removal that follows the chain, so the page name and URL stay
            // stored.
            startFragment(500, OmniRedirectFragment.class);
            return;
        }

        //---保存データをクリア---
        AppPrefs.removePreDeeplinkInfo(context);
        // Runs for every matched name. The state URL is removed only on the error path in
        // clearAppPrefs.
        AppPrefs.removePreDeeplinkInfoUrl(context);
    }

    //PrefsからのURL系データをクリア
    private void clearAppPrefs() {

        // Removes all seven deep-link prefs, including the status and the state URL, which the
        // normal path never removes; only the empty-state error path calls it.
        AppPrefs.removePreDeeplinkInfo(getContext());
        AppPrefs.removePreDeeplinkInfoUrl(getContext());
        AppPrefs.removePreDeeplinkInfoStatus(getContext());
        AppPrefs.removePreDeeplinkInfoCellTypeText(getContext());
        AppPrefs.removePreDeeplinkInfoStateUrl(getContext());
        AppPrefs.removePreDeeplinkInfoCellType(getContext());
        AppPrefs.removePreDeeplinkInfoSsoApiCallType(getContext());
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return null;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every pause, including the first one after onCreate has dispatched, calls
        // finishActivity.
        finishActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
